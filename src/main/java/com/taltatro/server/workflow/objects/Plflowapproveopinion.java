package com.taltatro.server.workflow.objects;

import java.io.Serializable;

/**
 * 流程审批意见
 *
 */
public class Plflowapproveopinion implements Serializable{
	
	/**
	 * Changing serialVersionUID breaks deserialization of instances written under 1L.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * None of the five fields has an initializer, and only the implicit constructor exists. Every
	 * getter returns null until its setter has been called.
	 */
	private String ploid;
	private String pltaskid;
	private String plapproveopinion;
	private String plapprovenote;
	private String plassgin;//取到的指定人员id
	
	
	
	/**
	 * @return the plassgin
	 */
	public String getPlassgin() {
		return plassgin;
	}
	/**
	 * @param plassgin the plassgin to set
	 */
	public void setPlassgin(String plassgin) {
		this.plassgin = plassgin;
	}
	/**
	 * @return the ploid
	 */
	public String getPloid() {
		return ploid;
	}
	/**
	 * @return the pltaskid
	 */
	public String getPltaskid() {
		return pltaskid;
	}
	/**
	 * @return the plapproveopinion
	 */
	public String getPlapproveopinion() {
		return plapproveopinion;
	}
	/**
	 * @return the plapprovenote
	 */
	public String getPlapprovenote() {
		return plapprovenote;
	}
	/**
	 * @param ploid the ploid to set
	 */
	public void setPloid(String ploid) {
		this.ploid = ploid;
	}
	/**
	 * @param pltaskid the pltaskid to set
	 */
	public void setPltaskid(String pltaskid) {
		this.pltaskid = pltaskid;
	}
	/**
	 * @param plapproveopinion the plapproveopinion to set
	 */
	public void setPlapproveopinion(String plapproveopinion) {
		this.plapproveopinion = plapproveopinion;
	}
	/**
	 * @param plapprovenote the plapprovenote to set
	 */
	public void setPlapprovenote(String plapprovenote) {
		this.plapprovenote = plapprovenote;
	}
	

}
