package org.jbpm.api;

import org.jbpm.api.cmd.Command;

/** Stand-in for jBPM 4 (ProcessEngine): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface ProcessEngine {
	RepositoryService getRepositoryService();
	ExecutionService getExecutionService();
	TaskService getTaskService();
	HistoryService getHistoryService();
	<T> T execute(Command<T> command);
}
