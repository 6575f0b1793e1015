package com.taltatro.server.portal.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.portal.dao.PLTypeActionEntityDao;
import com.taltatro.server.portal.entity.PLTypeActionEntity;

/**
 *描述：类型动作关系链接
 */
public class PLTypeActionEntityDaoImpl extends
		GenericHibernateDao<PLTypeActionEntity, String> implements
		PLTypeActionEntityDao {

}
