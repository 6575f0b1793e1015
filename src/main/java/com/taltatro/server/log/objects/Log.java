/*
 * Plain serializable bean for one pllog row: who acted and from which IP, when, the operation
 * type, module and log type, the result and content text, and optional detail about the object,
 * role, entity, property and its old and new values. LogService stores these through saveLog and
 * returns them from its queries; nothing here checks or links the fields.
 */
package com.taltatro.server.log.objects;

import java.io.Serializable;
import java.util.Date;

/**
 * 日志（表 pllog）
 */
public class Log implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private String userIp;
	/**
	 * LogService orders by this property name in HQL ("order by date desc") and through
	 * Order.desc("date"), so renaming it means changing those queries as well.
	 */
	private Date date;
	private String type;
	private String module;
	private String logType;
	private String result;
	private String content;
	private String objId;
	private String roleName;
	private String entityDesc;
	private String property;
	private String previousVal;
	private String newVal;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getEntityDesc() {
		return entityDesc;
	}

	public void setEntityDesc(String entityDesc) {
		this.entityDesc = entityDesc;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getPreviousVal() {
		return previousVal;
	}

	public void setPreviousVal(String previousVal) {
		this.previousVal = previousVal;
	}

	public String getNewVal() {
		return newVal;
	}

	public void setNewVal(String newVal) {
		this.newVal = newVal;
	}
}
