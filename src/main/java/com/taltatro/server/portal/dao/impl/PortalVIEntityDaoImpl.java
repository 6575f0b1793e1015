/*
 * Hibernate DAO for PortalVIEntity with no members; all operations come from GenericHibernateDao.
 */
package com.taltatro.server.portal.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.portal.dao.PortalVIEntityDao;
import com.taltatro.server.portal.entity.PortalVIEntity;

public class PortalVIEntityDaoImpl extends
		GenericHibernateDao<PortalVIEntity, String> implements
		PortalVIEntityDao {

}
