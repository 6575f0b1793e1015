package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.TaskRevokeSObject;

/**
 * WF:任务要撤销审批人名称表相关操作接口DAO层类
 *  
 *
 */
public interface TaskRevokeDao extends GenericDao<TaskRevokeSObject, String> {
	
	
}
