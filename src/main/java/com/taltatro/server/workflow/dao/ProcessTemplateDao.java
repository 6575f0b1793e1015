package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.ProcessTemplate;

/**
 * WF:流程模板 相关操作接口DAO层类
 * 
 *
 */
public interface ProcessTemplateDao extends GenericDao<ProcessTemplate, String> {
	
}
