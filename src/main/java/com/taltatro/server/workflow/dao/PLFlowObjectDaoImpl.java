package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.PLFlowObject;

/**
 * WF:流程模板 实体DAO层接口实现类
 * 
 *
 */
public class PLFlowObjectDaoImpl extends
		GenericHibernateDao<PLFlowObject, String> implements
		PLFlowObjectDao {
	
	
	
}
