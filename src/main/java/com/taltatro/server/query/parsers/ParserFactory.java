/*
 * Turns a QueryTemplate into SQL text, full or subquery form, using ParserForOneLevel when the
 * template's level is 1 and the general Parser otherwise, and passes addGrandRightFlag to
 * whichever parser it builds.
 */
package com.taltatro.server.query.parsers;

import com.taltatro.common.qt.interfaces.IParserFactory;
import com.taltatro.common.qt.object.QueryTemplate;

/**
 * 解析器工厂
 *
 */
public class ParserFactory implements IParserFactory {

	private static ParserFactory _instance = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance after that.
	 */
	public static ParserFactory getInstance () {
		if(_instance == null)
			_instance = new ParserFactory ();
		return _instance;
	}	
	
	/**
	 * 根据QueryTemplate创建解析器，并解析为SQL语句
	 * @param qt QueryTemplate
	 * @return String
	 */
	public String parseToSql(QueryTemplate qt,boolean addGrandRightFlag) {
		if(qt.getLevel() == 1){
			ParserForOneLevel orl = new ParserForOneLevel(qt);
			orl.setAddGrandRightFlag(addGrandRightFlag);
			// Leaf queries take the start-with path, whatever else the template holds.
			if (qt.isQueryISLeaf()) {
				return orl.parseToSqlForLinkStartWith();
			}
			return orl.parseToSql();
		}		
		// Any level other than 1, including 0 or a negative value, goes to the general Parser.
		Parser parser = new Parser(qt);
		parser.setAddGrandRightFlag(addGrandRightFlag);
		return parser.parseToSql();
	}
	
	/**
	 * 根据QueryTemplate创建解析器，并解析为SQL子查询语句
	 * @param qt QueryTemplate
	 * @return String
	 */
	public String parseToSubSql(QueryTemplate qt,boolean addGrandRightFlag) {
		
		if(qt.getLevel() == 1){
			ParserForOneLevel orl = new ParserForOneLevel(qt);
			orl.setAddGrandRightFlag(addGrandRightFlag);
			// The leaf path returns the same statement as in parseToSql, not a subquery form.
			if (qt.isQueryISLeaf()) {
				return orl.parseToSqlForLinkStartWith();
			}
			return orl.parseToSubSql();
		}		
		Parser parser = new Parser(qt);
		parser.setAddGrandRightFlag(addGrandRightFlag);
		return parser.parseToSubSql();
	}
}
