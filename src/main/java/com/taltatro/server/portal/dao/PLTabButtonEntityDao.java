/*
 * Data-access contract for PLTabButtonEntity, adding nothing to GenericDao.
 */
package com.taltatro.server.portal.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.portal.entity.PLTabButtonEntity;

public interface PLTabButtonEntityDao extends
		GenericDao<PLTabButtonEntity, String> {

}
