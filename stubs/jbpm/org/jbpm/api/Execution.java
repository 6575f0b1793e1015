package org.jbpm.api;

/** Stand-in for jBPM 4 (Execution): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface Execution {
	String getId();
	String getKey();
	String getState();
	String getProcessDefinitionId();
	boolean isEnded();
	Execution getProcessInstance();
	Execution findActiveExecutionIn(String activityName);
	java.util.Set<String> findActiveActivityNames();
}
