/*
 * Data-access contract for PLPageDefinationEntity, declaring nothing beyond the inherited
 * GenericDao.
 */
package com.taltatro.server.portal.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.portal.entity.PLPageDefinationEntity;

public interface PLPageDefinationEntityDao extends
		GenericDao<PLPageDefinationEntity, String> {

}
