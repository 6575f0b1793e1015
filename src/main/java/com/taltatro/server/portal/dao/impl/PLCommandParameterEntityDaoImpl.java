/*
 * Hibernate DAO for PLCommandParameterEntity with no members of its own; every operation comes
 * from GenericHibernateDao.
 */
package com.taltatro.server.portal.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.portal.dao.PLCommandParameterEntityDao;
import com.taltatro.server.portal.entity.PLCommandParameterEntity;

public class PLCommandParameterEntityDaoImpl extends
		GenericHibernateDao<PLCommandParameterEntity, String> implements
		PLCommandParameterEntityDao {

}
