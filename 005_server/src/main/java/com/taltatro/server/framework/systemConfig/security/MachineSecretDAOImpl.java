package com.taltatro.server.framework.systemConfig.security;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

/**
 * Hibernate DAO for MachineSecret with String keys; adds no members.
 */
public class MachineSecretDAOImpl extends GenericHibernateDao<MachineSecret, String>
		implements MachineSecretDAO
{
}
