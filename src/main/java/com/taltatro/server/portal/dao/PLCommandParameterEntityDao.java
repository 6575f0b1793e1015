/*
 * Data-access contract for PLCommandParameterEntity, declaring nothing beyond the inherited
 * GenericDao.
 */
package com.taltatro.server.portal.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.portal.entity.PLCommandParameterEntity;

public interface PLCommandParameterEntityDao extends
		GenericDao<PLCommandParameterEntity, String> {

}
