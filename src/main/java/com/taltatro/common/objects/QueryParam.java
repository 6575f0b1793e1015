/*
 * Paging request for queries: a free-form condition string, plus a page index and a page size.
 */
package com.taltatro.common.objects;

import java.io.Serializable;

/**
 * 分页查询参数：自定义查询条件、页码与每页条数
 */
public class QueryParam implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty rather than null, so a caller that never sets it sends an empty condition.
	 */
	private String customQueryString = "";
	/**
	 * Both paging numbers default to zero, and nothing here checks their range.
	 */
	private int pageIndex;
	private int pageSize;

	public String getCustomQueryString() {
		return customQueryString;
	}

	public void setCustomQueryString(String customQueryString) {
		this.customQueryString = customQueryString;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
