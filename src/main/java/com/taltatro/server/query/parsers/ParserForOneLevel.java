/*
 * Turns a QueryTemplate into Oracle SQL text for a single-level object or link query. Both parse
 * entry points build a select list (getClauses), a data source (getQueryType) and a where clause
 * that starts with 1 = 1, so condition text from QTSqlUtil can follow after an and. The full form
 * then adds an order by from getOrderSQL, and both wrap the text for paging when the template has
 * PageInfo. The template and the grant flag are the only state; they are read afresh on every
 * call, so the setters change the next result. Public helpers also build a tree probe query,
 * version filters and a grant-right filter from the session.
 */
package com.taltatro.server.query.parsers;

import com.taltatro.common.qt.object.ComparatorOrderInfo;
import com.taltatro.common.qt.object.Condition;
import com.taltatro.common.qt.object.OrderInfo;
import com.taltatro.common.qt.object.PageInfo;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.CheckValue;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OQueryHelper;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.query.util.QTSqlUtil;
import com.taltatro.server.query.util.SecretUtil;

import java.util.Collections;
import java.util.List;

/**
 * 解析层级为1的查询定义器
 *
 */
public class ParserForOneLevel {
	/**
	 * 是否增加授权过滤条件
	 */
	private boolean addGrandRightFlag=true;

	public boolean isAddGrandRight() {
		return addGrandRightFlag;
	}

	/**
	 * The flag is passed as is to QTSqlUtil.getSql on each parse, and only when the template has
	 * condition items.
	 */
	public void setAddGrandRightFlag(boolean addGrandRightFlag) {
		this.addGrandRightFlag = addGrandRightFlag;
	}
	/**
	 * Every builder reads this template when it is called, so it must be non-null before any of
	 * them runs.
	 */
	private QueryTemplate queryTemplate = null;

	/**
	 * ParserForOneLevel 构造子注解。
	 * @param qt com.taltatro.common.qt.object.QueryTemplate
	 */
	public ParserForOneLevel(QueryTemplate qt) {
		super();
		// Only stores the template; no SQL is built until a parse method is called.
		this.queryTemplate = qt;
	}

	/**
	 * 将QueryTeamplte转换为SQL语句
	 * @return 返回转换后的SQL语句
	 */
	public String parseToSql() {
		// Both public entry points go to the link-mode builders. The only difference is that the
		// sub-query form never appends an order by.
		return this.parseToSqlForLink();
	}
	/**
	 * 将QueryTeamplte转换为SQL语句
	 * @return 返回转换后的SQL子查询语句
	 */
	public String parseToSubSql() {
		return this.parseToSubSqlForLink();
	}

	/**
	 * 从QueryTeamplte转换为SQL语句(关系模式)
	 * @return 返回转换后的关系模式SQL语句
	 */
	private String parseToSqlForLink() {
		// Produces select <clauses> from <source> where 1 = 1 [and <conditions>] [order by ...].
		// For example, clauses [OID, NAME] with no conditions and no paging give select OID,NAME
		// from <table> where 1 = 1.
		StringBuilder sqlBu = new StringBuilder("");
		sqlBu.append("select");
		sqlBu.append(" ");
		sqlBu.append(this.getClauses());
		sqlBu.append(" ");
		sqlBu.append("from");
		sqlBu.append(" ");
		sqlBu.append(this.getQueryType());
		sqlBu.append(" ");
		sqlBu.append("where");
		sqlBu.append(" ");
		// The always-true 1 = 1 lets later filters be appended with a leading and, whether or not
		// any filter came before.
		sqlBu.append("1 = 1");

		Condition condi = queryTemplate.getCondition();
		// A null or empty condition map adds nothing, so the query comes out unfiltered rather
		// than with a dangling and.
		if (condi != null && condi.getCIMap().size() > 0) {
			sqlBu.append(" ");
			sqlBu.append("and");
			sqlBu.append(" ");
			String conditionSql = QTSqlUtil.getSql(queryTemplate, addGrandRightFlag);
			sqlBu.append(conditionSql);
		}

		// 对sql进行order排序
		
		sqlBu.append(this.getOrderSQL(queryTemplate.getOrderInfoList()));	

		// Ordering is appended before paging, so page() wraps an already sorted query and rownum
		// counts rows in that order.
		PageInfo pageInfo = queryTemplate.getPageInfo();
		if (pageInfo != null) {
			String sql = this.page(sqlBu.toString(), queryTemplate.getPageInfo());
			return sql;
		}
		return sqlBu.toString();
	}
	
