package com.taltatro.server.workflow.server.interfaces;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.workflow.data.FlowInstanceInfo;

import java.util.Map;
import java.util.Set;

import org.jbpm.api.task.Task;

/** 
 * 工作流引擎与具体实现PLM平台的接口定义。在jbpm的流程实体与jbpm workitem处理类中，所使用的接口方式。
 * 该接口中的方法由流程实体与任务对象连接时进行调用handle方法进行调用。
 * 
 * 实现接口，需要在配置文件中写入实现接口的类的类名
 * 每次流程用到此接口时，会在单例下存放一个，所以不能存在会话状态
 * 
 * 在传入接口中的变量内，如果processName，procInstID，taskId，NodeName这四个参数至少有两个，第三个可以用这两个查找出来的情况下，可以不传第三个值
 * variabless中的变量要可用查找出值
 *  
 * 任务状态     绑定方法     说明
 * -----------------------------------------------------------------
 * ready      saveForStart  发送成功时调用次方法
 * start
 * in
 * 
 */
public interface PLMWorkItemInterface
{

    /*
     * 在发送任务成功后的回调函数，这里可做的处理非常的多，
     * 例如：在任务表中增加相关数据，或任务登记之类的
     */
    public void saveForStart(FlowInstanceInfo process, Task task, String processName, String taskId, String nodeName, String[] objIds, Map<String, Object> objectProperty) throws PLException;

    /*
     * 在发送任务成功后的回调函数，这里可做的处理非常的多，
     * 例如：在任务表中增加相关数据，或任务登记之类的
     * 这里多上几个参数，主要目的，是处理预先某个dp属性值，之后按值查询方式
     */
    public void saveForStart_v1(FlowInstanceInfo process, Task task, String processName, String taskId, String nodeName, String[] objIds,
            Map<String, Object> relationships, String objectProperty[], String[][] objectPropertyValues) throws PLException;

    /*
     * 在领取或是落实后的回调方法，相关状态因为一次回调，
     * 例如：任务状态更新为in或是ready
     * 这里之让更新了状态，当然，在某的应用中，需要写入当前指定人姓名之类的，需要加入，返回参数确定下在别的项目再定
     */
    public String[] updataWorkItem(String taskId, String processName, String nextLeaderNames, String nodeName, Map<String, String> Samecases) throws PLException;

    /*
     * 在领取或是落实后的回调方法，相关状态因为一次回调，
     * 例如：任务状态更新为in或是ready
     * 这里之让更新了状态，当然，在某的应用中，需要写入当前指定人姓名之类的，需要加入，返回参数确定下在别的项目再定
     */
    public String getUser(String taskId, String nodeName) throws PLException;

    // 删除分支任务
    public void deleteForkTask(String taskId) throws PLException;

    /*
     * 完成任务时回调方法，这个接口因为现在第三方是否完成任务不可控，不推荐使用*
     * 在PLM中，使用的是执行方式，直接调用執行方式，一方面加快執行速度，另一方面防止人员由其他按钮操作完成任务
     * */
    public void saveForComplete(String currentUserName, String[] objIds, Task task, String processName, String taskId, String nodeName, String nextTaskId, String nextLeaderName) throws PLException;

    /*
     * 完成任务时回调方法，这个接口因为现在第三方是否完成任务不可控，不推荐使用
     * 这里多上几个参数，主要目的，是处理预先设定的某个dp属性值，之后按值查询方式
     * 在PLM中，使用的是执行方式，直接调用執行方式，一方面加快執行速度，另一方面防止人员由其他按钮操作完成任务
     * */
    public void saveForComplete_v1(String currentUserName, String[] objIds, Task task, String processName, String taskId, String nodeName,
            String nextTaskId, String nextLeaderName, String objectProperty[], String[][] objectPropertyValues) throws PLException;

    /*
     * 完成任务时回调此方法，
     * 这里多上几个参数，主要目的，是处理预先设定的某个dp属性值，之后按值查询方式
     * 在PLM中，使用的是执行方式，直接调用執行方式，一方面加快執行速度，另一方面防止人员由其他按钮操作完成任务
     * 此方法为审批人专用，为了配合修改真正审批结果使用的，由于审批人需要填写自己的意见，所以需要传过来审批意见等相关属性
     * */
    public void saveForCompleteAndSaveOpinion_v1(String currentUserName, String[] objIds, Task task, String processName, String taskId, String nodeName,
            String nextTaskId, String nextLeaderName, String objectProperty[], String[][] objectPropertyValues, String outcome, String approvalNote,
            Set<String> selecedOidSet) throws PLException;

    /*
     * 结束流程回调方法
     */
    public void endProcess(String processName) throws PLException;

    /*
     * 分派操作回调函数，
     * 如果在通过worklist方法分派后，会调用这个方法，完成自己需要的操作，
     * 例如任务表数据维护
     */
    public void updataForAssign(String oldTaskid, String[] nextLeaderNames, String processName, int index) throws PLException;

    /*
     * 如果不是领取了此任务的指定人员强制完成了任务，需要在它已经代领了的任务中，
     * 再重新领取回来，经过各种方法，并最终完成
     */
    public void updataWorkitemForComplete(String task, String currentUser) throws PLException;

    /*
     * 重新指定对某个任务进行处理的人的方法，
     * 相比较按接口提供的变量，相当于重新落实任务，但是为什么用此方法，此方法只做了工作流存储的任务，并没有修改任务状态为ready，所以不会通知等方式
     */
    public void transmitTaskByPlm(String task, String currentUserName, String[] assignees) throws PLException;

    /*
     * @see transmitTaskByPlm，只是位置由多个时，改变到原有位置上
     * */
    public void updateWorkItemPrincipal(String currentUserName, String fromTaskId) throws PLException;

    // 批量修改任务属性方法
    public void updateExecutingWorkItemPrincipalToNewUserName(String procInstanceId, String fromUserid, String toUserid) throws PLException;

}
