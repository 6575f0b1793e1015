/*
 * Hibernate-backed UserLogonDao that takes all persistence for UserLogon by String key from
 * GenericHibernateDao.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.user;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class UserLogonDAOImpl extends GenericHibernateDao<UserLogon,String> implements UserLogonDao{
}
