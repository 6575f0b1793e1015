package com.taltatro.server.workflow.objects;

import java.io.Serializable;

/**
 * 
 *CR单模板与流程关联
 *
 */
public class RMTemplateProcess implements Serializable {

	/**
	 * Changing this explicit serialVersionUID makes earlier serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2589351288646583602L;

	/**
	 * There are no initializers or constructors, so all four ids are null until their setters run.
	 * This class only holds the values and does not check that they match.
	 */
	private String id;					//主键
	private String rmTemplateId;		//CR模板id
	private String processType;			//流程类型
	private String jbpmDeploymentId;	//部署id

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the rmTemplateId
	 */
	public String getRmTemplateId() {
		return rmTemplateId;
	}

	/**
	 * @param rmTemplateId
	 *            the rmTemplateId to set
	 */
	public void setRmTemplateId(String rmTemplateId) {
		this.rmTemplateId = rmTemplateId;
	}

	/**
	 * @return the processType
	 */
	public String getProcessType() {
		return processType;
	}

	/**
	 * @param processType
	 *            the processType to set
	 */
	public void setProcessType(String processType) {
		this.processType = processType;
	}

	/**
	 * @return the jbpmDeploymentId
	 */
	public String getJbpmDeploymentId() {
		return jbpmDeploymentId;
	}

	/**
	 * @param jbpmDeploymentId
	 *            the jbpmDeploymentId to set
	 */
	public void setJbpmDeploymentId(String jbpmDeploymentId) {
		this.jbpmDeploymentId = jbpmDeploymentId;
	}

}
