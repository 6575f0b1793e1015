/*
 * Binds the Role contract to the Hibernate-backed generic DAO and adds nothing of its own.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.role;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class RoleDAOImpl extends GenericHibernateDao<Role, String> implements RoleDAO {

}
