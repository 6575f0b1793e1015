package com.taltatro.common.util;

import java.util.Collection;

/**
 * 集合工具：判断集合是否为空
 */
public class CollectionUtils {

	/**
	 * 集合为 null 或没有元素时返回 true
	 */
	public static boolean isEmpty(Collection<?> coll) {
		return coll == null || coll.isEmpty();
	}
}
