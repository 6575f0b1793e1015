/*
 * Looks up and prints the jBPM deployment id for one fixed process definition key through
 * ProcessTemplateService, and that lookup is the only JUnit test here. The private helpers drive a
 * jBPM ProcessEngine directly. They start an instance and complete its first task, list the
 * personal tasks of one user, complete a task found by activity name, and delete a task.
 */
package com.taltatro.test.workflow;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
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

public class ProcessTemplateServiceTest
{

    /**
     * Prints the deployment id of a process definition.
     * @throws PLException 
     */
    @Test
    public void testStartProcessInstanceByKey() throws PLException
    {
        ProcessTemplateService s=new ProcessTemplateService();
        // The key combines a definition name and a number after the dot, and getDepolymentID may
        // throw PLException, which the test declares rather than catches.
        String depolymentID = s.getDepolymentID("分支测试.20001");
        System.out.println(depolymentID);
    }
    
    private void startProcess(String processDefinitionKey, ProcessEngine processEngine, Map<String, Object> variables)
    {
        // The first argument is passed to startProcessInstanceById, so it must hold a process
        // definition id and not a bare definition key.
        ProcessInstance processInstance = processEngine.getExecutionService().startProcessInstanceById(processDefinitionKey,
                variables);
        FlowInstance flowInstance=new FlowInstance();
    	// Each call generates a fresh 36-character object id for the FlowInstance.
    	String flowInstanceId=ObjectUtility.getNewObjectID36();
        flowInstance.setId(flowInstanceId);
    	String proccessInstanceId=processInstance.getId();
    	TaskService taskService = processEngine.getTaskService();
    	// The query is scoped to the instance just started, so tasks with the same activity name
    	// in other instances are not matched.
    	TaskQuery activityName = processEngine.getTaskService().createTaskQuery().processInstanceId(proccessInstanceId).activityName("任务１");
    	// uniqueResult assumes exactly one matching task exists in the new instance. If there is
    	// none, task is null and the next line fails.
    	Task task = activityName.uniqueResult();
    	taskService.completeTask(task.getId());
    }
    
    private void getForInfo(String processDefinitionKey, ProcessEngine processEngine, Map<String, Object> variables){
    	// Only tasks assigned to this fixed user id are returned, and an empty list prints
    	// nothing.
    	List<Task> findPersonalTasks = processEngine.getTaskService().findPersonalTasks("2222222222222");
    	for (Task task : findPersonalTasks) {
			System.out.println(task.getActivityName());
		}
    }
    private void completeTask(String processDefinitionKey, ProcessEngine processEngine, Map<String, Object> variables){
    	TaskService taskService = processEngine.getTaskService();
    	// This query has no process instance filter, so it spans every instance that has a task
    	// with this activity name.
    	TaskQuery activityName = processEngine.getTaskService().createTaskQuery().activityName("任务２");
    	// This takes the first match in whatever order the list returns. An empty result throws
    	// IndexOutOfBoundsException.
    	Task task = activityName.list().get(0);
    	// The second argument is the outcome, which selects the outgoing transition taken when the
    	// task completes.
    	taskService.completeTask(task.getId(),"同意");
    }
    private void deleteTask(String processDefinitionKey, ProcessEngine processEngine, Map<String, Object> variables){
    	TaskService taskService = processEngine.getTaskService();
    	taskService.deleteTask("");
    } 

}
