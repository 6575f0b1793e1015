package com.taltatro.server.workflow.objects;

import java.io.Serializable;

/**
 * 流程所有业务对象
 *
 */
public class PLFlowObject implements Serializable{
	
	/**
	 * Changing serialVersionUID breaks deserialization of instances written under 1L.
	 */
	private static final long serialVersionUID = 1L;
	
	private String ploid;
	private String plexecutionid;
	private String plprocesstype;
	private String plobjectid;
	/**
	 * initStatus is the only field with a non-null default. No constructor takes it, so it can
	 * only be changed through setInitStatus.
	 */
	private String initStatus = "";
	
	/**
	 * @return the ploid
	 */
	public String getPloid() {
		return ploid;
	}
	
	/**
	 * Leaves ploid, plexecutionid, plprocesstype and plobjectid null.
	 */
	public PLFlowObject() {
		super();
	}
	
	/**
	 * Sets only ploid. The execution, process type and object ids stay null.
	 */
	public PLFlowObject(String ploid) {
		super();
		this.ploid = ploid;
	}

	/**
	 * Arguments are stored as given, so a null argument leaves that field null.
	 */
	public PLFlowObject(String ploid, String plexecutionid, String plprocesstype, String plobjectid) {
		super();
		this.ploid = ploid;
		this.plexecutionid = plexecutionid;
		this.plprocesstype = plprocesstype;
		this.plobjectid = plobjectid;
	}

	/**
	 * @return the plexecutionid
	 */
	public String getPlexecutionid() {
		return plexecutionid;
	}
	/**
	 * @return the plprocesstype
	 */
	public String getPlprocesstype() {
		return plprocesstype;
	}
	/**
	 * @return the plobjectid
	 */
	public String getPlobjectid() {
		return plobjectid;
	}
	/**
	 * @param ploid the ploid to set
	 */
	public void setPloid(String ploid) {
		this.ploid = ploid;
	}
	/**
	 * @param plexecutionid the plexecutionid to set
	 */
	public void setPlexecutionid(String plexecutionid) {
		this.plexecutionid = plexecutionid;
	}
	/**
	 * @param plprocesstype the plprocesstype to set
	 */
	public void setPlprocesstype(String plprocesstype) {
		this.plprocesstype = plprocesstype;
	}
	/**
	 * @param plobjectid the plobjectid to set
	 */
	public void setPlobjectid(String plobjectid) {
		this.plobjectid = plobjectid;
	}

    public String getInitStatus() {
        return initStatus;
    }

    public void setInitStatus(String initStatus) {
        this.initStatus = initStatus;
    }
}
