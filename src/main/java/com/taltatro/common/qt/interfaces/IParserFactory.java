/*
 * Contract for turning a QueryTemplate into SQL. parseToSubSql serves nested templates, whose
 * output LeafValue wraps in parentheses.
 */
package com.taltatro.common.qt.interfaces;

import com.taltatro.common.qt.object.QueryTemplate;

/**
 * 查询模板解析器工厂：把查询模板解析为SQL语句（嵌套模板的值用子查询SQL）
 */
public interface IParserFactory {

	String parseToSql(QueryTemplate qt, boolean addGrandRightFlag);

	String parseToSubSql(QueryTemplate qt, boolean addGrandRightFlag);
}
