package com.taltatro.server.framework.interfac;

/**
 * @description 网页端单点登录验证接口类，请实现这个接口
 */

public interface TokenLogonInterface {
	/***
	 * @description 验证令牌
	 * @param token 从web端传过来的认证令牌
	 * @return String 表示是令牌中有效用户名
	 */
	public String verifyToken(String token) throws Throwable;
}
