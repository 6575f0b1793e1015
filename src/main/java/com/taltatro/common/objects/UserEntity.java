/*
 * Describes who is acting: user name, IP and module. All three default to empty strings, so a
 * fresh instance reads as an anonymous user with no null fields.
 */
package com.taltatro.common.objects;

import java.io.Serializable;

/**
 * 当前操作用户：用户名、IP与所在模块
 */
public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName = "";
	private String ip = "";
	private String module = "";

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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
}
