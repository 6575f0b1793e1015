/*
 * Hibernate-backed data access for PvolumeFileView, inheriting every operation from
 * GenericHibernateDao.
 */
package com.taltatro.server.framework.volume.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class PvolumeFileViewImp  extends GenericHibernateDao<PvolumeFileView, String> implements PvolumeFileViewDao {

}
