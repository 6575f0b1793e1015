package org.jbpm.api.listener;

import org.jbpm.api.model.OpenProcessInstance;
import org.jbpm.api.model.OpenExecution;

/** Stand-in for jBPM 4 (EventListenerExecution): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface EventListenerExecution extends OpenExecution {
	OpenProcessInstance getProcessInstance();
}
