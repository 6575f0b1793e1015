package com.taltatro.server.framework.right.roleRight;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

/**
 * 说明：角色权限DaoImpl
 */
public class RoleRightDaoImpl extends GenericHibernateDao<RoleRight,String> implements RoleRightDao
{
}
