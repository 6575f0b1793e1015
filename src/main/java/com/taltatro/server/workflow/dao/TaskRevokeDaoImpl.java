package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.TaskRevokeSObject;

/**
 * WF:任务要撤销审批人名称表实体DAO层接口实现类
 *  
 *
 */
public class TaskRevokeDaoImpl extends GenericHibernateDao<TaskRevokeSObject, String>
		implements TaskRevokeDao {
	
	
	
}
