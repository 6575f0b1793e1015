package com.taltatro.server.framework.appConfig;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

/**
 * 实现对配置项的操作的接口实现类
 * 
 *
 */
public class AppConfigDetailDaoImpl extends
		GenericHibernateDao<AppConfigDetail, String> implements
		AppConfigDetailDao {

}
