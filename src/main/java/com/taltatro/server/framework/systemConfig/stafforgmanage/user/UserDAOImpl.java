/*
 * Hibernate-backed UserDAO for User records keyed by String id. It adds nothing to
 * GenericHibernateDao.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.user;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class UserDAOImpl extends GenericHibernateDao<User, String> implements UserDAO {

	
}
