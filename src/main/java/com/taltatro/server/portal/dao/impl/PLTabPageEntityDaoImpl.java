/*
 * Hibernate DAO for PLTabPageEntity with no members; all operations come from GenericHibernateDao.
 */
package com.taltatro.server.portal.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.portal.dao.PLTabPageEntityDao;
import com.taltatro.server.portal.entity.PLTabPageEntity;

public class PLTabPageEntityDaoImpl extends
		GenericHibernateDao<PLTabPageEntity, String> implements
		PLTabPageEntityDao {

}
