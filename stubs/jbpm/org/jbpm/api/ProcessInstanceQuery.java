package org.jbpm.api;

import java.util.List;

/** Stand-in for jBPM 4 (ProcessInstanceQuery): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface ProcessInstanceQuery {
	ProcessInstanceQuery processDefinitionId(String id);
	ProcessInstanceQuery processInstanceId(String id);
	List<ProcessInstance> list();
	ProcessInstance uniqueResult();
}
