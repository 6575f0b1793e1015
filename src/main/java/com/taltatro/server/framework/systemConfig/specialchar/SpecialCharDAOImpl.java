/*
 * Hibernate-backed DAO for SpecialChar with String keys; every operation it offers comes from the
 * generic Hibernate DAO it extends.
 */
package com.taltatro.server.framework.systemConfig.specialchar;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class SpecialCharDAOImpl extends GenericHibernateDao<SpecialChar,java.lang.String> implements SpecialCharDAO {
}
