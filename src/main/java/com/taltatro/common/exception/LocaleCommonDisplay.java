/*
 * Turns an error code into localized text by looking it up in a resource bundle, then filling the
 * text's placeholders from the exception's arguments.
 */
package com.taltatro.common.exception;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 错误编码的国际化：在资源包 fileName 中按编码取文本，并以错误参数填充 {0}、{1}…；
 * 资源包或编码不存在时返回编码本身
 */
public class LocaleCommonDisplay {

	public static String getI18nString(String code, String fileName, Locale locale) {
		try {
			return ResourceBundle.getBundle(fileName, locale).getString(code);
		} catch (MissingResourceException e) {
			// Covers both a missing bundle and a missing key, so a missing translation shows the
			// raw code instead of failing.
			return code;
		}
	}

	public static String getI18nString(VciException exp, String fileName, Locale locale) {
		String text = getI18nString(exp.getCode(), fileName, locale);
		Object[] args = exp.getMessages() == null ? new Object[0] : exp.getMessages();
		// With no arguments the text is returned unchanged, so a placeholder such as {0} stays
		// literal. With arguments, the text "Save {0} failed" and the argument "A" give "Save A
		// failed".
		return args.length == 0 ? text : MessageFormat.format(text, args);
	}
}
