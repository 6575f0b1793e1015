package com.taltatro.server.workflow.objects;

import java.io.Serializable;

/**
 * 任务 自定义任务操作时调用的类的中文描述
 *
 */
public class TaskDescSObject implements Serializable {

	/**
	 * Changing serialVersionUID breaks deserialization of instances written under 1L.
	 */
	private static final long serialVersionUID = 1L;

	private String id;//主键id
	private String pltaskdesc;//任务简短描述
	private String pljbpmdeploymentid;//部署id
	private String pltask;//任务英文名
	/**
	 * pltreatment is a primitive int. It defaults to 0 and can never be null, so an unset value
	 * cannot be told apart from an explicit 0.
	 */
	private int pltreatment;//处理操作类别 
	/**
	 * popUserDialog is kept as text, not as a boolean, and is not interpreted here.
	 */
	private String popUserDialog;//是否弹出框
	/**
	 * The class name and its parameter are plain strings. Nothing in this class loads the class or
	 * checks the parameter.
	 */
	private String plcustomclassname;//用户自定义类名
	private String plcustomparam;//自定义类参数

	public String getPopUserDialog() {
		return popUserDialog;
	}

	public void setPopUserDialog(String popUserDialog) {
		this.popUserDialog = popUserDialog;
	}

	public String getPlcustomclassname() {
		return plcustomclassname;
	}

	public void setPlcustomclassname(String plcustomclassname) {
		this.plcustomclassname = plcustomclassname;
	}

	public String getPlcustomparam() {
		return plcustomparam;
	}

	public void setPlcustomparam(String plcustomparam) {
		this.plcustomparam = plcustomparam;
	}

	/**
	 * @return the pltreatment
	 */
	public int getPltreatment() {
		return pltreatment;
	}

	/**
	 * @param pltreatment the pltreatment to set
	 */
	public void setPltreatment(int pltreatment) {
		this.pltreatment = pltreatment;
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
	 * @return the pltaskdesc
	 */
	public String getPltaskdesc() {
		return pltaskdesc;
	}

	/**
	 * @param pltaskdesc the pltaskdesc to set
	 */
	public void setPltaskdesc(String pltaskdesc) {
		this.pltaskdesc = pltaskdesc;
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
