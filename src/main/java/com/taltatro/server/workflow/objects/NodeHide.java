package com.taltatro.server.workflow.objects;

import java.io.Serializable;

/**
 * 审批环节隐藏信息
 *
 */
public class NodeHide implements Serializable {

	/**
	 * Changing this serialVersionUID makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -7814705098968236553L;
	
	/**
	 * There are no initializers or constructors, so all three fields stay null until set.
	 */
	private String id;					//主键
	private String deploymentId;		//工作流中节点所属部署ID
	/**
	 * The hidden state is held as text, not as a boolean. This class never interprets its value.
	 */
	private String hide;				//是否隐藏

	/**
	 * @return the deploymentId
	 */
	public String getDeploymentId() {
		return deploymentId;
	}
	/**
	 * @return the hide
	 */
	public String getHide() {
		return hide;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param deploymentId the deploymentId to set
	 */
	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}
	/**
	 * @param hide the hide to set
	 */
	public void setHide(String hide) {
		this.hide = hide;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	
	
}
