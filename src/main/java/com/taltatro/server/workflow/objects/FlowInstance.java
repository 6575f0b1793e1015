/*
 * Serializable bean for one workflow instance. It holds private fields with plain getters and
 * setters, with no validation or defaults, so every field is null until set. Any history or
 * identity fields come from AbstractHistorizable, which it extends.
 */
package com.taltatro.server.workflow.objects;

import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;
import java.util.Date;

/**
 * WF:流程实例（表 PLFLOWINSTANCE），记录流程的申请人、模板与业务数据所在的表
 */
public class FlowInstance extends AbstractHistorizable implements Serializable {

	/**
	 * Fixed version id; changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String executionid;//流程实例id
	private String applicant;//申请人
	private String creator;//创建人
	private String templatePuid;//流程模板id
	private String templateName;//流程模板名称
	private String clsfOid;//分类id
	/**
	 * Stored exactly as given; nothing here checks that the table exists.
	 */
	private String tableName;//业务数据表名
	private String desc;//描述
	private String processType;//流程类型
	private String taskType;//任务类型
	private String processName;//流程实例名称
	private Date createTime;//创建时间

	public String getExecutionid() {
		return executionid;
	}

	public void setExecutionid(String executionid) {
		this.executionid = executionid;
	}

	public String getApplicant() {
		return applicant;
	}

	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getTemplatePuid() {
		return templatePuid;
	}

	public void setTemplatePuid(String templatePuid) {
		this.templatePuid = templatePuid;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getClsfOid() {
		return clsfOid;
	}

	public void setClsfOid(String clsfOid) {
		this.clsfOid = clsfOid;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getProcessType() {
		return processType;
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * The Date is stored by reference, so later changes to the caller's Date object show through
	 * getCreateTime.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
