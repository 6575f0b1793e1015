/*
 * Loads the workflow settings once when the class initialises and has no reload method, so file
 * edits are only seen when the class is loaded again.
 */
package com.taltatro.server.workflow.common.resouce;

import com.taltatro.common.resource.CommonProperties;

import java.util.Properties;

/**
 * 工作流配置 properties/workflow.properties：工作目录下的文件优先，其次类路径中的同名资源
 */
public class WorkflowProperties {

	private static final String fileName = "properties/workflow.properties";

	private static Properties properties = CommonProperties.load(fileName);

	/**
	 * 根据键返回去掉首尾空白的值，键不存在时返回空字符串
	 */
	public static String getStringProperty(String key) {
		String value = properties.getProperty(key);
		// Missing keys yield an empty string, never null.
		return value == null ? "" : value.trim();
	}
}
