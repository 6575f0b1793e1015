/*
 * Binds the Hibernate generic DAO to Function to fulfill FunctionDao, adding nothing.
 */
package com.taltatro.server.framework.funcmng.function;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class FunctionDaoImpl extends
		GenericHibernateDao<Function, String> implements FunctionDao {

}
