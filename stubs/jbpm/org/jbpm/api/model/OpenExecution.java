package org.jbpm.api.model;

import java.util.Map;
import org.jbpm.api.Execution;

/** Stand-in for jBPM 4 (OpenExecution): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface OpenExecution extends Execution {
	Object getVariable(String key);
	void setVariable(String key, Object value);
	void setVariables(Map<String, ?> variables);
	String getActivityName();
}
