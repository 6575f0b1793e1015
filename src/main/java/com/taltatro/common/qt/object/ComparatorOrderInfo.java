/*
 * Orders sort entries by ascending level, so a list sorted with it puts level 1 before level 2.
 * Integer.compare avoids the overflow that subtracting two levels could cause.
 */
package com.taltatro.common.qt.object;

import java.util.Comparator;

/**
 * 按排序先后（level）比较排序信息
 */
public class ComparatorOrderInfo implements Comparator<OrderInfo> {

	@Override
	public int compare(OrderInfo o1, OrderInfo o2) {
		return Integer.compare(o1.getLevel(), o2.getLevel());
	}
}
