package com.taltatro.server.workflow.objects;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作流实例模板对象
 *
 */
public class Plwfinstancetemplate implements Serializable{
	
	/**
	 * Changing serialVersionUID breaks deserialization of instances written under 1L.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Most String fields default to "". plinstancename, plcreatetime and plupdatetime have no
	 * initializer and start null, so callers must null-check those three.
	 */
	private String ploid="";
	private String plname="";
	private String pldesc="";
	private String plwftemplateid="";
	private String plinstancename;
	private String plinstancedesc="";
	private String plcreateuser="";
	private Date plcreatetime;
	private String plupdateuser="";
	private Date plupdatetime;
	private String pllicensors="";
	private String plclass="";
	private String plisdefault="";
	
	/**
	 * @return the plisdefault
	 */
	public String getPlisdefault() {
		return plisdefault;
	}

	/**
	 * @param plisdefault the plisdefault to set
	 */
	public void setPlisdefault(String plisdefault) {
		this.plisdefault = plisdefault;
	}

	/**
	 * Keeps the field defaults: "" for most strings, and null for plinstancename and both dates.
	 */
	public Plwfinstancetemplate(){
		
	}

	/** 
	 * @param ploid
	 * @param plname
	 * @param pldesc
	 * @param plwftemplateid
	 * @param plinstancename
	 * @param plinstancedesc
	 * @param plcreateuser
	 * @param plcreatetime
	 * @param plupdateuser
	 * @param plupdatetime
	 * @param pllicensors
	 * @param plclass
	 * @param plisdefault
	 */
	public Plwfinstancetemplate(String ploid, String plname, String pldesc, String plwftemplateid, 
			String plinstancename, String plinstancedesc, String plcreateuser, Date plcreatetime, String plupdateuser, 
			Date plupdatetime, String pllicensors, String plclass, String plisdefault) {
		// Every argument is copied as given, so a null here replaces the "" default with null. The
		// two Date arguments are kept by reference, not copied, so later changes to them show
		// through.
		super();
		this.ploid = ploid;
		this.plname = plname;
		this.pldesc = pldesc;
		this.plwftemplateid = plwftemplateid;
		this.plinstancename = plinstancename;
		this.plinstancedesc = plinstancedesc;
		this.plcreateuser = plcreateuser;
		this.plcreatetime = plcreatetime;
		this.plupdateuser = plupdateuser;
		this.plupdatetime = plupdatetime;
		this.pllicensors = pllicensors;
		this.plclass = plclass;
		this.plisdefault = plisdefault;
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
	 * @return the plname
	 */
	public String getPlname() {
		return plname;
	}
	/**
	 * @param plname the plname to set
	 */
	public void setPlname(String plname) {
		this.plname = plname;
	}
	/**
	 * @return the pldesc
	 */
	public String getPldesc() {
		return pldesc;
	}
	/**
	 * @param pldesc the pldesc to set
	 */
	public void setPldesc(String pldesc) {
		this.pldesc = pldesc;
	}
	/**
	 * @return the plwftemplateid
	 */
	public String getPlwftemplateid() {
		return plwftemplateid;
	}
	/**
	 * @param plwftemplateid the plwftemplateid to set
	 */
	public void setPlwftemplateid(String plwftemplateid) {
		this.plwftemplateid = plwftemplateid;
	}
	/**
	 * @return the plinstancename
	 */
	public String getPlinstancename() {
		return plinstancename;
	}
	/**
	 * @param plinstancename the plinstancename to set
	 */
	public void setPlinstancename(String plinstancename) {
		this.plinstancename = plinstancename;
	}
	/**
	 * @return the plinstancedesc
	 */
	public String getPlinstancedesc() {
		return plinstancedesc;
	}
	/**
	 * @param plinstancedesc the plinstancedesc to set
	 */
	public void setPlinstancedesc(String plinstancedesc) {
		this.plinstancedesc = plinstancedesc;
	}
	/**
	 * @return the plcreateuser
	 */
	public String getPlcreateuser() {
		return plcreateuser;
	}
	/**
	 * @param plcreateuser the plcreateuser to set
	 */
	public void setPlcreateuser(String plcreateuser) {
		this.plcreateuser = plcreateuser;
	}
	/**
	 * @return the plcreatetime
	 */
	public Date getPlcreatetime() {
		// Returns the held Date itself, so changing it changes this template's creation time.
		return plcreatetime;
	}
	/**
	 * @param plcreatetime the plcreatetime to set
	 */
	public void setPlcreatetime(Date plcreatetime) {
		this.plcreatetime = plcreatetime;
	}
	/**
	 * @return the plupdateuser
	 */
	public String getPlupdateuser() {
		return plupdateuser;
	}
	/**
	 * @param plupdateuser the plupdateuser to set
	 */
	public void setPlupdateuser(String plupdateuser) {
		this.plupdateuser = plupdateuser;
	}
	/**
	 * @return the plupdatetime
	 */
	public Date getPlupdatetime() {
		// Returns the held Date itself, and this may be null when the no-arg constructor was used
		// and no time was set.
		return plupdatetime;
	}
	/**
	 * @param plupdatetime the plupdatetime to set
	 */
	public void setPlupdatetime(Date plupdatetime) {
		this.plupdatetime = plupdatetime;
	}
	/**
	 * @return the pllicensors
	 */
	public String getPllicensors() {
		return pllicensors;
	}
	/**
	 * @param pllicensors the pllicensors to set
	 */
	public void setPllicensors(String pllicensors) {
		this.pllicensors = pllicensors;
	}
	/**
	 * @return the plclass
	 */
	public String getPlclass() {
		return plclass;
	}
	/**
	 * @param plclass the plclass to set
	 */
	public void setPlclass(String plclass) {
		this.plclass = plclass;
	}

	

}
