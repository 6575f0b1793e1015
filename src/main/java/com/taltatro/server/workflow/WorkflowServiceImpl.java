/*
 * Exposes the workflow operations as an Ice servant: every remote call builds a fresh delegate
 * object, passes its arguments on and returns the delegate's answer unchanged. Most calls go to
 * ProcessCustomDelegate. Flow instance lists go to FlowInstanceDelegate, copy-to settings to
 * TaskCCDelegate, approval texts to FlowApproveContentDelegate, and instance templates and person
 * sets to PlwfDelegate. The txt-file operations go to EventEditDelegate. The class declares no
 * fields, so no state is kept here between calls and no call order is required at this layer.
 * Paging arguments arrive as long and are narrowed to int, and a few methods turn checked
 * IOExceptions into null, an empty string or a VCIError.
 */
package com.taltatro.server.workflow;

import com.taltatro.common.ServiceNames;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.workflow.data.EventInfo;
import com.taltatro.corba.workflow.data.FlowApproveContentInfo;
import com.taltatro.corba.workflow.data.FlowApproveHistoryInfo;
import com.taltatro.corba.workflow.data.FlowInstanceInfo;
import com.taltatro.corba.workflow.data.FlowObjectInfo;
import com.taltatro.corba.workflow.data.FlowTaskInfo;
import com.taltatro.corba.workflow.data.MapTransfersInfo;
import com.taltatro.corba.workflow.data.NodeHideInfo;
import com.taltatro.corba.workflow.data.PlwfinstancetemplateInfo;
import com.taltatro.corba.workflow.data.PlwfpersonsetInfo;
import com.taltatro.corba.workflow.data.ProcessCategoryInfo;
import com.taltatro.corba.workflow.data.ProcessDefinitionInfo;
import com.taltatro.corba.workflow.data.ProcessTaskInfo;
import com.taltatro.corba.workflow.data.QueryParamInfo;
import com.taltatro.corba.workflow.data.SubprocessTemInfo;
import com.taltatro.corba.workflow.data.TaskCCInfo;
import com.taltatro.corba.workflow.data.TaskDescInfo;
import com.taltatro.corba.workflow.data.TaskRevokeInfo;
import com.taltatro.corba.workflow.data.TasksAssignedInfo;
import com.taltatro.corba.workflow.WorkflowService;
import com.taltatro.server.BaseService;
import com.taltatro.server.workflow.common.resouce.EventProperties;
import com.taltatro.server.workflow.common.resouce.WorkflowProperties;
import com.taltatro.server.workflow.server.delegate.FlowApproveContentDelegate;
import com.taltatro.server.workflow.server.delegate.FlowInstanceDelegate;
import com.taltatro.server.workflow.server.delegate.PlwfDelegate;
import com.taltatro.server.workflow.server.delegate.ProcessCustomDelegate;
import com.taltatro.server.workflow.server.delegate.TaskCCDelegate;
import com.taltatro.server.workflow.server.taskEventEdit.EventEditDelegate;
import com.zeroc.Ice.Current;

import java.io.IOException;

import org.omg.CORBA.LongHolder;

/**
 * Declares no fields: each method allocates its own delegate, so concurrent calls share nothing
 * held by this class, and the Ice Current argument is never read by any method.
 */
public class WorkflowServiceImpl extends BaseService implements WorkflowService {

	/**
	 * Returns the ServiceNames.WFSERVICE constant instead of a literal, so renaming the service
	 * means changing that shared constant.
	 */
	@Override
	public String getServiceName() {
		return ServiceNames.WFSERVICE;
	}

	/**
	 * A read-only lookup, so the delegate is built with its no-argument constructor; parentId goes
	 * through without a null check.
	 */
	@Override
	public ProcessCategoryInfo[] getProcessCategories(String parentId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getProcessCategories(parentId);
	}

