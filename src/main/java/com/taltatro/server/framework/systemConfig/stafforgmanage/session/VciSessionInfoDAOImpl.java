/*
 * Hibernate-backed DAO for VciSessionInfoDO that takes every persistence operation from
 * GenericHibernateDao unchanged.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.session;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class VciSessionInfoDAOImpl extends GenericHibernateDao<VciSessionInfoDO,String> implements VciSessionInfoDAO {
}
