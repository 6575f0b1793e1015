package com.taltatro.server.workflow.objects;

import java.io.Serializable;

public class Plwfpersonset implements Serializable{
	
	/**
	 * Changing serialVersionUID breaks deserialization of instances written under 1L.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * ploid, pltempid, plnodevalue and plnodeorder start as empty strings, not null.
	 */
	private String ploid = "";
	private String pltempid = "";
    private String plnodename = "'";
	private String plnodevalue = "";
	/**
	 * plnodeorder is text. If it is compared as a string, "10" sorts before "9".
	 */
	private String plnodeorder="";
		
	/**
	 * @return the plnodeorder
	 */
	public String getPlnodeorder() {
		return plnodeorder;
	}
	/**
	 * @param plnodeorder the plnodeorder to set
	 */
	public void setPlnodeorder(String plnodeorder) {
		this.plnodeorder = plnodeorder;
	}
	/**
	 * @return the ploid
	 */
	public String getPloid() {
		return ploid;
	}
	/**
	 * @param ploid the ploid to set
	 */
	public void setPloid(String ploid) {
		this.ploid = ploid;
	}
	/**
	 * @return the pltempid
	 */
	public String getPltempid() {
		return pltempid;
	}
	/**
	 * @param pltempid the pltempid to set
	 */
	public void setPltempid(String pltempid) {
		this.pltempid = pltempid;
	}
	/**
	 * @return the plnodename
	 */
	public String getPlnodename() {
		return plnodename;
	}
	/**
	 * @param plnodename the plnodename to set
	 */
	public void setPlnodename(String plnodename) {
		this.plnodename = plnodename;
	}
	/**
	 * @return the plnodevalue
	 */
	public String getPlnodevalue() {
		return plnodevalue;
	}
	/**
	 * @param plnodevalue the plnodevalue to set
	 */
	public void setPlnodevalue(String plnodevalue) {
		this.plnodevalue = plnodevalue;
	}


}
