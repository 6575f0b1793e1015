/*
 * Expands a task's assignee specs into user names. An entry without a colon is a user name as
 * written. A "user:", "role:" or "dept:" prefix is resolved through the framework service into
 * that user, or into all users of the named role or department. The result keeps the order in
 * which names are first added.
 */
package com.taltatro.server.workflow.server.interfaceImpl;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.framework.FrameworkServicePrx;
import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.workflow.server.interfaces.IWorkflowUserService;

import java.util.ArrayList;
import java.util.List;

import org.apache.axis.utils.StringUtils;

public class WorkFlowUserParserImpl implements IWorkflowUserService {

	/**
	 * 获取该节点所有办理人
	 * 返回用户的userName
	 * */
	@Override
	public String[] getAllUsers2Task(String[] assignees, String startUserId)
			throws Exception {
		// A null or empty input returns an empty array before the framework service is fetched.
		if(assignees==null||assignees.length==0){
			return new String[0];
		}
		FrameworkServicePrx frameworkServicePrx = ServerServiceProvider.getFrameService();
		List<String> canditates = new ArrayList<String>();
		ServerWithLog4j.logger.debug("用户解析类：WorkFlowUserParserImpl----------------------------------------");
		for(int i = 0;i < assignees.length; i ++){
			if(!StringUtils.isEmpty(assignees[i])){
				int indexOf = assignees[i].indexOf(":");
				if(indexOf < 0){//如果没有":",直接认为是用户名
					// Bare names are added without the duplicate check that the prefixed forms
					// use.
					canditates.add(assignees[i]);
				}else{
					// Only the prefix is lowercased and trimmed. For "Role: Mgr", the flag is
					// "role" and the value is " Mgr" with its leading space. An unknown prefix
					// matches no branch and is ignored.
					String flag = assignees[i].substring(0, indexOf).toLowerCase().trim();//user,role,dept
					String roleOrDept = assignees[i].substring(indexOf+1);
					if("user".equals(flag)){
						ServerWithLog4j.logger.debug(flag+"----------------------------------------");
						if(!canditates.contains(roleOrDept)){
							canditates.add(roleOrDept);
							ServerWithLog4j.logger.debug("user:"+roleOrDept);
						}
					}
					if("role".equals(flag)){
						ServerWithLog4j.logger.debug(flag+"----------------------------------------");
						// The role is first fetched by name, and its id is then used to list its
						// users.
						RoleInfo roleInfo = frameworkServicePrx.fetchRoleByName(roleOrDept);
						UserInfo[] userInfos = frameworkServicePrx.fetchUserInfoByRoleId(roleInfo.id, (short) 0);
						for(int j=0;j<userInfos.length;j++){
							// Names already collected from earlier entries are skipped, so a user
							// reached through two roles appears once.
							if(!canditates.contains(userInfos[j].userName)){
								canditates.add(userInfos[j].userName);
								ServerWithLog4j.logger.debug("role:"+userInfos[j].userName);
							}
						}
					}
					if("dept".equals(flag)){
						ServerWithLog4j.logger.debug(flag+"----------------------------------------");
						DeptInfo deptInfo = frameworkServicePrx.fetchDeptByDeptName(roleOrDept);
						// Only the department id narrows this lookup.
						UserInfo[] userInfos = frameworkServicePrx.getUserByDeptId(deptInfo.id);
						for(int j=0;j<userInfos.length;j++){
							if(!canditates.contains(userInfos[j].userName)){
								canditates.add(userInfos[j].userName);
								ServerWithLog4j.logger.debug("dept:"+userInfos[j].userName);
							}
						}
					}
				}
			}
		}
		// Empty or null entries were skipped by the isEmpty check, so they add nothing here.
		return canditates.toArray(new String[0]);
	}

}
