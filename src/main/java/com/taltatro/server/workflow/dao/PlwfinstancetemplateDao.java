package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.Plwfinstancetemplate;

/**
 * WF:流程实例 相关操作接口DAO层类
 *  
 *
 */
public interface PlwfinstancetemplateDao extends GenericDao<Plwfinstancetemplate, String> {
	
	
}
