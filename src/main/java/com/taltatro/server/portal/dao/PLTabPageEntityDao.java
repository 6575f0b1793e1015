/*
 * Data-access contract for PLTabPageEntity, adding nothing to GenericDao.
 */
package com.taltatro.server.portal.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.portal.entity.PLTabPageEntity;

public interface PLTabPageEntityDao extends
		GenericDao<PLTabPageEntity, String> {

}
