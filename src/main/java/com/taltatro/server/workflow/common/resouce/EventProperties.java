/*
 * Loads the event settings once when the class initialises, and load() replaces the whole set when
 * asked.
 */
package com.taltatro.server.workflow.common.resouce;

import com.taltatro.common.resource.CommonProperties;

import java.util.Properties;

/**
 * 工作流事件配置 properties/event.properties：工作目录下的文件优先，其次类路径中的同名资源
 */
public class EventProperties {

	private static final String fileName = "properties/event.properties";

	private static Properties properties = CommonProperties.load(fileName);

	/**
	 * 重新读取配置文件（事件配置被改写后调用）
	 */
	public static synchronized void load() {
		properties = CommonProperties.load(fileName);
	}

	/**
	 * 根据键返回去掉首尾空白的值，键不存在时返回空字符串
	 */
	public static String getStringProperty(String key) {
		String value = properties.getProperty(key);
		// A missing key and a blank value both give an empty string, so callers can't tell them
		// apart.
		return value == null ? "" : value.trim();
	}
}
