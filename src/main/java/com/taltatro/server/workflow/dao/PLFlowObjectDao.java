package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.PLFlowObject;

/**
 * WF:流程模板 相关操作接口DAO层类
 * 
 *
 */
public interface PLFlowObjectDao extends GenericDao<PLFlowObject, String> {
	
}
