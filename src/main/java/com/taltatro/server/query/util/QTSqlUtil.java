/*
 * Turns a query template's condition tree into a SQL WHERE fragment. The tree is a map of
 * condition items keyed by name, plus one root name; inner items hold left and right child names
 * and a connector, and leaves hold a clause, an operator and a value. getSql renders the whole
 * tree from the current root. getLinkConditionSql and getBtmConditionSql keep only the subtrees
 * whose rightmost leaf does not, or does, target a T_OID./F_OID. column, by briefly repointing the
 * shared root name and calling getSql. parseTree recurses over inner items, and getLeafSql renders
 * each leaf using table and view names from OmdHelper.
 */
package com.taltatro.server.query.util;

import com.taltatro.common.qt.object.Condition;
import com.taltatro.common.qt.object.ConditionItem;
import com.taltatro.common.qt.object.LeafInfo;
import com.taltatro.common.qt.object.LeafValue;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.server.base.utility.AttributeHelper;
import com.taltatro.server.base.utility.OmdHelper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询工具
 */
public final class QTSqlUtil {
	

	/**
	 * Reads the root name at call time, which the two split methods rely on when they swap it. A
	 * lone leaf root gives bare leaf SQL with no brackets, while an inner root goes to parseTree,
	 * which brackets every inner item.
	 */
	public static String getSql(QueryTemplate qt, boolean addGrandRightFlag) {
		StringBuilder strb = new StringBuilder("");
		
		Condition condition = qt.getCondition();
		Map<String,ConditionItem> ciMap = condition.getCIMap();
		
		ConditionItem rootCI = ciMap.get(condition.getRootCIName());
		
		if (rootCI.isLeaf()) {	
			
			strb.append(getConditionItemSql(qt,rootCI, addGrandRightFlag));	
			
		} else {
			
			ConditionItem root = rootCI;
			ConditionItem left = ciMap.get(root.getChildrenInfo().getLeftCIName());
			ConditionItem right = ciMap.get(root.getChildrenInfo().getRightCIName());			
			
			String treeSql = parseTree(ciMap,left,root,right,qt, addGrandRightFlag);
			strb.append(treeSql);
		}		
		
		return strb.toString();
	}
	
