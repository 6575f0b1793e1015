package org.jbpm.api;

/** Stand-in for jBPM 4 (ProcessInstance): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface ProcessInstance extends Execution {
}
