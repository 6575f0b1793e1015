/*
 * Declares the DAO for FlowInstance entities keyed by String ids, inheriting GenericDao
 * operations.
 */
package com.taltatro.server.workflow.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.workflow.objects.FlowInstance;

public interface FlowInstanceDao extends GenericDao<FlowInstance, String> {
	
	
}