	/**
	 * 获得链接条件部分的SQL
	 * @param qt 查询模板
	 * @param addGrandRightFlag 是否附加权限
	 */
	public static String getLinkConditionSql(QueryTemplate qt, boolean addGrandRightFlag) {		
		
		StringBuilder stb = new StringBuilder("");
		
		Condition condition = qt.getCondition();
		Map<String,ConditionItem> ciMap = condition.getCIMap();
		
		ConditionItem rootCI = ciMap.get(condition.getRootCIName());
		
		// A single-leaf tree is kept only when it is not a source/target item; otherwise the
		// result is the empty string.
		if (rootCI.isLeaf()) {
			if (!isBtmContidionItem(ciMap,rootCI)) {
				return getConditionItemSql(qt,rootCI, addGrandRightFlag);
			}
			return stb.toString();
		}
		
		ConditionItem root = rootCI;
		ConditionItem left = ciMap.get(root.getChildrenInfo().getLeftCIName());
		ConditionItem right = ciMap.get(root.getChildrenInfo().getRightCIName());
		
		// Both children are link conditions, so the whole tree is rendered with the root
		// connector.
		if (!isBtmContidionItem(ciMap,left) && !isBtmContidionItem(ciMap,right)) {
			String treeSql = parseTree(ciMap,left,root,right,qt, addGrandRightFlag);
			stb.append(treeSql);
			return stb.toString();
		}
		
		// Only one side holds link conditions. The shared condition's root is pointed at that
		// child for one getSql call and then set back, so later calls on the same template see the
		// full tree again. The other side and the root connector are dropped.
		if (!isBtmContidionItem(ciMap,left)) {
			String rootCIName = condition.getRootCIName();
			condition.setRootCIName(left.getId());
			String sql = getSql(qt, addGrandRightFlag);
			condition.setRootCIName(rootCIName);
			return sql;
		}
		
		if (!isBtmContidionItem(ciMap,right)) {
			String rootCIName = condition.getRootCIName();
			condition.setRootCIName(right.getId());
			String sql = getSql(qt, addGrandRightFlag);
			condition.setRootCIName(rootCIName);
			return sql;
		}
		
		// Reached when both children are source/target items, giving an empty string.
		return stb.toString();		
	}
	
	
	/**
	 * 获得源或目标对象条件部分的SQL
	 */
	public static String getBtmConditionSql(QueryTemplate qt, boolean addGrandRightFlag) {
		
		Condition condition = qt.getCondition();
		Map<String,ConditionItem> ciMap = condition.getCIMap();
		
		StringBuilder stb = new StringBuilder("");
		
		ConditionItem rootCI = ciMap.get(condition.getRootCIName());
		
		if (rootCI.isLeaf()) {
			if (isBtmContidionItem(ciMap,rootCI)) {
				return getConditionItemSql(qt,rootCI, addGrandRightFlag);
			}
			return stb.toString();
		}
		
		ConditionItem root = rootCI;
		ConditionItem left = ciMap.get(root.getChildrenInfo().getLeftCIName());
		ConditionItem right = ciMap.get(root.getChildrenInfo().getRightCIName());
		
		// Mirror of getLinkConditionSql with the test inverted: both sides must be source/target
		// items to keep the root connector. Otherwise only the matching side is rendered, through
		// the same temporary root swap. A tree with no matching side yields an empty string.
		if (isBtmContidionItem(ciMap,left) && isBtmContidionItem(ciMap,right)) {
			String treeSql = parseTree(ciMap,left,root,right,qt, addGrandRightFlag);
			stb.append(treeSql);
			return stb.toString();
		}
		
		if (isBtmContidionItem(ciMap,left)) {
			String rootCIName = condition.getRootCIName();
			condition.setRootCIName(left.getId());
			String sql = getSql(qt, addGrandRightFlag);
			condition.setRootCIName(rootCIName);
			return sql;
		}

		if (isBtmContidionItem(ciMap,right)) {
			String rootCIName = condition.getRootCIName();
			condition.setRootCIName(right.getId());
			String sql = getSql(qt, addGrandRightFlag);
			condition.setRootCIName(rootCIName);
			return sql;
		}
		
		return stb.toString();		
	}
	
	
	
	
	
	
	/**
	 * Emits one bracketed group per inner item: left SQL, a space, the connector, a space, then
	 * right SQL. For example, an inner item joining leaves that render as X and Y with 并且 gives (X
	 * and Y). A right child joining Y and Z with 或者 nests as (X and (Y or Z)). Children are
	 * fetched from ciMap by name at each level, so every named child must be present in the map.
	 */
	private static String parseTree(Map<String,ConditionItem> ciMap,ConditionItem left,ConditionItem root,ConditionItem right, QueryTemplate qt, boolean addGrandRightFlag) {
				
		StringBuilder strb = new StringBuilder("");
		
		//左孩子
		strb.append("(");
		
		//左子树分析
		if (left.isLeaf()) {	

			strb.append(getConditionItemSql(qt,left, addGrandRightFlag));	
			
		} else {

			ConditionItem leftLeft = ciMap.get(left.getChildrenInfo().getLeftCIName());
			ConditionItem leftRoot = left;
			ConditionItem leftRight = ciMap.get(left.getChildrenInfo().getRightCIName());
			
			String treeSql = parseTree(ciMap,leftLeft,leftRoot,leftRight,qt, addGrandRightFlag);
			strb.append(treeSql);
		}
		
		//根结点分析
		
		
		strb.append(" ");		
		// Only the two stored connector words are translated; any other connector text is emitted
		// as stored.
		String connector = root.getChildrenInfo().getConnector();
		
		if (connector.equals("并且"))
		{
			connector = "and";
		}
		if (connector.equals("或者"))
		{
			connector = "or";
		}
		strb.append(connector);
		strb.append(" ");
		
		//右子树分析

		//右孩子
		if (right.isLeaf()) {

			strb.append(getConditionItemSql(qt,right, addGrandRightFlag));	
			
		} else {
			
			ConditionItem rightLeft = ciMap.get(right.getChildrenInfo().getLeftCIName());
			ConditionItem rightRoot = right;
			ConditionItem rightRight = ciMap.get(right.getChildrenInfo().getRightCIName());
			
			String treeSql = parseTree(ciMap,rightLeft,rightRoot,rightRight,qt, addGrandRightFlag);
			strb.append(treeSql);
		}
		
		strb.append(")");
		
		return strb.toString();
	}
	
	
	/**
	 * Follows right children down to the rightmost leaf and classifies the whole subtree by that
	 * one leaf. It returns true when that leaf's clause starts with T_OID. or F_OID., and the
	 * prefix test is case-sensitive. Left branches are never inspected.
	 */
	private static boolean isBtmContidionItem(Map<String,ConditionItem> ciMap,ConditionItem ci) {
		ConditionItem tempCI = ci;
		while (true) {
			
			if (tempCI.isLeaf()) {
				break;
			}
			tempCI = ciMap.get(tempCI.getChildrenInfo().getRightCIName());			
		}
		
		String clause = tempCI.getLeafInfo().getClause();
		if (clause.startsWith("T_OID.")||clause.startsWith("F_OID.")) {
			return true;
		} else {
			return false;
		}
		
	}
	
	
	/**
	 * Any exception while rendering the leaf is printed and turns that leaf into an empty string,
	 * so the rest of the tree is still rendered.
	 */
	private static String getConditionItemSql(QueryTemplate qt,ConditionItem ci, boolean addGrandRightFlag) {
	
		try {
			StringBuilder strb = new StringBuilder("");
			strb.append(getLeafSql(qt,ci.getLeafInfo(), addGrandRightFlag));
			return strb.toString();	
			
		} catch(Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 获得叶子描述的SQL
	 * @param leaf 叶子信息
	 * @return 返回SQL
	 */
	private static String getLeafSql(QueryTemplate qt, LeafInfo leaf, boolean addGrandRightFlag) {
		StringBuilder strb = new StringBuilder("");
		
		// Builds column, operator and value in that order. The empty and null handling further
		// down edits the operator already written to strb, so this order matters.
		String clause = leaf.getClause();
		// Link templates: with no btmType the clause is used as written. Otherwise, columns
		// prefixed T_OID. or F_OID. belong to the source/target object and get the view or table
		// name, while all other columns get the link type's table.
		if (qt != null && qt.getType().equals("link")) {
			
			//源或目标对象表名
			String btmType = qt.getBtmType();
			if (btmType == null || btmType.equals("")) {
				strb.append(clause);
			} else {
				
				String linkType = qt.getLinkType();
				
				String viewName = null;
				//源或目标类型为通用类型 或 预先指定的类型
				if (btmType.equals("*")) {
					//判定为哪个方向
					if (qt.getDirection().equals("positive")) {
						
						viewName = OmdHelper.getToViewName(linkType);

						
					} else {
						
						viewName = OmdHelper.getFromViewName(linkType);
						
					}
				} else {
					viewName = OmdHelper.getBTTableName(btmType);
				}					

				if (clause.toUpperCase().contains("T_OID.") || clause.toUpperCase().contains("F_OID.")) {
					// Drops the six-character T_OID. or F_OID. prefix, so T_OID.NAME becomes NAME,
					// before qualifying the column with viewName.
					clause = clause.substring(6);	
					strb.append(viewName).append(".").append(clause);
				} else {
					String tableName = OmdHelper.getLTTableName(linkType);
					strb.append(tableName).append(".").append(clause);	
				}				
			}
		} else {
			
			// Non-link templates: T_OID. columns are read from PLRELEASEDOBJ and all others from
			// the business type's table. F_OID. gets no special handling on this path.
			if (clause.toUpperCase().contains("T_OID.")) {
				clause = clause.substring(6);	
				strb.append("PLRELEASEDOBJ.").append(clause);
			} else {
				String btmType = qt.getBtmType();
				strb.append(OmdHelper.getBTTableName(btmType)).append(".").append(clause);
			}
		}
		
		// Looked up after any prefix was removed, so it receives the bare attribute name when the
		// clause had one.
		String dataType = AttributeHelper.getAbItemDataType(clause);
		
		strb.append(" ");				
		String operator = leaf.getOperator();
		// The stored operator word for contains becomes like; every other operator is written as
		// stored.
		if (operator.equals("包含")) { 
			operator = "like";
		}
		strb.append(operator);
		strb.append(" ");

		LeafValue value = leaf.getValue();
		String valueSQL = value.getSql(addGrandRightFlag);
		// For every operator except in and not in, single quotes inside the value become double
		// quotes before the value is wrapped in single quotes further down.
		if(!operator.equals("in")&&!operator.equals("not in")){
			if(valueSQL.contains("'")){
				valueSQL = valueSQL.replaceAll("'", "\"");
			}
		}

		//值不是查询模板时按数据类型拼接
		if(value.getQueryTemplate()==null){
			// in and not in with a non-empty value append the value SQL unchanged; an empty value
			// falls through to the type branches below.
			if((operator.equals("in")||operator.equals("not in")) && !StringUtils.isEmpty(valueSQL)){//in/not in 直接拼接valueSQL
				strb.append(valueSQL);
			}else{
				
				if(dataType.equalsIgnoreCase("VTSTRING")){					
					//区分字符串类型
					//出现字符串后 来一个不匹配处理
					if (operator.equals("like") || operator.equals("not like")) {
						
						// A leading or trailing * maps to %, and a value with no * is matched
						// anywhere. Examples: * gives '%', *ab* gives '%ab%', *ab gives '%ab', ab*
						// gives 'ab%', and ab gives '%ab%'.
						if (valueSQL.equals("*")) {
							strb.append("'%'");
						} else if (valueSQL.startsWith("*") && valueSQL.endsWith("*")) {
							//包含
							valueSQL = valueSQL.substring(1,valueSQL.length()-1);
							strb.append("'%").append(valueSQL).append("%'");
						} else if (valueSQL.startsWith("*")) {
							//以xx结尾的
							valueSQL = valueSQL.substring(1,valueSQL.length());
							strb.append("'%").append(valueSQL).append("'");
						} else if (valueSQL.endsWith("*")) {
							//以xx开始的
							valueSQL = valueSQL.substring(0,valueSQL.length() - 1);
							strb.append("'").append(valueSQL).append("%'");
						} else {
							//包含
							strb.append("'%").append(valueSQL).append("%'");
						}
					} else {

						// An empty or literal null value turns = into is null and != into is not
						// null by removing the operator already written. For example, NAME =
						// becomes NAME  is null. Other operators with an empty value get no value
						// appended.
						if(valueSQL.equals("")||valueSQL.equalsIgnoreCase("null")) {
							if (operator.equals("=")) {
								strb.deleteCharAt(strb.indexOf("="));
								strb.append("is null ");
							} else if(operator.equals("!=")){
								strb.delete(strb.indexOf("!="),strb.length());
								strb.append("is not null ");
							}
						}else{

							if(operator.equals("in")||operator.equals("not in")){
								strb.append(valueSQL);	
							}else{
								strb.append("'").append(valueSQL).append("'");
							}

						}
					}
				}else if(dataType.equalsIgnoreCase("VTBOOLEAN")){
					// Only true and false have their case normalised, so TRUE becomes 'true'; any
					// other text is quoted as given.
					if(valueSQL.equalsIgnoreCase("false")){
						valueSQL = "false";
					} else if(valueSQL.equalsIgnoreCase("true")){
						valueSQL = "true";
					}
					strb.append("'").append(valueSQL).append("'");	
				}
				else if(dataType.equalsIgnoreCase("VTDATETIME")||dataType.toUpperCase().equals("VTTIME")){ 
					
					if(valueSQL.equals("")||valueSQL.equalsIgnoreCase("null")) {
						if (operator.equals("=")) {
							strb.deleteCharAt(strb.indexOf("="));
							strb.append("is null ");
						} else if(operator.equals("!=")){
							strb.delete(strb.indexOf("!="),strb.length());
							strb.append("is not null ");
						}
					}else{
						// Non-empty values are wrapped in to_timestamp, so the value text must
						// follow the year-month-day hour:minute:second.fraction pattern given
						// there.
						valueSQL = "to_timestamp('" + valueSQL + "', 'syyyy-mm-dd hh24:mi:ss.ff')";
						strb.append(valueSQL);
					}
					
				
				}else if(dataType.equalsIgnoreCase("VTDATE")){
					if(valueSQL.equals("")||valueSQL.equalsIgnoreCase("null")) {
						if (operator.equals("=")) {
							strb.deleteCharAt(strb.indexOf("="));
							strb.append("is null ");
						} else if(operator.equals("!=")){
							strb.delete(strb.indexOf("!="),strb.length());
							strb.append("is not null ");
						}
					}else{
						// Same as the date-time branch, but with to_date and a pattern without
						// fractional seconds.
						valueSQL = "to_date('" + valueSQL + "', 'syyyy-mm-dd hh24:mi:ss')";
						strb.append(valueSQL);					
					}
				}else{
					//出现字符串后 来一个不匹配处理
					if (operator.equals("like")) {					
						// For other data types only like gets the * wildcard mapping. not like,
						// which is handled as a wildcard for strings, is quoted here as a plain
						// value.
						if (valueSQL.startsWith("*") && valueSQL.endsWith("*")) {
							//包含
							valueSQL = valueSQL.substring(1,valueSQL.length()-1);
							strb.append("'%").append(valueSQL).append("%'");
						} else if (valueSQL.startsWith("*")) {
							//以xx结尾的
							valueSQL = valueSQL.substring(1,valueSQL.length());
							strb.append("'%").append(valueSQL).append("'");
						} else if (valueSQL.endsWith("*")) {
							//以xx开始的
							valueSQL = valueSQL.substring(0,valueSQL.length() - 1);
							strb.append("'").append(valueSQL).append("%'");
						} else {
							//包含
							strb.append("'%").append(valueSQL).append("%'");
						}
					} else {
						if(valueSQL.equals("")||valueSQL.equalsIgnoreCase("null")) {
							if (operator.equals("=")) {
								strb.deleteCharAt(strb.indexOf("="));
								strb.append("is null ");
							} else if(operator.equals("!=")){
								strb.delete(strb.indexOf("!="),strb.length());
								strb.append("is not null ");
							}
						}else{
							strb.append("'").append(valueSQL).append("'");
						}
					}
				}
				
			}
		}else{
			// A value holding its own query template supplies subquery SQL, which is appended
			// without quoting or any type handling.
			strb.append(valueSQL);
		}
		return strb.toString();
	}

}