	/**
	 * 从QueryTeamplte转换为SQL子查询语句(关系模式)
	 * @return 返回转换后的关系模式SQL子查询语句
	 */
	private String parseToSubSqlForLink() {
		// Same steps as parseToSqlForLink except that no order by is added; paging still applies
		// when PageInfo is set.
		StringBuilder sqlBu = new StringBuilder("");
		sqlBu.append("select");
		sqlBu.append(" ");
		sqlBu.append(this.getClauses());
		sqlBu.append(" ");
		sqlBu.append("from");
		sqlBu.append(" ");
		sqlBu.append(this.getQueryType());
		sqlBu.append(" ");
		sqlBu.append("where");
		sqlBu.append(" ");
		sqlBu.append("1 = 1");

		Condition condi = queryTemplate.getCondition();
		if (condi != null && condi.getCIMap().size() > 0) {
			sqlBu.append(" ");
			sqlBu.append("and");
			sqlBu.append(" ");
			String conditionSql = QTSqlUtil.getSql(queryTemplate, addGrandRightFlag);
			sqlBu.append(conditionSql);
		}
		
		PageInfo pageInfo = queryTemplate.getPageInfo();
		if (pageInfo != null) {
			String sql = this.page(sqlBu.toString(), queryTemplate.getPageInfo());
			return sql;
		}
		return sqlBu.toString();
	}

	public String parseToSqlForLinkStartWith() {
		String ltTable = OmdHelper.getLTTableName(queryTemplate.getLinkType());
		StringBuilder sqlBu = new StringBuilder("");
		// Hierarchical query over the link table. Rows whose f_oid matches the F_OID condition are
		// the roots, the walk follows prior T_OID = F_OID, and the outer level <= 1 keeps only the
		// roots.
		sqlBu.append("select");
		sqlBu.append(" ");
		// CONNECT_BY_ISLEAF is 1 only for a root with no child link, because connect by lets the
		// walk reach level 2 before the where clause drops those rows.
		sqlBu.append("OID, CONNECT_BY_ISLEAF");
		sqlBu.append(" ");
		sqlBu.append("from");
		sqlBu.append(" ");
		sqlBu.append(ltTable);
		sqlBu.append(" ");
		sqlBu.append("where");
		sqlBu.append(" ");
		sqlBu.append("level <= 1");
		sqlBu.append(" ");
		sqlBu.append("start with 1 = 1");
		
		//获取前台传入的值
		Condition con = queryTemplate.getCondition();
		String f_oid = OQueryHelper.getConditionItemVlaue(con, "F_OID");
		// With no F_OID value the start clause stays 1 = 1, so every link row becomes a root.
		if (f_oid != null && !f_oid.equals("")) {
			sqlBu.append(" and f_oid = '");
			// Single quotes are doubled so the value stays one SQL string literal; for example,
			// a'b is written as 'a''b'.
			sqlBu.append(f_oid.replace("'", "''"));			
			sqlBu.append("'");
		}

		// nocycle keeps Oracle from raising an error when links loop back to an ancestor.
		sqlBu.append(" connect by nocycle prior T_OID = F_OID and level <= 2");
		return sqlBu.toString();
	}

	/**
	 * 将QueryTemplate中的Clauses合成SQL
	 * @return 返回字段名称合成的SQL
	 */
	private String getClauses() {
		// A clause equal to this marker is replaced by COUNT(*) OVER(), aliased with the marker
		// itself. Every row then carries the total match count, computed inside the query that
		// page() later wraps.
		String countOverAlias = "##VCI_COUNT_VCI##";
		StringBuilder clausesBu = new StringBuilder("");
		List<String> clauseList = queryTemplate.getClauseList();
		for (int i = 0; i < clauseList.size(); i++) {
			String val = clauseList.get(i);
			if (countOverAlias.equals(val)) {
				val =" COUNT(*) OVER() \"" + countOverAlias + "\"";
			}
			clausesBu.append(val);
			// Entries are joined with a bare comma, so [OID, NAME] gives OID,NAME; an empty list
			// gives an empty select list.
			if (i < clauseList.size() - 1)
				clausesBu.append(",");
		}
		return clausesBu.toString();
	}


	/**
	 * 版本过滤语句
	 * @return 返回合成的版本过滤语句
	 */
	public String getRevConstraint() {
		// Only version 3 yields a filter, and ISLastR = '1'. Every other version returns an empty
		// string, so the result can be appended unconditionally.
		int version = queryTemplate.getVersion();
		StringBuilder strb = new StringBuilder("");
		switch (version) {
		case 3:
			strb.append(" ");
			strb.append("and");
			strb.append(" ");
			strb.append("ISLastR");
			strb.append(" ");
			strb.append("=");
			strb.append(" ");
			strb.append("'1'");
			break;
		default:
			break;
		}
		return strb.toString();
	}

