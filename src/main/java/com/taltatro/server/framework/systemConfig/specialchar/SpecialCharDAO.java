/*
 * Data-access contract for SpecialChar records keyed by String ids, adding nothing beyond the
 * generic DAO.
 */
package com.taltatro.server.framework.systemConfig.specialchar;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface SpecialCharDAO  extends GenericDao<SpecialChar,String> {
}
