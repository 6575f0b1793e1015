/*
 * Singleton facade that forwards task completion to a PLMWorkItemInterface implementation. The
 * implementation's class name is read from the workflow.plmworkitem property, and the class is
 * created by reflection on first use and then cached. Both completion methods take the user at
 * index from userNames and pass the current session's user name in the interface's opinion
 * position.
 */
package com.taltatro.server.workflow.server.service;

import com.taltatro.corba.common.VCIError;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.workflow.common.resouce.WorkflowProperties;
import com.taltatro.server.workflow.server.JbpmEngine;
import com.taltatro.server.workflow.server.interfaces.PLMWorkItemInterface;

import java.util.Set;

import org.jbpm.api.task.Task;

public class WorkFlowService {
	private static WorkFlowService instance = null;

	private PLMWorkItemInterface pwService = null;

	private WorkFlowService() {

	}

	public static WorkFlowService getInstance() {
		if(instance == null){
			instance = new WorkFlowService();
		}
		return instance;
	}
	
	/**
	 * 获取任务变量 objId 的值
	 * 
	 * @param task
	 * @return Object 获取到的变量
	 */
	public Object getWorkFlowRelatedObjs(Task task) {
		// Reads the task's "objId" variable through the jBPM task service.
		Object objs = JbpmEngine.getProcessEngine().getTaskService().getVariable(task.getId(), "objId");
		
		return objs;
	}

	private String getWorkitemHandlerClassName() {
		String workitemClass = WorkflowProperties
				.getStringProperty("workflow.plmworkitem");
		return workitemClass;
	}
	
	public void saveForComplete_v1(String[] userNames, String[] objectOids,
			Task task, String btmType, String btmDesc, String processName, String nextTaskId, int index, String[] objectProperty, String[][] objectPropertyValues)
			throws VCIError,InstantiationException,IllegalAccessException,ClassNotFoundException {
		// A String[][] stored in the task variable "objectPropertyValues" replaces the caller's
		// argument. Otherwise the argument passes through unchanged.
		Object obj = JbpmEngine.getProcessEngine().getTaskService().getVariable(task.getId(), "objectPropertyValues");
		if(obj != null && obj instanceof String[][]) {
			objectPropertyValues = (String[][])obj;
		}
		// index must lie within userNames, or ArrayIndexOutOfBoundsException is thrown.
		String userName = userNames[index];
		getWorkItemService().saveForComplete_v1(userName, objectOids, task ,
				btmType, btmDesc, processName,nextTaskId, HibernateSessionFactory.getVciSessionInfo().userName,objectProperty,objectPropertyValues);
	}
	
	//带着采集页面完成任务
	public void saveForCompleteAndSaveOpinion_v1(
			String[] userNames, String[] objectOids,
			Task task, String btmType, String btmDesc, String processName, String nextTaskId, int index, String[] objectProperty, String[][] allObjectPropertyValues
			,String outcome,String remark,Set<String> selecedOidSet)
			throws VCIError, InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		String userName = userNames[index];
		// Unlike saveForComplete_v1, this passes allObjectPropertyValues as given without reading
		// the task variable.
		getWorkItemService().saveForCompleteAndSaveOpinion_v1(userName, objectOids, task,
				btmType, btmDesc, processName, nextTaskId, HibernateSessionFactory
				.getVciSessionInfo().userName, objectProperty,
				allObjectPropertyValues,outcome,remark,selecedOidSet);	
	}

	private PLMWorkItemInterface getWorkItemService() throws VCIError {
		// Later calls reuse the cached implementation.
		if (pwService != null) {
			return pwService;
		}

		try {
			// Needs a public no-argument constructor. Any failure here, including a failed cast,
			// becomes a VCIError with an empty code and the exception message. pwService stays
			// null, so the next call tries again.
			pwService = (PLMWorkItemInterface) Class.forName(
					getWorkitemHandlerClassName()).newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new VCIError("", new String[] { e.getMessage() });
		}
		return pwService;
	}

}
