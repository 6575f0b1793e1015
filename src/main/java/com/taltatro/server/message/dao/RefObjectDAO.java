/*
 * DAO contract for RefObject records keyed by String ids.
 */
package com.taltatro.server.message.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.message.objects.RefObject;

public interface RefObjectDAO extends GenericDao<RefObject, String>{
	
}
