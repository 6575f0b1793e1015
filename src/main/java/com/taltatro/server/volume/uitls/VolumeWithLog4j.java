/*
 * Configures Log4j 2 once, when this class is first loaded, from an XML file under the working
 * directory or else on the classpath, and publishes the resulting logger in a static field. If any
 * step fails, the stack trace is printed and the logger field can stay null.
 */
package com.taltatro.server.volume.uitls;

import com.taltatro.common.log.ServerWithLog4j;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;

/************************************************
 * 描述: 对log4j的初始化
 ************************************************/

public class VolumeWithLog4j {

	public static Logger logger = null;
	private static String log4j_properties_dev = "properties/VolumnLog4j2.xml";
	private static String log4j_Properties = "/" + log4j_properties_dev;
	private static URL log4j_properties_url = null;

	static {
		String loadFrom = "";
		try {
			File file = new File(log4j_properties_dev);
			// A file under the working directory takes precedence over the classpath copy.
			if (file.exists()) {
				loadFrom = file.getAbsolutePath();
			} else {
				// The leading slash makes the lookup absolute on the classpath; a missing resource
				// yields null, so the next line throws and the catch below handles it.
				log4j_properties_url = ServerWithLog4j.class.getResource(log4j_Properties);
				loadFrom = log4j_properties_url.toString();
			}
			ConfigurationSource source = new ConfigurationSource(file.exists() ? new FileInputStream(loadFrom) : log4j_properties_url.openStream());
			Configurator.initialize(null, source);
			// The configuration should define "VolumnLog", which is the name all volume code logs
			// through.
			logger = LogManager.getLogger("VolumnLog");
			logger.debug("log4j init completed. use properties file is " + loadFrom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
