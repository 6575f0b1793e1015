package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.ProcessTaskProperty;

/**
 * WF:流程任务开发插件参数
 * 
 *
 */
public interface ProcessTaskPropertyDao extends
		GenericDao<ProcessTaskProperty, String> {
	
}
