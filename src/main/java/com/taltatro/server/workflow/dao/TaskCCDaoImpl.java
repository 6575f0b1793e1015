package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.TaskCCSObject;

/**
 * WF:流程抄送实体DAO层接口实现类
 *  
 *
 */
public class TaskCCDaoImpl extends GenericHibernateDao<TaskCCSObject, String>
		implements TaskCCDao {
	
	
	
}
