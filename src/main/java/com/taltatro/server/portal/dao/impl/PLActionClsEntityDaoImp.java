/*
 * Hibernate DAO for PLActionClsEntity that replaces loadAll with an HQL query sorting records by
 * serialno ascending. All other operations come unchanged from GenericHibernateDao, whose
 * entityClass and session it reads.
 */
package com.taltatro.server.portal.dao.impl;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.portal.dao.PLActionClsEntityDao;
import com.taltatro.server.portal.entity.PLActionClsEntity;

import java.util.List;

public class PLActionClsEntityDaoImp extends
		GenericHibernateDao<PLActionClsEntity, String> implements
		PLActionClsEntityDao {

	/**
	 * The unchecked suppression is needed because Hibernate's Query.list() returns a raw List.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<PLActionClsEntity> loadAll() {
		List<PLActionClsEntity> result = null;
		StringBuilder builder = new StringBuilder();
		builder.append("from ");
		// The HQL names the entity by its fully qualified class name, giving e.g. "from
		// com.taltatro.server.portal.entity.PLActionClsEntity order by serialno asc".
		builder.append(entityClass.getName());
		// serialno is resolved as a property of the mapped entity, so renaming that property
		// breaks this query at run time.
		builder.append(" order by serialno asc");
		result = session.createQuery(builder.toString()).list();
		return result;
	}

}
