package com.taltatro.server.workflow.objects;

import java.io.Serializable;

/**
 * 任务 撤消给数据库表
 *
 */
public class TaskRevokeSObject implements Serializable{
	
  /**
   * Changing serialVersionUID breaks deserialization of instances written under 1L.
   */
  private static final long serialVersionUID = 1L;
	
	/**
	 * All five fields start null. Setters store their argument as given.
	 */
	private String id;//主键id
	private String pljbpmdeploymentid;//部署id
	private String pltask;//任务英文名
	/**
	 * This is held only as a string. Nothing here checks that it names a loadable class.
	 */
	private String plclassname;//撤销执行类全称（包括包名）
	/**
	 * plrevoke is a text flag and is not converted to a boolean in this class.
	 */
	private String plrevoke;//是否可撤销

	public String getPlrevoke() {
		return plrevoke;
	}

	public void setPlrevoke(String plrevoke) {
		this.plrevoke = plrevoke;
	}

	/**
	 * @return the plclassname
	 */
	public String getPlclassname() {
		return plclassname;
	}

	/**
	 * @param plclassname the plclassname to set
	 */
	public void setPlclassname(String plclassname) {
		this.plclassname = plclassname;
	}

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
	 * @return the pljbpmdeploymentid
	 */
	public String getPljbpmdeploymentid() {
		return pljbpmdeploymentid;
	}

	/**
	 * @param pljbpmdeploymentid the pljbpmdeploymentid to set
	 */
	public void setPljbpmdeploymentid(String pljbpmdeploymentid) {
		this.pljbpmdeploymentid = pljbpmdeploymentid;
	}

	/**
	 * @return the pltask
	 */
	public String getPltask() {
		return pltask;
	}

	/**
	 * @param pltask the pltask to set
	 */
	public void setPltask(String pltask) {
		this.pltask = pltask;
	}

	
	
}
