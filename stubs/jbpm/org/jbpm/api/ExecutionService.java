package org.jbpm.api;

import java.util.Map;
import java.util.Set;

/** Stand-in for jBPM 4 (ExecutionService): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface ExecutionService {
	ProcessInstance startProcessInstanceById(String processDefinitionId, Map<String, ?> variables);
	ProcessInstance startProcessInstanceByKey(String processDefinitionKey, Map<String, ?> variables);
	Execution findExecutionById(String executionId);
	ProcessInstance findProcessInstanceById(String processInstanceId);
	Object getVariable(String executionId, String variableName);
	Set<String> getVariableNames(String executionId);
	void setVariable(String executionId, String name, Object value);
	void setVariables(String executionId, Map<String, ?> variables);
	ProcessInstance signalExecutionById(String executionId, String signalName);
	void endProcessInstance(String processInstanceId, String state);
	ProcessInstanceQuery createProcessInstanceQuery();
}
