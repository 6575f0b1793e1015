/*
 * Hibernate-backed RefObject DAO with String keys; all behaviour comes from GenericHibernateDao.
 */
package com.taltatro.server.message.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.message.objects.RefObject;

public class RefObjectDAOImpl extends GenericHibernateDao<RefObject, String> implements RefObjectDAO {
}
