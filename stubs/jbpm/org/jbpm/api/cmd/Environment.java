package org.jbpm.api.cmd;

/** Stand-in for jBPM 4 (Environment): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface Environment {
	<T> T get(Class<T> type);
}
