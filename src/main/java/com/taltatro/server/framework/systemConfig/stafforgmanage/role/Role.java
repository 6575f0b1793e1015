/*
 * Describes one role by name, description and a short type, plus creation, update and grant audit
 * fields. Users are linked to roles through the pluserrole table that UserService rewrites.
 * Several of its queries filter roles by plname, for example leaving out sysAdmin, securityAdmin
 * and auditAdmin.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.role;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 角色实体 (PLROLE)。
 */
@CustomAnnotaion(CustomDescription = "角色")
public class Role extends AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@CustomAnnotaion(CustomDescription = "对象ID", InToString = false)
	private String id;
	@CustomAnnotaion(CustomDescription = "角色名称")
	private String name;
	@CustomAnnotaion(CustomDescription = "描述")
	private String desc;
	/**
	 * type is a short whose meaning this class does not set out, and it stays in the annotated
	 * text form.
	 */
	@CustomAnnotaion(CustomDescription = "角色类型")
	private short type;
	/**
	 * The creation, update and grant fields are all left out of the annotated text form, so it
	 * shows only name, description and type.
	 */
	@CustomAnnotaion(CustomDescription = "创建时间", InToString = false)
	private Timestamp createTime;
	@CustomAnnotaion(CustomDescription = "创建者", InToString = false)
	private String createUser;
	@CustomAnnotaion(CustomDescription = "更新时间", InToString = false)
	private Timestamp updateTime;
	@CustomAnnotaion(CustomDescription = "更新者", InToString = false)
	private String updateUser;
	@CustomAnnotaion(CustomDescription = "授权者", InToString = false)
	private String grantor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Timestamp getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getGrantor() {
		return grantor;
	}

	public void setGrantor(String grantor) {
		this.grantor = grantor;
	}
}
