/*
 * Hibernate DAO for PLUILayoutEntity with no members; all operations come from
 * GenericHibernateDao.
 */
package com.taltatro.server.portal.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.portal.dao.PLUILayoutEntityDao;
import com.taltatro.server.portal.entity.PLUILayoutEntity;

public class PLUILayoutEntityDaoImpl extends
		GenericHibernateDao<PLUILayoutEntity, String> implements
		PLUILayoutEntityDao {

}
