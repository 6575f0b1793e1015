package org.jbpm.api;

import java.util.List;
import org.jbpm.api.task.Task;

/** Stand-in for jBPM 4 (TaskQuery): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface TaskQuery {
	TaskQuery activityName(String activityName);
	TaskQuery processInstanceId(String processInstanceId);
	TaskQuery executionId(String executionId);
	TaskQuery assignee(String userId);
	TaskQuery candidate(String userId);
	TaskQuery processDefinitionId(String processDefinitionId);
	List<Task> list();
	Task uniqueResult();
	long count();
}
