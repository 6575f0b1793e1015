package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.Plwfpersonset;

/**
 * WF:流程人员配置表 实体DAO层接口实现类
 *  
 *
 */
public class PlwfpersonsetDaoImpl extends GenericHibernateDao<Plwfpersonset, String>
		implements PlwfpersonsetDao {
	
	
	
	
}
