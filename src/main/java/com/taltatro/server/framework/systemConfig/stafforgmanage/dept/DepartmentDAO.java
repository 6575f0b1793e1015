/*
 * Declares the data-access contract for Department entities keyed by String ids.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.dept;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface DepartmentDAO extends GenericDao<Department, String> {
}
