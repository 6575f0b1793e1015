package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.NodeHide;

/**
 * WF:流程节点隐藏实体DAO层接口实现类
 *  
 *
 */
public class NodeHideDaoImpl extends GenericHibernateDao<NodeHide, String>
		implements NodeHideDao {
	
	
	
	
}
