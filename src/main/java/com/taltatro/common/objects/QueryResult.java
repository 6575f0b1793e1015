/*
 * One page of results: the total count of matches, which can exceed the number of items held, and
 * the items of the current page.
 */
package com.taltatro.common.objects;

import java.io.Serializable;

/**
 * 分页查询结果：符合条件的总数与当前页的数据
 */
public class QueryResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private int total;
	/**
	 * Null until set.
	 */
	private T[] datas;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public T[] getDatas() {
		return datas;
	}

	public void setDatas(T[] datas) {
		this.datas = datas;
	}
}
