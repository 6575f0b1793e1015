/*
 * Configures Log4j once, when the class is first used, from a relative config path that is looked
 * up first on disk and then on the classpath. The resulting logger is exposed through a static
 * field.
 */
package com.taltatro.common.log;

import java.io.File;
import java.io.InputStream;
import java.io.FileInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * 服务端日志：读取 properties/log4j2.xml（工作目录优先，其次类路径）初始化log4j
 */
public class ServerWithLog4j {

	public static Logger logger = null;
	private static String log4j_properties_dev = "properties/log4j2.xml";

	static {
		try {
			File file = new File(log4j_properties_dev);
			InputStream is = file.exists() ? new FileInputStream(file)
					: ServerWithLog4j.class.getResourceAsStream("/" + log4j_properties_dev);
			if (is != null) {
				// When no config is found this step is skipped, and Log4j keeps whatever
				// configuration it would otherwise use.
				Configurator.initialize(null, new ConfigurationSource(is));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when configuration failed, because the exception is caught above, so the field
		// is assigned after class initialization in every case.
		logger = LogManager.getLogger("ServerLog");
	}
}
