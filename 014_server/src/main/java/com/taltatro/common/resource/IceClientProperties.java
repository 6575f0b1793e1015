package com.taltatro.common.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 服务间调用的客户端配置 properties/iceClient.properties（Endpoints：各服务所在的适配器端点）
 */
public class IceClientProperties {

	private static final String fileName = "properties/iceClient.properties";

	private static Properties properties = new Properties();

	static {
		try {
			File file = new File(fileName);
			InputStream is = file.exists() ? new FileInputStream(file)
					: IceClientProperties.class.getResourceAsStream("/" + fileName);
			if (is != null) {
				try (InputStream in = is) {
					properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String Endpoints() {
		return properties.getProperty("Endpoints", "").trim();
	}
}
