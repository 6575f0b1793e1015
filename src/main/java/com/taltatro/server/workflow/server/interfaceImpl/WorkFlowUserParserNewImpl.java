/*
 * Resolves a task's assignee specs into user names through the BOF service. Each spec may hold
 * several comma-separated entries, and each entry's prefix selects a user, role, department,
 * organization or department post. Every selected object's link objects point to person objects,
 * and addToList turns each valid person into its id, which is used as the user name. The BOF
 * service proxy is fetched on first use and then kept in a field that every later call on this
 * instance shares.
 */
package com.taltatro.server.workflow.server.interfaceImpl;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.bofactory.BOFactoryServicePrx;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.workflow.server.interfaces.IWorkflowUserService;

import java.util.ArrayList;
import java.util.List;

public class WorkFlowUserParserNewImpl implements IWorkflowUserService
{
	/**
	 * This field is filled lazily by getAllUsers2Task and read by addToList, so addToList relies
	 * on that earlier call.
	 */
	private BOFactoryServicePrx bofService = null;

	@Override
	public String[] getAllUsers2Task(String[] assignees, String startUserId) throws Exception
	{
		List<String> canditates = new ArrayList<String>();
		ServerWithLog4j.logger.debug("用户解析类：WorkFlowUserParserNewImpl----------------------------------------");
		/**单个变量中可用,分隔多个办理人，这里拆开处理*/
		List<String> assigneestemp = new ArrayList<String>();
		for (String assignee : assignees )
		{
			// For example, "role:R1,user:bob" becomes the two entries "role:R1" and "user:bob".
			String[] assigneeParts = assignee.split(",");
			for(String a : assigneeParts)
			{
				assigneestemp.add(a);
			}
		}
		//首次使用时获取BOF服务
		if(bofService==null)
		{
			bofService = ServerServiceProvider.getBOFService();
		}
		// 依据办理人员的变量类型解析为用户、角色、部门、组织中的人员
		assignees = assigneestemp.toArray(new String[0]);
		for (int i = 0; i < assignees.length; i++)
		{
			// A spec without a colon is taken as a bare user name; an empty spec is skipped.
			int indexOf = assignees[i].indexOf(":");
			// An entry made only of spaces is skipped; an entry with a colon is never skipped
			// here.
			if (indexOf < 0 && assignees[i].trim().length() == 0) continue;
			// For "dept1:D9:P3", indexOf is 5, so the flag is "dept1" and the value is "D9:P3".
			String flag = indexOf < 0 ? "user" : assignees[i].substring(0, indexOf).toLowerCase().trim();// user,role,dept,org,dept1
			// With no colon, indexOf is -1 and substring(0) keeps the whole entry as a user name.
			String roleOrDeptOrOrg = assignees[i].substring(indexOf + 1);

			if ("user".equals(flag))
			{
				ServerWithLog4j.logger.debug(flag + "----------------------------------------");
				// Plain user names are added without checking that a person object exists.
				if (!canditates.contains(roleOrDeptOrOrg)) canditates.add(roleOrDeptOrOrg);
				ServerWithLog4j.logger.debug("user:" + roleOrDeptOrOrg);
			}
			if ("role".equals(flag))
			{
				// The spec value is passed to the lookup together with the type name "role".
				BusinessObject roleBO = bofService.readBusinessObject(roleOrDeptOrOrg, "role");
				//判断是否是有效的角色
				if (roleBO != null && roleBO.oid != null && roleBO.oid.length() > 0)
				{
					// Each roleperson link's toOid is a person oid, which addToList resolves.
					LinkObject[] linkObjects = bofService.readLinkObjectByFromBO(roleBO, "roleperson");
					for (LinkObject lo : linkObjects)
					{
						addToList(flag, canditates, lo.toOid);
					}
				}
			}

			if ("dept".equals(flag))
			{
				BusinessObject deptBO = bofService.readBusinessObject(roleOrDeptOrOrg, "department");
				//判断是否是有效的dept
				if (deptBO != null && deptBO.oid != null && deptBO.oid.length() > 0)
				{
					LinkObject[] linkObjects = bofService.readLinkObjectByFromBO(deptBO, "deptperson");
					for (LinkObject lo : linkObjects)
					{
						addToList(flag, canditates, lo.toOid);
					}
				}
			}
			if ("org".equals(flag))
			{
				BusinessObject orgBO = bofService.readBusinessObject(roleOrDeptOrOrg, "organization");
				//判断是否是有效的组织
				if (orgBO != null && orgBO.oid != null && orgBO.oid.length() > 0)
				{
					LinkObject[] orgObjects = bofService.readLinkObjectByFromBO(orgBO, "orgperson");
					for (LinkObject lo : orgObjects)
					{
						addToList(flag, canditates, lo.toOid);
					}
				}
			}
			// 引用部门中指定岗位的人员，依赖于deptperson的refpost
			if ("dept1".equals(flag))
			{
				//格式是部门oid:岗位ID
				String[] dps = roleOrDeptOrOrg.split(":");
				if (dps != null && dps.length > 1)
				{
					BusinessObject deptBO = bofService.readBusinessObject(dps[0], "department");
					//判断是否是有效的dept
					if (deptBO != null && deptBO.oid != null && deptBO.oid.length() > 0)
					{
						LinkObject[] linkObjects = bofService.readLinkObjectByFromBO(deptBO, "deptperson");
						for (LinkObject lo : linkObjects)
						{
							//获取属性
							AttributeValue[] hisAttrValList = lo.hisAttrValList;
							for (AttributeValue av : hisAttrValList)
							{
								// Only people whose deptperson link has a refpost attribute equal
								// to the requested post are added.
								if ("refpost".equals(av.attrName) && dps[1].equals(av.attrVal))
								{
									addToList(flag, canditates, lo.toOid);
								}
							}						
						}
					}
				}
			}
		}
		return canditates.toArray(new String[0]);
	}

	/**
	 * 实时查找
	 * @param flag
	 * @param canditates
	 * @param personoid
	 * @throws Exception
	 */
	private void addToList(String flag, List<String> canditates, String personoid) throws Exception
	{
		// Each person is read at the time of the call. A missing person, or one with an empty oid,
		// adds nothing.
		BusinessObject personBO = bofService.readBusinessObject(personoid, "person");
		if (personBO == null || personBO.oid == null || personBO.oid.length() <= 0)
		{// 不需要处理
			return;
		}
		// The person object's id serves as the user name.
		String userName = personBO.id;
		ServerWithLog4j.logger.debug(flag + "----------------------------------------");
		// Duplicates from overlapping roles, departments or organizations are dropped, and the
		// first occurrence keeps its place.
		if (!canditates.contains(userName))
		{
			canditates.add(userName);
		}
		ServerWithLog4j.logger.debug("user:" + userName);
	}

}
