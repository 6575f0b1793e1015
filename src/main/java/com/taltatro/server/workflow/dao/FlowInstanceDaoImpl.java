/*
 * Binds FlowInstanceDao to the generic Hibernate DAO implementation and adds no queries of its
 * own.
 */
package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericHibernateDao;
import com.taltatro.server.workflow.objects.FlowInstance;

public class FlowInstanceDaoImpl extends GenericHibernateDao<FlowInstance, String>
		implements FlowInstanceDao {
	
	
	
}
