package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.ProcessTaskProperty;

/**
 * WF:流程任务开发插件参数
 * 
 *
 */
public class ProcessTaskPropertyDaoImpl extends
		GenericHibernateDao<ProcessTaskProperty, String> implements
		ProcessTaskPropertyDao {
	
	
}
