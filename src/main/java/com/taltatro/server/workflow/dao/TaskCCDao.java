package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.TaskCCSObject;

/**
 * WF:流程抄送相关操作接口DAO层类
 *  
 *
 */
public interface TaskCCDao extends GenericDao<TaskCCSObject, String> {
	
	
}
