package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.TaskDescSObject;

/**
 * WF:任务描述相关操作接口DAO层类
 *  
 *
 */
public interface TaskDescDao extends GenericDao<TaskDescSObject, String> {
	
	
}
