package com.taltatro.common.exception;

import com.taltatro.corba.common.VCIError;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常转文本：错误消息的两个参数（异常摘要、异常明细）由此取得
 */
public class VciExceptionTool {

	/**
	 * 异常摘要：平台错误取其编码，其他异常取消息，无消息时取类名
	 */
	public static String getExceptionStr(Throwable e) {
		if (e == null) {
			return "";
		}
		if (e instanceof VCIError) {
			return ((VCIError) e).code;
		}
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	/**
	 * 异常明细：异常的堆栈文本
	 */
	public static String getExceptionDetail(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
