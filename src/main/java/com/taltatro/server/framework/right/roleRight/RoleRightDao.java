package com.taltatro.server.framework.right.roleRight;

import com.taltatro.server.base.persistence.dao.GenericDao;

/**
 * 说明：角色权限Dao
 */
public interface RoleRightDao extends GenericDao<RoleRight,String>
{
}
