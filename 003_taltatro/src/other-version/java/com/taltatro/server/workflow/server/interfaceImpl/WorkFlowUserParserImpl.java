/*
 * Expands workflow assignee entries into a flat list of user names for a task. Each non-empty
 * entry without a colon is used as a user name. Entries with a colon are split at the first colon
 * into a lower-cased, trimmed type and a raw value. A "user" type adds the value. A "role" or
 * "dept" type looks the name up through the framework service and adds every member's user name.
 * Entries of any other type add nothing, and names keep the order in which they first appear.
 */
package com.taltatro.server.workflow.server.interfaceImpl;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.framework.method.FrameworkServicePrx;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.workflow.server.interfaces.IWorkflowUserService;

import java.util.ArrayList;
import java.util.List;

import org.apache.axis.utils.StringUtils;

/**
 * 提供用户解析服务
 * 
 * 
 */

/**
 * 输入格式说明：每个元素为 "user:用户名"、"role:角色名"、"dept:部门名" 或直接为用户名
 * 
 */
public class WorkFlowUserParserImpl implements IWorkflowUserService
{

    public String[] getAllUsers2Task(String[] users, String para)
            throws Exception
    {
        // A null or empty input returns an empty array before the framework service is fetched.
        if(users == null || users.length == 0)
        {
            return new String[0];
        }
        // One framework service reference is reused for every role and department lookup in the
        // loop.
        FrameworkServicePrx frameService=ServerServiceProvider.getFrameService();
        List<String> userList = new ArrayList<String>();
        
        ServerWithLog4j.logger.debug("用户解析类：WorkFlowUserParserImpl" + "----------------------------------------");
        for(int i = 0; i < users.length; i++)
        {
            if(StringUtils.isEmpty(users[i]))
            {
                continue;
            }
            // Splits at the first colon only. For example, "role:Designer" gives idx 4, type
            // "role" and value "Designer", while " Dept :A" gives type "dept" and value "A". The
            // value itself is never trimmed.
            int idx = users[i].indexOf(":");
            // Plain names skip the contains check that the typed branches use, so a name repeated
            // this way appears more than once.
            if(idx < 0)
            {
                userList.add(users[i]);
            }
            else
            {
                String type = users[i].substring(0, idx).toLowerCase().trim();
                String value = users[i].substring(idx + 1);
                //如果用户标识为user，则不做解析，直接返回。如果是其他则 获取对应用户发送出来。
                if ("user".equals(type))
                {
                	ServerWithLog4j.logger.debug("user" + "----------------------------------------");
                    // A linear contains scan keeps each typed name unique while preserving
                    // insertion order.
                    if(!userList.contains(value))
                    {
                        userList.add(value);
                        ServerWithLog4j.logger.debug("user:" + value);
                    }
                }
                if("role".equals(type))
                {
                	ServerWithLog4j.logger.debug("role" + "----------------------------------------");
                    RoleInfo role =  frameService.fetchRoleByName(value);
                    // Role members are fetched by the role id that the name lookup returned.
                    UserInfo[] roleUsers=frameService.fetchUserInfoByRoleId(role.id, (short) 0);
                    
                    for(int j = 0; j < roleUsers.length; j++)
                    {
                        if(!userList.contains(roleUsers[j].userName))
                        {
                            userList.add(roleUsers[j].userName);
                            ServerWithLog4j.logger.debug("role:" + roleUsers[j].userName);
                        }
                    }
                    
                   
                }

                if("dept".equals(type))
                {
                	ServerWithLog4j.logger.debug("dept" + "----------------------------------------");
                    DeptInfo dept = frameService.fetchDeptByDeptName(value);
                    // Department members are fetched with the one department id and an empty role
                    // array.
                    UserInfo[] deptUsers=frameService.fetchUserInfoByDeptAndRole(new String[]{dept.id}, new String[0]);
                    for(int j = 0; j < deptUsers.length; j++)
                    {
                        if(!userList.contains(deptUsers[j].userName))
                        {
                            userList.add(deptUsers[j].userName);
                            ServerWithLog4j.logger.debug("dept:" + deptUsers[j].userName);
                        }
                    }
                   
                }
               
               
            }
        }

        return userList.<String> toArray(new String[0]);
    }
}
