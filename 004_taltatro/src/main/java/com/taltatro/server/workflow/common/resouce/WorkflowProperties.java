package com.taltatro.server.workflow.common.resouce;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 工作流配置 properties/workflow.properties：工作目录下的文件优先，其次类路径中的同名资源
 */
public class WorkflowProperties {

	private static final String fileName = "properties/workflow.properties";

	private static Properties properties = new Properties();

	static {
		try {
			File file = new File(fileName);
			InputStream is = file.exists() ? new FileInputStream(file)
					: WorkflowProperties.class.getResourceAsStream("/" + fileName);
			if (is != null) {
				try (InputStream in = is) {
					properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据键返回去掉首尾空白的值，键不存在时返回空字符串
	 */
	public static String getStringProperty(String key) {
		String value = properties.getProperty(key);
		return value == null ? "" : value.trim();
	}
}
