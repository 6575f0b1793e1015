/*
 * Declares the data-access contract for CombinationValue entities keyed by String ids.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.combination;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface CombinationValueDAO extends GenericDao<CombinationValue, String> {

}
