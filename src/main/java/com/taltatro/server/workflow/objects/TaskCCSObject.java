package com.taltatro.server.workflow.objects;

import java.io.Serializable;

/**
 * 任务 抄送给数据库表
 *
 */
public class TaskCCSObject implements Serializable{
	
	
	/**
	 * Changing serialVersionUID breaks deserialization of instances written under 1L.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * All five fields start null. Values are stored exactly as passed to the setters.
	 */
	private String id;//主键id
	private String jbpmdeploymentid;//部署id
	private String taskname;//任务英文名
	/**
	 * assigner and cc are each held as one String. This class does no splitting or validation of
	 * them.
	 */
	private String assigner;//指定人员
	private String cc;//抄送人员

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the jbpmdeploymentid
	 */
	public String getJbpmdeploymentid() {
		return jbpmdeploymentid;
	}

	/**
	 * @param jbpmdeploymentid the jbpmdeploymentid to set
	 */
	public void setJbpmdeploymentid(String jbpmdeploymentid) {
		this.jbpmdeploymentid = jbpmdeploymentid;
	}

	/**
	 * @return the taskname
	 */
	public String getTaskname() {
		return taskname;
	}

	/**
	 * @param taskname the taskname to set
	 */
	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	/**
	 * @return the assigner
	 */
	public String getAssigner() {
		return assigner;
	}

	/**
	 * @param assigner the assigner to set
	 */
	public void setAssigner(String assigner) {
		this.assigner = assigner;
	}

	/**
	 * @return the cc
	 */
	public String getCc() {
		return cc;
	}

	/**
	 * @param cc the cc to set
	 */
	public void setCc(String cc) {
		this.cc = cc;
	}

	
	
}
