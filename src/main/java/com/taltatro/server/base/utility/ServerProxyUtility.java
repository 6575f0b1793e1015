/*
 * Turns the current call's invocation info into JSON, or null when no user ID is known.
 */
package com.taltatro.server.base.utility;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.common.util.IceProxyUtility;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.server.mw.ServerContextVariable;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取连接访问的工具类
 * <p>
 * 1.获取当前连接的用户信息
 * </p>
 * 
 */
public final class ServerProxyUtility extends IceProxyUtility {

	protected String getInvocationInfo() {
		VCIInvocationInfo vcii = null;
		vcii = ServerContextVariable.getInvocationInfo();
		if (vcii != null && !StringUtils.isBlank(vcii.userID)) {
			// Null arrays are replaced with empty ones directly on the object returned by
			// ServerContextVariable, not on a copy, before it is serialized.
			if (vcii.extAttribs == null) {
				vcii.extAttribs = new String[0];
			}
			if (vcii.groupIDs == null) {
				vcii.groupIDs = new String[0];
			}
			if (vcii.groupNames == null) {
				vcii.groupNames = new String[0];
			}
			if (vcii.roleIDs == null) {
				vcii.roleIDs = new String[0];
			}
			if (vcii.roleNames == null) {
				vcii.roleNames = new String[0];
			}
			return JSONObject.toJSONString(vcii);
		}
		return null;
	}
}
