/*
 * A page request fixed at construction: page number and rows per page. There are no setters and no
 * range checks.
 */
package com.taltatro.common.qt.object;

/**
 * 分页信息：页号（从1开始）和每页条数
 */
public class PageInfo {
	private int pageNO;
	private int rowCount;

	public PageInfo(int pageNO, int rowCount) {
		this.pageNO = pageNO;
		this.rowCount = rowCount;
	}

	public int getPageNO() {
		return pageNO;
	}

	public int getRowCount() {
		return rowCount;
	}
}
