package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.FlowApproveContent;

/**
 * WF:审批（流程步骤审批信息）实体DAO层接口实现类
 *  
 *
 */
public class FlowApproveContentDaoImpl extends GenericHibernateDao<FlowApproveContent, String>
		implements FlowApproveContentDao {
	
	
	
	
}
