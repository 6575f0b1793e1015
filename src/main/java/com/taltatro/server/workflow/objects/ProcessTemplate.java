/*
 * Records one engine deployment as a platform process template. The delegate's deploy fills name,
 * key, version and both engine ids from the engine's process definition. On an update, the same
 * record is pointed at the new deployment, so id, createUser and createTime survive while the
 * engine ids change. Lookups go by jbpmDeploymentId, categoryId, name, processKey and status.
 */
package com.taltatro.server.workflow.objects;

import java.io.Serializable;
import java.util.Date;

/**
 * WF:流程模板（表 PLPROCESSTEMPLATE），一个流程部署对应一条，归属于一个流程分类
 */
public class ProcessTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//主键
	private String name;//流程名称
	private String processKey;//流程key
	/**
	 * Copied from the engine's process definition on each deploy. getTasksNameByProcessName sorts
	 * by it descending to take the newest deployment of a name.
	 */
	private int version;//版本
	private String jbpmDeploymentId;//部署id
	private String jbpmProcessDefinitionId;//流程定义id
	private String categoryId;//流程分类id
	/**
	 * Queries that list only visible definitions filter on status = 0. setProcessHide writes this
	 * column directly with SQL.
	 */
	private short status;//0 显示，1 隐藏
	private String desc;//描述
	private String createUser;//创建人
	private Date createTime;//创建时间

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

	public String getProcessKey() {
		return processKey;
	}

	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getJbpmDeploymentId() {
		return jbpmDeploymentId;
	}

	public void setJbpmDeploymentId(String jbpmDeploymentId) {
		this.jbpmDeploymentId = jbpmDeploymentId;
	}

	public String getJbpmProcessDefinitionId() {
		return jbpmProcessDefinitionId;
	}

	public void setJbpmProcessDefinitionId(String jbpmProcessDefinitionId) {
		this.jbpmProcessDefinitionId = jbpmProcessDefinitionId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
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
}
