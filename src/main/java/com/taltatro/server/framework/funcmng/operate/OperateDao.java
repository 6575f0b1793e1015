/*
 * Declares the data-access contract for Operate records keyed by String ids.
 */
package com.taltatro.server.framework.funcmng.operate;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface OperateDao extends GenericDao<Operate,String>
{
}
