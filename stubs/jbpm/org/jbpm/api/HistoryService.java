package org.jbpm.api;

import java.util.List;
import org.jbpm.api.history.HistoryProcessInstanceQuery;
import org.jbpm.pvm.internal.history.model.HistoryTaskInstanceImpl;

/** Stand-in for jBPM 4 (HistoryService): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface HistoryService {
	HistoryProcessInstanceQuery createHistoryProcessInstanceQuery();
	/** The task steps of a process instance (its executions included), oldest first. */
	List<HistoryTaskInstanceImpl> findTaskInstances(String processInstanceId);
}
