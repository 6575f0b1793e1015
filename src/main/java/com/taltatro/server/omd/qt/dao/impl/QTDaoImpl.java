package com.taltatro.server.omd.qt.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.omd.qt.entity.QTEntity;

/**
 * 查询模板实体DAO层实现类
 */
public class QTDaoImpl extends GenericHibernateDao<QTEntity, String> {

}
