/*
 * Sends a plain-text notification mail to each user in a jBPM process's "participants" variable
 * when the listener fires. notify resolves each user name to a UserInfo through the frame service
 * and passes its email address to send. send builds a JavaMail message from the SMTP host, auth
 * flag, sender, subject and body read from WorkflowProperties. Failures are printed or swallowed
 * and never propagate to the process.
 */
package com.taltatro.server.workflow.server.event;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.workflow.common.resouce.WorkflowProperties;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jbpm.api.listener.EventListener;
import org.jbpm.api.listener.EventListenerExecution;

public class MessageListener implements EventListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Each field initializer reads WorkflowProperties when an instance is created, so a new
	 * MessageListener sees the configuration as it is at that moment.
	 */
	private String host = WorkflowProperties.getStringProperty("email.host");

	private String username = WorkflowProperties.getStringProperty("email.user");

	private String password = WorkflowProperties.getStringProperty("email.userPassword");

	private String mail_head_name = "this is head of this mail";

	private String mail_head_value = "this is head of this mail";

	private String mail_from = WorkflowProperties.getStringProperty("email.fromAddress");

	private String mail_subject = WorkflowProperties.getStringProperty("email.title");

	private String mail_body = WorkflowProperties.getStringProperty("eamil.content");

	private String personalName = "邮件";

	private String validate = WorkflowProperties.getStringProperty("mail.smtp.auth");

	public class Email_Autherticator extends Authenticator {
		public Email_Autherticator() {
			super();
		}

		/**
		 * Assigns the enclosing listener's username and password fields, so these credentials
		 * replace the configured ones for that whole instance; send uses the no-argument form and
		 * keeps the configured pair.
		 */
		public Email_Autherticator(String user, String pwd) {
			super();
			username = user;
			password = pwd;
		}

		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}
	}

	public void send(String mailTo) throws Exception {
		try {
			Properties props = new Properties();

			// 进行邮件服务器用户认证
			Authenticator auth = new Email_Autherticator();
			// Only the host and the auth flag reach the session; JavaMail asks the authenticator
			// for credentials only when mail.smtp.auth is "true".
			props.put("mail.smtp.host", host);

			/**
			 * mail.smtp.auth是否使用授权验证 如果需要授权验证，值为true 如果不需要授权验证，值为false
			 */
			props.put("mail.smtp.auth", validate);

			Session session = Session.getDefaultInstance(props, auth);

			MimeMessage message = new MimeMessage(session);
			message.setSubject(mail_subject);

			// this is plain text format
			message.setText(mail_body);
			message.setHeader(mail_head_name, mail_head_value);
			message.setSentDate(new Date());

			Address address = new InternetAddress(mail_from, personalName);
			message.setFrom(address);

			Address toAddress = new InternetAddress(mailTo);
			message.addRecipient(Message.RecipientType.TO, toAddress);

			// 发送信息
			Transport.send(message);
			System.out.println("send ok!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		MessageListener sendmail = new MessageListener();
	}


	@Override
	public void notify(EventListenerExecution e) throws Exception {
		//获取流程实例中的变量值
		List<String> variable = (List<String>) e.getVariable("participants");

		MessageListener sendmail = new MessageListener();

		try {
			// If the participants variable is null, or a user lookup returned null, the access
			// throws inside this try, and the empty catch ends the loop so later participants get
			// no mail; send catches its own exceptions, so a failed delivery does not stop it.
			for(String userName : variable){
				// 根据用户名称查询对象用户信息
				UserInfo userObject = fetchUserInfoByName(userName);
				//获取用户邮箱账号
				String mail_to = userObject.email;
				sendmail.send(mail_to);
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Prints the stack trace and returns null when the frame service raises VCIError.
	 */
	public UserInfo fetchUserInfoByName(String userName){
		UserInfo userObject = null;
		try {
			userObject = ServerServiceProvider.getFrameService().fetchUserInfoByName(userName);
		} catch (VCIError e) {
			e.printStackTrace();
		}
		return userObject;
	}

}
