package org.jbpm.api.listener;

import java.io.Serializable;

/** Stand-in for jBPM 4 (EventListener): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface EventListener extends Serializable {
	void notify(EventListenerExecution execution) throws Exception;
}
