/*
 * Connects jBPM tasks to a PLM-side handler that implements PLMWorkItemInterface, whose class name
 * is read from the workflow properties and loaded by reflection. The completion methods choose one
 * assignee from the given array by index, add the current session user, and pass everything on to
 * that handler. The handler instance is created once and cached on this singleton, so all callers
 * share it.
 */
package com.taltatro.server.workflow.server.service;

import com.taltatro.corba.common.PLException;
import com.taltatro.server.base.utility.SessionUtils;
import com.taltatro.server.workflow.common.resouce.WorkflowProperties;
import com.taltatro.server.workflow.server.JbpmEngine;
import com.taltatro.server.workflow.server.interfaces.PLMWorkItemInterface;

import java.util.Set;

import org.jbpm.api.task.Task;

public class WorkFlowService
{
    private static WorkFlowService instance = null;

    /**
     * Cached handler instance; it stays null until the first successful reflective load.
     */
    private PLMWorkItemInterface pwService = null;

    private WorkFlowService()
    {
    }

    public static WorkFlowService getInstance()
    {
        if (instance == null)
            instance = new WorkFlowService();

        return instance;
    }

    /**
     * 获取该工作流任务引用的objs
     * @param task 当前任务
     * @return 任务变量objId的值
     */
    public Object getWorkFlowRelatedObjs(Task task)
    {
        // Reads the task variable named "objId" through the jBPM task service, keyed by the task's
        // id.
        Object objs = JbpmEngine.getProcessEngine().getTaskService().getVariable(task.getId(), "objId");
        return objs;
    }

    //取得实现此工作流接口的类名
    private String getWorkitemHandlerClassName()
    {
        // The handler class name comes from the "workflow.plmworkitem" property, and that class
        // must have a public no-argument constructor for the reflective load to work.
        String workitemClass = WorkflowProperties.getStringProperty("workflow.plmworkitem");
        return workitemClass;
    }

    
    /**
     * 动态属性传入，由指定分派人完成当前任务
     * @param userNames 该任务分派人集合
     * @param m 指定分派人索引值
     * @param task 当前完成任务
     * @param nextTaskId 任务流转到下一个节点的任务id
     * @throws PLException 产生分派人出错抛出异常
     */
    public void saveForComplete_v1(String[] userNames, String[] objectOids, Task task, String btmType, String btmDesc, String processName, String nextTaskId, int m,
            String[] objectProperty, String[][] objectPropertyValues)
            throws PLException,
            InstantiationException,
            IllegalAccessException,
            ClassNotFoundException
    {
        // A String[][] stored on the task under "objectPropertyValues" takes priority over the
        // array passed in, which is only used when the variable is missing or has another type.
        Object obj = JbpmEngine.getProcessEngine().getTaskService().getVariable(task.getId(), "objectPropertyValues");
        if (obj != null && obj instanceof String[][])
        {
            objectPropertyValues = (String[][])obj;
        }
        
        // m must be a valid index into userNames, or an ArrayIndexOutOfBoundsException is thrown
        // before the handler is called.
        String userName = userNames[m];
        //执行分派人信息
        String owner = SessionUtils.getUserName();
        getWorkItemService().saveForComplete_v1(userName, objectOids, task, btmType, btmDesc, processName, nextTaskId, owner, objectProperty, objectPropertyValues);
    }

    /**
     * 动态属性传入，由指定分派人完成当前任务
     * @param userNames 该任务分派人集合
     * @param m 指定分派人索引值
     * @param task 当前完成任务
     * @param nextTaskId 任务流转到下一个节点的任务id
     * @throws PLException 产生分派人出错抛出异常
     */
    public void saveForCompleteAndSaveOpinion_v1(String[] userNames, String[] objectOids, Task task,
            String btmType, String btmDesc, String processName, String nextTaskId,
            int m, String[] objectProperty, String[][] allObjectPropertyValues, String outcome, String approvalNote, Set<String> selecedOidSet)
            throws PLException,
            InstantiationException,
            IllegalAccessException,
            ClassNotFoundException
    {
        // Unlike saveForComplete_v1, this path does not read property values from the task
        // variables and passes the caller's allObjectPropertyValues through unchanged.
        String userName = userNames[m];
        //执行分派人信息
        String owner = SessionUtils.getUserName();
        getWorkItemService().saveForCompleteAndSaveOpinion_v1(userName, objectOids, task, btmType, btmDesc, processName, nextTaskId, owner, objectProperty, allObjectPropertyValues, outcome, approvalNote, selecedOidSet);
    }

    //通过WorkItemInterface接口由PLM实现后，对接口的操作,单例
    private PLMWorkItemInterface getWorkItemService() throws PLException
    {
        // Once the handler has loaded it is never reloaded, so a change to the configured class
        // name only takes effect after a restart.
        if (pwService != null)
            return pwService;

        try
        {
            // Any failure, such as an unknown class, a failing constructor or a class that does
            // not implement the interface, lands in the catch block and leaves pwService null, so
            // the next call tries the load again.
            pwService = (PLMWorkItemInterface) Class.forName(getWorkitemHandlerClassName()).newInstance();

        } catch (Throwable e)
        {
            e.printStackTrace();
            // The PLException carries an empty code, with the cause's message as its only
            // argument.
            throw new PLException("", new String[]{e.getMessage()});
        }

        return pwService;

    }
}
