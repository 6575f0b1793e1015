/*
 * Hibernate DAO for PLTabButtonEntity with no members of its own; all operations come from
 * GenericHibernateDao.
 */
package com.taltatro.server.portal.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.portal.dao.PLTabButtonEntityDao;
import com.taltatro.server.portal.entity.PLTabButtonEntity;

public class PLTabButtonEntityDaoImpl extends
		GenericHibernateDao<PLTabButtonEntity, String> implements
		PLTabButtonEntityDao {

}
