/*
 * Hibernate-backed data access for SecretGrade records keyed by String ids, inheriting generic
 * operations.
 */
package com.taltatro.server.framework.systemConfig.security;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class SecretGradeDAOImpl extends GenericHibernateDao<SecretGrade, String>
		implements SecretGradeDAO
{
}
