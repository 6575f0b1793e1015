package org.jbpm.api;

import java.io.InputStream;

/** Stand-in for jBPM 4 (NewDeployment): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface NewDeployment {
	NewDeployment setName(String name);
	NewDeployment addResourceFromString(String resourceName, String text);
	NewDeployment addResourceFromInputStream(String resourceName, InputStream in);
	String deploy();
}
