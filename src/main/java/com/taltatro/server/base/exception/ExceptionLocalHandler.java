/*
 * Rewrites a VCIError's code field in place with a localized message. To do this, it wraps the
 * code and messages in a VciException and looks the message up in the given resource file for the
 * calling client's locale. The locale comes from the session info held by HibernateSessionFactory,
 * and a blank language or country is filled from the JVM default. getClientString and
 * getLocalString do the same work; the generic one returns the caller's own subtype. The single
 * instance is created lazily inside a synchronized getter.
 */
package com.taltatro.server.base.exception;

import com.taltatro.common.exception.LocaleCommonDisplay;
import com.taltatro.common.exception.VciException;
import com.taltatro.corba.common.VCIError;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

import java.util.Locale;

/**
 * 服务器端错误国际化处理类，主要用于将VCIError的编码转化为
 * 客户端国际化后的字符串，保存在code里面。
 * 
 */
public class ExceptionLocalHandler {
	/**
	 * 当前对象
	 */
	private static ExceptionLocalHandler instance = null;

	/**
	 * 构造子，不可构造
	 * 
	 */
	private ExceptionLocalHandler() {

	}

	/**
	 * 取得当前类的对象。
	 * 
	 * @return ExceptionLocalHandler 当前类的对象
	 */
	public static synchronized ExceptionLocalHandler getInstance() {
		if (instance == null) {
			instance = new ExceptionLocalHandler();
		}
		return instance;
	}

	/**
	 * 将VCIError对象的编码转化为国际化后的字符串，保存在VCIError对象的code里面 并返回VCIError。
	 * 
	 * @param vciError
	 *            VCIError 转化对象
	 * @return VCIError 转化后的对象
	 */
	public VCIError getClientString(VCIError vciError,String fileName) {
		VciException exp = new VciException(vciError.code, vciError.messages);
		// 得到国际化后的字符串
		String str = LocaleCommonDisplay.getI18nString(exp,fileName, getClientLocale());
		// The original code is overwritten here. A second call on the same object would use the
		// already localized text as its lookup code.
		vciError.code = str;
		return vciError;
	}
	/**
	 * 将VCIError对象的编码转化为国际化后的字符串，保存在VCIError对象的code里面 
	 * 并返回VCIError。
	 * 
	 * @param vciError
	 *            VCIError 转化对象
	 * @return VCIError 转化后的对象
	 */
	public <T extends VCIError> T getLocalString(T vciError,String fileName) {
		VciException exp = new VciException(vciError.code, vciError.messages);
		// 得到国际化后的字符串
		String str = LocaleCommonDisplay.getI18nString(exp,fileName, getClientLocale());
		vciError.code = str;
		return vciError;
	}

	/**
	 * 得到当前调用的客户端的Locale。
	 * 
	 * @return Locale 客户端的Locale
	 */
	private Locale getClientLocale() {
		Locale locale = null;
		try {
			// With no session info, the JVM default locale is used.
			if (HibernateSessionFactory.getVciSessionInfo() == null)
			{
				return Locale.getDefault();
			}
			// 当存在客户端对象时，取得其Locale对象。
			String language =
			    HibernateSessionFactory.getVciSessionInfo().language;
			// For example, language "zh" with an empty country gives a locale of zh plus the
			// default country.
			if (language == null || language.trim().equals("")) {
				language = Locale.getDefault().getLanguage();
			}
			String country = HibernateSessionFactory.getVciSessionInfo().country;
			if (country == null || country.trim().equals("")) {
				country = Locale.getDefault().getCountry();
			}

			locale = new Locale(language, country);

		} catch (Exception e) {
			e.printStackTrace();
			// 出错时，返回默认的Locale对象。
			locale = Locale.getDefault();
		}

		return locale;
	}
}
