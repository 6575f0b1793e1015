/*
 * Declares the Log data access type as a GenericDao keyed by String ids.
 */
package com.taltatro.server.log.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.log.objects.Log;

public interface LogDAO extends GenericDao<Log, String> {
}
