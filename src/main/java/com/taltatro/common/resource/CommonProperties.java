/*
 * Reads the platform settings once, at class load, and serves them as trimmed strings. Other
 * settings classes reuse load with their own paths.
 */
package com.taltatro.common.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 平台公共配置 properties/common.properties：工作目录下的文件优先，其次类路径中的同名资源
 */
public class CommonProperties {

	private static final String fileName = "properties/common.properties";

	/**
	 * Initialized during class loading, so edits made to the file later are not picked up.
	 */
	private static Properties properties = load(fileName);

	/**
	 * 读取配置文件 fileName（相对工作目录的路径，如 properties/xxx.properties）：工作目录下的文件优先，
	 * 其次类路径中的同名资源；都没有或读取出错时为空配置
	 */
	public static Properties load(String fileName) {
		Properties properties = new Properties();
		try {
			File file = new File(fileName);
			InputStream is = file.exists() ? new FileInputStream(file)
					: CommonProperties.class.getResourceAsStream("/" + fileName);
			if (is != null) {
				// try-with-resources closes the stream, whether it came from disk or the
				// classpath, even when parsing fails.
				try (InputStream in = is) {
					// Reading through a UTF-8 reader lets values hold non-Latin text, which
					// Properties.load on a raw stream would decode as ISO-8859-1.
					properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			// Errors are printed, and an empty or partly filled Properties is returned, so callers
			// see missing keys rather than an exception.
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * 根据键返回去掉首尾空白的值，键不存在时返回空字符串
	 */
	public static String getStringProperty(String key) {
		String value = properties.getProperty(key);
		// For example, a stored value of " abc " returns "abc".
		return value == null ? "" : value.trim();
	}
}
