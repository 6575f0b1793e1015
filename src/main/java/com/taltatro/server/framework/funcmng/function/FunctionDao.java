/*
 * Declares the generic DAO contract for Function entities keyed by a String id, with no extra
 * methods.
 */
package com.taltatro.server.framework.funcmng.function;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface FunctionDao extends GenericDao<Function, String>{

}
