/*
 * Serializable bean for one workflow category, with plain getters and setters and no validation,
 * so every field stays null until set. The tree is formed only through parentId values, and this
 * class doesn't check them. Creation and change audit data sit in separate time, user, role and
 * organisation fields, and nothing here fills them automatically.
 */
package com.taltatro.server.workflow.objects;

import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;
import java.util.Date;

/**
 * WF:流程分类（表 PLPROCESSCATEGORY），树形结构，parentId 为上级分类
 */
public class ProcessCategory extends AbstractHistorizable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String parentId;//上级分类id
	private String name;//名称
	private String desc;//描述
	private String icon;//图标
	private Date createTime;
	private String createUser;
	private String createRole;
	private String createOrg;
	private Date modifyTime;
	private String modifyUser;
	private String modifyRole;
	private String modifyOrg;

	public String getParentId() {
		return parentId;
	}

	/**
	 * Any value is accepted, so keeping the tree acyclic is up to callers.
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Dates are stored by reference, so later changes to the caller's Date object show through the
	 * getters.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCreateRole() {
		return createRole;
	}

	public void setCreateRole(String createRole) {
		this.createRole = createRole;
	}

	public String getCreateOrg() {
		return createOrg;
	}

	public void setCreateOrg(String createOrg) {
		this.createOrg = createOrg;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		// Setting the modify fields doesn't touch the create fields; callers update each group
		// themselves.
		this.modifyTime = modifyTime;
	}

	public String getModifyUser() {
		return modifyUser;
	}

	public void setModifyUser(String modifyUser) {
		this.modifyUser = modifyUser;
	}

	public String getModifyRole() {
		return modifyRole;
	}

	public void setModifyRole(String modifyRole) {
		this.modifyRole = modifyRole;
	}

	public String getModifyOrg() {
		return modifyOrg;
	}

	public void setModifyOrg(String modifyOrg) {
		this.modifyOrg = modifyOrg;
	}
}
