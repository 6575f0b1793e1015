/*
 * Hibernate DAO for PLPageDefinationEntity with no members of its own; every operation comes from
 * GenericHibernateDao.
 */
package com.taltatro.server.portal.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.portal.dao.PLPageDefinationEntityDao;
import com.taltatro.server.portal.entity.PLPageDefinationEntity;

public class PLPageDefinationEntityDaoImpl extends
		GenericHibernateDao<PLPageDefinationEntity, String> implements
		PLPageDefinationEntityDao {

}
