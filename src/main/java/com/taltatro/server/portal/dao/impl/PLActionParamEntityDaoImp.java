/*
 * Hibernate DAO for PLActionParamEntity that adds loadByActionId, an HQL lookup of the parameters
 * belonging to one action. The method is not declared on PLActionParamEntityDao, so callers need
 * this concrete type to reach it; everything else is inherited from GenericHibernateDao.
 */
package com.taltatro.server.portal.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.portal.dao.PLActionParamEntityDao;
import com.taltatro.server.portal.entity.PLActionParamEntity;

import java.util.List;

public class PLActionParamEntityDaoImp extends
		GenericHibernateDao<PLActionParamEntity, String> implements
		PLActionParamEntityDao {

	@SuppressWarnings("unchecked")
	public List<PLActionParamEntity> loadByActionId(String actionId) {
		List<PLActionParamEntity> result = null;
		StringBuilder builder = new StringBuilder();
		builder.append("from ");
		builder.append(entityClass.getName());
		// actionId is bound as a named parameter rather than concatenated; a null actionId yields
		// "action = null", which matches no rows.
		builder.append(" where action = :actionId");
		result = session.createQuery(builder.toString())
				.setParameter("actionId", actionId).list();
		return result;
	}

}
