/*
 * Loads the client connection settings once through CommonProperties.load and exposes the
 * Endpoints value, trimmed, or an empty string when it is absent.
 */
package com.taltatro.common.resource;

import java.util.Properties;

/**
 * 服务间调用的客户端配置 properties/iceClient.properties（Endpoints：各服务所在的适配器端点）
 */
public class IceClientProperties {

	private static final String fileName = "properties/iceClient.properties";

	private static Properties properties = CommonProperties.load(fileName);

	public static String Endpoints() {
		// The default is applied before trimming, so a missing key gives an empty string rather
		// than failing on null.
		return properties.getProperty("Endpoints", "").trim();
	}
}
