/*
 * Hibernate-backed PasswordStrategyDao that takes every operation from GenericHibernateDao and
 * adds none of its own.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.passwordStrategy;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class PasswordStrategyDaoImpl extends GenericHibernateDao<PasswordStrategy, String> implements
        PasswordStrategyDao {
   
}
