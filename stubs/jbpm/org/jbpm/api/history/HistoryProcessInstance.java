package org.jbpm.api.history;

import java.util.Date;

/** Stand-in for jBPM 4 (HistoryProcessInstance): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface HistoryProcessInstance {
	String getProcessInstanceId();
	String getProcessDefinitionId();
	String getState();
	Date getStartTime();
	Date getEndTime();
	String getEndActivityName();
}
