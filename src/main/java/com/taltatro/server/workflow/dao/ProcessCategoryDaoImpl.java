package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.ProcessCategory;

/**
 * WF:流程目录 实体DAO层接口实现类
 *  
 *
 */
public class ProcessCategoryDaoImpl extends GenericHibernateDao<ProcessCategory, String>
		implements ProcessCategoryDao {
	
	
	
}
