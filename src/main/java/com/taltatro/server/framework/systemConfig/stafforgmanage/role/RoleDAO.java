/*
 * Declares the persistence contract for Role entities keyed by String ids.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.role;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface RoleDAO extends GenericDao<Role, String> {
}
