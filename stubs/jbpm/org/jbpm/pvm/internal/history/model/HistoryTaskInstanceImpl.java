package org.jbpm.pvm.internal.history.model;

import java.util.Date;
import org.jbpm.api.history.HistoryTask;

/** Stand-in for jBPM 4 (HistoryTaskInstanceImpl): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public class HistoryTaskInstanceImpl {
	private final HistoryTask historyTask;
	private final String activityName;
	public HistoryTaskInstanceImpl(HistoryTask historyTask, String activityName) { this.historyTask = historyTask; this.activityName = activityName; }
	public HistoryTask getHistoryTask() { return historyTask; }
	public String getActivityName() { return activityName; }
	/**
	 * This stub reads times and execution id from the wrapped task; jBPM stores its own.
	 */
	public Date getStartTime() { return historyTask.getCreateTime(); }
	public Date getEndTime() { return historyTask.getEndTime(); }
	public String getExecutionId() { return historyTask.getExecutionId(); }
}
