/*
 * Holds the current call's VCIInvocationInfo in a thread local, which ServerContextInterceptor
 * sets. It exposes client fields and KEY=VALUE entries from extAttribs. Every getter returns ""
 * when no info is set on the thread.
 */
package com.taltatro.server.mw;

import com.taltatro.corba.common.data.VCIInvocationInfo;

public class ServerContextVariable {

	/**
	 * A value stays on its thread until it is replaced, so it is visible to any later code on that
	 * thread until the next set.
	 */
	private static final ThreadLocal<VCIInvocationInfo> _vciiLocal = new ThreadLocal<VCIInvocationInfo>();

	public static void setInvocationInfo(VCIInvocationInfo vcii) {
		_vciiLocal.set(vcii);
	}

	public static VCIInvocationInfo getInvocationInfo() {
		return _vciiLocal.get();
	}

	// 获得客户端的IP地址
	public static String getClientIp() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return info.clientIPInfo;
	}
	
	// 获得客户端
	public static String getClientMachine() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return info.clientMachine;
	}

	// 获得客户端的OS
	public static String getClientOS() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return info.clientOS;
	}

	// 获得客户端的OS用户
	public static String getClientOSUser() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return info.clientOSUser;
	}

	/**
	 * 从 KEY=VALUE 形式的扩展属性字段中获取指定键的值，例如 CURRENTUSER.ID=007
	 */
	public static String getVariablebyKey(VCIInvocationInfo info, String key) {
		// Expects info and its extAttribs array to be non-null; null entries are skipped.
		String[] exAttrs = info.extAttribs;
		for (int i = 0; i < exAttrs.length; i++) {
			// indexOf(...) == 0 means the entry starts with "key=", so "CURRENTUSER.ID" does not
			// match "CURRENTUSER.IDX=1". The first matching entry wins.
			if (exAttrs[i] != null && exAttrs[i].indexOf(key + "=") == 0) {
				// Only the part after the first "=" is kept. "A=b=c" gives "b", while "A=" splits
				// to ["A"] and gives "".
				return exAttrs[i].split("=").length > 1 ? exAttrs[i].split("=")[1] : "";
			}
		}
		return "";
	}

	/**
	 * Same lookup as the overload above, but on the thread's info; it returns "" when no info is
	 * set.
	 */
	public static String getVariablebyKey(String key) {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		String[] exAttrs = info.extAttribs;
		for (int i = 0; i < exAttrs.length; i++) {
			if (exAttrs[i] != null && exAttrs[i].indexOf(key + "=") == 0) {
				return exAttrs[i].split("=").length > 1 ? exAttrs[i].split("=")[1] : "";
			}
		}
		return "";
	}

	/**
	 * For example, extAttribs ["CURRENTUSER.ID=007"] gives "007".
	 */
	public static String getUserId() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return ServerContextVariable.getVariablebyKey(info, "CURRENTUSER.ID");
	}

	public static String getUserName() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return ServerContextVariable.getVariablebyKey(info, "CURRENTUSER.NAME");
	}

	public static String getUserSecret() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return ServerContextVariable.getVariablebyKey(info, "CURRENTUSER.SECRETGRADE");
	}

	public static String getUserEmail() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return ServerContextVariable.getVariablebyKey(info, "CURRENTUSER.EMAIL");
	}

	public static String getUserGroupNum() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return ServerContextVariable.getVariablebyKey(info, "CURRENTUSER.GROUPNUM");
	}

	public static String getMachineSecret() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return ServerContextVariable.getVariablebyKey(info, "CURRENTMACHINE.SECRET");
	}
	
	public static String getIpSecretSwitch() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return ServerContextVariable.getVariablebyKey(info, "IPSECRETSWITCH");
	}
	
	
	public static String getUserSecretSwith(){
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return ServerContextVariable.getVariablebyKey(info, "USERSECRETSWITCH");
	}

	/**
	 * As with the other getters, "" means either no info or no such key; callers cannot tell the
	 * two apart.
	 */
	public static String getGroupName() {
		VCIInvocationInfo info = getInvocationInfo();
		if (info == null)
			return "";
		return ServerContextVariable.getVariablebyKey(info, "CURRENTUSER.GROUPNAME");
	}
}
