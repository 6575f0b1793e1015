/*
 * Generates object identifiers, and converts time values of mixed types to epoch milliseconds.
 */
package com.taltatro.common.utility;

import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

/**
 * 对象标识与时间工具
 */
public class ObjectUtility {

	/**
	 * 新的36位对象标识（带连字符的大写UUID）
	 */
	public static String getNewObjectID36() {
		return UUID.randomUUID().toString().toUpperCase();
	}

	/**
	 * 查询结果中时间值（时间、数值，或"yyyy-mm-dd hh:mm:ss[.fffffffff]"、毫秒数文本）的毫秒数，空时为0
	 */
	public static long getTimeMillis(Object time) {
		// Date is checked first, so its subclasses, including Timestamp, return getTime directly.
		if (time instanceof Date) {
			return ((Date) time).getTime();
		}
		if (time instanceof Number) {
			return ((Number) time).longValue();
		}
		String text = time == null ? "" : time.toString().trim();
		if (text.equals("")) {
			return 0;
		}
		// Text of digits only, possibly negative, is read as milliseconds, so "1500" gives 1500.
		// This check has to come before Timestamp.valueOf, which would reject such text. Digits
		// too many for a long throw NumberFormatException.
		if (text.matches("-?\\d+")) {
			return Long.parseLong(text);
		}
		// Any other text must match the timestamp pattern, or Timestamp.valueOf throws
		// IllegalArgumentException to the caller.
		return Timestamp.valueOf(text).getTime();
	}
}
