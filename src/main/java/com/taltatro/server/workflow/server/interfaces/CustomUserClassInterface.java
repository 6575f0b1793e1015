/*
 * Contract for classes that turn a condition string, optionally with a map of parameters, into a
 * list of user account names for a custom approver step. Implementations return account names, and
 * the engine then converts them into user ids.
 */
package com.taltatro.server.workflow.server.interfaces;

import java.util.List;
import java.util.Map;

/** 
 * 自定义审批人接口
 * 1.要实现的自定义审批人查询类rdf中定义，工作流定义中排他的可以用此方式，如需要用并签，需要在遵循这个接口的方式上，自己实现查询list到属性的拆值
 * 
 * 通过这个接口在可以实现特殊属性的持久化对像的获取，作为流程图中自定义审查人的值，在启动流程中自动加入taskmanager
 * input：
 *      如果人员查询需要参数，查看Task.Assignee上是否定义了参数
 *         例：ds.finduseid&opreA.objectoid=${opreA.objectoid}
 *         其中，没有&符为类自身的方法，在实现类中实现每个方法对应的代码，FieldAssignee上的为入参，除去执行方法的代码，余下的内容将传送到方法中
 *         取值通过HashMap<String,Object>传递
 *         $符为前边表单参数的标识字符
 * output: List<String> 此类方法返回一个list,这个list并不是查询出的List,只是为了方法多态加的一个返回值，实际上对象会以属性方式放入集合，记住
 *         Task.setFieldAssignee值，任务表bt_base_workflowundertask.acttaskid的值
 */
public interface CustomUserClassInterface
{

    /*
     * 获取符合条件的人员set
     * 分两种，及通过String直传的和通过map传递的，map在实现的时候，需要考虑多值
     * 返回值为搜索后的账号，流程引擎会自动转换人员准确id
     */
    public List<String> getCustomUserList(String conditiont);

    /**
     * The Map is raw, so keys and values are untyped and each implementation has to cast the
     * entries itself.
     */
    public List<String> getCustomUserList(String conditiont, Map param);

}
