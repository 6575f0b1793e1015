package com.taltatro.server.workflow.server.interfaces;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.workflow.data.FlowInstanceInfo;

import java.util.Map;
import java.util.Set;

import org.jbpm.api.task.Task;

/**
 * 
 * 流程用户服务接口
 */

public interface PLMWorkItemInterface {

	/**
	 * 流程开始任务办理(第一个任务办理)
	 * 
	 * @param processInstance 流程实例信息
	 * @param task    流程任务信息
	 * @throws VCIError
	 */
	public void saveForStart(FlowInstanceInfo processInstance,
			Task task,String userName, String btmType, String btmDesc, String[] objectOid,
			Map<String, Object> processVariable) throws VCIError;
	
	//增加版本
	/**
	 * 流程开始任务办理(第一个任务办理)
	 * 
	 * @param processInstance 流程实例信息
	 * @param task    流程任务信息
	 * @throws VCIError
	 */
	public void saveForStart_v1(FlowInstanceInfo processInstance,
			Task task,String userName, String btmType, String btmDesc, String[] objectOid,
			Map<String, Object> processVariable,String[] objectProperty,String[][] objectPropertyValues) throws VCIError;
	

	
	/**
	 * 流程更新任务办理情况
	 * 
	 * @param taskId                                        任务ID编号
	 * @param exId                                          执行ID编号
	 * @param step                                          操作步骤
	 * @param remark                                        备注
	 * @param variables                                     变量
	 * @throws VCIError
	 */
	public String[] updataWorkItem(String taskId, String exId, String step,
			String remark, Map<String, String> variables) throws VCIError ;
	
	/**
	 * 得到下一级任务
	 * 
	 * @param taskId 任务编号
	 * @param outcome  流程走向
	 * @return  下一级任务
	 * @throws VCIError 
	 */
	public String getUser(String taskId, String outcome) throws VCIError;
	
	/**
	 * 删除分支任务
	 * 
	 * @param taskId
	 * @throws VCIError 
	 */
	public void deleteForkTask(String taskId) throws VCIError;
	
	 /** 
     * 完成任务  
     *  
     * @throws VCIError 
     */  
    public void saveForComplete(String userName, String[] objectOid, Task task ,String btmType, String btmDesc,String processID,String nextTaskKey , String opinion) throws VCIError ;
    
  //增加版本
    /** 
     * 完成任务  
     *  
     * @throws VCIError 
     */  
    public void saveForComplete_v1(String userName, String[] objectOid, Task task ,String btmType, String btmDesc,String processID,String nextTaskKey , String opinion,String[] objectProperty,String[][] objectPropertyValues) throws VCIError ;
    /**
     * Completion variant that also receives the outcome taken, a remark and the set of selected
     * object oids. WorkFlowService calls it with one user taken from its userNames by index and
     * the current session user's name in the opinion position. Unlike its saveForComplete_v1, that
     * caller passes allObjectPropertyValues through without checking the task variable
     * "objectPropertyValues". objectProperty and objectPropertyValues travel together, so a change
     * to one side's layout affects callers of both _v1 completion methods.
     */
    public void saveForCompleteAndSaveOpinion_v1(String userName, String[] objectOid, Task task ,String btmType, String btmDesc,String processID,String nextTaskKey , String opinion,String[] objectProperty,String[][] objectPropertyValues
    		,String outcome,String remark,Set<String> selecedOidSet) throws VCIError;
   
    
    /** 
     * 结束流程  
     *  
     * @param taskId 任务编号  
     * @throws VCIError 
     */  
    public void endProcess(String taskId) throws VCIError ;

    /**
     * 
     * 修改任务受理人信息
     * @param taskId
     * @param nextUser
     * @param type
     * @param sequence
     * @throws VCIError
     */
    public void updataForAssign(String taskId, String[] nextUser, String type, int sequence) throws VCIError;
	
	/**
	 * 更新任务为完成状态
	 * @param taskId 
	 * @param assignDbid
	 * @throws VCIError
	 */
	public void updataWorkitemForComplete(String taskId, String assignDbid) throws VCIError;

	/**
	 * 转交某一个任务
	 * @param taskId 转交的任务
	 * @param fromManDbid 转交人
	 * @param toManDbid 受理人
	 * @throws VCIError
	 */
	public void transmitTaskByPlm(String taskId, String fromManDbid, String[] toManDbid)
			throws VCIError;
	
	/**
	 * 设置任务、流程实例的负责人
	 * 
	 * @param processInstanceId
	 * @param newPrincipal
	 */
	public void updateWorkItemPrincipal(String processInstanceId, String newPrincipal)
			throws VCIError;
	
	/**
	 * 将执行中的任务负责人还原为新用户
	 * @param userName
	 * @param originUser : 原用户
	 * @param newUser : 新用户
	 */
	public void updateExecutingWorkItemPrincipalToNewUserName(String userName, String originUser, String newUser) throws VCIError ;

}
