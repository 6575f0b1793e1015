/*
 * Plain holder for an outgoing mail: sender, subject, body text and three recipient arrays (to,
 * cc, bcc). The setters store the arrays that are passed in, and the getters return those same
 * arrays without checking them.
 */
package com.taltatro.server.base.mail;

/**
 * 邮件对象：发件人、主题、正文以及收件人、抄送、密送地址
 */
public class MailObject {
	private String mailFrom;
	private String subject;
	private String text;
	/**
	 * The recipient lists stay null until they are set. An empty array and null are different
	 * values here.
	 */
	private String[] mailTos;
	private String[] mailCCs;
	private String[] mailBCCs;

	public String getMailFrom() {
		return mailFrom;
	}

	public void setMailFrom(String mailFrom) {
		this.mailFrom = mailFrom;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String[] getMailTos() {
		return mailTos;
	}

	public void setMailTos(String[] mailTos) {
		this.mailTos = mailTos;
	}

	public String[] getMailCCs() {
		return mailCCs;
	}

	public void setMailCCs(String[] mailCCs) {
		this.mailCCs = mailCCs;
	}

	public String[] getMailBCCs() {
		return mailBCCs;
	}

	public void setMailBCCs(String[] mailBCCs) {
		this.mailBCCs = mailBCCs;
	}
}
