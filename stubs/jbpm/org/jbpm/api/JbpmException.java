package org.jbpm.api;

/** Stand-in for jBPM 4 (JbpmException): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public class JbpmException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public JbpmException(String msg) { super(msg); }
	public JbpmException(String msg, Throwable cause) { super(msg, cause); }
}
