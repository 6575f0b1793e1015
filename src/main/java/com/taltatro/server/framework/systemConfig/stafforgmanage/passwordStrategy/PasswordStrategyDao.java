/*
 * DAO contract for PasswordStrategy keyed by a String id, taking every operation from GenericDao.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.passwordStrategy;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface PasswordStrategyDao extends GenericDao<PasswordStrategy, String> {
 
}
