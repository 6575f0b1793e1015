/*
 * Generic DAO contract for VciSessionInfoDO records, keyed by String ids.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.session;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface VciSessionInfoDAO extends GenericDao<VciSessionInfoDO, String> {
}
