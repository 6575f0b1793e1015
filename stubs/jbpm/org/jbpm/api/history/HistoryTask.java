package org.jbpm.api.history;

import java.util.Date;

/** Stand-in for jBPM 4 (HistoryTask): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface HistoryTask {
	String getId();
	String getExecutionId();
	String getAssignee();
	String getOutcome();
	String getState();
	Date getCreateTime();
	Date getEndTime();
}
