package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.server.template.TasksAssigned;

/**
 * WF:流程任务具体内容相关操作接口DAO层类
 *  
 *
 */
public interface TasksAssignedDao extends GenericDao<TasksAssigned, String> {
	
	
}
