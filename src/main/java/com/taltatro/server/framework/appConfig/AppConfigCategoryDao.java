package com.taltatro.server.framework.appConfig;

import com.taltatro.server.base.persistence.dao.GenericDao;

/**
 * 实现对配置项分类模块的操作的接口类
 * 
 */
public interface AppConfigCategoryDao extends GenericDao<AppConfigCategory, String> {
	
}
