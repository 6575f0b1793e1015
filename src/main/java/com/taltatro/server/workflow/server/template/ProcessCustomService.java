/*
 * Manages workflow process categories and deployed process templates. Category save, lookup,
 * paging, update and delete each run inside a HibernateTemplate callback that uses
 * ProcessCategoryDaoImpl, and writes stamp the service's userEntity on the category. The
 * name-uniqueness check and the template move open a Hibernate session directly from
 * HibernateSessionFactory. Deleting a definition first asks the jBPM engine for running and
 * finished instances, then removes related rows by deployment id before dropping the jBPM
 * deployment. The flow-instance lookup copies a stored FlowInstance into a FlowInstanceInfo.
 */
package com.taltatro.server.workflow.server.template;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.objects.UserEntity;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.workflow.data.FlowInstanceInfo;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.workflow.dao.FlowInstanceDaoImpl;
import com.taltatro.server.workflow.dao.ProcessCategoryDaoImpl;
import com.taltatro.server.workflow.objects.FlowInstance;
import com.taltatro.server.workflow.objects.ProcessCategory;
import com.taltatro.server.workflow.server.JbpmEngine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.jbpm.api.ProcessEngine;
import org.jbpm.api.ProcessInstance;
import org.jbpm.api.history.HistoryProcessInstance;

/**
 * 流程自定义相关操作类，包含流程分类等相关接口，流程定义相关接口
 * 
 *
 */
public class ProcessCustomService extends BaseService{
	/**
	 * Passes the caller's user to BaseService; the save and update methods stamp this userEntity
	 * onto each category they write.
	 */
	public ProcessCustomService(UserEntity userEntity)
	{
		super(userEntity);
	}
	public ProcessCustomService() {
		super();
	}
	
