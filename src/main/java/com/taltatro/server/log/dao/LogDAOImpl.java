/*
 * Hibernate-backed Log DAO, taking every operation from GenericHibernateDao unchanged.
 */
package com.taltatro.server.log.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.log.objects.Log;

public class LogDAOImpl extends GenericHibernateDao<Log, String> implements LogDAO {
}
