package org.jbpm.api;

import java.io.InputStream;
import java.util.Set;

/** Stand-in for jBPM 4 (RepositoryService): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface RepositoryService {
	NewDeployment createDeployment();
	Set<String> getResourceNames(String deploymentId);
	InputStream getResourceAsStream(String deploymentId, String resourceName);
	void deleteDeploymentCascade(String deploymentId);
	ProcessDefinitionQuery createProcessDefinitionQuery();
}
