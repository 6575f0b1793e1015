/*
 * Hibernate-backed Department data access, inheriting all its operations from the generic DAO.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.dept;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class DepartmentDAOImpl extends GenericHibernateDao<Department, String> implements DepartmentDAO {
}
