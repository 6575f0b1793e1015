/*
 * Exercises ProcessTemplateService and the jBPM process engine by hand. The single JUnit test asks
 * the template service for a deployment id and prints it. The private helpers each take a
 * definition key, an engine and a variable map, and drive one step of a process: starting an
 * instance and completing its first task, listing a user's personal tasks, completing a task found
 * by activity name, or deleting a task.
 */
package com.taltatro.test.workflow;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.server.workflow.objects.FlowInstance;
import com.taltatro.server.workflow.server.template.ProcessTemplateService;

import java.util.List;
import java.util.Map;

import org.jbpm.api.ProcessEngine;
import org.jbpm.api.ProcessInstance;
import org.jbpm.api.TaskQuery;
import org.jbpm.api.TaskService;
import org.jbpm.api.task.Task;
import org.junit.Test;

public class ProcessTemplateServiceTest {
	

	/**
	 * 获取流程的部署ID
	 * @throws VCIError
	 */
	@Test
	public void testStartProcessInstanceByKey() throws VCIError {
		ProcessTemplateService s = new ProcessTemplateService();
		// The result is printed rather than asserted, so the test fails only if the call throws.
		String depolymentID = s.getDepolymentID("分支测试.20001");
		System.out.println(depolymentID);
	}
	
	private void deleteTask(final String processDefinitionKey,
			ProcessEngine processEngine, final Map<String, Object> variables) {
		//删除任务
		TaskService taskService = processEngine.getTaskService();
		taskService.deleteTask("");
	}

	private void completeTask(final String processDefinitionKey,
			ProcessEngine processEngine, final Map<String, Object> variables) {
		//查询需要提出的任务
		TaskService taskService = processEngine.getTaskService();
		TaskQuery activityName = processEngine.getTaskService().createTaskQuery().activityName("任务２");
		// Takes the first task at this activity across all instances; an empty result makes get(0)
		// throw IndexOutOfBoundsException.
		Task task = activityName.list().get(0);
		taskService.completeTask(task.getId(),"同意");

	}

	private void getForInfo(final String processDefinitionKey,
			ProcessEngine processEngine, final Map<String, Object> variables) {
		//查询任务
		List<Task> findPersonalTasks = processEngine.getTaskService().findPersonalTasks("2222222222222");
		for (Task task : findPersonalTasks) {
			System.out.println(task.getActivityName());
		}
	}

	private void startProcess(final String processDefinitionKey,
			ProcessEngine processEngine, final Map<String, Object> variables) {
		//启动流程
		ProcessInstance processInstance =processEngine.getExecutionService().
					startProcessInstanceById(processDefinitionKey, variables);
		FlowInstance flowInstance = new FlowInstance();
		final String flowInstanceId = ObjectUtility.getNewObjectID36();
		flowInstance.setId(flowInstanceId);
		String proccessInstanceId = processInstance.getId();
		TaskService taskService = processEngine.getTaskService();
		TaskQuery activityName = processEngine.getTaskService().createTaskQuery().processInstanceId(proccessInstanceId).activityName("任务１");
		// Narrows to the new instance and this activity name, and uniqueResult expects at most one
		// matching task.
		Task task = activityName.uniqueResult();
		taskService.completeTask(task.getId());
	}


}
