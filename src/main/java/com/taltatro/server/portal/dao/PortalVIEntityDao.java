/*
 * Data-access contract for PortalVIEntity, adding nothing to GenericDao.
 */
package com.taltatro.server.portal.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.portal.entity.PortalVIEntity;

public interface PortalVIEntityDao extends GenericDao<PortalVIEntity, String> {

}
