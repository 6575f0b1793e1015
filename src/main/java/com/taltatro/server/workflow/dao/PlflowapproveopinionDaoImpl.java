package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.Plflowapproveopinion;

/**
 * WF:流程审批意见 实体DAO层接口实现类
 *  
 *
 */
public class PlflowapproveopinionDaoImpl extends GenericHibernateDao<Plflowapproveopinion, String>
		implements PlflowapproveopinionDao {
	
	
	
	
}
