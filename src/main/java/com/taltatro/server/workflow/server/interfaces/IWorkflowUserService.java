package com.taltatro.server.workflow.server.interfaces;

/**
 * Returns the users for a task from names; may throw any Exception.
 */
public interface IWorkflowUserService
{
    public String[] getAllUsers2Task(String[] strNames,String strTaskId) throws Exception;
}
