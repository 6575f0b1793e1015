package com.taltatro.server.framework.appConfig;

import com.taltatro.server.base.persistence.dao.GenericDao;

/**
 * 实现对配置项的操作的接口类
 * 
 *
 */
public interface AppConfigDetailDao extends GenericDao<AppConfigDetail, String> {
	
}
