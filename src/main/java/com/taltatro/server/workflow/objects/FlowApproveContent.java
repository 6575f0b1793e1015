/*
 * Holds one entry of a user's reusable approval-opinion library: the owning user, the opinion
 * text, an ordering number, and audit fields for who created and last modified it, with their role
 * and organization. Every field is a private value with a plain getter and setter. Strings start
 * as "", seq as 0, and both timestamps as the moment of construction. Only userId and
 * approveContent are annotated with InToString = true.
 */
package com.taltatro.server.workflow.objects;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * 用户自定义审批意见字典（库）
 *
 */
@CustomAnnotaion(CustomDescription = "用户自定义审批意见字典（库）")
public class FlowApproveContent extends AbstractHistorizable implements Serializable {

	/**
	 * Fixed at 1L, so serialized forms stay readable as long as this value is left unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * ID
	 */
	@CustomAnnotaion(CustomDescription = "ID",InToString = false)
	private String id = "";
	public String getId() {
		return id;
	}
	public void setId(String val) {
		this.id = val;
	}
		
	/**
	 * 用户
	 */
	@CustomAnnotaion(CustomDescription = "用户",InToString = true)
	private String userId = "";
	public String getUserId() {
		return userId;
	}
	/**
	 * Setters store the value as given, with no check, so passing null replaces the "" default
	 * with null.
	 */
	public void setUserId(String val) {
		this.userId = val;
	}
		
	/**
	 * 审批意见
	 */
	@CustomAnnotaion(CustomDescription = "审批意见",InToString = true)
	private String approveContent = "";
	public String getApproveContent() {
		return approveContent;
	}
	public void setApproveContent(String val) {
		this.approveContent = val;
	}
		
	/**
	 * 顺序
	 */
	@CustomAnnotaion(CustomDescription = "顺序",InToString = false)
	private Short seq = 0;
	/**
	 * Returns a boxed Short, 0 by default; after setSeq(null) it returns null, and unboxing that
	 * throws NullPointerException.
	 */
	public Short getSeq() {
		return seq;
	}
	public void setSeq(Short val) {
		this.seq = val;
	}
		
	/**
	 * 创建时间
	 */
	@CustomAnnotaion(CustomDescription = "创建时间",InToString = false)
	private Date createTime = new Date();
	/**
	 * Returns the same Date instance held in the field, so a caller that mutates it changes this
	 * entry's createTime too.
	 */
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date val) {
		this.createTime = val;
	}
	
	/**
	 * 创建者
	 */
	@CustomAnnotaion(CustomDescription = "创建者",InToString = false)
	private String createUser = "";
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String val) {
		this.createUser = val;
	}
	
	/**
	 * 创建者拥有角色
	 */
	@CustomAnnotaion(CustomDescription = "创建者拥有角色",InToString = false)
	private String createRole = "";
	public String getCreateRole() {
		return createRole;
	}
	public void setCreateRole(String val) {
		this.createRole = val;
	}
	
	/**
	 * 创建者所在组织
	 */
	@CustomAnnotaion(CustomDescription = "创建者所在组织",InToString = false)
	private String createOrg = "";
	public String getCreateOrg() {
		return createOrg;
	}
	public void setCreateOrg(String val) {
		this.createOrg = val;
	}

	/**
	 * 修改时间
	 */
	@CustomAnnotaion(CustomDescription = "修改时间",InToString = false)
	private Date modifyTime = new Date();
	/**
	 * Defaults to the construction time and is never refreshed by the other setters, so an update
	 * must call setModifyTime explicitly.
	 */
	public Date getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(Date val) {
		this.modifyTime = val;
	}
	
	/**
	 * 修改者
	 */
	@CustomAnnotaion(CustomDescription = "修改者",InToString = false)
	private String modifyUser = "";
	public String getModifyUser() {
		return modifyUser;
	}
	public void setModifyUser(String val) {
		this.modifyUser = val;
	}
	
	/**
	 * 修改者拥有角色
	 */
	@CustomAnnotaion(CustomDescription = "修改者拥有角色",InToString = false)
	private String modifyRole = "";
	public String getModifyRole() {
		return modifyRole;
	}
	public void setModifyRole(String val) {
		this.modifyRole = val;
	}
	
	/**
	 * 修改者所在组织
	 */
	@CustomAnnotaion(CustomDescription = "修改者所在组织",InToString = false)
	private String modifyOrg = "";
	public String getModifyOrg() {
		return modifyOrg;
	}
	public void setModifyOrg(String val) {
		this.modifyOrg = val;
	}
	
	/**
	 * 授权者
	 */
	@CustomAnnotaion(CustomDescription = "授权者",InToString = false)
	private String licensors = "";
	public String getLicensors() {
		return licensors;
	}
	public void setLicensors(String val) {
		this.licensors = val;
	}	
}
