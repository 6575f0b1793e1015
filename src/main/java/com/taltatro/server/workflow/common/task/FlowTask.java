/*
 * Wraps a jBPM Task and reads its id, name, execution id and creation time from the wrapped task
 * on each call, alongside a Y/N flag that marks a group task.
 */
package com.taltatro.server.workflow.common.task;

import java.text.SimpleDateFormat;

import org.jbpm.api.task.Task;

/**
 * 流程任务vo 
 *
 */
public class FlowTask {
    public static String YES = "Y";
    public static String NO = "N";
    private Task task;
    private String isGroupTask = NO;
    public String getExecutionId(){
        return task.getExecutionId();
    }
    public FlowTask(Task task,String isGroupTask){
        this.task = task;
        this.isGroupTask = isGroupTask;
    }

    /**
     * This form leaves isGroupTask at its default NO.
     */
    public FlowTask(Task task){
        this.task = task;
    }
    
    public String getId(){
        return this.task.getId();
    }
    public String getName(){
        return this.task.getName();
    }
    public String getCreateTime(){
    	String PATTERN = "yyyy-MM-dd HH:mm:ss";
        // With no wrapped task the creation time is an empty string rather than a formatted date.
        if(this.task == null){
            return "";
        }
        return new SimpleDateFormat(PATTERN).format(this.task.getCreateTime());
    }
    public String getIsGroupTask() {
        return isGroupTask;
    }
}
