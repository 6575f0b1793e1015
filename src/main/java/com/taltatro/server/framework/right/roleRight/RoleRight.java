/*
 * A serializable record that links a role to a module with a right value and a right type, plus
 * audit fields for who created, changed and granted it. Every member is a plain getter and setter
 * pair with no logic, so any combining or testing of the right bits happens in the callers.
 */
package com.taltatro.server.framework.right.roleRight;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import java.io.Serializable;
import java.util.Date;

/**
 * 角色对模块的权限 (PLROLERIGHT)：权限值为操作位的组合。
 */
@CustomAnnotaion(CustomDescription = "角色权限")
public class RoleRight extends AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@CustomAnnotaion(CustomDescription = "对象ID", InToString = false)
	private String id;
	@CustomAnnotaion(CustomDescription = "角色ID", InToString = false)
	private String roleId;
	@CustomAnnotaion(CustomDescription = "模块ID", InToString = false)
	private String funcId;
	/**
	 * A long, so up to 64 operation bits fit; this class neither sets nor tests individual bits.
	 */
	@CustomAnnotaion(CustomDescription = "权限值")
	private long rightValue;
	/**
	 * A primitive short that reads 0 when never set.
	 */
	@CustomAnnotaion(CustomDescription = "权限类型")
	private short rightType;
	/**
	 * These audit fields carry no CustomAnnotaion, unlike the fields above.
	 */
	private String createUser;
	/**
	 * setCreateTime and setModifyTime keep the caller's Date object itself, so changing that Date
	 * afterwards changes what this entity holds.
	 */
	private Date createTime;
	private String modifyUser;
	private Date modifyTime;
	private String licensor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	public long getRightValue() {
		return rightValue;
	}

	public void setRightValue(long rightValue) {
		this.rightValue = rightValue;
	}

	public short getRightType() {
		return rightType;
	}

	public void setRightType(short rightType) {
		this.rightType = rightType;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getModifyUser() {
		return modifyUser;
	}

	public void setModifyUser(String modifyUser) {
		this.modifyUser = modifyUser;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getLicensor() {
		return licensor;
	}

	public void setLicensor(String licensor) {
		this.licensor = licensor;
	}
}
