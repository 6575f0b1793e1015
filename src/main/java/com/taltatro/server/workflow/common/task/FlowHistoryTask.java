/*
 * Copies a jBPM history task instance into a read-only view that holds its id, activity name and
 * execution id, plus its start and end times already formatted as text, so callers only read plain
 * strings.
 */
package com.taltatro.server.workflow.common.task;

import java.text.SimpleDateFormat;

import org.jbpm.pvm.internal.history.model.HistoryTaskInstanceImpl;

/**
 * 流程所有历史任务
 *
 */
public class FlowHistoryTask {
    private final static String PATTERN =  "yyyy-MM-dd HH:mm:ss";
    private String id;
    private String taskName;
    private String createTime;
    private String endTime;
    private String executionId;
    public FlowHistoryTask(HistoryTaskInstanceImpl historyTaskInstance) {
        this.id = historyTaskInstance.getHistoryTask().getId();
        this.taskName = historyTaskInstance.getActivityName();
        // SimpleDateFormat is not thread-safe, so each object builds its own formatter while
        // sharing only the PATTERN string, giving times as year-month-day and then 24-hour clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN);
        this.createTime = simpleDateFormat.format(historyTaskInstance.getStartTime());
        this.endTime = simpleDateFormat.format(historyTaskInstance.getEndTime());
        this.executionId = historyTaskInstance.getExecutionId();
    }
    public String getId() {
        return id;
    }
    public String getTaskName() {
        return taskName;
    }
    public String getCreateTime() {
        return createTime;
    }
    public String getEndTime() {
        return endTime;
    }

    public String getExecutionId() { return  executionId; }
}
