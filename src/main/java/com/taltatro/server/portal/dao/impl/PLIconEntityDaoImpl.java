package com.taltatro.server.portal.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.portal.entity.PLIconEntity;

/**
 * Hibernate DAO for PLIconEntity; it adds nothing to GenericHibernateDao.
 */
public class PLIconEntityDaoImpl extends GenericHibernateDao<PLIconEntity, String> {

}
