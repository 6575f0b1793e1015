package com.taltatro.server.framework.systemConfig.log;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

/**
 * 系统日志实现类
 *
 */
public class LogDAOImpl extends GenericHibernateDao<Log, String> implements LogDAO {

}
