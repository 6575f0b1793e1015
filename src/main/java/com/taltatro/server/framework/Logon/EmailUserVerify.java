/*
 * Decides whether a logon is valid by passing the configured SMTP host, the user name with a fixed
 * mail domain appended, and the password to EmailSender.verifyUserHasAuth, and returning its
 * answer.
 */
package com.taltatro.server.framework.Logon;

import com.taltatro.server.base.mail.EmailConfPropreties;
import com.taltatro.server.base.mail.EmailSender;
import com.taltatro.server.framework.interfac.SingleLogonInterface;

/**
 * 电子邮件登录认证
 * 
 */
public class EmailUserVerify implements SingleLogonInterface
{

	@Override
	   public boolean verifyUserExist(String userName, String password) throws Throwable
	   {
	       // The built-in host is used only when mail.smtp.host is not configured.
	       return EmailSender.getInstance().verifyUserHasAuth(EmailConfPropreties.getStringProperty("mail.smtp.host", "smtp.263xmail.com"), userName + "@company.example", password);
	   }

}
