package org.jbpm.api.model;

import org.jbpm.api.ProcessInstance;

/** Stand-in for jBPM 4 (OpenProcessInstance): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface OpenProcessInstance extends OpenExecution, ProcessInstance {
}
