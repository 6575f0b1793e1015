/*
 * The value side of a leaf comparison, holding either a literal or a nested template. getSql
 * renders it, and hands nested templates to a factory shared by all instances.
 */
package com.taltatro.common.qt.object;

import com.taltatro.common.qt.interfaces.IParserFactory;

/**
 * 叶子条件的比较值：普通值，或嵌套的查询模板（解析为"(子查询SQL)"）
 */
public class LeafValue {
	/** 解析嵌套查询模板用的解析器工厂，由查询服务启动时设置 */
	private static IParserFactory parserFactory = null;

	private String ordinaryValue;
	private QueryTemplate queryTemplate;

	/**
	 * The factory is static and shared by every instance, so it must be set before getSql is
	 * called on any value that holds a nested template.
	 */
	public static void setParserFactory(IParserFactory factory) {
		parserFactory = factory;
	}

	public String getOrdinaryValue() {
		return ordinaryValue;
	}

	public void setOrdinaryValue(String ordinaryValue) {
		this.ordinaryValue = ordinaryValue;
	}

	public QueryTemplate getQueryTemplate() {
		return queryTemplate;
	}

	public void setQueryTemplate(QueryTemplate queryTemplate) {
		this.queryTemplate = queryTemplate;
	}

	/**
	 * 值的SQL：嵌套模板为"(子查询SQL)"，否则为普通值
	 */
	public String getSql(boolean addGrandRightFlag) {
		// The nested template wins when both are set. For example, a template whose sub-SQL is
		// "select id from t" yields "(select id from t)".
		if (queryTemplate != null) {
			return "(" + parserFactory.parseToSubSql(queryTemplate, addGrandRightFlag) + ")";
		}
		// A missing literal becomes an empty string rather than null.
		return ordinaryValue == null ? "" : ordinaryValue;
	}
}
