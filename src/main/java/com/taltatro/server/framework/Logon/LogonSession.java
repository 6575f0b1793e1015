/*
 * Holds one logged-on user's UserInfo together with its creation time and last access time, both
 * as epoch milliseconds from System.currentTimeMillis. LogonSessionManager keeps one of these per
 * key and decides expiry by comparing the access time with the current time.
 */
package com.taltatro.server.framework.Logon;

import com.taltatro.corba.framework.data.UserInfo;

/**
 * 基本缓存对象，实现了基本的存值、取值功能
 * 
 */
public class LogonSession 
{
	/** 登录的用户信息 */
	private UserInfo _user;
	
	/** 创建时间 */
	private long _createTime;
	
	/** 上次访问时间 */
	private long _accessTime;
	
	//构造方法
	public LogonSession() {
		_createTime = System.currentTimeMillis();
		// The two fields come from separate clock reads, so the access time can be a millisecond
		// later than the creation time.
		_accessTime = System.currentTimeMillis();
	}
	
	//构造方法
	public LogonSession(UserInfo value) {
		_createTime = System.currentTimeMillis();
		_accessTime = System.currentTimeMillis();
		_user = value;
	}
	
	/**
	 * 获得登录的用户对象
	 */
	public UserInfo getValue(){
		return _user;
	}
	
	/**
	 * 设置登录的用户对象
	 */
	public void setValue(UserInfo value) {
		_user = value;
	}
	
	/**
	 * 获得创建时间
	 */
	public long getCreateTime(){
		return _createTime;
	}
	
	/**
	 * 获得上次访问时间
	 */
	public long getAccessTime(){
		return _accessTime;
	}
	
	/**
	 * 刷新最后访问时间
	 */
	public void updateAccessTime(){
		// Within this class, only this call moves the access time forward. The manager's expiry
		// check is measured from this value, so a session stays live only if this is called within
		// the expiry window.
		_accessTime = System.currentTimeMillis();
	}
}
