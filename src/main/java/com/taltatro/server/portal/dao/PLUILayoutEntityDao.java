/*
 * Data-access contract for PLUILayoutEntity, adding nothing to GenericDao.
 */
package com.taltatro.server.portal.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.portal.entity.PLUILayoutEntity;

public interface PLUILayoutEntityDao extends
		GenericDao<PLUILayoutEntity, String> {

}
