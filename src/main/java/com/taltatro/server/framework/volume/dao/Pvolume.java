/*
 * Holds one server volume row as a serializable AbstractEntity: name, service, host, an int type,
 * a path and a boolean flag, each labelled through CustomAnnotaion. Fields are set and read
 * through plain accessors with no checks, so type stays 0 and isvalid stays false until a setter
 * runs.
 */
package com.taltatro.server.framework.volume.dao;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import java.io.Serializable;

/**
 * 服务器卷实体 (PLVOLUME)。
 */
@CustomAnnotaion(CustomDescription = "卷")
public class Pvolume extends AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@CustomAnnotaion(CustomDescription = "对象ID", InToString = false)
	private String id;
	@CustomAnnotaion(CustomDescription = "卷名称")
	private String name;
	@CustomAnnotaion(CustomDescription = "服务")
	private String service;
	@CustomAnnotaion(CustomDescription = "主机")
	private String host;
	@CustomAnnotaion(CustomDescription = "类型")
	private int type;
	@CustomAnnotaion(CustomDescription = "路径")
	private String path;
	@CustomAnnotaion(CustomDescription = "是否首选")
	private boolean isvalid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The boolean accessor is named getIsvalid rather than isIsvalid; bean introspection accepts a
	 * get prefix for booleans, so the property is still isvalid, and any rename has to keep the
	 * getter and setter names matching.
	 */
	public boolean getIsvalid() {
		return isvalid;
	}

	public void setIsvalid(boolean isvalid) {
		this.isvalid = isvalid;
	}
}
