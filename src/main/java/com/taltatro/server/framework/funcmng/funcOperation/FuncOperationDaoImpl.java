/*
 * Binds the Hibernate generic DAO to FuncOperation; saveFunOper in the service persists entities
 * through it.
 */
package com.taltatro.server.framework.funcmng.funcOperation;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class FuncOperationDaoImpl extends GenericHibernateDao<FuncOperation, String> implements FuncOperationDao{
}
