/*
 * Parses reference-attribute queries; it only hands the template to Parser and adds no behaviour
 * of its own.
 */
package com.taltatro.server.query.parsers;

import com.taltatro.common.qt.object.QueryTemplate;

/**
 * 引用属性查询解析器
 *
 */
public class BtmRefQueryParser extends Parser {	
	/**
	 * BtmRefQueryParser 构造子注解。
	 * @param qt com.taltatro.common.qt.object.QueryTemplate
	 */
	public BtmRefQueryParser(QueryTemplate qt) {
		super(qt);	
	}
}
