/*
 * Hibernate-backed DAO for SpecialCharClsf with String keys; every operation it offers comes from
 * the generic Hibernate DAO it extends.
 */
package com.taltatro.server.framework.systemConfig.specialcharclsf;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class SpecialCharClsfDAOImpl extends GenericHibernateDao<SpecialCharClsf,java.lang.String> implements SpecialCharClsfDAO {
}
