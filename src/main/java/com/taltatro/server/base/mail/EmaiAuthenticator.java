/*
 * Supplies the SMTP login for a javax.mail Session, with user name and password read once from the
 * email properties when the class loads; a missing key gives an empty string, not null.
 */
package com.taltatro.server.base.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮件服务验证工具类
 * <p>1、功能作用
 *  <br/> 		发件人邮箱及客户端授权码设置
 */
public class EmaiAuthenticator extends Authenticator {

	private static final String userName = EmailConfPropreties.getStringProperty("email.userName");		//通过EmailConfPropreties来读取配置文件里的内容，email.userName等为properties的键
	private static final String passWord = EmailConfPropreties.getStringProperty("email.password");

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(userName,passWord);
	}
}
