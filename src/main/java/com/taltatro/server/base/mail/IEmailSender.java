package com.taltatro.server.base.mail;

import com.taltatro.corba.common.VCIError;

/**
 * 邮件发送服务
 * <p>1、功能作用
 * <br/> 		设置邮件可使用的方法函数
 */
public interface IEmailSender {
    /**
     * 邮件发送服务
     *
     * @param mailObject
     */
    boolean sendEmail(MailObject mailObject) throws VCIError;

    /**
     * 验证邮箱账号是否有效
     *
     * @param host        邮箱主机
     * @param userName    邮箱地址
     * @param password    邮箱密码
     */
    boolean verifyUserHasAuth(String host, String userName, String password) throws VCIError;
}
