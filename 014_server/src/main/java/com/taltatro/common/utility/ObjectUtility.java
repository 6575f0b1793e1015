package com.taltatro.common.utility;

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

}
