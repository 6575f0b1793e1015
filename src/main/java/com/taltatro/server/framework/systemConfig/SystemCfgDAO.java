/*
 * Declares the generic DAO contract for SystemCfg entities keyed by String ids.
 */
package com.taltatro.server.framework.systemConfig;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface SystemCfgDAO extends GenericDao<SystemCfg, String> {

}
