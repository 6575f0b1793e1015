package com.taltatro.server.portal.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.portal.dao.PLActionEntityDao;
import com.taltatro.server.portal.entity.PLActionEntity;

/**
 *描述：action的实现接口
 */
public class PLActionEntityDaoImpl extends
		GenericHibernateDao<PLActionEntity, String> implements
		PLActionEntityDao {

}
