/*
 * DAO contract for MessageTo recipient rows keyed by String ids.
 */
package com.taltatro.server.message.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.message.objects.MessageTo;

public interface MessageToDAO extends GenericDao<MessageTo, String>{
	
}