	/**
	 * 保存流程分类
	 * @param object
	 * @return
	 */
	public boolean saveProcessCategory(ProcessCategory object)
	{
		// The callback only ever returns true; this method has no path that yields false.
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {			
				ProcessCategoryDaoImpl imp = new ProcessCategoryDaoImpl();
				object.setUserEntity(userEntity);
				imp.saveOrUpdate(object);				
				return true;
			}
		});
	}
	
	/**
	 * 获取流程分类信息
	 * @param parentId
	 * @return
	 */
	public List<ProcessCategory> getProcessCategories(final String parentId)
	{
		return (List<ProcessCategory>)new HibernateTemplate().run(new HibernateCallback() {
			@SuppressWarnings({ })
			@Override
			public Object execute() throws HibernateException {
				ProcessCategoryDaoImpl imp = new ProcessCategoryDaoImpl();
				String hql = "from ProcessCategory t where t.parentId = ?";
				return imp.createQueryList(hql, new Object[]{parentId});
			}
		});
	}
	
	/**
	 * 分页获取流程分类信息
	 * @param parentId
	 * @param pageSize
	 * @param pageIndex
	 * @return
	 */
	public List<ProcessCategory> getProcessCategoriesByPage(final String parentId, final int pageSize, final int pageIndex)
	{
		return (List<ProcessCategory>)new HibernateTemplate().run(new HibernateCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public Object execute() throws HibernateException {
				// Page numbers are 1-based and a negative pageIndex falls back to page 1; for
				// example pageIndex 3 with pageSize 10 gives a first-row offset of (3-1)*10 = 20.
				int start = 0;
				if (pageIndex < 0) {
					start = 1;
				} else {
					start = pageIndex;
				}
				ProcessCategoryDaoImpl imp = new ProcessCategoryDaoImpl();
				String hql = "from ProcessCategory t where t.parentId = ?";
				return imp.findEntites(hql, (start - 1) * pageSize, pageSize, new Object[]{parentId});
			}
		});
	}
	
	/**
	 * 更新流程分类信息
	 * @param object
	 * @return
	 */
	public boolean updateProcessCategory(ProcessCategory object)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {
				ProcessCategoryDaoImpl imp = new ProcessCategoryDaoImpl();
				object.setUserEntity(userEntity);
				
				// Loads the stored row by id. If there is none, the passed object is saved as a
				// new row; otherwise only the fields copied below overwrite the loaded entity, and
				// the other stored fields keep their values.
				ProcessCategory objGet = imp.getById(object.getId());
				if (objGet == null) {
					imp.saveOrUpdate(object);
				} else {
					objGet.setUserEntity(userEntity);
					objGet.setId(object.getId());
					objGet.setParentId(object.getParentId());
					objGet.setName(object.getName());
					objGet.setDesc(object.getDesc());
					objGet.setIcon(object.getIcon());
					objGet.setModifyTime(object.getModifyTime());
					objGet.setModifyUser(object.getModifyUser());
					objGet.setModifyRole(object.getModifyRole());
					objGet.setModifyOrg(object.getModifyOrg());
					imp.saveOrUpdate(objGet);
				}
				
				return true;
			}
		});
	}
	
	/**
	 * Reports whether a category with this name already exists. When a non-blank id is given that
	 * category itself is excluded, so keeping a category's current name on edit returns false.
	 * Errors are logged and rethrown as RuntimeException.
	 */
	public boolean existProcessCategory(String id, String name) {
		Session session = null;
		
		try {
			session = HibernateSessionFactory.getSession();
			StringBuilder hql = new StringBuilder("select count(*) from ProcessCategory p where p.name = :name");
			// The same flag both adds the id clause and binds the id parameter, so the two must
			// stay in step or the query will fail.
			boolean hasIdValue = id != null && id.trim().length() > 0;
			if (hasIdValue)
				hql.append(" and p.id <> :id");	
			Query query = session.createQuery(hql.toString());
			query.setString("name", name);
			if (hasIdValue)
				query.setString("id", id);
			Long count = (Long) query.uniqueResult();
			// A null or zero count means the name is free.
			if (count == null || count <= 0)
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			ServerWithLog4j.logger.error(e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Bulk HQL delete that matches on id alone; categories whose parentId points at this id are
	 * not touched by this statement.
	 */
	public boolean deleteProcessCategory(final String id) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {
				ProcessCategoryDaoImpl imp = new ProcessCategoryDaoImpl();
				String hql = "delete ProcessCategory p where p.id = ?";
				imp.createQuery(hql, new String[]{id});
				return true;
			}
		});
	}
	
	/**
	 * 移动流程模板
	 * @param deploymentId
	 * @param categoryId
	 * @return
	 */
	public boolean moveDefinition(String deploymentId, String categoryId)
	{
		// Native SQL that reassigns every template row with this deployment id to the new
		// category; any exception is printed and reported as false.
		Session session = HibernateSessionFactory.getSession();
		try {			
			String sql = "update PLPROCESSTEMPLATE a set a.plcategoryoid = ? where a.pljbpmdeploymentid = ?";
			Query query = session.createSQLQuery(sql);
			query.setString(0, categoryId);
			query.setString(1, deploymentId);
			query.executeUpdate();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 删除流程模板
	 * @param deployId
	 * @return
	 */
	public boolean deleteProcessDefinition(String deployId,String pdId) throws VCIError
	{
		// pdId drives the jBPM instance checks, while deployId selects the table rows and the
		// deployment to delete.
		ProcessEngine processEngine = JbpmEngine.getProcessEngine();
		Session session = HibernateSessionFactory.getSession();
		// Stays empty unless an instance check fails, so the rethrown VCIError carries 410114 only
		// for an in-use definition and an empty code for any other failure.
		String messCode = "";
		//1、删除之前先判断该流程是否存在于 /流程管理/实例数据中，如果存在则不允许删除，并提示客户
		try {
			//查询在执行流程
			List<org.jbpm.api.ProcessInstance> pds = processEngine.getExecutionService().createProcessInstanceQuery().processDefinitionId(pdId).list();	
			// Any running instance of this definition blocks the delete.
			if(pds.size() > 0){
				messCode = "410114";
				throw new VCIError("410114", new String[0]);
			}
			//查询已完成流程
			List<org.jbpm.api.history.HistoryProcessInstance> historyPds = processEngine.getHistoryService().createHistoryProcessInstanceQuery().processDefinitionId(pdId).list();
			// Finished instances in history also block the delete, so a definition that has ever
			// run cannot be removed here.
			if(historyPds.size() > 0){
				messCode = "410114";
				throw new VCIError("410114", new String[0]);
			}
		
			String deleteTaskDescSql = "delete from pltaskdesc a where a.pljbpmdeploymentid = ?";
			Query query = session.createSQLQuery(deleteTaskDescSql);
			query.setString(0, deployId);
			query.executeUpdate();
			
			String deleteSql = "delete from PLPROCESSTEMPLATE WHERE PLJBPMDEPLOYMENTID = ?";
			query = session.createSQLQuery(deleteSql);
			query.setString(0, deployId);
			query.executeUpdate();
			
			// Task properties are found through PLPROCESSTASK, so they must be deleted before the
			// task rows or the subquery would match nothing.
			deleteSql = "delete from PLPROCESSTASKPROPERTY p where p.PLTASKPROPERTY in (select t.PLTASKTYPEPROPERTY from PLPROCESSTASK t WHERE PLTASKTYPEPROPERTY is not null and t.PLJBPMDEPLOYMENTID = ?)";
			query = session.createSQLQuery(deleteSql);
			query.setString(0, deployId);
			query.executeUpdate();
			
			deleteSql = "delete from PLPROCESSTASK WHERE PLJBPMDEPLOYMENTID = ?";
			query = session.createSQLQuery(deleteSql);
			query.setString(0, deployId);
			query.executeUpdate();
			
			// The jBPM deployment is removed last, after the instance checks and the table deletes
			// have succeeded.
			processEngine.getRepositoryService().deleteDeploymentCascade(deployId);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new VCIError(messCode, new String[0]);
		}
	}
	
	/**
	 * 根据executionid获取流程实例信息
	 * @param executionid
	 * @return
	 */
	 public FlowInstanceInfo getFlowInstanceInfo(String executionid)
	  {
		    // Looks up the flow instance by execution id and throws IllegalArgumentException when
		    // none matches.
		    FlowInstanceDaoImpl imp = new FlowInstanceDaoImpl();
		    String hql = "from FlowInstance t where t.executionid = ?";
		    FlowInstance flowInstance = imp.findEntity(hql, new Object[] { executionid });
		    if (flowInstance == null) {
		    	throw new IllegalArgumentException("No flow instance found for execution id: " + executionid);
		    }
		    // Each null field of the stored instance is copied as an empty string, so the returned
		    // info holds no null in these fields.
		    FlowInstanceInfo flowInstanceInfo = new FlowInstanceInfo();
		    flowInstanceInfo.id = (flowInstance.getId() == null ? "" : flowInstance.getId());
		    flowInstanceInfo.executionid = (flowInstance.getExecutionid() == null ? "" : flowInstance.getExecutionid());
		    flowInstanceInfo.applicant = (flowInstance.getApplicant() == null ? "" : flowInstance.getApplicant());
		    flowInstanceInfo.creator = (flowInstance.getCreator() == null ? "" : flowInstance.getCreator());
		    flowInstanceInfo.templatePuid = (flowInstance.getTemplatePuid() == null ? "" : flowInstance.getTemplatePuid());
		    flowInstanceInfo.templateName = (flowInstance.getTemplateName() == null ? "" : flowInstance.getTemplateName());
		    flowInstanceInfo.clsfOid = (flowInstance.getClsfOid() == null ? "" : flowInstance.getClsfOid());
		    flowInstanceInfo.tableName = (flowInstance.getTableName() == null ? "" : flowInstance.getTableName());
		    flowInstanceInfo.desc = (flowInstance.getDesc() == null ? "" : flowInstance.getDesc());
		    flowInstanceInfo.processType = (flowInstance.getProcessType() == null ? "" : flowInstance.getProcessType());
		    flowInstanceInfo.taskType = (flowInstance.getTaskType() == null ? "" : flowInstance.getTaskType());
		    return flowInstanceInfo;
	  }
	
		/**
		 * Closes a JDBC resource, doing nothing for null and ignoring any SQLException raised by
		 * close.
		 */
		private static void close(Connection conn) {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
				  
				}
			}
		}

		private static void close(Statement stmt) {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				 
				}
			}
		}

		private static void close(ResultSet rs) {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				  
				}
			}
		}
}
