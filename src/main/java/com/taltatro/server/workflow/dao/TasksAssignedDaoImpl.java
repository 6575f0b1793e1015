package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.server.template.TasksAssigned;

/**
 * WF:流程任务具体内容实体DAO层接口实现类
 *  
 *
 */
public class TasksAssignedDaoImpl extends GenericHibernateDao<TasksAssigned, String>
		implements TasksAssignedDao {
	
	
	
}
