package org.jbpm.api.cmd;

import java.io.Serializable;

/** Stand-in for jBPM 4 (Command): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface Command<T> extends Serializable {
	T execute(Environment environment) throws Exception;
}
