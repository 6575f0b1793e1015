/*
 * Declares the generic DAO contract for FuncOperation entities keyed by a String id, adding no
 * methods.
 */
package com.taltatro.server.framework.funcmng.funcOperation;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface FuncOperationDao extends GenericDao<FuncOperation, String>{
}
