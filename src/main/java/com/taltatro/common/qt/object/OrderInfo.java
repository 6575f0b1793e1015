/*
 * A single sort key. ComparatorOrderInfo orders these by level, and level defaults to zero, so
 * entries with no level set sort ahead of any with a positive level.
 */
package com.taltatro.common.qt.object;

/**
 * 排序信息：排序字段、排序方式（asc/desc）和排序的先后（level小的在前）
 */
public class OrderInfo {
	private String orderField;
	/**
	 * Stored as given. Nothing here checks that it is asc or desc.
	 */
	private String orderMode;
	private int level;

	public String getOrderField() {
		return orderField;
	}

	public void setOrderField(String orderField) {
		this.orderField = orderField;
	}

	public String getOrderMode() {
		return orderMode;
	}

	public void setOrderMode(String orderMode) {
		this.orderMode = orderMode;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
