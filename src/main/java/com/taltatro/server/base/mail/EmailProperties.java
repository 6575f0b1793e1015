/*
 * Builds the settings for a javax.mail Session: it always requires SMTP authentication and copies
 * protocol, host and port from EmailConfPropreties, where missing keys become empty strings.
 */
package com.taltatro.server.base.mail;

import java.util.Properties;

/**
 * 邮件服务配置工具
 * <p>1、功能作用
 *  <br/> 		用于设置邮件服务需要配置的内容
 * <p>2、使用方法
 * <br/>		用户在发送邮件时自动获取Properties配置信息
 */

public class EmailProperties {
	private static Properties properties = null;
	/**
	 * 得到Properties
	 */
	public static Properties getProperties(){
		// Each call replaces the static field with a new object, so objects returned earlier are
		// not changed by later calls.
		properties = new Properties();
		//1、设置smtp服务器需要身份验证
		properties.setProperty("mail.smtp.auth", "true");

		//协议设置的加载
		properties.setProperty("mail.transport.protocol",EmailConfPropreties.getStringProperty("mail.transport.protocol"));		//设置发送邮件的传输协议
		properties.setProperty("mail.smtp.host", EmailConfPropreties.getStringProperty("mail.smtp.host"));							//设置发件人的SMTP服务器地址
		properties.setProperty("mail.smtp.port", EmailConfPropreties.getStringProperty("mail.smtp.port"));							//设置发送端口
		return properties;
	}
}
