/*
 * Hibernate-backed CombinationValue data access, inheriting all its operations from the generic
 * DAO.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.combination;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class CombinationValueDAOImpl extends GenericHibernateDao<CombinationValue, String> implements CombinationValueDAO {

}
