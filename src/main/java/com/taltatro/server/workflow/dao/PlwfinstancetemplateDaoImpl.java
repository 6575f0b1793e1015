package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.Plwfinstancetemplate;

/**
 * WF:流程实例 实体DAO层接口实现类
 *  
 *
 */
public class PlwfinstancetemplateDaoImpl extends GenericHibernateDao<Plwfinstancetemplate, String>
		implements PlwfinstancetemplateDao {
	
	
	
	
}
