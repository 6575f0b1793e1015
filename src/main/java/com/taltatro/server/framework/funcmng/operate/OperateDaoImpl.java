/*
 * Hibernate-backed DAO for Operate records, taking all behaviour from GenericHibernateDao.
 */
package com.taltatro.server.framework.funcmng.operate;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;

public class OperateDaoImpl extends GenericHibernateDao<Operate,String> implements OperateDao
{
}
