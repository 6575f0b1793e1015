/*
 * Loads the mail settings once in a static initializer and serves them as strings or ints with
 * fallbacks. It first tries the classpath resource as a ResourceBundle, and only if that is absent
 * reads the working-directory file into a Properties object. Every getter uses the bundle when
 * present, else the Properties, and none of them throw: missing keys, bad values and a failed load
 * all end in an empty string, the given default, or -1.
 */
package com.taltatro.server.base.mail;

import com.taltatro.common.log.ServerWithLog4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * 邮件服务配置数据
 * <p>1、功能作用
 *  <br/> 		用于邮件服务获得properties文件存储的内容
 * <p>2、使用方法
 * <br/>		$value = EmailConfPropreties.getStringProperty("key") 读取properties原始内容
 */
public class EmailConfPropreties {
	/**
	 * 优先从classpath下的/properties读取配置文件，
	 * 读取不到时再从工作目录下的properties目录读取
	 */
	private static String fileName = "/properties/emailConf.properties";
	private static String developerFileName = "properties/emailConf.properties";
	private static ResourceBundle _cfgResourceBundle = null;
	private static Properties confProperties = null;
	
	static {
		// A load failure is only logged, which leaves both sources null, so every later lookup
		// returns its fallback.
		try {
			if(_cfgResourceBundle==null)
			{
				InputStream is = EmailConfPropreties.class.getResourceAsStream(fileName);
				if(is!=null)
				{
					_cfgResourceBundle = new PropertyResourceBundle(is);
				}
				// The file is read only when the classpath resource was not found, so the two
				// sources are never both set.
				if(_cfgResourceBundle==null)
				{
					File file = new File(developerFileName);
					if(file.exists())
					{
						FileInputStream confPropertiesStream = new FileInputStream(developerFileName);
						confProperties = new Properties();
						confProperties.load(confPropertiesStream);
					}
				}
			}
		} catch (Exception ee) {
			ServerWithLog4j.logger.error("加载邮件配置信息出错，请检查文件重新启动服务！");
		}
	}

	public static String getStringProperty(String strKey) {
		return getStrPro(_cfgResourceBundle, strKey);
	}

	public static String getStringProperty(String strKey, String defaultVal) {
		return getStrPro(_cfgResourceBundle, strKey, defaultVal);
	}

	public static int getIntProperty(String strKey) {
		return getIntPro(_cfgResourceBundle, strKey);
	}

	public static int getIntProperty(String strKey, int defaultVal) {
		return getIntPro(_cfgResourceBundle, strKey, defaultVal);
	}

	/**
	 * 获取字符串配置内容，读取不到时返回空字符串
	 * @param _cfgResourceBundle
	 * @param key
	 */
	private static String getStrPro(ResourceBundle _cfgResourceBundle, String key) {
		String rs = null;
		try {
			if (_cfgResourceBundle != null) {
				// Bundle values are trimmed, and getString throws for a missing key, which the
				// catch turns into an empty string; values from the Properties branch are returned
				// untrimmed.
				rs = _cfgResourceBundle.getString(key).trim();
			} else if (confProperties != null) {
				rs = confProperties.getProperty(key);
			}
		} catch (Exception e) {
			rs = "";
		} finally {
			// This also covers the case where neither source loaded, so the result is never null.
			rs = (rs == null) ? "" : rs;
		}
		return rs;
	}

	/**
	 * 获取字符串配置内容，读取不到时返回默认值
	 * @param _cfgResourceBundle
	 * @param key
	 * @param defaultVal
	 */
	private static String getStrPro(ResourceBundle _cfgResourceBundle, String key, String defaultVal) {
		String rs = null;
		try {
			if (_cfgResourceBundle != null) {
				rs = _cfgResourceBundle.getString(key).trim();
			} else if (confProperties != null) {
				rs = confProperties.getProperty(key);
			}
		} catch (Exception e) {
			rs = defaultVal;
		} finally {
			rs = (rs == null) ? defaultVal : rs;
		}
		return rs;
	}
	
	/**
	 * 从properties中读取Int数据参数
	 * @param _cfgResourceBundle
	 * @param key
	 */
	private static int getIntPro(ResourceBundle _cfgResourceBundle, String key) {
		try {
			// An empty or non-numeric value makes Integer.valueOf throw, so a missing key returns
			// -1.
			return Integer.valueOf(getStrPro(_cfgResourceBundle, key));
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * 从properties中读取Int数据参数
	 * @param _cfgResourceBundle
	 * @param key
	 * @param defaultVal
	 */
	private static int getIntPro(ResourceBundle _cfgResourceBundle, String key, int defaultVal) {
		try {
			// The default is passed as text, so a missing key parses back to it; a present but
			// non-numeric value such as "abc" is caught and also yields defaultVal.
			return Integer.valueOf(getStrPro(_cfgResourceBundle, key, String.valueOf(defaultVal)));
		} catch (Exception e) {
			return defaultVal;
		}
	}
	
}
