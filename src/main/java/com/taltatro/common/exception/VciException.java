/*
 * Checked exception that carries an error code and its string arguments, which LocaleCommonDisplay
 * later turns into localized text.
 */
package com.taltatro.common.exception;

/**
 * 平台内部异常：错误编码与其参数
 */
public class VciException extends Exception {
	private static final long serialVersionUID = 1L;

	private String code;
	private String[] messages;

	public VciException(String code, String[] messages) {
		// The code is also the plain message, so getMessage shows the code when no translation is
		// applied.
		super(code);
		this.code = code;
		this.messages = messages;
	}

	public String getCode() {
		return code;
	}

	public String[] getMessages() {
		return messages;
	}
}
