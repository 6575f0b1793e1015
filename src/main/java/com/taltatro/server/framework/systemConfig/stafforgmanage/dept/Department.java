/*
 * Describes one department: its name, number, code, specialties, numeric status and description,
 * the id of its parent department, and the creation, update and grant audit fields. Departments
 * form a tree through parentId, and UserService's united user query walks that tree in PLDEPT from
 * a chosen department down through all of its children. Users are tied to departments through the
 * separate pluserdept link table, not through any field here.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.dept;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 部门实体 (PLDEPT)。
 */
@CustomAnnotaion(CustomDescription = "部门")
public class Department extends AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@CustomAnnotaion(CustomDescription = "对象ID", InToString = false)
	private String id;
	@CustomAnnotaion(CustomDescription = "部门名称")
	private String name;
	/**
	 * num and code are separate free-form strings, and nothing in this class ties them together or
	 * enforces uniqueness.
	 */
	@CustomAnnotaion(CustomDescription = "部门编号")
	private String num;
	@CustomAnnotaion(CustomDescription = "部门代号")
	private String code;
	@CustomAnnotaion(CustomDescription = "专业")
	private String specialties;
	/**
	 * status is a short, and this class does not define what its values mean.
	 */
	@CustomAnnotaion(CustomDescription = "状态")
	private short status;
	@CustomAnnotaion(CustomDescription = "描述")
	private String desc;
	/**
	 * The parent is stored by id only, so moving a department under another changes just this
	 * field.
	 */
	@CustomAnnotaion(CustomDescription = "上级部门", InToString = false)
	private String parentId;
	/**
	 * parentId and the audit fields are marked InToString = false, so the annotated text form
	 * covers name, number, code, specialties, status and description.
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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSpecialties() {
		return specialties;
	}

	public void setSpecialties(String specialties) {
		this.specialties = specialties;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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
