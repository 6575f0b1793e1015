/*
 * Converts a MailObject into a MIME message bound to the given Session, setting the sender,
 * subject, optional body, sent date and the TO, CC and BCC recipients.
 */
package com.taltatro.server.base.mail;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 邮件信息内容
 * <p>1、功能作用
 *  <br/> 		设置邮件的具体内容
 * <p>2、使用方法
 * <br/>		定义一个模块服务类，通过调用邮件发送服务来发送邮件
 */
public class MailMessage {

	public MailMessage() {
	}

	public Message getMailMessage(Session session, MailObject obj) throws MessagingException, UnsupportedEncodingException {
		//MimeMessage是Message的子类,1、创建邮件对象
		MimeMessage message = new MimeMessage(session);

		//1.1 发件人
		Address address = new InternetAddress(obj.getMailFrom());																								//发件人地址
		message.setFrom(address);
		//1.2 设置邮件主题，一般为用户名、时间、消息概括等内容
		message.setSubject(obj.getSubject());

		//2、邮件的内容设置
        if((obj.getText() != null) && (!("".equals(obj.getText().trim())))){
        	// Null, empty or whitespace-only text is skipped, so the message then has no body set.
        	message.setText(obj.getText());
        }
		//设置显示的发件时间
		message.setSentDate(new Date());
		
		// 2.1 收件人不能为空
		String[] mailTos = obj.getMailTos();
		// The TO array is used without a null check, so it must be non-null; an empty array gives
		// a message with no TO recipients.
		for (int i = 0; i < mailTos.length; i++) {
			// Each entry is parsed as an address list, so one element such as "a@x, b@y" adds two
			// recipients, and a malformed address throws AddressException, which is a
			// MessagingException.
			message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(mailTos[i]));
		}
		// 2.2 cc
		String[] mailCCs = obj.getMailCCs();
		// CC and BCC are optional, and a null array is skipped.
		if (mailCCs != null) {
			for (int i = 0; i < mailCCs.length; i++) {
				message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(mailCCs[i]));
			}
		}
		// 2.3 bcc
		String[] mailBCCs = obj.getMailBCCs();
		if (mailBCCs != null) {
			for (int i = 0; i < mailBCCs.length; i++) {
				message.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(mailBCCs[i]));
			}
		}
		return message;
	}
}
