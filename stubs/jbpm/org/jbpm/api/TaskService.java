package org.jbpm.api;

import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jbpm.api.task.Task;

/** Stand-in for jBPM 4 (TaskService): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface TaskService {
	Task getTask(String taskId);
	Object getVariable(String taskId, String variableName);
	Set<String> getVariableNames(String taskId);
	void setVariables(String taskId, Map<String, ?> variables);
	void completeTask(String taskId);
	void completeTask(String taskId, String outcome);
	void completeTask(String taskId, String outcome, Map<String, ?> variables);
	Set<String> getOutcomes(String taskId);
	List<Task> getSubTasks(String parentTaskId);
	Task newTask(String parentTaskId);
	String saveTask(Task task);
	void deleteTask(String taskId);
	void assignTask(String taskId, String userId);
	void addTaskParticipatingUser(String taskId, String userId, String participationType);
	void removeTaskParticipatingUser(String taskId, String userId, String participationType);
	List<Task> findPersonalTasks(String userId);
	List<Task> findGroupTasks(String userId);
	TaskQuery createTaskQuery();
}
