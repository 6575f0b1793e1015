/*
 * Loads the Ice server settings once, in the static initializer, and serves them by key. The
 * classpath resource /properties/iceServer.properties is preferred;
 * properties/iceServer.properties under the working directory is read only when that resource is
 * absent. All public accessors go through getStrPro, which returns "" instead of null.
 */
package com.taltatro.server.conf;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.resource.CommonProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Ice的服务器配置信息
 */
public class IceServerProperties
{

	/**
	 * 属性文件名
	 */
	private static String fileName = "/properties/iceServer.properties";
	
	/**
	 * 属性文件名
	 */
	private static String developerFileName = "properties/iceServer.properties";

	private static ResourceBundle _cfgResourceBundle = null;
	private static Properties confProperties = null;

	/**
	 * Load errors are printed and logged but not rethrown, so the class still initializes and
	 * every lookup then returns "".
	 */
	static
	{
		try
		{
			if (_cfgResourceBundle == null)
			{
				// The leading slash resolves the name from the classpath root rather than from the
				// package of CommonProperties.
				InputStream is = CommonProperties.class
						.getResourceAsStream(fileName);
				if (is != null)
				{
					_cfgResourceBundle = new PropertyResourceBundle(is);
				}
				if (_cfgResourceBundle == null)
				{
					//开发环境时读取properties文件
                    File file = new File(developerFileName);
                    // This path is relative to the working directory of the running process.
                    if (file.exists()) {
                        FileInputStream confPropertiesStream = new FileInputStream(
                        		developerFileName);
                        confProperties = new Properties();
                        confProperties.load(confPropertiesStream);
                    }
				}
			}

		} catch (Exception ee)
		{
			 ee.printStackTrace();
		      ServerWithLog4j.logger.info("初始化服务器配置文件出错，请检查文件后重新启动");
		}

	}



	/**  名称的返回
	 * @return String
	 */
	public static String Adapter(){
		return getStrPro(_cfgResourceBundle,"Adapter");
	}
	public static String Endpoints(){
		return getStrPro(_cfgResourceBundle,"Endpoints");
	}
	
	public static String getStringProperty(String strKey) {
		return getStrPro(_cfgResourceBundle, strKey);
	}




	/**根据键返回字符串值
	* @param _cfgResourceBundle
	 * @param key
	 * @return String
	 */
	private static String getStrPro(ResourceBundle _cfgResourceBundle,String key) {
		String rs = null;
		try {
			// The parameter shadows the static field of the same name; every caller passes that
			// field.
			if (_cfgResourceBundle != null) {
				// Bundle values are trimmed, while values from the fallback Properties are
				// returned as stored. A missing bundle key throws MissingResourceException, which
				// the catch turns into "".
				rs = _cfgResourceBundle.getString(key).trim();
			} else if (confProperties != null) {
				rs = confProperties.getProperty(key);
			}
		} catch (Exception e) {
			rs = "";

		} finally {
			// For example, a key absent from the fallback Properties yields null from getProperty
			// and leaves here as "".
			if (rs == null)
				rs = "";
		}

		return rs;

	}
}
