package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.RMTemplateProcess;

/**
 * WF:流程任务模板关联对象
 *
 *
 *
 */
public interface RMTemplateProcessDao extends GenericDao<RMTemplateProcess, String> {




}
