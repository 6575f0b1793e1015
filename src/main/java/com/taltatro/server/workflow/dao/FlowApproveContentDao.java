package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.FlowApproveContent;

/**
 * WF:审批（流程步骤审批信息）相关操作接口DAO层类
 *  
 *
 */
public interface FlowApproveContentDao extends GenericDao<FlowApproveContent, String> {
	
	
}
