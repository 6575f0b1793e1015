/*
 * Sorts attribute definitions by name using String.compareTo, so the order is case-sensitive
 * (upper case sorts before lower case), and a null name throws.
 */
package com.taltatro.omd.utils;

import com.taltatro.corba.omd.atm.AttributeDef;

import java.util.Comparator;

/**
 * 属性定义按名称排序的比较器
 */
public class AbComparator implements Comparator<AttributeDef> {

	@Override
	public int compare(AttributeDef o1, AttributeDef o2) {
		return o1.name.compareTo(o2.name);
	}
}
