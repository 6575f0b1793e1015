/*
 * Bean for one history record: who (user, ip, module) did which operation, at what time, to which
 * property of which entity, with the value before and after and a free description. No defaults or
 * validation are applied, so every field starts as null until its setter is called.
 * historizableEntity holds the entity object itself, next to its entity name and entityId given as
 * text.
 */
package com.taltatro.server.base.persistence.history;

import com.taltatro.common.objects.Historizable;

import java.util.Date;

/**
 * 历史记录：谁在何时从何处对哪个实体的哪个属性做了什么操作
 */
public class HistoryEntry {
	private String id;
	private String user;
	private String ip;
	private String module;
	/**
	 * The operation kind as an OperationType value rather than free text.
	 */
	private OperationType operationType;
	/**
	 * timestamp holds the Date reference that was passed in, so changing that Date after
	 * setTimestamp changes the entry too.
	 */
	private Date timestamp;
	private String entity;
	private String entityId;
	private String property;
	/**
	 * previousValue and newValue are strings, so whoever fills them must first turn non-string
	 * properties into text.
	 */
	private String previousValue;
	private String newValue;
	private String description;
	private Historizable historizableEntity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public OperationType getOperationType() {
		return operationType;
	}

	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getPreviousValue() {
		return previousValue;
	}

	public void setPreviousValue(String previousValue) {
		this.previousValue = previousValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Historizable getHistorizableEntity() {
		return historizableEntity;
	}

	public void setHistorizableEntity(Historizable historizableEntity) {
		this.historizableEntity = historizableEntity;
	}
}
