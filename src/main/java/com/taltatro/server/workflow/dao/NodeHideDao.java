package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.NodeHide;

/**
 * WF:流程节点隐藏相关操作接口DAO层类
 *  
 *
 */
public interface NodeHideDao extends GenericDao<NodeHide, String> {
	
	
}
