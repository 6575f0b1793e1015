package com.taltatro.server.framework.appConfig;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

/**
 * 实现对配置项分类模块的操作的接口实现类
 * 
 *
 */
public class AppConfigCategoryDaoImpl extends
		GenericHibernateDao<AppConfigCategory, String> implements
		AppConfigCategoryDao {

}
