/*
 * Hibernate-backed MessageTo DAO with String keys; all behaviour comes from GenericHibernateDao.
 */
package com.taltatro.server.message.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.message.objects.MessageTo;

public class MessageToDAOImpl extends GenericHibernateDao<MessageTo, String> implements MessageToDAO {

}
