/*
 * Hibernate-backed data access for Pvolume, inheriting every operation from GenericHibernateDao.
 */
package com.taltatro.server.framework.volume.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class PvolumeDaoImp  extends GenericHibernateDao<Pvolume, String> implements PvolumeDao {

}
