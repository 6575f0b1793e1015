/*
 * Reads the lifecycle event settings afresh on every call into a new name-to-setting map, behind a
 * lazily created singleton; nothing is cached, so edits to the file are seen on the next call.
 */
package com.taltatro.server.omd.lifecycle;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 生命周期事件配置 properties/lce_events.properties：工作目录下的文件优先，其次类路径中的同名资源
 */
public class LifeCycleServerUtil
{
	private static final String fileName = "properties/lce_events.properties";

	private static LifeCycleServerUtil instance = null;

	private LifeCycleServerUtil()
	{
	}

	public static synchronized LifeCycleServerUtil getInstance()
	{
		if (instance == null)
		{
			instance = new LifeCycleServerUtil();
		}
		return instance;
	}

	/**
	 * 返回全部生命周期事件：键为事件名，值为事件配置；文件不存在时返回空表
	 */
	public Map<String, String> getAllLifeEventConf() throws Exception
	{
		Properties properties = new Properties();
		File file = new File(fileName);
		// The relative path resolves against the working directory; the classpath fallback
		// prefixes "/" so that the name is taken from the classpath root rather than from this
		// class's package.
		InputStream is = file.exists() ? new FileInputStream(file)
				: LifeCycleServerUtil.class.getResourceAsStream("/" + fileName);
		if (is != null)
		{
			try (InputStream in = is)
			{
				properties.load(in);
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String key : properties.stringPropertyNames())
		{
			map.put(key, properties.getProperty(key));
		}
		return map;
	}
}
