/*
 * Sends a MailObject over SMTP and checks SMTP credentials. In sendEmail the authenticator
 * supplies the configured login, EmailProperties supplies protocol, host and port, the Session
 * combines them, and MailMessage turns the MailObject into a MIME message for Transport to send.
 * verifyUserHasAuth instead opens and closes a direct SMTP connection with the credentials the
 * caller gives. getInstance hands out one shared instance, and the public constructor also allows
 * separate ones.
 */
package com.taltatro.server.base.mail;

import com.taltatro.common.exception.LocaleCommonDisplay;
import com.taltatro.corba.common.VCIError;

import java.util.Locale;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;

/**
 * 邮件发送服务
 * <p>1、功能作用
 *  <br/> 		发送邮件
 * <p>2、使用方法
 * <br/>		通过模块服务设置邮件具体配置内容
 */
public class EmailSender implements IEmailSender {

    private static EmailSender emailSender = null;
    
    public static EmailSender getInstance(){
        if(emailSender==null) {
            emailSender = new EmailSender();
        }
        return emailSender;
    }
    
    public EmailSender() {
        
    }

    /**
     * 邮件发送服务
     *
     * @param mailObject 邮件对象
     */
    @Override
    public boolean sendEmail(MailObject mailObject) throws VCIError {
        boolean rs = false;
        try {
            //1、创建邮件鉴权对象
            EmaiAuthenticator emaiAuthenticator = new EmaiAuthenticator();
            //2.2、创建邮件的相关配置信息(发件服务器的验证、协议、地址、端口)
            Properties pros = EmailProperties.getProperties();
            //2.3、创建邮件会话信息(设置Session 的鉴权信息)
            Session session = Session.getInstance(pros,emaiAuthenticator);
            MailMessage mailMessage = new MailMessage();
            //3、得到具体邮件对象
            //3.1 得到邮件信息内容
            Message message = mailMessage.getMailMessage(session, mailObject);
            //3.2 执行发送
            Transport.send(message);
            // This is reached only when Transport.send returns normally; every failure is rethrown
            // as VCIError carrying the localized text for key 700001, so this method never returns
            // false.
            rs = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new VCIError("",new String[]{LocaleCommonDisplay.getI18nString("700001", "RMIPMail", Locale.getDefault())});
        }
        return rs;
    }

    /**
     * 验证邮箱账号或密码是否正确
     *
     * @param host        邮箱主机
     * @param userName    邮箱地址
     * @param password    邮箱密码
     */
    @Override
    public boolean verifyUserHasAuth(String host, String userName, String password) {
        boolean isHas = false;
        Properties props = new Properties(); //可以加载一个配置文件
        props.put("mail.smtp.host", host);
        // Only the port comes from the config file, with 25 when the key is missing; the host and
        // the credentials come from the caller.
        props.put("mail.smtp.port", EmailConfPropreties.getStringProperty("mail.smtp.port", "25"));
        props.put("mail.smtp.auth", "true");
        try{
            Session mailSession = Session.getInstance(props);
            // Debug mode makes the Session print the SMTP exchange.
            mailSession.setDebug(true);
            Transport transport = mailSession.getTransport("smtp");
            transport.connect(host, userName, password);
            transport.close();
            // A failed connect, such as rejected credentials or an unreachable host, is printed
            // and leaves the result false instead of throwing.
            isHas =  true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return isHas;
    }

    /**
     * Manual test that sends one message to a single recipient using the configured sender
     * settings.
     */
    public static void main(String[] args) throws VCIError {
        EmailSender sender = getInstance();
        MailObject obj = new MailObject();
        obj.setMailFrom("tester@mail.example");
        obj.setSubject("我的测试邮件题目");
        obj.setText("请点击链接: www.163.com  ss");
        String[] mailTos = new String[1];
        mailTos[0] = "tester@mail.example";
        obj.setMailTos(mailTos);
        sender.sendEmail(obj);
    }
}
