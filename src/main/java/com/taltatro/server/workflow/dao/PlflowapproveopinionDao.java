package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.Plflowapproveopinion;

/**
 * WF:流程审批意见 相关操作接口DAO层类
 *  
 *
 */
public interface PlflowapproveopinionDao extends GenericDao<Plflowapproveopinion, String> {
	
	
}
