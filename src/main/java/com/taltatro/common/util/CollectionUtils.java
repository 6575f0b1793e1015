/*
 * Null-tolerant collection checks. isEmpty treats a null collection the same as one with no
 * elements.
 */
package com.taltatro.common.util;

import java.util.Collection;

/**
 * 集合工具
 */
public class CollectionUtils {

	/**
	 * 集合为 null 或没有元素
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
