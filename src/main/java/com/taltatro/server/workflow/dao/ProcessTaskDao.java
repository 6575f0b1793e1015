package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.ProcessTask;

/**
 * WF:流程任务开发插件对象
 * 
 *
 */
public interface ProcessTaskDao extends GenericDao<ProcessTask, String> {
	
}