	/**
	 * 最新版本过滤语句
	 * @return 返回合成的最新版本过滤语句
	 */
	public String getVerConstraint() {
		// Versions 2 and 3 yield and ISLastV = '1', and others return an empty string. Version 3
		// therefore gets both this filter and the one from getRevConstraint.
		int version = queryTemplate.getVersion();
		StringBuilder strb = new StringBuilder("");
		switch (version) {
		case 2:
		case 3:
			strb.append(" ");
			strb.append("and");
			strb.append(" ");
			strb.append("ISLastV");
			strb.append(" ");
			strb.append("=");
			strb.append(" ");
			strb.append("'1'");
			break;
		default:
			break;
		}
		return strb.toString();
	}

	/**
	 * 获取查询类型的SQL语句，如对象、关系查询<br>
	 * 依赖于查询版本的设定，根据不同的查询版本，构造不同的数据源。
	 * @return 返回数据源SQL
	 */
	public String getQueryType() {
		String type = queryTemplate.getType();
		int version = queryTemplate.getVersion();
		String linkType = queryTemplate.getLinkType();
		String btmType = queryTemplate.getBtmType();

		StringBuilder strb = new StringBuilder("");
		// 业务对象查询
		if (type.equals("btm")) {
			// Object query: the business type's table alone is the source.
			String btmTable = OmdHelper.getBTTableName(btmType);
			strb.append(btmTable);
		} else if (type.equals("link") && (btmType == null || btmType.equals(""))) {
			// 仅查询关系表
			String ltTable = OmdHelper.getLTTableName(linkType);
			// Link query with no business type: the bare link table, with no join.
			strb.append(ltTable);
		} else {
			// 获取关系方向
			boolean positiveFlag = true;
			// Any direction other than opposite counts as positive, which joins on the to side (t_
			// columns) of the link.
			if (queryTemplate.getDirection().equals("opposite"))
				positiveFlag = false;

			String ltTable = OmdHelper.getLTTableName(linkType);
			String viewName = null;

			// With no concrete business type, the link's to-view or from-view is joined depending
			// on direction. Otherwise the table is looked up with the whole btmType text.
			if (btmType == null || btmType.equals("*")) {
				if (positiveFlag) {
					viewName = OmdHelper.getToViewName(linkType);
				} else {
					viewName = OmdHelper.getFromViewName(linkType);
				}
			} else {
				viewName = OmdHelper.getBTTableName(btmType);
			}

			// 获取业务对象类型组成的限定条件
			String btmCons_ = null;
			// Builds an in list from the comma-separated types; for example, A,B gives in
			// ('A','B'). The trailing comma is removed by cutting at the last comma and closing
			// the bracket.
			StringBuilder btmCons = new StringBuilder("in (");
			if (!btmType.equals("*")) {
				String btmNames[] = btmType.split(",");
				for (String btmName : btmNames) {
					btmCons.append("'" + btmName.replace("'", "''") + "'");
					btmCons.append(",");
				}
				btmCons_ = (btmCons.substring(0, btmCons.lastIndexOf(",")) + ")");
			}
			// The version picks the join. 0 and 3 join on nameoid and keep rows with ISLASTV and
			// ISLASTR equal to 1; 2 joins on revisionoid with ISLASTV; 1 joins on oid by
			// direction. 4 to 6 always join f_oid to oid whatever the direction, and any other
			// version appends nothing.
			switch (version) {
			case 0:
			case 3:
				strb.append(ltTable);
				strb.append(" ");
				strb.append("join");
				strb.append(" ");
				strb.append(viewName);
				strb.append(" ");
				strb.append("on");
				strb.append(" ");

				// 获取正向的标示符
				if (positiveFlag) {
					strb.append(ltTable + ".t_nameoid");
				} else {
					strb.append(ltTable + ".f_nameoid");
				}

				strb.append(" ");
				strb.append("=");
				strb.append(" ");
				strb.append(viewName + ".nameoid");
				strb.append(" ");
				strb.append("and");
				strb.append(" ");
				strb.append(viewName + ".ISLASTV = 1");
				strb.append(" ");
				strb.append("and");
				strb.append(" ");
				strb.append(viewName + ".ISLASTR = 1");

				// 业务对象类型的限定条件
				if (!btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmCons_);
				}
				break;

			case 2:

				strb.append(ltTable);
				strb.append(" ");
				strb.append("join");
				strb.append(" ");
				strb.append(viewName);
				strb.append(" ");
				strb.append("on");
				strb.append(" ");
				// 获取正向的标示符
				if (positiveFlag) {
					strb.append(ltTable + ".t_revisionoid");
				} else {
					strb.append(ltTable + ".f_revisionoid");
				}
				strb.append(" ");
				strb.append("=");
				strb.append(" ");
				strb.append(viewName + ".revisionoid");
				strb.append(" ");
				strb.append("and");
				strb.append(" ");
				strb.append(viewName + ".ISLASTV = 1");

				if (!btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmCons_);
				}
				break;
			case 1:
				strb.append(ltTable);
				strb.append(" ");
				strb.append("join");
				strb.append(" ");
				strb.append(viewName);
				strb.append(" ");
				strb.append("on");
				strb.append(" ");
				if (positiveFlag) {
					strb.append(ltTable + ".t_oid");
				} else {
					strb.append(ltTable + ".f_oid");
				}
				strb.append(" ");
				strb.append("=");
				strb.append(" ");
				strb.append(viewName + ".oid");
				if (!btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmCons_);
				}
				break;

