package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.ProcessCategory;

/**
 * WF:流程目录 相关操作接口DAO层类
 *  
 *
 */
public interface ProcessCategoryDao extends GenericDao<ProcessCategory, String> {
	
	
}
