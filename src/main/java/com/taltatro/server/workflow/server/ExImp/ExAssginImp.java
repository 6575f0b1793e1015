/*
 * Resolves the users assigned to a task of a process instance. It reads the stored user names from
 * JBPM4_TASKANDUSERCONFIGEX and expands them through an IWorkflowUserService. That service's class
 * name comes from the workflow.userService property, and the class is instantiated reflectively on
 * first use and then shared statically.
 */
package com.taltatro.server.workflow.server.ExImp;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.workflow.common.resouce.WorkflowProperties;
import com.taltatro.server.workflow.server.interfaces.IWorkflowUserService;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.SQLQuery;

public class ExAssginImp {
	
	private String processInstansId;
	private String taskName;
	
	public ExAssginImp(){
		
	}
	
	public ExAssginImp(String processInstansId,String taskName){
		this.processInstansId=processInstansId;
		this.taskName=taskName;
	}

	public String[] userList(String processInstansId,String taskName ) throws Exception {

		ServerWithLog4j.logger.debug("用户和任务关系类==================");		
		String sql= "select a.username from  JBPM4_TASKANDUSERCONFIGEX a where a.PROCESSINSTANSID = ? and a.taskname = ?";
		String userName = "";
		String[] res = null;
		try {
			// Flushes pending session changes so the native query sees them.
			HibernateSessionFactory.getSession().flush();
			
			SQLQuery sqlquery = HibernateSessionFactory.getSession().createSQLQuery(sql);
			sqlquery.setString(0, processInstansId);
			sqlquery.setString(1, taskName);
			List list = sqlquery.list();
			// When several rows match, only the last row of the result is used, and the query has
			// no ORDER BY to fix which row that is.
			if (list.size()>0){
				userName = String.valueOf(list.get(list.size()-1));
			}
			
			
			if (userName != null) {
				
				// The stored value is comma-separated, so "u1,u2" yields two names.
				String[] users = userName.split(",");
				// Without a configured service class, res stays null and the method returns an
				// empty array.
				if (userServiceImplClass != null && !"".equals(userServiceImplClass)) {
					
					res= getIworkFlowUserServiceInstance().getAllUsers2Task(users,"");
				}

			}
			

		} catch (SQLException e) {
			e.printStackTrace();
			ServerWithLog4j.logger.error(e);
		}

		return res == null ? new String[0] : res;

	}
	
	private static String userServiceImplClass = WorkflowProperties.getStringProperty("workflow.userService");
	
	private static IWorkflowUserService puService;
	private static IWorkflowUserService getIworkFlowUserServiceInstance() throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		if (puService == null)
			puService = (IWorkflowUserService)Class.forName(userServiceImplClass).newInstance();
		return puService;
	}
}
