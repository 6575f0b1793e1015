/*
 * Hibernate-backed MessageEntity DAO with String keys; all behaviour comes from
 * GenericHibernateDao.
 */
package com.taltatro.server.message.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.message.objects.MessageEntity;

public class MessageDAOImpl extends GenericHibernateDao<MessageEntity, String> implements MessageDAO {
}
