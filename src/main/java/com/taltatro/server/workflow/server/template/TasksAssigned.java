/*
 * Plain serializable bean for one task delegation record, whose getters and setters store and
 * return values as given. Nothing checks that startTime precedes endTime, and the Date fields are
 * shared references, not copies.
 */
package com.taltatro.server.workflow.server.template;

import java.io.Serializable;
import java.util.Date;

/**
 * WF:任务委托（表 PLTASKSASSIGNED）：委托人在时间段内把任务交给受托人
 */
public class TasksAssigned implements Serializable {

	/**
	 * Fixed at 1 rather than computed from the class shape, so adding a field does not by itself
	 * stop older serialized forms from being read.
	 */
	private static final long serialVersionUID = 1L;

	private String id;//主键
	private String userName;//委托人
	private String assignedName;//受托人
	private Date startTime;//开始时间
	private Date endTime;//结束时间
	/**
	 * Held as a String flag, not a boolean; nothing here restricts its values.
	 */
	private String isTrue;//是否启用
	private String desc;//描述
	private String createUser;//创建人
	private Date createTime;//创建时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAssignedName() {
		return assignedName;
	}

	public void setAssignedName(String assignedName) {
		this.assignedName = assignedName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getIsTrue() {
		return isTrue;
	}

	public void setIsTrue(String isTrue) {
		this.isTrue = isTrue;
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
