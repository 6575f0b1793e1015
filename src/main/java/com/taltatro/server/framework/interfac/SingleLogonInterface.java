package com.taltatro.server.framework.interfac;

/**
 * @description 平台外部单点登录验证接口类，请实现这个接口
 */
public interface SingleLogonInterface {
	/***
	 * @description 验证登录用户是否已经存在于系统中
	 * @param loginName 登录用户名
	 * @param ip IP地址
	 * @return boolean 表示是否已经存在于系统中
	 */
	boolean verifyUserExist(String loginName,String ip) throws Throwable;
}
