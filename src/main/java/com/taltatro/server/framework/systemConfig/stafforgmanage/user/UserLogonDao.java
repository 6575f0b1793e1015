/*
 * Generic DAO contract for UserLogon records, keyed by String ids.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.user;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface UserLogonDao extends GenericDao<UserLogon,String> {
}
