package org.jbpm.api;

/** Stand-in for jBPM 4 (ProcessDefinition): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface ProcessDefinition {
	String getId();
	String getName();
	String getKey();
	int getVersion();
	String getDeploymentId();
}
