package org.jbpm.api;

import java.util.List;

/** Stand-in for jBPM 4 (ProcessDefinitionQuery): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface ProcessDefinitionQuery {
	String PROPERTY_VERSION = "VERSION_";

	ProcessDefinitionQuery deploymentId(String deploymentId);
	ProcessDefinitionQuery processDefinitionKey(String key);
	ProcessDefinitionQuery processDefinitionId(String id);
	ProcessDefinitionQuery orderDesc(String property);
	List<ProcessDefinition> list();
	ProcessDefinition uniqueResult();
}
