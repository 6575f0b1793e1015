package com.taltatro.omd.constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * OMD公共常量
 */
public class OmdConstants {
	/**
	 * ts（时间戳）的文本格式，带毫秒，可被 Timestamp.valueOf 解析回原值，供 ts=? 乐观锁比较
	 */
	public static final DateFormat tsDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
}
