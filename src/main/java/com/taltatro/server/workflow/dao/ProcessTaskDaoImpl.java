package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.ProcessTask;

/**
 * WF:流程任务开发插件对象
 * 
 *
 */
public class ProcessTaskDaoImpl extends
		GenericHibernateDao<ProcessTask, String> implements ProcessTaskDao {
	
	
}
