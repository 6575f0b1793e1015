/*
 * Serializable bean for the configuration of one workflow task node. It holds plain fields with
 * getters and setters and no validation, so every field stays null until set. Unlike the other
 * workflow beans it doesn't extend AbstractHistorizable and carries its own id.
 */
package com.taltatro.server.workflow.objects;

import java.io.Serializable;

/**
 * WF:流程任务节点配置（表 PLPROCESSTASK）：节点类型、处理页面与候选人
 */
public class ProcessTask implements Serializable {

	/**
	 * Fixed version id; changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;//主键
	private String jbpmDeploymentId;//部署id
	private String taskName;//任务名称
	private String taskType;//任务类型
	private String url;//处理页面
	/**
	 * Users, roles and departments are each kept as one string, stored as given without parsing.
	 */
	private String users;//候选用户
	private String roles;//候选角色
	private String depts;//候选部门
	private String taskTypeProperty;//PLPROCESSTASKPROPERTY 中属性组的 PLTASKPROPERTY

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJbpmDeploymentId() {
		return jbpmDeploymentId;
	}

	public void setJbpmDeploymentId(String jbpmDeploymentId) {
		this.jbpmDeploymentId = jbpmDeploymentId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getDepts() {
		return depts;
	}

	public void setDepts(String depts) {
		this.depts = depts;
	}

	public String getTaskTypeProperty() {
		return taskTypeProperty;
	}

	public void setTaskTypeProperty(String taskTypeProperty) {
		this.taskTypeProperty = taskTypeProperty;
	}
}