			case 4:
				strb.append(ltTable);
				strb.append(" ");
				strb.append("join");
				strb.append(" ");
				strb.append(viewName);
				strb.append(" ");
				strb.append("on");
				strb.append(" ");
				strb.append(ltTable + ".f_oid");
				strb.append(" ");
				strb.append("=");
				strb.append(" ");
				strb.append(viewName + ".oid");
				if (!btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmCons_);
				}
				break;
				
			case 5:
				strb.append(ltTable);
				strb.append(" ");
				strb.append("join");
				strb.append(" ");
				strb.append(viewName);
				strb.append(" ");
				strb.append("on");
				strb.append(" ");
				strb.append(ltTable + ".f_oid");
				strb.append(" ");
				strb.append("=");
				strb.append(" ");
				strb.append(viewName + ".oid");
				if (!btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmCons_);
				}
				break;

			case 6:
				strb.append(ltTable);
				strb.append(" ");
				strb.append("join");
				strb.append(" ");
				strb.append(viewName);
				strb.append(" ");
				strb.append("on");
				strb.append(" ");
				strb.append(ltTable + ".f_oid");
				strb.append(" ");
				strb.append("=");
				strb.append(" ");
				strb.append(viewName + ".oid");
				if (!btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmCons_);
				}
				break;

			case 7:
				strb.append(ltTable);
				strb.append(" ");
				strb.append("join");
				strb.append(" ");
				// Version 7 inner-joins PLRELEASEDOBJ by nameoid and then the view on that row's
				// OID, so only objects with a PLRELEASEDOBJ row are returned.
				strb.append("PLRELEASEDOBJ");
				strb.append(" ");
				strb.append("on");
				strb.append(" ");
				// 获取正向的标示符
				if (positiveFlag) {
					strb.append(ltTable + ".t_nameoid");
				} else {
					strb.append(ltTable + ".f_nameoid");
				}

				strb.append(" ");
				strb.append("=");
				strb.append(" ");
				strb.append("PLRELEASEDOBJ.nameoid");
				strb.append(" ");
				strb.append("join");
				strb.append(" ");
				strb.append(viewName);
				strb.append(" ");
				strb.append("on");
				strb.append(" ");
				strb.append("PLRELEASEDOBJ.OID");
				strb.append(" ");
				strb.append("=");
				strb.append(" ");
				strb.append(viewName + ".OID");

				if (!btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmCons_);
				}
				break;
			default:
				break;
			}
		}

		return strb.toString();
	}

	// 分页处理
	private String page(String sql, PageInfo pageInfo) {
		// Page numbers are 1-based. For example, page 3 with 20 rows gives startRow 41 and endRow
		// 61, so rownum < 61 and RN >= 41 keep rows 41 to 60.
		int startRow = (pageInfo.getPageNO() - 1) * pageInfo.getRowCount() + 1;
		int endRow = startRow + pageInfo.getRowCount();

		StringBuilder strb = new StringBuilder();
		// rownum is captured as RN in the middle query because Oracle rownum can't be filtered
		// with >= at its own level.
		strb.append("select * from (select A.* , rownum RN from (");
		strb.append(sql);
		strb.append(") A where rownum < ");
		strb.append(endRow);
		strb.append(") where RN >= ");
		strb.append(startRow);

		return strb.toString();
	}

	/**
	 * 获取授权过滤语句
	 * 
	 * @return 授权过滤语句
	 */
	public String getGrandRightSQL() {
		// Fills a CheckValue for the query operation on the template's business type from the
		// current session, and SecretUtil.checkRight turns it into the filter text.
		String where = "";
		CheckValue value = new CheckValue();
		value.businesstype = queryTemplate.getBtmType();
		value.opname = "query";
		value.users = HibernateSessionFactory.getVciSessionInfo().userName;
		String[] roleNames = HibernateSessionFactory.getVciSessionInfo().roleNames;
		StringBuilder rolesSb = new StringBuilder();
		// Roles are joined with commas, so [r1, r2] gives r1,r2. With no roles, value.roles is
		// left as the new CheckValue holds it.
		for (int i = 0; i < roleNames.length; i++) {
			rolesSb.append(roleNames[i]);
			rolesSb.append(",");
		}
		if (roleNames.length > 0) {
			value.roles = rolesSb.toString().substring(0, rolesSb.toString().lastIndexOf(","));
		}
		String[] groupNames = HibernateSessionFactory.getVciSessionInfo().groupNames;
		if (groupNames.length > 0) {// 取第一个用户组
			value.userGroups = groupNames[0];
		}
		String[] params = HibernateSessionFactory.getVciSessionInfo().extAttribs;
		StringBuilder strb = new StringBuilder();
		// Extension attributes are joined the same way, but an empty array sets an empty string
		// explicitly.
		for (int i = 0; i < params.length; i++) {
			strb.append(params[i]);
			strb.append(",");
		}
		if (params.length > 0) {
			value.paramValues = strb.substring(0, strb.length() - 1);// 去掉末尾一个逗号
		}else{
			value.paramValues = "";
		}
		// A VCIError is printed and rethrown unchecked, so callers get an IllegalStateException
		// with the original error as its cause.
		try {
			where = new SecretUtil().checkRight(value);
		} catch (VCIError e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		return where;
	}

	/**
	 * 获取orderSQL
	 * 
	 * @param orderInfoList 排序信息
	 * @return 排序语句
	 */
	private Object getOrderSQL(List<OrderInfo> orderInfoList) {
		// Returns an empty string when there is nothing to sort. Otherwise it returns order by f1
		// m1, f2 m2 with a leading space, so it can follow the where clause directly.
		StringBuilder strb = new StringBuilder();
		if (orderInfoList != null && orderInfoList.size() >= 1) {
			// Sorts the template's own list in place, so the list keeps the ComparatorOrderInfo
			// order after the call.
			Collections.sort(orderInfoList, new ComparatorOrderInfo());

			String linkType = queryTemplate.getLinkType();
			String btmType = queryTemplate.getBtmType();
			
			String viewName = null;
			// The view name is used only to qualify T_OID. and F_OID. fields. Without a concrete
			// business type, a direction equal to positive picks the to-view and any other value
			// picks the from-view.
			if (btmType == null || btmType.equals("*")) {
				if (queryTemplate.getDirection().equals("positive")) {
					viewName = OmdHelper.getToViewName(linkType);
				} else {
					viewName = OmdHelper.getFromViewName(linkType);
				}
			} else {
				viewName = OmdHelper.getBTTableName(btmType);
			}
			
			for (int i = 0; i < orderInfoList.size(); i++) {
				OrderInfo orderInfo = orderInfoList.get(i);
				// Null entries are skipped.
				if (orderInfo != null) {
					strb.append(" ");
					
					String field = orderInfo.getOrderField();
					// In link queries, a field prefixed T_OID. or F_OID. (6 characters) is
					// rewritten to the view, so T_OID.NAME becomes <view>.NAME. Other fields are
					// used as given.
					if(queryTemplate.getType().equals("link") && (field.startsWith( "T_OID.") || field.startsWith( "F_OID."))) {
						field = field.substring(6);
						field = viewName + "." + field;
					} 
					strb.append(field);
					strb.append(" ");
					strb.append(orderInfo.getOrderMode());
					strb.append(",");
				}
			}
			String str = strb.toString();
			// If every entry was null the text is still empty and no order by is added.
			if(!str.equals("")){
				str = str.substring(0, str.length() - 1);
				str =" order by" + str;
			}
			return str;
		}
		return strb.toString();
	}

	/**
	 * 获取QueryTemplate
	 * @return 返回QueryTemplate
	 */
	public QueryTemplate getQueryTemplate() {
		return queryTemplate;
	}

	/**
	 * 设置QueryTemplate
	 * @param queryTemplate 设置QueryTemplate
	 */
	public void setQueryTemplate(QueryTemplate queryTemplate) {
		// The new template is used from the next parse call on; nothing built earlier is kept.
		this.queryTemplate = queryTemplate;
	}
}