	/**
	 * Writes construct the delegate with the caller's UserEntityInfo, which gives the delegate the
	 * caller for this single operation; the returned String is passed back to the client
	 * unchanged.
	 */
	@Override
	public String saveProcessCategory(ProcessCategoryInfo processCategory, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).saveProcessCategory(processCategory);
	}

	/**
	 * Like the save above, this builds a fresh user-bound delegate and relays its boolean answer
	 * without interpreting it.
	 */
	@Override
	public boolean updateProcessCategory(ProcessCategoryInfo processCategory, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).updateProcessCategory(processCategory);
	}

	/**
	 * Only the id reaches the delegate, so whether dependent definitions block the delete is
	 * decided there, not here.
	 */
	@Override
	public boolean deleteProcessCategory(String id, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).deleteProcessCategory(id);
	}

	/**
	 * Both id and name are forwarded as given, and the boolean answer comes straight from the
	 * delegate.
	 */
	@Override
	public boolean existProcessCategory(String id, String name, Current __current) throws VCIError {
		return new ProcessCustomDelegate().existProcessCategory(id, name);
	}

	/**
	 * The image bytes, both XML strings, the category id and the task settings go to the delegate
	 * as one call; nothing here validates them, so null or empty arrays reach the delegate as
	 * sent.
	 */
	@Override
	public boolean deployProcess(byte[] jbpmImage, String jbmpXml, String graphXml, String processCategoryId,
			ProcessTaskInfo[] processTaskInfos, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).deployProcess(jbpmImage, jbmpXml, graphXml, processCategoryId,
				processTaskInfos);
	}

	/**
	 * Takes the same arguments as deployProcess plus deployId. deployId sits after userEnt in this
	 * signature but is the last argument of the delegate call, so keep that order if either side
	 * changes.
	 */
	@Override
	public boolean updateProcess(byte[] jbpmImage, String jbmpXml, String graphXml, String processCategoryId,
			ProcessTaskInfo[] processTaskInfos, UserEntityInfo userEnt, String deployId, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).updateProcess(jbpmImage, jbmpXml, graphXml, processCategoryId,
				processTaskInfos, deployId);
	}

	/**
	 * Both deployId and pdId are required by the delegate call; the user-bound delegate performs
	 * the removal and returns its boolean result.
	 */
	@Override
	public boolean deleteProcessDefinition(String deployId, String pdId, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).deleteProcessDefinition(deployId, pdId);
	}

	/**
	 * Returns a single definition for the deployment id, or whatever the delegate yields when none
	 * matches; no null handling is added here.
	 */
	@Override
	public ProcessDefinitionInfo getProcessDefinitionByDeployId(String deployId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getProcessDefinitionByDeployId(deployId);
	}

	/**
	 * Lists the definitions under one category id through a no-argument delegate.
	 */
	@Override
	public ProcessDefinitionInfo[] getProcessDefinitions(String processCategoryId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getProcessDefinitions(processCategoryId);
	}

	/**
	 * resourceType is a free string handed on untouched; this layer does not limit which values
	 * are accepted.
	 */
	@Override
	public byte[] getProcessResource(String jbpmDeploymentId, String resourceType, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getProcessResource(jbpmDeploymentId, resourceType);
	}

	/**
	 * The three strings name a deployment, a task and an outcome; together they select the
	 * candidate list the delegate returns.
	 */
	@Override
	public String[] getNextCandidates(String jbpmDeploymentId, String taskName, String outcome, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getNextCandidates(jbpmDeploymentId, taskName, outcome);
	}

	/**
	 * Takes the same three inputs as getNextCandidates but calls a different delegate method,
	 * which returns task names instead of candidates.
	 */
	@Override
	public String[] getNextTaskNames(String jbpmDeploymentId, String taskName, String outcome, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getNextTaskNames(jbpmDeploymentId, taskName, outcome);
	}

	/**
	 * Returns an array despite the singular name, listing the definitions the delegate matches for
	 * rmTemplateId and processType.
	 */
	@Override
	public ProcessDefinitionInfo[] getProcessDefinition(String rmTemplateId, String processType, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getProcessDefinition(rmTemplateId, processType);
	}

	/**
	 * Returns nothing, so a caller learns of failure only if the delegate throws VCIError or an
	 * unchecked exception.
	 */
	@Override
	public void saveRMTemplateProcess(String rmTemplateId, String[] processTypes, String[] jbpmDeploymentIds,
			UserEntityInfo userEnt, Current __current) throws VCIError {
		new ProcessCustomDelegate(userEnt).saveRMTemplateProcess(rmTemplateId, processTypes, jbpmDeploymentIds);
	}

	/**
	 * Removes by rmTemplateId alone, through a user-bound delegate, and returns its boolean
	 * answer.
	 */
	@Override
	public boolean deleteRMTemplateProcess(String rmTemplateId, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).deleteRMTemplateProcess(rmTemplateId);
	}

	/**
	 * userEnt goes only into the delegate constructor and is not among the forwarded arguments,
	 * unlike startPocessSetUser, which passes it both ways.
	 */
	@Override
	public boolean startProcessInstanceByKey(String processDefinitionKey, FlowInstanceInfo flowInstanceInfo,
			String[] objId, UserEntityInfo userEnt, String[] userName, String outcome, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).startProcessInstanceByKey(processDefinitionKey, flowInstanceInfo,
				objId, userName, outcome);
	}

	/**
	 * expandSql is relayed as a raw string; nothing in this method inspects or restricts it before
	 * the delegate uses it.
	 */
	@Override
	public long queryTraceTaskCount(String pluser, String expandSql, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).queryTraceTaskCount(pluser, expandSql);
	}

	/**
	 * In this signature userEnt comes before expandSql, while the delegate call takes pluseroid
	 * and expandSql only, with userEnt in the constructor.
	 */
	@Override
	public long queryMyTraceProcessCount(String pluseroid, UserEntityInfo userEnt, String expandSql, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).queryMyTraceProcessCount(pluseroid, expandSql);
	}

	/**
	 * The user-bound delegate completes the task with the chosen outcome, next task, note and user
	 * names, and its boolean result is returned as is.
	 */
	@Override
	public boolean completeTask(String taskId, String outcome, String nextTask, String approvalNote, UserEntityInfo userEnt,
			String[] userName, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).completeTask(taskId, outcome, nextTask, approvalNote, userName);
	}

	/**
	 * Takes the same arguments as completeTask but calls the delegate's platform variant; the two
	 * must not be swapped, because they are separate delegate paths.
	 */
	@Override
	public boolean completeTaskByPlatform(String taskId, String outcome, String nextTask, String approvalNote,
			UserEntityInfo userEnt, String[] userName, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).completeTaskByPlatform(taskId, outcome, nextTask, approvalNote, userName);
	}

	/**
	 * Looks up one task's settings by deployment id and task name.
	 */
	@Override
	public ProcessTaskInfo findTaskPropertyById(String jbpmDeploymentId, String name, Current __current) throws VCIError {
		return new ProcessCustomDelegate().findTaskPropertyById(jbpmDeploymentId, name);
	}

	/**
	 * Returns history entries for a process instance id straight from the delegate.
	 */
	@Override
	public FlowApproveHistoryInfo[] getHistoryActivityByProInsId(String processInstanceId, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getHistoryActivityByProInsId(processInstanceId);
	}

	/**
	 * An IOException from the delegate is printed and swallowed, so the client receives null
	 * rather than an error; VCIError is not caught and still propagates.
	 */
	@Override
	public byte[] getExecutionImageByExecutionId(String executionId, String taskName, Current __current) throws VCIError {
		try {
			return new ProcessCustomDelegate().getExecutionImageByExecutionId(executionId, taskName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves the objects attached to an execution id through a no-argument delegate.
	 */
	@Override
	public FlowObjectInfo[] getFlowObjectByExecutionId(String executionId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getFlowObjectByExecutionId(executionId);
	}

	/**
	 * Maps an execution id to its deployment id through the delegate's
	 * getDeploymentIdByExecutionId.
	 */
	@Override
	public String getDeploymentIdByExecutionId(String executionId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getDeploymentIdByExecutionId(executionId);
	}

	/**
	 * A read-only query, so FlowInstanceDelegate is built without a user entity.
	 */
	@Override
	public FlowInstanceInfo[] getFlowInstances(String applicant, Current __current) throws VCIError {
		return new FlowInstanceDelegate().getFlowInstances(applicant);
	}

	/**
	 * Saving uses the user-bound FlowInstanceDelegate constructor and returns its String result.
	 */
	@Override
	public String saveFlowInstance(FlowInstanceInfo flowInstanceInfo, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new FlowInstanceDelegate(userEnt).saveFlowInstance(flowInstanceInfo);
	}

	/**
	 * Void: the end of the instance is confirmed only by the absence of an exception.
	 */
	@Override
	public void endProcessInstance(String processInstanceId, UserEntityInfo userEnt, Current __current) throws VCIError {
		new ProcessCustomDelegate(userEnt).endProcessInstance(processInstanceId);
	}

	/**
	 * The platform variant of endProcessInstance, with the same argument and the same void
	 * contract.
	 */
	@Override
	public void endProcessInstanceByplatform(String processInstanceId, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		new ProcessCustomDelegate(userEnt).endProcessInstanceByplatform(processInstanceId);
	}

	/**
	 * Returns the flow instance for an execution id through a no-argument delegate.
	 */
	@Override
	public FlowInstanceInfo getFlowInstanceInfo(String executionId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getFlowInstanceInfo(executionId);
	}

	/**
	 * Filters definitions by processType only, with no user entity involved.
	 */
	public ProcessDefinitionInfo[] getProcessDefinitionByType(String processType, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getProcessDefinitionByType(processType);
	}

	/**
	 * Uses the same executionId input as getDeploymentIdByExecutionId but calls the delegate's
	 * separate getDepolymentID method.
	 */
	public String getDepolymentID(String executionId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getDepolymentID(executionId);
	}

	/**
	 * Same pattern as the other image reads: IOException is printed and null is returned to the
	 * caller.
	 */
	public byte[] getFlowImageByDeployID(String deployID, Current __current) throws VCIError {
		try {
			return new ProcessCustomDelegate().getFlowImageByDeployID(deployID);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The result is held in a local only to be returned; the delegate gets both the key and the
	 * deployment id along with the instance info.
	 */
	@Override
	public String getTaskPhaseName(String processDefinitionKey, String jbpmdeploymentid,
			FlowInstanceInfo flowInstanceInfo, UserEntityInfo userEnt, Current __current) throws VCIError {

		String taskPhaseName = new ProcessCustomDelegate(userEnt).getTaskPhaseName(processDefinitionKey, jbpmdeploymentid,
				flowInstanceInfo);

		return taskPhaseName;
	}

	/**
	 * Passes name and keyValue in the same order and returns the delegate's boolean.
	 */
	public boolean checkKey(String name,String keyValue, Current __current)throws VCIError {
		return new ProcessCustomDelegate().checkKey(name,keyValue);
	}

	/**
	 * Returns an array for one taskId; its length and content come from the delegate.
	 */
	public String[] getDeployId(String taskId, Current __current)throws VCIError {
		return new ProcessCustomDelegate().getDeployId(taskId);
	}

	/**
	 * Despite the get prefix, this returns a boolean computed by the delegate from taskId,
	 * taskName and outcome.
	 */
	public boolean getProcessTaskByTaskName(String taskId, String taskName, String outcome, Current __current)throws VCIError {
		return new ProcessCustomDelegate().getProcessTaskByTaskName(taskId, taskName, outcome);
	}


	/**
	 * The delegate receives taskName first and deploymentId second, the reverse of this method's
	 * parameters; keep that swap if either signature changes.
	 */
	public TaskDescInfo[] getTaskDescList(String deploymentId, String taskName, Current __current)throws VCIError {
		return new ProcessCustomDelegate().getTaskDescList(taskName, deploymentId);
	}

	/**
	 * Takes the same three inputs as getNextTaskNames, calling the delegate's getTrainName.
	 */
	public String[] getTrainName(String jbpmDeploymentId, String taskName, String outcome, Current __current)throws VCIError {
		return new ProcessCustomDelegate().getTrainName(jbpmDeploymentId, taskName, outcome);
	}

	/**
	 * first and pageSize are narrowed with a plain int cast, so values above the int range wrap,
	 * for example 3000000000 becomes -1294967296 before the delegate sees it.
	 */
	public FlowTaskInfo[] getTodoTaskByUser(String pluseroid, long first,
			long pageSize, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).getTodoTaskByUser(pluseroid, (int)first, (int)pageSize);
	}
	/**
	 * Uses an execution id rather than a deployment id as its first input, unlike
	 * getNextTaskNames.
	 */
	@Override
	public String[] getNextTask(String executionId, String taskName, String outcome, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getNextTask(executionId, taskName, outcome);

	}

	/**
	 * Returns user names for the execution, task and outcome triple given.
	 */
	@Override
	public String[] getUserNames(String executionId, String taskName, String outcome, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getUserNames(executionId, taskName, outcome);
	}

	/**
	 * Lists every task name of one deployment.
	 */
	@Override
	public String[] getAllTaskNames(String jbpmDeploymentId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getAllTaskNames(jbpmDeploymentId);
	}

	/**
	 * Takes no filter at all; the full list comes from the delegate.
	 */
	@Override
	public ProcessDefinitionInfo[] getProcessDefinitionAll(Current __current) throws VCIError {
		return new ProcessCustomDelegate().getProcessDefinitionAll();

	}

	/**
	 * Returns the outcomes the delegate finds for one task id.
	 */
	@Override
	public String[] getAllOutComes(String taskID, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getAllOutComes(taskID);

	}

	/**
	 * Here userEnt precedes expandSql in the signature; both paging values are narrowed to int as
	 * in getTodoTaskByUser.
	 */
	@Override
	public FlowTaskInfo[] getMyTrackProcessByUserId(String pluseroid,
			long first, long pageSize, UserEntityInfo userEnt, String expandSql, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).getMyTrackProcessByUserId(pluseroid, (int)first, (int)pageSize, expandSql);

	}
	/**
	 * Third method with the IOException to null pattern; callers must treat null as a failed image
	 * read.
	 */
	@Override
	public byte[] getExecutionImage(String executionId, Current __current) throws VCIError {
		try {
			return new ProcessCustomDelegate().getExecutionImage(executionId);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns a single path string for a deployment and task name.
	 */
	@Override
	public String getUrlPath(String jbpmDeploymentId, String taskName, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getUrlPath(jbpmDeploymentId, taskName);

	}

	/**
	 * A no-argument delegate, so only executionId and username decide the assignment.
	 */
	@Override
	public boolean assignTask(String executionId, String username, Current __current) throws VCIError {
		return new ProcessCustomDelegate().assignTask(executionId, username);

	}

	/**
	 * The platform counterpart of assignTask, with the same inputs and return type.
	 */
	public boolean assignTaskByPlatform(String executionId, String username, Current __current) throws VCIError{
		return new ProcessCustomDelegate().assignTaskByPlatform(executionId, username);

	}
	/**
	 * The whole array is forwarded in one call; empty or null arrays are left to the delegate.
	 */
	public boolean saveTaskCCInfo(TaskCCInfo[] infoList, Current __current)throws VCIError{

		return new TaskCCDelegate().saveTaskCCInfo(infoList);
	}

	/**
	 * Lists the copy-to entries for one deployment id through TaskCCDelegate.
	 */
	public TaskCCInfo[] getTaskCCInfos(String jbpmDeploymentId, Current __current)throws VCIError{
		return new TaskCCDelegate().getTaskCCInfos(jbpmDeploymentId);
	}

	/**
	 * Both the deployment id and the user name go to TaskCCDelegate, which returns the boolean
	 * result.
	 */
	public boolean deleteTaskCC(String jbpmDeploymentId,String userName, Current __current)throws VCIError{
		return new TaskCCDelegate().deleteTaskCC(jbpmDeploymentId,userName);
	}

	/**
	 * Only pluser reaches the delegate, which is built with the no-argument constructor here.
	 */
	@Override
	public long queryCCTaskCount(String pluser, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate().queryCCTaskCount(pluser);
	}

	/**
	 * Paging is narrowed to int as elsewhere; the delegate is built without userEnt.
	 */
	@Override
	public FlowTaskInfo[] getCCTaskByUserId(String pluseroid, long first,
			long pageSize, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getCCTaskByUserId(pluseroid, (int)first, (int)pageSize);
	}

	/**
	 * One call either saves or updates; which of the two happens is decided by the delegate.
	 */
	@Override
	public boolean saveOrUpdateTasksAssigned(TasksAssignedInfo tasksAssignedInfo, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).saveOrUpdateTasksAssigned(tasksAssignedInfo);
	}

	/**
	 * Returns one record for the user name; compare getAllTasksAssignedByUserName, which returns
	 * all of them.
	 */
	@Override
	public TasksAssignedInfo getTasksAssignedByUserName(String userName, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).getTasksAssignedByUserName(userName);
	}
	/**
	 * The array form of the lookup above, using the same user-bound delegate constructor.
	 */
	@Override
	public TasksAssignedInfo[] getAllTasksAssignedByUserName(String userName, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).getAllTasksAssignedByUserName(userName);
	}

	/**
	 * An IOException is printed and then rethrown as a VCIError with code 410900 and the exception
	 * message as its single argument, so the client sees a typed error.
	 */
	public void creatTxtFile(Current __current)throws VCIError {
		EventEditDelegate ee = new EventEditDelegate();
		try {
			ee.creatTxtFile();
		} catch (IOException e) {
			e.printStackTrace();
			throw new VCIError("410900", new String[] { e.getMessage() });
		}
	}

	/**
	 * No try block: a read failure reaches the client only as whatever the delegate throws.
	 */
	@Override
	public String readTxtFile(Current __current)throws VCIError {
		return new EventEditDelegate().readTxtFile();
	}

	/**
	 * Uses the same wrapping as creatTxtFile, so a write failure becomes VCIError 410900 carrying
	 * the message.
	 */
	@Override
	public void writeTxtFile(EventInfo[] eventInfoList, Current __current)throws VCIError {
		try {
			new EventEditDelegate().writeTxtFile(eventInfoList);
		} catch (IOException e) {
			e.printStackTrace();
			throw new VCIError("410900", new String[] { e.getMessage() });
		}
	}

	/**
	 * Not wrapped, unlike the create and write operations; the old string and its replacement are
	 * forwarded as given.
	 */
	@Override
	public void replaceTxtByStr(String oldStr, String replaceStr, Current __current)throws VCIError {
		new EventEditDelegate().replaceTxtByStr(oldStr, replaceStr);

	}

	/**
	 * Declares no VCIError, so any failure leaving this method must be an unchecked exception.
	 */
	@Override
	public void saveSubProcess(SubprocessTemInfo[] subprocessTemInfos, Current __current) {
		new ProcessCustomDelegate().saveSubProcess(subprocessTemInfos);

	}

	/**
	 * A static property lookup with no delegate involved; the key is passed unchanged.
	 */
	@Override
	public String getEventPropertyValue(String strKey, Current __current)throws VCIError {
		return EventProperties.getStringProperty(strKey);
	}

	/**
	 * The returned long comes straight from the delegate; no VCIError is declared.
	 */
	@Override
	public long checkSubprocessQuote(String subProcess, Current __current) {
		return new ProcessCustomDelegate().checkSubprocessQuote(subProcess);
	}

	/**
	 * dataIds, tasknames and the nested userNames are forwarded unchanged; this layer checks
	 * neither array lengths nor null entries.
	 */
	@Override
	public void configTaskAndUser(String deploymentId, String[] dataIds, String[] tasknames, String[][]  userNames, Current __current) {
		new ProcessCustomDelegate().configTaskAndUser(deploymentId, dataIds, tasknames, userNames);

	}

	/**
	 * Declares no checked exception and returns the delegate's deployment id for the given
	 * definition id.
	 */
	@Override
	public String getDeployIdByProcessDefintionId(String processDifId, Current __current) {
		return new ProcessCustomDelegate().getDeployIdByProcessDefintionId(processDifId);
	}

	/**
	 * Returns the delegate's boolean for a deployment and an end task name.
	 */
	@Override
	public boolean getEndNode(String jbpmDeploymentId, String endTaskName, Current __current) {
		return new ProcessCustomDelegate().getEndNode(jbpmDeploymentId, endTaskName);
	}
	/**
	 * 启动流程，设置下一节点参与者
	 * processDefinitionKey 流程标识
	 * flowInstanceInfo 流程实例信息
	 * objId 流程参与对象
	 * userEnt  流程启动用户
	 * userName  选择的处理用户
	 * outcome  流程流转线
	 * tasknames  流转到的任务节点
	 * taskUserNames  流转到任务节点的参与者
	 */
	public String startPocessSetUser(String processDefinitionKey,FlowInstanceInfo flowInstanceInfo, String[] objId,
			UserEntityInfo userEnt, String[] userName, String outcome,String[] tasknames,String[][] taskUserNames, Current __current)throws VCIError{
		// userEnt is handed over twice, once to the delegate constructor and once as an argument,
		// and the started instance is reported back as a String.
		return new ProcessCustomDelegate(userEnt).startPocessSetUser(processDefinitionKey,flowInstanceInfo, objId, userEnt, userName, outcome, tasknames, taskUserNames);
	}

	/**
	 * Returns candidate users for the execution and task named.
	 */
	public String[] nextTaskCandidateUsers(String excutionId,String taskName, Current __current)throws VCIError{
		return new ProcessCustomDelegate().nextTaskCandidateUsers(excutionId, taskName);
	}

	/**
	 * Declares no exceptions, so only unchecked ones can escape.
	 */
	public String getNextTaskAssigner(String executionId, String taskName, Current __current){
		return new ProcessCustomDelegate().getNextTaskAssigner(executionId, taskName);
	}
	/**
	 * Every Exception, including VCIError, is caught and printed, so the client gets the empty
	 * string and cannot tell a failure from a genuinely empty assigner.
	 */
	public String getNextSubTaskAssigner(String executionId, String taskName, String outcome, Current __current){
		try {
			return new ProcessCustomDelegate().getNextSubTaskAssigner( executionId,  taskName,  outcome);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * pageSize comes before pageIndex in both this signature and the delegate call, and both are
	 * narrowed to int; 10 and 2 pass through as 10 and 2.
	 */
	@Override
	public ProcessCategoryInfo[] getProcessCategoriesByPage(String parentId, long pageSize, long pageIndex, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getProcessCategoriesByPage(parentId,(int)pageSize,(int)pageIndex);
	}

	/**
	 * Lists definitions for one category id through the delegate's RMCode variant.
	 */
	public ProcessDefinitionInfo[] getProcessDefinitionsForRMCode(String processCategoryId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getProcessDefinitionsForRMCode(processCategoryId);
	}

	/**
	 * The name filter sits between the category id and the paging pair; paging is narrowed to int.
	 */
	@Override
	public ProcessDefinitionInfo[] getProcessDefinitionsByPage(String processCategoryId,String name ,long pageSize, long pageIndex,
			Current __current) throws VCIError {
		return new ProcessCustomDelegate().getProcessDefinitionsByPage(processCategoryId, name, (int)pageSize, (int)pageIndex);
	}
	/**
	 * processCategoryName is the first delegate argument and the category id the second, in the
	 * same order as here.
	 */
	@Override
	public ProcessDefinitionInfo[] getProcessDefinitionByProcessDefinitionName(String processCategoryName,
			String processCategoryId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getProcessDefinitionByProcessDefinitionName(processCategoryName, processCategoryId);
	}

	/**
	 * pluser and taskType are the only inputs forwarded.
	 */
	@Override
	public long queryTodoTaskCount(String pluser, String taskType,
			UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate().queryTodoTaskCount(pluser, taskType);
	}

	/**
	 * sql is forwarded raw after taskType; first and pageSize are narrowed to int before the call.
	 */
	@Override
	public FlowTaskInfo[] getTodoTaskByUserId(String pluseroid, long first,
			long pageSize, String taskType, String sql, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).getTodoTaskByUserId(pluseroid, (int)first, (int)pageSize, taskType, sql);
	}

	/**
	 * Has the same shape as getTodoTaskByUserId but calls the delegate's track query.
	 */
	@Override
	public FlowTaskInfo[] getTrackTaskByUserId(String pluseroid, long first,
			long pageSize, String taskType, String querySQL, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).getTrackTaskByUserId(pluseroid, (int)first, (int)pageSize, taskType, querySQL);
	}

	/**
	 * Has the same shape again, for done tasks; note that pagesize is spelled in lower case here.
	 */
	@Override
	public FlowTaskInfo[] getDoneTaskByUserId(String pluseroid, long first,
			long pagesize, String taskType, String querySQL, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).getDoneTaskByUserId(pluseroid, (int)first, (int)pagesize, taskType, querySQL);
	}

	/**
	 * Counts done tasks from pluser and expandSql through a user-bound delegate.
	 */
	@Override
	public long queryDoneTaskCount(String pluser, String expandSql,
			UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).queryDoneTaskCount(pluser, expandSql);
	}

	/**
	 * Calls the four-argument completeTask overload, with no nextTask, and discards its result, so
	 * the client gets no success flag.
	 */
	@Override
	public void completeTaskforRMCode(String taskId, String outcome, String approvalNote, String[] userName,
			UserEntityInfo userEnt, Current __current) throws VCIError {
		new ProcessCustomDelegate(userEnt).completeTask(taskId, outcome, approvalNote, userName);
	};


	/**
	 * Takes only a deployment id and returns one task record.
	 */
	public ProcessTaskInfo findTaskPropertyByProcessId(String jbpmDeploymentId, Current __current)throws VCIError{
		return new ProcessCustomDelegate().findTaskPropertyByProcessId(jbpmDeploymentId);
	}

	/**
	 * The same three inputs as getNextCandidates, answered as a single defined string.
	 */
	public String getNextCandidatesDefineString(String jbpmDeploymentId, String taskName, String outcome, Current __current)throws VCIError{
			return new ProcessCustomDelegate().getNextCandidatesDefineString(jbpmDeploymentId, taskName, outcome);
	}

	/**
	 * Paging is narrowed to int; the delegate here is built without userEnt.
	 */
	public FlowTaskInfo[] getProcessControlByUserId(String pluseroid, long first, long pagesize, String taskType,
			String querySQL, UserEntityInfo userEnt, Current __current)throws VCIError {
		return new ProcessCustomDelegate().getProcessControlByUserId(pluseroid, (int)first, (int)pagesize, taskType, querySQL);
	}

	/**
	 * Returns the count that pairs with getProcessControlByUserId.
	 */
	public long queryProcessControlCount(String pluser, String taskType, UserEntityInfo userEnt, Current __current)throws VCIError{
		return new ProcessCustomDelegate().queryProcessControlCount(pluser, taskType);
	}

	/**
	 * A user-bound delegate, with paging narrowed as in the other list methods.
	 */
	public FlowTaskInfo[] getDoneProcessByUserId(String pluseroid, long first, long pagesize, String taskType,
			String querySQL, UserEntityInfo userEnt, Current __current)throws VCIError {
		return new ProcessCustomDelegate(userEnt).getDoneProcessByUserId(pluseroid, (int)first, (int)pagesize, taskType, querySQL);
	}

	/**
	 * Returns the count that pairs with getDoneProcessByUserId.
	 */
	public long queryDoneProcessCount(String pluser, String taskType, UserEntityInfo userEnt, Current __current)throws VCIError{
		return new ProcessCustomDelegate(userEnt).queryDoneProcessCount(pluser, taskType);
	}

	/**
	 * Finds the first task from a deployment id; the variant below starts from an execution id.
	 */
	public ProcessTaskInfo getFirstProcessTask(String jbpmDeploymentId, Current __current)throws VCIError {
		return new ProcessCustomDelegate().getFirstProcessTask(jbpmDeploymentId);
	}

	/**
	 * Returns the first task record found from an execution id.
	 */
	@Override
	public ProcessTaskInfo getFirstProcessTaskByExecId(String execId, Current __current)throws VCIError {
		return new ProcessCustomDelegate().getFirstProcessTaskByExecId(execId);

	}

	/**
	 * Returns a single string built by the delegate from taskId, taskName and outcome.
	 */
	@Override
	public String getAllNoAgreeProcessTaskByTaskName(String taskId, String taskName, String outcome, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getAllNoAgreeProcessTaskByTaskName(taskId,taskName,outcome);
	}
	/**
	 * Marks one deployment through the delegate and returns its boolean.
	 */
	@Override
	public boolean setNodeHide(String deploymentId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().setNodeHide(deploymentId);
	}

	/**
	 * Takes no argument and returns the hidden-node records.
	 */
	@Override
	public NodeHideInfo[] getNodeHideDeploymentId(Current __current) throws VCIError {
		return new ProcessCustomDelegate().getNodeHideDeploymentId();
	}
	/**
	 * Removes the hidden entry for one deployment id.
	 */
	@Override
	public boolean deleteHideFlow(String deployId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().deleteHideFlow(deployId);
	}
	/**
	 * values is forwarded as an array ahead of the narrowed paging pair and objectId.
	 */
	@Override
	public FlowTaskInfo[] getTaskByCondition(String[] values, long first, long pagesize, String objectId, UserEntityInfo userEnt,
			Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).getTaskByCondition(values,(int)first, (int)pagesize,objectId);
	}
	/**
	 * flag is passed through untouched; its meaning belongs to the delegate.
	 */
	@Override
	public long queryFlowTaskCount(String[] values,String objectId,boolean flag, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).queryFlowTaskCount(values,objectId,flag);
	}
	/**
	 * Returns a single next task name for a deployment, task and outcome.
	 */
	@Override
	public String getNextTaskNameByJbpmId(String jbpmDeploymentId, String taskname, String outcome, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getNextTaskNameByJbpmId(jbpmDeploymentId,taskname,outcome);
	}
	/**
	 * Returns the next task's type for the same three inputs as getNextTaskNameByJbpmId.
	 */
	@Override
	public String getNextTaskTypeByJbpmId(String jbpmDeploymentId, String taskname, String outcome, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getNextTaskTypeByJbpmId(jbpmDeploymentId,taskname,outcome);
	}
	/**
	 * Returns the starting user for an execution id.
	 */
	@Override
	public String getProcessStartUser(String execId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getProcessStartUser(execId);
	}
	/**
	 * Returns a task id for an execution id.
	 */
	@Override
	public String getProcessTaskId(String execId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getProcessTaskId(execId);
	}
	/**
	 * Calls the delegate's setProcessHide with the deployment id and the short status; userEnt is
	 * not forwarded.
	 */
	@Override
	public boolean setPocessHide(String jbpmdeplotmentId, short status, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().setProcessHide(jbpmdeplotmentId,status);
	}
	/**
	 * As in getTaskDescList, the delegate receives taskName before deploymentId.
	 */
	@Override
	public TaskRevokeInfo[] getTaskRevokeList(String deploymentId, String taskName, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getTaskRevokeList(taskName, deploymentId);
	}
	/**
	 * Deletes by an array of user names through a user-bound delegate.
	 */
	@Override
	public boolean deleteTasksAssignedByUserName(String[] userName, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate(userEnt).deleteTasksAssignedByUserName(userName);
	}
	/**
	 * Deletes by an array of record ids through a user-bound delegate.
	 */
	@Override
	public boolean deleteTasksAssignedByIds(String[] ids, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).deleteTasksAssignedByIds(ids);
	}
	/**
	 * Void, so success shows only as the absence of an exception.
	 */
	@Override
	public void setParticipation(String nextTaskId, String[] userNames, Current __current) throws VCIError {
		new ProcessCustomDelegate().setParticipation(nextTaskId, userNames);
	}
	/**
	 * varkey and varValue are passed as two separate arrays right after outcome.
	 */
	@Override
	public String[] getAllUserListForTask(String taskName, String deploymentId, String outcome,String[] varkey,String[] varValue, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getAllUserListForTask(taskName, deploymentId, outcome,varkey,varValue);
	}
	/**
	 * Approval texts always use the user-bound FlowApproveContentDelegate, including for reads.
	 */
	public boolean saveFlowApproveContent(FlowApproveContentInfo info,
			UserEntityInfo userEnt, Current __current) throws VCIError {
		return new FlowApproveContentDelegate(userEnt).saveFlowApproveContent(info);
	}
	/**
	 * Updates one approval text and returns the delegate's boolean.
	 */
	public boolean updateFlowApproveContent(FlowApproveContentInfo info,
			UserEntityInfo userEnt, Current __current) throws VCIError {
		return new FlowApproveContentDelegate(userEnt).updateFlowApproveContent(info);
	}
	/**
	 * Deletes a batch of approval texts by id.
	 */
	public boolean deleteFlowApproveContent(String[] ids,
			UserEntityInfo userEnt, Current __current) throws VCIError {
		return new FlowApproveContentDelegate(userEnt).deleteFlowApproveContent(ids);
	}
	/**
	 * Takes only the user entity and returns all approval texts the delegate yields.
	 */
	public FlowApproveContentInfo[] getFlowApproveContents(
			UserEntityInfo userEnt, Current __current) throws VCIError {
		return new FlowApproveContentDelegate(userEnt).getFlowApproveContents();
	}
	/**
	 * Builds a result holding both one page of rows and the total row count in a single reply.
	 */
	public GetFlowApproveContentByPageingResult getFlowApproveContentByPageing(
			 QueryParamInfo queryParamInfo, UserEntityInfo userEnt,
			Current __current) throws VCIError {
		// The LongHolder is an out-parameter: the delegate must write the total into it during the
		// call.
		LongHolder total = new LongHolder();
		total.value = 0;

		// The delegate call must come before total.value is read, or the result would carry the
		// initial 0.
		FlowApproveContentInfo[] facis = new FlowApproveContentDelegate(userEnt).getFlowApproveContentByPageing(total, queryParamInfo);
		GetFlowApproveContentByPageingResult result = new GetFlowApproveContentByPageingResult(facis, total.value);
		return result;
	}
	/**
	 * Looks up one approval text by id.
	 */
	public FlowApproveContentInfo getFlowApproveContentById(
			String id, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new FlowApproveContentDelegate(userEnt).getFlowApproveContentById(id);
	}
	/**
	 * Passes the current task name, the destination activity and the execution id, and returns the
	 * delegate's boolean.
	 */
	public boolean revokeTask(String taskName, String destActivityName, String executionId, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().revokeTask(taskName, destActivityName, executionId);
	}
	/**
	 * classNames and userNames are forwarded as arrays; appointTask2 further down is the variant
	 * that also passes a user entity.
	 */
	public boolean appointTask(String destActivityName, String tagActivityName,
							String[] classNames, String executionId, String[] userNames, Current __current) throws VCIError {
		return new ProcessCustomDelegate().appointTask(destActivityName,tagActivityName,classNames, executionId, userNames);
	}

	/**
	 * Reads one variable as a String; userEnt is accepted but the delegate is built without it.
	 */
	public String getProcessVariable(String executionId,String varName, UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getProcessVariable(executionId,varName);
	}
	/**
	 * Maps an array of process names to task names through a user-bound delegate.
	 */
	public String[] getTasksNameByProcessName(String[] processNames,
			UserEntityInfo userEnt, Current __current) throws VCIError {

		return new ProcessCustomDelegate(userEnt).getTasksNameByProcessName(processNames);
	}
	/**
	 * The whole param array is forwarded as given.
	 */
	public String searchComplateTask(String[] param, UserEntityInfo userEnt, Current __current) throws VCIError {

		return new ProcessCustomDelegate().searchComplateTask(param);
	}
	/**
	 * LongHolder starts at 0 by the default for a long field, and as in
	 * getFlowApproveContentByPageing it is read only after the delegate has filled it.
	 */
	public GetTasksAssignedByPageingResult getTasksAssignedByPageing(
			QueryParamInfo queryParamInfo, UserEntityInfo userEnt,
			Current __current) throws VCIError {
		LongHolder total = new LongHolder();
		TasksAssignedInfo[] tais = new ProcessCustomDelegate().getTasksAssignedByPageing(total, queryParamInfo);
		GetTasksAssignedByPageingResult result = new GetTasksAssignedByPageingResult(tais, total.value);
		return result;
	}
	/**
	 * userEnt goes both into the constructor and into the call, and toUsername names the receiving
	 * user.
	 */
	public boolean transmitTask(String taskId, 	String toUsername, UserEntityInfo userEnt,
			Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).transmitTask(taskId, toUsername,userEnt);
	}
	/**
	 * The batch form takes an array of task ids and a single receiving user.
	 */
	public boolean transmitTaskByPlatform(String[] taskIds, String toUsername,
			UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).transmitTaskByPlatform(taskIds, toUsername,userEnt);
	}
	/**
	 * Returns task records for a data id within a named table.
	 */
	public FlowTaskInfo[] getFlowTaskInfoByDataId(String dataId,String tableName, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getFlowTaskInfoByDataId(dataId,tableName);
	}

	/**
	 * Returns one task id for an activity name within an execution.
	 */
	public String getTaskId(String currActivityName,String executionId, Current __current)
			throws VCIError {
			return new ProcessCustomDelegate().getTaskId(currActivityName,executionId);
	}
	/**
	 * Lists outcome names for a deployment and task name.
	 */
	@Override
	public String[] getOutComesByTaskName(String jbpmDeploymentId, String taskName, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getOutComesByTaskName(jbpmDeploymentId,taskName);
	}


	/**
	 * Moves a deployment to another category and returns the delegate's boolean.
	 */
	@Override
	public boolean moveDefinition(String deploymentId, String categoryId, Current __current) throws VCIError {
		return new ProcessCustomDelegate().moveDefinition(deploymentId,categoryId);
	}

	/**
	 * Void, for a single deployment id.
	 */
	@Override
	public void loadWorkFlowTemplate(String jbpmDeploymentId, Current __current) throws VCIError {
		new ProcessCustomDelegate().loadWorkFlowTemplate(jbpmDeploymentId);
	}


	/**
	 * Chooses between two delegate paths depending on whether a task and outcome were given.
	 */
	public String[] getCurCandidates(String jbpmDeploymentId, String taskName, String outcome,String excutionId, Current __current)
			throws VCIError {
		// Both strings must be exactly empty: "" and "" takes the first-task path, while "" with
		// outcome "x" takes getCurCandidates. A null taskName throws NullPointerException here,
		// and excutionId is used only on the second path.
		if(taskName.equals("") && outcome.equals("")){
			return new ProcessCustomDelegate().getFirstTasksAssigneeByCatid(jbpmDeploymentId);
		}
		else{
			return new ProcessCustomDelegate().getCurCandidates(jbpmDeploymentId, taskName, outcome,excutionId);
		}
	}

	/**
	 * Returns every candidate for a deployment, task and outcome.
	 */
	public String[] getAllCandidatesForTask(String jbpmDeploymentId,String taskName,String outcome,Current __current)throws VCIError{
		return new ProcessCustomDelegate().getAllCandidatesForTask(jbpmDeploymentId, taskName,outcome);
	}
	/**
	 * Takes the same three inputs as getAllCandidatesForTask but calls a different delegate
	 * method.
	 */
	@Override
	public String[] getCurConstituents(String jbpmDeploymentId, String taskName, String outcome, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getCurConstituents(jbpmDeploymentId, taskName,outcome);
	}

	/**
	 * Declares no exceptions and returns the delegate's subtask ids for one task.
	 */
	public String[] getsubTasks(String taskId,Current __current) {
		return new ProcessCustomDelegate().getsubTasks(taskId);
	}

	/**
	 * Takes an execution id, unlike getEndNode, which takes a deployment id.
	 */
	@Override
	public boolean isEndNode(String executionId, String endTaskName,Current __current) {
		return new ProcessCustomDelegate().isEndNode(executionId, endTaskName);

	}

	/**
	 * Resolves a deployment id from a definition key with no checked exception declared.
	 */
	public String getDeploymentID(String processDefinitionKey, Current __current){
		return new ProcessCustomDelegate().getDeploymentID(processDefinitionKey);
	}


	/**
	 * Returns all definitions without a filter, through the delegate's getAllProcessDefinitions.
	 */
	public ProcessDefinitionInfo[] getAllProcessDefinitions(Current __current) throws VCIError{
		return new ProcessCustomDelegate().getAllProcessDefinitions();

	}


	/**
	 * Returns the process name for an execution id.
	 */
	@Override
	public String getProcessName(String executionid, Current __current) {
		return new ProcessCustomDelegate().getProcessName(executionid);
	}
	/**
	 * trainsitionName is forwarded as given alongside the deployment id and task name.
	 */
	@Override
	public String[] getTrainsitionUrlPath(String jbpmDeploymentId, String taskName,String trainsitionName, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getTrainsitionUrlPath(jbpmDeploymentId, taskName, trainsitionName);
	}
	/**
	 * orderStr is appended after sql; paging is narrowed to int as in getTodoTaskByUserId.
	 */
	@Override
	public FlowTaskInfo[] getTodoTaskCompositorByUserId(String pluseroid, long first, long pageSize,
			String taskType, String sql,String orderStr, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).getTodoTaskCompositorByUserId(pluseroid, (int)first, (int)pageSize, taskType, sql, orderStr);
	}
	/**
	 * The ordered variant of getDoneTaskByUserId.
	 */
	@Override
	public FlowTaskInfo[] getDoneTaskCompositorByUserId(String pluseroid, long first, long pagesize, String taskType,
			String querySQL,String orderStr, UserEntityInfo userEnt, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).getDoneTaskCompositorByUserId(pluseroid, (int)first, (int)pagesize, taskType, querySQL,orderStr);
	}
	/**
	 * The ordered variant of getMyTrackProcessByUserId, keeping its userEnt-before-expandSql
	 * order.
	 */
	@Override
	public FlowTaskInfo[] getMyTrackProcessCompositorByUserId(String pluseroid, long first, long pageSize,
			UserEntityInfo userEnt, String expandSql,String orderStr, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).getMyTrackProcessCompositorByUserId(pluseroid, (int)first,(int) pageSize, expandSql, orderStr);
	}
	/**
	 * Like startPocessSetUser, with mapTransfersInfos added as the last argument.
	 */
	public String startPocessByPLM(String processDefinitionKey,FlowInstanceInfo flowInstanceInfo, String[] objId, UserEntityInfo userEnt,
			String[] userName, String outcome, String[] tasknames,String[][] taskUserNames, MapTransfersInfo[] mapTransfersInfos, Current __current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).startPocessByPLM(processDefinitionKey,flowInstanceInfo,objId,userEnt,
				 userName,outcome,tasknames,taskUserNames,mapTransfersInfos);
	}
	/**
	 * Void; the execution id, task names and nested user names are forwarded untouched.
	 */
	public void setTaskAndUserForComplete(String executionid,String[] tasknames,String[][] taskUserNames, UserEntityInfo userEnt, Current __current) throws VCIError{
		 new ProcessCustomDelegate(userEnt).setTaskAndUserForComplete(executionid,tasknames,taskUserNames);
	}
	/**
	 * Returns a String array, not FlowTaskInfo records, for several data ids in one table.
	 */
	@Override
	public String[] getFlowTaskInfoByDataIds(String[] dataIds,String tableName, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getFlowTaskInfoByDataIds(dataIds,tableName);
	}
	/**
	 * Looks up one task record by execution id and task id.
	 */
	@Override
	public FlowTaskInfo getFlowTaskInfo(String executionid,String taskid, Current __current) throws VCIError {
		return new ProcessCustomDelegate().getFlowTaskInfo(executionid,taskid);
	}

	public String startPocessSetUserForVar(String processDefinitionKey, FlowInstanceInfo flowInstanceInfo, String[] objId,
			UserEntityInfo userEnt, String[] userName, String outcome, String[] tasknames, String[][] taskUserNames,
			String[] keys, String[] values, Current __current)throws VCIError{

		// Calls the delegate's startPocessSetUser overload that also takes keys and values.
		return new ProcessCustomDelegate(userEnt).startPocessSetUser(processDefinitionKey,flowInstanceInfo,objId,userEnt,
				 userName,outcome,tasknames,taskUserNames,keys,values);
	}
	public boolean completeTaskForVar(String taskId, String outcome, String nextTask, String approvalNote, UserEntityInfo userEnt,
			String[] userName, String[] keys, String[] values, Current __current)throws VCIError{
		// Calls the completeTask overload that also takes keys and values, returning its boolean.
		return new ProcessCustomDelegate(userEnt).completeTask(taskId, outcome, nextTask, approvalNote, userName,keys,values);
	}
	/**
	 * Returns history for a process instance through the delegate's PLM variant.
	 */
	@Override
	public FlowApproveHistoryInfo[] getHistoryActivityByProInsIdbyPLM(String processInstanceId, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().getHistoryActivityByProInsIdbyPLM(processInstanceId);
	}
	/**
	 * Maps onto the delegate's startPocessByPLM_v1, adding objectProperty and the nested
	 * objectPropertyValues.
	 */
	@Override
	public String startPocessByPLMv1(String processDefinitionKey, FlowInstanceInfo flowInstanceInfo, String[] objId,
			UserEntityInfo userEnt, String[] userName, String outcome, String[] tasknames, String[][] taskUserNames,
			MapTransfersInfo[] mapTransfersInfos, String[] objectProperty, String[][] objectPropertyValues,
			Current current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).startPocessByPLM_v1(processDefinitionKey, flowInstanceInfo, objId, userEnt, userName, outcome, tasknames, taskUserNames, mapTransfersInfos, objectProperty, objectPropertyValues);
	}
	/**
	 * Maps onto completeTaskByPlatform_v1; userEnt is also passed as an argument.
	 */
	@Override
	public boolean completeTaskByPlatformv1(String taskId, String outcome, String nextTask, String approvalNote,
			UserEntityInfo userEnt, String[] userName, String[] objectProperty, String[][] objectPropertyValues,
			Current current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).completeTaskByPlatform_v1(taskId, outcome, nextTask, approvalNote, userEnt, userName, objectProperty, objectPropertyValues);
	}
	/**
	 * The batch form of completeTaskByPlatformv1, taking an array of task ids.
	 */
	@Override
	public boolean completeTasksByPlatformv1(String[] taskIds, String outcome, String nextTask, String approvalNote,
			UserEntityInfo userEnt, String[] userName, String[] objectProperty, String[][] objectPropertyValues,
			Current current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).completeTasksByPlatform_v1(taskIds, outcome, nextTask, approvalNote, userEnt, userName, objectProperty, objectPropertyValues);
	}
	/**
	 * A static lookup like getEventPropertyValue, but reading WorkflowProperties.
	 */
	@Override
	public String getWorkflowPropertiesValue(String key, Current current) throws VCIError {
		String result= WorkflowProperties.getStringProperty(key);
		return result;
	}
	/**
	 * The fully qualified names refer to the same ProcessCustomDelegate and UserEntityInfo types
	 * imported above.
	 */
	@Override
	public boolean appointTask2(String destActivityName, String tagActivityName, String[] classNames,
			String executionId, String[] userNames, com.taltatro.corba.common.data.UserEntityInfo userEnt, Current __current)
			throws VCIError {
		return new com.taltatro.server.workflow.server.delegate.ProcessCustomDelegate(userEnt).appointTask2(destActivityName, tagActivityName, classNames, executionId, userNames, userEnt);
	}
	/**
	 * Saves a template and its person sets together in one delegate call.
	 */
	@Override
	public boolean savePlwfinstancetemplate(PlwfinstancetemplateInfo plwfinstancetemplate,
			PlwfpersonsetInfo[] plwfpersonsetList, Current __current) throws VCIError {
		return new PlwfDelegate().savePlwfinstancetemplate(plwfinstancetemplate, plwfpersonsetList);
	}
	/**
	 * PlwfDelegate returns a List, which is copied into a presized array; an empty list gives an
	 * empty array.
	 */
	@Override
	public PlwfinstancetemplateInfo[] getPlwfinstancetemplate(Current __current) throws VCIError {
		java.util.List<PlwfinstancetemplateInfo> plwfinstancetemplateList =  new PlwfDelegate().getPlwfinstancetemplate();
		return plwfinstancetemplateList.toArray(new PlwfinstancetemplateInfo[plwfinstancetemplateList.size()]);
	}
	/**
	 * Calls deletePlwfinstancetemplate on the delegate and returns its boolean.
	 */
	@Override
	public boolean deletePlwfinstance(PlwfinstancetemplateInfo plwfinstancetemplate, Current __current) throws VCIError {
		return new PlwfDelegate().deletePlwfinstancetemplate(plwfinstancetemplate);
	}
	/**
	 * Uses the same List-to-array copy as getPlwfinstancetemplate, for the person sets of one
	 * template id.
	 */
	@Override
	public PlwfpersonsetInfo[] getPlwfpersonset(String tid, Current __current) throws VCIError {
		java.util.List<PlwfpersonsetInfo> plwfpersonsetList =  new PlwfDelegate().getPlwfpersonset(tid);
		return plwfpersonsetList.toArray(new PlwfpersonsetInfo[plwfpersonsetList.size()]);
	}
	/**
	 * Deletes one person set record through PlwfDelegate.
	 */
	@Override
	public boolean deletePlwfpersonset(PlwfpersonsetInfo plwfpersonset, Current __current) throws VCIError {
		return new PlwfDelegate().deletePlwfpersonset(plwfpersonset);
	}
	/**
	 * Looks up one template by id.
	 */
	@Override
	public PlwfinstancetemplateInfo getPlwfinstancetemplateById(String pid, Current __current) throws VCIError {
		return new PlwfDelegate().getPlwfinstancetemplateById(pid);
	}
	/**
	 * Both filters are strings forwarded as given, and the List is converted to an array.
	 */
	@Override
	public PlwfinstancetemplateInfo[] getPlwfinstancetemplateByClassAndDefault(String plclass, String plisdefault,
			Current __current) throws VCIError {
		java.util.List<PlwfinstancetemplateInfo> plwfinstancetemplateList =  new PlwfDelegate().getPlwfinstancetemplateByClassAndDefault(plclass,plisdefault);
		return plwfinstancetemplateList.toArray(new PlwfinstancetemplateInfo[plwfinstancetemplateList.size()]);
	}
	/**
	 * A name-based lookup through the no-argument FlowInstanceDelegate.
	 */
	@Override
	public FlowInstanceInfo[] getFlowInstancesname(String name, Current __current) throws VCIError {
		return new FlowInstanceDelegate().getFlowInstancesname(name);
	}
	/**
	 * Takes the same arguments as startPocessByPLMv1 but calls the delegate's
	 * startProcessAndExecuteFirstNode.
	 */
	@Override
	public String startProcessAndExecuteFirstNode(String processDefinitionKey, FlowInstanceInfo flowInstanceInfo,
			String[] objId, UserEntityInfo userEnt, String[] userName, String outcome, String[] tasknames,
			String[][] taskUserNames, MapTransfersInfo[] mapTransfersInfos, String[] objectProperty,
			String[][] objectPropertyValues, Current current) throws VCIError {
		return new ProcessCustomDelegate(userEnt).startProcessAndExecuteFirstNode(processDefinitionKey, flowInstanceInfo, objId, userEnt, userName, outcome, tasknames, taskUserNames, mapTransfersInfos, objectProperty, objectPropertyValues);
	}
	/**
	 * taskNames and userNames are forwarded as two separate arrays with the execution id.
	 */
	@Override
	public boolean resetNodeUser(String executionId, String[] taskNames, String[] userNames, Current __current)
			throws VCIError {
		return new ProcessCustomDelegate().resetNodeUser(executionId, taskNames, userNames);
	}
}
