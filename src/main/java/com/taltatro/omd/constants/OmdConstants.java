/*
 * Holds one shared timestamp formatter whose format overload is synchronized, and DateFormat's
 * other format methods delegate to it.
 */
package com.taltatro.omd.constants;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * OMD公共常量
 */
public class OmdConstants {
	/**
	 * ts（时间戳）的文本格式，带毫秒，可被 Timestamp.valueOf 解析回原值，供 ts=? 乐观锁比较；
	 * 各请求共用，故格式化加锁
	 */
	public static final DateFormat tsDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS") {
		// SimpleDateFormat is Serializable, so the anonymous subclass declares its own version id.
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}
	};
}
