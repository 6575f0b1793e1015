package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.TaskDescSObject;

/**
 * WF:任务描述实体DAO层接口实现类
 *  
 *
 */
public class TaskDescDaoImpl extends GenericHibernateDao<TaskDescSObject, String>
		implements TaskDescDao {
	
	
	
}
