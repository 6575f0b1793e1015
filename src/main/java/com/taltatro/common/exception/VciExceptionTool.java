/*
 * Renders a throwable as text, either as a short summary or as the full stack trace, so it can be
 * passed as an error-code argument. A null throwable gives an empty string.
 */
package com.taltatro.common.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常文本工具：取异常的简要文本与堆栈详情，作为错误编码的参数
 */
public class VciExceptionTool {

	/**
	 * 异常的简要文本（类名与消息）
	 */
	public static String getExceptionStr(Throwable e) {
		return e == null ? "" : e.toString();
	}

	/**
	 * 异常的堆栈详情
	 */
	public static String getExceptionDetail(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		// Writing into a StringWriter captures the trace, causes included, as a string rather than
		// printing it to standard error.
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
