package org.jbpm.api.history;

import java.util.List;

/** Stand-in for jBPM 4 (HistoryProcessInstanceQuery): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface HistoryProcessInstanceQuery {
	HistoryProcessInstanceQuery processDefinitionId(String id);
	HistoryProcessInstanceQuery processInstanceId(String id);
	List<HistoryProcessInstance> list();
}
