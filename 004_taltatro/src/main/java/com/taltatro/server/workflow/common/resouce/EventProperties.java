package com.taltatro.server.workflow.common.resouce;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 工作流事件配置 properties/event.properties：工作目录下的文件优先，其次类路径中的同名资源
 */
public class EventProperties {

	private static final String fileName = "properties/event.properties";

	private static Properties properties = new Properties();

	static {
		load();
	}

	/**
	 * 重新读取配置文件（事件配置被改写后调用）
	 */
	public static synchronized void load() {
		Properties loaded = new Properties();
		try {
			File file = new File(fileName);
			InputStream is = file.exists() ? new FileInputStream(file)
					: EventProperties.class.getResourceAsStream("/" + fileName);
			if (is != null) {
				try (InputStream in = is) {
					loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		properties = loaded;
	}

	/**
	 * 根据键返回去掉首尾空白的值，键不存在时返回空字符串
	 */
	public static String getStringProperty(String key) {
		String value = properties.getProperty(key);
		return value == null ? "" : value.trim();
	}
}
