package com.taltatro.server.framework.systemConfig.security;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

/**
 * Hibernate DAO for MachSecurity with String keys; adds no members.
 */
public class MachSecurityDAOImpl extends GenericHibernateDao<MachSecurity, String>
		implements MachSecurityDAO
{
}
