/*
 * Queries and persists FlowInstance records. Each public method builds a new HibernateTemplate and
 * runs a HibernateCallback through it, and the callback creates its own FlowInstanceDaoImpl to do
 * the work. The lookups filter by applicant or by process name. The save and update methods stamp
 * the record with the userEntity inherited from BaseService, which the one-argument constructor
 * passes to the superclass.
 */
package com.taltatro.server.workflow.server.instance;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.workflow.dao.FlowInstanceDaoImpl;
import com.taltatro.server.workflow.objects.FlowInstance;

import java.util.List;

import org.hibernate.HibernateException;

public class FlowInstanceService extends BaseService {

	public FlowInstanceService(UserEntity userEntity)
	{
		super(userEntity);
	}
	
	public FlowInstanceService(){}
	
	/**
	 * 根据申请人获取流程信息
	 * 
	 * @param applicant
	 * @return
	 */
	public List<FlowInstance> getFlowInstances(final String applicant) {
		HibernateTemplate ht = new HibernateTemplate();
		// The callback result is cast to a list of FlowInstance, so the query must return only
		// mapped FlowInstance rows.
		return (List<FlowInstance>)ht.run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				FlowInstanceDaoImpl flowInstanceDao = new FlowInstanceDaoImpl();
				// This HQL query uses a positional parameter, which is bound from the one-element
				// array passed next.
				String sql = "from FlowInstance t where t.applicant = ?";
				return flowInstanceDao.createQueryList(sql, new Object[]{applicant});
			}
		});
	}
	
	public List<FlowInstance> getFlowInstancesname(final String name) {
		HibernateTemplate ht = new HibernateTemplate();
		return (List<FlowInstance>)ht.run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				FlowInstanceDaoImpl flowInstanceDao = new FlowInstanceDaoImpl();
				// The process name must match exactly; partial names find nothing.
				String sql = "from FlowInstance t where t.processName = ?";
				return flowInstanceDao.createQueryList(sql, new Object[]{name});
			}
		});
	}
	
	/**
	 * 保存数据
	 * 
	 * @param object
	 * @return
	 */
	public boolean saveFlowInstance(final FlowInstance object) {
		HibernateTemplate ht = new HibernateTemplate();
		return (Boolean) ht.run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				FlowInstanceDaoImpl flowInstanceDao = new FlowInstanceDaoImpl();
				// The caller's object is stamped with this service's user before saving, so the
				// stored record carries that user.
				object.setUserEntity(userEntity);
				flowInstanceDao.saveOrUpdate(object);
				// The callback returns true whenever the save does not throw.
				return true;
			}
		});
	}



	/**
	 * 更新流程
	 * 
	 * @param object
	 * @return
	 */
	public boolean updateFlowInstance(final FlowInstance object) {
		HibernateTemplate ht = new HibernateTemplate();
		return (Boolean) ht.run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				FlowInstanceDaoImpl flowInstanceDao = new FlowInstanceDaoImpl();
				object.setUserEntity(userEntity);
				// The stored record is loaded by the incoming id. When none exists, the incoming
				// object is saved as it is.
				FlowInstance objGet = flowInstanceDao
						.getById(object.getId());
				if (objGet == null)
					flowInstanceDao.saveOrUpdate(object);
				else {
					// Only the listed fields are copied onto the loaded instance, so any other
					// stored fields keep their current values.
					objGet.setUserEntity(userEntity);
					objGet.setId(object.getId());
					objGet.setExecutionid(object.getExecutionid());
					objGet.setApplicant(object.getApplicant());
					objGet.setCreator(object.getCreator());
					objGet.setTemplatePuid(object.getTemplatePuid());
					objGet.setTemplateName(object.getTemplateName());
					objGet.setClsfOid(object.getClsfOid());
					objGet.setTableName(object.getTableName());
					objGet.setDesc(object.getDesc());
					objGet.setProcessType(object.getProcessType());
					flowInstanceDao.saveOrUpdate(objGet);
				}
				return true;
			}
		});
	}
}
