package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.Plwfpersonset;

/**
 * WF:流程人员配置表 相关操作接口DAO层类
 *  
 *
 */
public interface PlwfpersonsetDao extends GenericDao<Plwfpersonset, String>  {
	
	
}
