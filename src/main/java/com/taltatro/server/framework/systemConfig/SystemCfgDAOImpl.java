/*
 * Binds the generic Hibernate DAO to SystemCfg with String keys and adds nothing.
 */
package com.taltatro.server.framework.systemConfig;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class SystemCfgDAOImpl extends GenericHibernateDao<SystemCfg, String> implements SystemCfgDAO {

}
