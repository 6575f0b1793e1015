/*
 * DAO contract for MessageEntity records keyed by String ids, inheriting everything from
 * GenericDao.
 */
package com.taltatro.server.message.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.message.objects.MessageEntity;

public interface MessageDAO extends GenericDao<MessageEntity, String>{
	
}
