/*
 * Base for proxy helpers. Each subclass supplies the caller's invocation information as a string.
 */
package com.taltatro.common.util;

/**
 * 获取连接访问的工具类的基类：子类提供当前调用者信息（JSON），作为调用其他服务时的 token 上下文
 */
public abstract class IceProxyUtility {

	protected abstract String getInvocationInfo();
}
