/*
 * Builds Oracle-style SQL text from a QueryTemplate, for either business-object ("btm") queries or
 * link queries. parseToSql picks the path by template type. Object queries get a flat select over
 * one table, starting from "where 1 = 1" and adding condition clauses. Link queries get a
 * hierarchical select using "start with" and "connect by nocycle prior". Both paths add revision
 * and version filters chosen by template version, then ordering and optional rownum paging; the
 * object path also adds authorization and security-level filters built from the session's user,
 * roles and groups. The template is the only shared state and each builder reads it on every call,
 * so it must be set before any builder runs.
 */
package com.taltatro.server.query.parsers;

import com.taltatro.common.qt.object.ComparatorOrderInfo;
import com.taltatro.common.qt.object.Condition;
import com.taltatro.common.qt.object.OrderInfo;
import com.taltatro.common.qt.object.PageInfo;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.CheckValue;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.ConfigCacheProvider;
import com.taltatro.server.query.util.QTSqlUtil;
import com.taltatro.server.query.util.SecretUtil;

import java.util.Collections;
import java.util.List;

public class ParserPartationStrategy {
	
	//检查条件无法获得时使用的过滤条件，不返回任何数据
	private static final String DENY_ALL_FILTER = " and 1 = 0";
	
	//是否添加授权检查
	private boolean addGrandRightFlag = true;
	
	public boolean isAddGrandRight() {
		return addGrandRightFlag;
	}

	public void setAddGrandRightFlag(boolean addGrandRightFlag) {
		this.addGrandRightFlag = addGrandRightFlag;
	}

	private QueryTemplate queryTemplate = null;
	
	public ParserPartationStrategy(QueryTemplate queryTemplate) {
		this.queryTemplate = queryTemplate;
	}
	
	/**
	 * Any type other than "link" gets a flat select. Filters are appended in a fixed order:
	 * condition, revision, version, authorization, security level, then order by. Paging wraps the
	 * finished text last, so the order by stays inside the innermost subquery and rownum counts
	 * rows in sorted order.
	 */
	public String parseToSql(){
		if (queryTemplate.getType().equals("link")) {
			return parseToSqlForLink();
		}
		StringBuilder sqlBu = new StringBuilder("");
		sqlBu.append("select").append(" ");
		sqlBu.append(getClauses());
		sqlBu.append(" ");
		sqlBu.append("from").append(" ");
		sqlBu.append(getQueryType()).append(" ");
		sqlBu.append("where").append(" ");
		// "1 = 1" lets every later filter begin with " and" whether or not a condition was added.
		sqlBu.append("1 = 1");
		
		String conditionSql = null;
		Condition condi = queryTemplate.getCondition();
		// A null condition or an empty condition map adds nothing, so only the later filters limit
		// the rows.
		if (condi != null && condi.getCIMap().size() > 0) {
			sqlBu.append(" ").append("and").append(" ");
			conditionSql = QTSqlUtil.getSql(queryTemplate,addGrandRightFlag);
			sqlBu.append(conditionSql);
		}
		sqlBu.append(getRevConstraint());
		sqlBu.append(getVerConstraint());
		
		//增加授权检查
		String rightSwitch = CommonProperties.getStringProperty("right.switch");
		// Authorization is added only when all four hold: property right.switch equals "on"
		// ignoring case, the type is "btm", the template's right flag is set, and
		// addGrandRightFlag is true.
		if (rightSwitch != null && rightSwitch.equalsIgnoreCase("on") && queryTemplate.getType().equals("btm") && queryTemplate.isRightFlag()) {//如果授权开关打开且为查询对象且添加权限控制
			String additionalSQL="";
			if(this.addGrandRightFlag){
				additionalSQL=this.getGrandRightSQL();//要额外加的sql语句
			}
			sqlBu.append(additionalSQL);
		}
		
		//对密级进行过滤
		sqlBu.append(getSecretCheckSql());
		
		sqlBu.append(getOrderSQL(queryTemplate.getOrderInfoList()));
		PageInfo pageInfo = queryTemplate.getPageInfo();
		if (pageInfo != null) {
			String sql = page(sqlBu.toString(), queryTemplate.getPageInfo());
			return sql;
		}
		return sqlBu.toString();
	}
	
	/**
	 * 获得对密级的检查的sql
	 * @return
	 */
	public String getSecretCheckSql() {
		StringBuffer sqlBu = new StringBuffer();
		// The IP filter is nested inside the user check, so it applies only when user security is
		// also on; with user security off both filters are skipped.
		boolean isUserCheckOpen = ConfigCacheProvider.isUserSecurity();//如果密级开关打开，对密级进行过滤
		if (isUserCheckOpen) {
			String userFilterSQL = getUserFilterSQL();
			sqlBu.append(userFilterSQL);
			boolean isIPCheckOpen = ConfigCacheProvider.isIpSecurity();//如果ip检查开关打开，对ip过滤
			if (isIPCheckOpen) {
				String ipFilterSQL = getIPFilterSQL();
				sqlBu.append(ipFilterSQL);
			}
		}
		return sqlBu.toString();
	}
	
	/**
	 * 获得对用户密级检查过滤的sql
	 * @return
	 */
	public String getUserFilterSQL() {
		String where = "";
		CheckValue value = this.getCheckValue();
		// A VCIError from SecretUtil becomes DENY_ALL_FILTER, so a failed check yields no rows
		// rather than unfiltered rows.
		try {
			where = new SecretUtil().checkUserSecret(value);
		} catch (VCIError e) {
			e.printStackTrace();
			where = DENY_ALL_FILTER;
		}
		return where;
	}
	
	/**
	 * 获得对IP检查过滤的sql
	 * @return
	 */
	public String getIPFilterSQL() {
		String where = "";
		CheckValue value = this.getCheckValue();
		try {
			where = new SecretUtil().checkIPSecret(value);
		} catch (VCIError e) {
			e.printStackTrace();
			where = DENY_ALL_FILTER;
		}
		return where;
	}
	
	/**
	 * The level limit goes into where. The full condition goes into "start with" to pick the root
	 * rows. Everything appended after getConnectBy joins the connect by condition: the condition
	 * again minus its starting oid equality, the revision and version filters, and a level limit
	 * one deeper than the where limit.
	 */
	private String parseToSqlForLink() {
		StringBuilder sqlBu = new StringBuilder("");
		sqlBu.append("select").append(" ");
		sqlBu.append(getClauses());
		sqlBu.append(" ");
		sqlBu.append("from").append(" ");
		sqlBu.append(getQueryType()).append(" ");
		// A negative template level means no depth limit, and then no where keyword is emitted at
		// all.
		String levelConstraint = getLevelConstraint();
		if (!levelConstraint.equals("")) {
			sqlBu.append("where").append(" ");
			sqlBu.append(levelConstraint).append(" ");
		}
		sqlBu.append("start").append(" ").append("with").append(" ").append("1 = 1");
		String conditionSql = null;
		Condition condi = queryTemplate.getCondition();
		if (condi != null && condi.getCIMap().size() > 0) {
			sqlBu.append(" ").append("and").append(" ");
			conditionSql = QTSqlUtil.getSql(queryTemplate,addGrandRightFlag);
			sqlBu.append(conditionSql);
		}
		sqlBu.append(getRevConstraint());
		sqlBu.append(getVerConstraint());
		sqlBu.append(getConnectBy());
		if (conditionSql != null && !conditionSql.equals("")) {
			// Upper-case column names are folded to lower case so the patterns below only need to
			// match the lower-case form.
			conditionSql = conditionSql.replaceAll(".F_OID", ".f_oid");
			conditionSql = conditionSql.replaceAll(".T_OID", ".t_oid");
			// In positive direction the f_oid = '...' equality that fixes the start row is
			// stripped, so it does not stop the walk from reaching child rows; other directions
			// strip the t_oid equality instead. Example: "lt.f_oid = 'a1' and x = 1" matches the
			// first pattern, and " x = 1" is appended after " and ".
			if (queryTemplate.getDirection().equals("positive")) {
				if (conditionSql.matches(".+.f_oid = '[a-zA-Z0-9-]+' and.+")) {
					sqlBu.append(" ").append("and").append(" ");
					sqlBu
							.append(conditionSql.replaceAll("[a-zA-Z_]+.f_oid = '[a-zA-Z0-9-]+' and",
									""));
				} else if (conditionSql.matches(".+and .+.f_oid = '[a-zA-Z0-9-]+'.+")) {
					sqlBu.append(" ").append("and").append(" ");
					sqlBu
							.append(conditionSql.replaceAll("and [a-zA-Z_]+.f_oid = '[a-zA-Z0-9-]+'",
									""));
				} else if (!conditionSql.contains(".f_oid")){
					sqlBu.append(" ").append("and").append(" ");
					sqlBu.append(conditionSql);
				}
				
			} else {
				if (conditionSql.matches(".+.t_oid = '[a-zA-Z0-9-]+' and.+")) {
					sqlBu.append(" ").append("and").append(" ");
					sqlBu
					.append(conditionSql.replaceAll("[a-zA-Z_]+.t_oid = '[a-zA-Z0-9-]+' and",
							""));
				} else if (conditionSql.matches(".+and .+.t_oid = '[a-zA-Z0-9-]+'.+")) {
					sqlBu.append(" ").append("and").append(" ");
					sqlBu
							.append(conditionSql.replaceAll("and [a-zA-Z_]+.t_oid = '[a-zA-Z0-9-]+'",
									""));
				} else if (!conditionSql.contains(".t_oid")){
					sqlBu.append(" ").append("and").append(" ");
					sqlBu.append(conditionSql);
				}
			}
		}
		// These calls repeat the revision and version filters inside connect by; the earlier calls
		// placed them in start with, so both the roots and every walked row must pass them.
		sqlBu.append(getRevConstraint());
		sqlBu.append(getVerConstraint());
		
		// Connect by may go one level deeper than the where limit, and where then filters out that
		// extra level. Example: level 2 gives "level <= 2" in where and "level <= 3" here.
		String connLevel = getConnectByLevelConstraint();
		if (!connLevel.equals("")) {
			sqlBu.append(" ").append("and").append(" ").append(connLevel);
		}
		
		sqlBu.append(getOrderSQL(queryTemplate.getOrderInfoList()));
		PageInfo pageInfo =queryTemplate.getPageInfo();
		
		if (pageInfo != null) {
			String sql = page(sqlBu.toString(), queryTemplate.getPageInfo());
			return sql;
		}
		return sqlBu.toString();
	}
	
	/**
	 * 此方法只是用于获得联接器的sql语句
	 * 此方法只适用于连接器,对象查询不适用
	 * @return
	 */
	public String getLinkQuerySql(){
		// Follows the same hierarchical shape as parseToSqlForLink with three differences. It
		// reads only the link table for getLinkType. Its condition comes from
		// QTSqlUtil.getLinkConditionSql and is skipped when null or empty. It adds no revision or
		// version filters.
		StringBuilder sqlBu = new StringBuilder("");
		sqlBu.append("select").append(" ");
		sqlBu.append(getClauses());
		sqlBu.append(" ");
		sqlBu.append("from").append(" ");
		sqlBu.append(OmdHelper.getLTTableName(queryTemplate.getLinkType())).append(" ");
		String levelConstraint = getLevelConstraint();
		if (!levelConstraint.equals("")) {
			sqlBu.append("where").append(" ");
			sqlBu.append(levelConstraint).append(" ");
		}
		sqlBu.append("start").append(" ").append("with").append(" ").append("1 = 1");
		String conditionSql = null;
		Condition condi = queryTemplate.getCondition();
		if (condi != null && condi.getCIMap().size() > 0) {
			conditionSql = QTSqlUtil.getLinkConditionSql(queryTemplate,addGrandRightFlag);
			if(conditionSql!=null && !conditionSql.equals("")){
				sqlBu.append(" ").append("and").append(" ");
				sqlBu.append(conditionSql);
			}
		}
		sqlBu.append(getConnectBy());
		if (conditionSql != null && !conditionSql.equals("")) {
			conditionSql = conditionSql.replaceAll(".F_OID", ".f_oid");
			conditionSql = conditionSql.replaceAll(".T_OID", ".t_oid");
			if (queryTemplate.getDirection().equals("positive")) {
				if (conditionSql.matches(".+.f_oid = '[a-zA-Z0-9-]+' and.+")) {
					sqlBu.append(" ").append("and").append(" ");
					sqlBu
							.append(conditionSql.replaceAll("[a-zA-Z_]+.f_oid = '[a-zA-Z0-9-]+' and",
									""));
				} else if (conditionSql.matches(".+and .+.f_oid = '[a-zA-Z0-9-]+'.+")) {
					sqlBu.append(" ").append("and").append(" ");
					sqlBu
							.append(conditionSql.replaceAll("and [a-zA-Z_]+.f_oid = '[a-zA-Z0-9-]+'",
									""));
				} else if (!conditionSql.contains(".f_oid")){
					sqlBu.append(" ").append("and").append(" ");
					sqlBu.append(conditionSql);
				}
				
			} else {
				if (conditionSql.matches(".+.t_oid = '[a-zA-Z0-9-]+' and.+")) {
					sqlBu.append(" ").append("and").append(" ");
					sqlBu
					.append(conditionSql.replaceAll("[a-zA-Z_]+.t_oid = '[a-zA-Z0-9-]+' and",
							""));
				} else if (conditionSql.matches(".+and .+.t_oid = '[a-zA-Z0-9-]+'.+")) {
					sqlBu.append(" ").append("and").append(" ");
					sqlBu
							.append(conditionSql.replaceAll("and [a-zA-Z_]+.t_oid = '[a-zA-Z0-9-]+'",
									""));
				} else if (!conditionSql.contains(".t_oid")){
					sqlBu.append(" ").append("and").append(" ");
					sqlBu.append(conditionSql);
				}
			}
		}
		
		String connLevel = getConnectByLevelConstraint();
		if (!connLevel.equals("")) {
			sqlBu.append(" ").append("and").append(" ").append(connLevel);
		}
		
		sqlBu.append(getOrderSQL(queryTemplate.getOrderInfoList()));
		PageInfo pageInfo =queryTemplate.getPageInfo();
		
		if (pageInfo != null) {
			String sql = page(sqlBu.toString(), queryTemplate.getPageInfo());
			return sql;
		}
		return sqlBu.toString();
	}
	
	/**
	 * 此方法只用于获得对象查询的sql
	 * 此方法只适用于对象查询,连接器查询不适用
	 * @return
	 */
	public String getBtmQuerySql(){
		// Selects from the object table only, with the condition from getBtmConditionSql plus
		// revision and version filters; unlike parseToSql it adds no authorization, security
		// level, ordering or paging.
		StringBuilder sqlBu = new StringBuilder("");
		sqlBu.append("select").append(" ");
		sqlBu.append(getClauses());
		sqlBu.append(" ");
		sqlBu.append("from").append(" ");
		sqlBu.append(OmdHelper.getBTTableName(queryTemplate.getBtmType())).append(" ");
		sqlBu.append("where").append(" ");
		sqlBu.append("1 = 1");
		
		String conditionSql = null;
		Condition condi = queryTemplate.getCondition();
		if (condi != null && condi.getCIMap().size() > 0) {
			conditionSql = QTSqlUtil.getBtmConditionSql(queryTemplate,addGrandRightFlag);
			if(conditionSql!= null && !conditionSql.equals("")){
				sqlBu.append(" ").append("and").append(" ");
				sqlBu.append(conditionSql);
			}
		}
		sqlBu.append(getRevConstraint());
		sqlBu.append(getVerConstraint());
		return sqlBu.toString();
	}
	
	private String getClauses() {
		// Joins the clause list with bare commas, e.g. ["oid","name"] gives "oid,name"; an empty
		// list leaves the select list empty.
		StringBuilder clausesBu = new StringBuilder("");
		List<String> clauseList = queryTemplate.getClauseList();
		for (int i = 0; i < clauseList.size(); i++) {
			clausesBu.append(clauseList.get(i));
			if (i < clauseList.size() - 1) {
				clausesBu.append(",");
			}
		}
		return clausesBu.toString();
	}
	
	public String getRevConstraint() {
		// Only version 3 adds "ISLastR = '1'". getVerConstraint adds "ISLastV = '1'" for versions
		// 2 and 3, so version 3 gets both filters and version 2 only the second; other versions
		// get none.
		int version = queryTemplate.getVersion();
		StringBuilder strb = new StringBuilder("");
		switch (version) {
		case 3:{
			strb.append(" ").append("and").append(" ").append("ISLastR").append(" ").append("=")
				.append(" ").append("'1'");
			break;
			}
			default:{//其他情况不进行过滤
				break;
			}
		}
		return strb.toString();
	}
	
	public String getVerConstraint() {
		int version = queryTemplate.getVersion();
		StringBuilder strb = new StringBuilder("");
		switch (version) {
		case 2:
		case 3:{
			strb.append(" ").append("and").append(" ").append("ISLastV").append(" ").append("=")
				.append(" ").append("'1'");
			break;
			}
			default:{//其他情况不进行过滤
				break;
			}
		}
		return strb.toString();
	}
	
	private String getLevelConstraint() {
		int level = queryTemplate.getLevel();
		if (level < 0) {
			return "";
		}
		StringBuilder stb = new StringBuilder();
		stb.append("level").append(" ").append("<=").append(" ").append(level);
		return stb.toString();
	}
	
	//connect by 的层级限制比查询层级多一级
	private String getConnectByLevelConstraint() {
		int level = queryTemplate.getLevel();
		if (level < 0) {
			return "";
		}
		StringBuilder stb = new StringBuilder();
		stb.append("level").append(" ").append("<=").append(" ").append(level+1);
		return stb.toString();
	
	}
	
	private String getConnectBy() {
		// Only positive direction varies the prior column by version: 1 uses OID, 2 uses revision
		// oid, and any other version uses name oid. Every other direction walks with "prior F_OID
		// = T_OID" whatever the version.
		String direction = queryTemplate.getDirection();
		StringBuilder stb = new StringBuilder();
		stb.append(" ").append("connect").append(" ").append("by").append(" ").append("nocycle").append(" ").append("prior").append(" ");
		int version = queryTemplate.getVersion();
		if (direction.equals("positive")) {
			if (version == 1) {
				stb.append("T_OID = F_OID");
			} else if (version == 2) {
				stb.append("T_REVISIONOID = F_REVISIONOID");
			} else {
				stb.append("T_NAMEOID = F_NAMEOID");
			}
		} else {
			stb.append("F_OID = T_OID");
		}
		return stb.toString();
	}
	
	public String getQueryType() {
		// Type "btm" selects the object table alone, and "link" with a null or empty btmType
		// selects the link table alone. Any other case joins the link table to the object table on
		// a column pair chosen by version: 0 and 3 use name oid, 1 uses oid, 2 uses revision oid,
		// and 4 to 6 use the link's f_oid; other versions return an empty string.
		String type = queryTemplate.getType();
		int version = queryTemplate.getVersion();
		String linkType = queryTemplate.getLinkType();
		String btmType = queryTemplate.getBtmType();
		StringBuilder strb = new StringBuilder("");
		if (type.equals("btm")) {
			String btmTable = OmdHelper.getBTTableName(btmType);
			strb.append(btmTable);
		} else if (type.equals("link") && (btmType == null || btmType.equals(""))) {
			//当btmType为空，且type为link时，只须查询lit表即可，不须与bt表联接
			String ltTable = OmdHelper.getLTTableName(linkType);
			strb.append(ltTable);
		}else {//对于链接查询或不为空的链接-对象查询，都查询的是两个条件的联合筛选
			String btmTable = OmdHelper.getBTTableName(btmType);
			String ltTable = OmdHelper.getLTTableName(linkType);
			switch (version) {
			case 0:
			case 3:{
				strb.append(ltTable).append(" ");
				strb.append("join").append(" ").append(btmTable);
				strb.append(" ").append("on").append(" ").append(ltTable+".t_nameoid");
				strb.append(" ").append("=").append(" ").append(btmTable+".nameoid");
				break;
				}
			case 1:{
				strb.append(ltTable).append(" ");
				strb.append("join").append(" ").append(btmTable);
				strb.append(" ").append("on").append(" ").append(ltTable+".t_oid");
				strb.append(" ").append("=").append(" ").append(btmTable+".oid");
				break;
				}
			case 2:{
				strb.append(ltTable).append(" ");
				strb.append("join").append(" ").append(btmTable);
				strb.append(" ").append("on").append(" ").append(ltTable+".t_revisionoid");
				strb.append(" ").append("=").append(" ").append(btmTable+".revisionoid");
				break;
				}
			case 4:{
				strb.append(ltTable).append(" ");
				strb.append("join").append(" ").append(btmTable);
				strb.append(" ").append("on").append(" ").append(ltTable+".f_oid");
				strb.append(" ").append("=").append(" ").append(btmTable+".oid");
				break;
				}
			case 5:{
				strb.append(ltTable).append(" ");
				strb.append("join").append(" ").append(btmTable);
				strb.append(" ").append("on").append(" ").append(ltTable+".f_oid");
				strb.append(" ").append("=").append(" ").append(btmTable+".oid");
				break;
				}
			case 6:{
				strb.append(ltTable).append(" ");
				strb.append("join").append(" ").append(btmTable);
				strb.append(" ").append("on").append(" ").append(ltTable+".f_oid");
				strb.append(" ").append("=").append(" ").append(btmTable+".oid");
				break;
				}
			
			default:break;
			}
		} 
		return strb.toString();
	}
	
	private String page(String sql, PageInfo pageInfo) {
		// Pages are numbered from 1, and the SQL is wrapped in two rownum subqueries. Example:
		// page 2 with 10 rows gives startRow 11 and endRow 21, so "rownum < 21" and "RN >= 11"
		// keep rows 11 to 20.
		int startRow = (pageInfo.getPageNO() - 1) * pageInfo.getRowCount() + 1;
		int endRow = startRow + pageInfo.getRowCount();
		StringBuilder strb = new StringBuilder();
		strb.append("select * from (select A.* , rownum RN from (");
		strb.append(sql);
		strb.append(") A where rownum < ");
		strb.append(endRow);
		strb.append(") where RN >= ");
		strb.append(startRow);
		return strb.toString();
	}
	
	//增加授权检查的方法
	/**
	 * 获得用户过滤权限的SQL语句
	 * @return
	 */
	public String getGrandRightSQL() {
		// Builds the same session-based CheckValue as the security checks, and an error likewise
		// gives DENY_ALL_FILTER.
		String where = "";
		CheckValue value = this.getCheckValue();
		try {
			where = new SecretUtil().checkRight(value);
		} catch (VCIError e) {
			e.printStackTrace();
			where = DENY_ALL_FILTER;
		}
		return where;
	}
	
	private CheckValue getCheckValue() {
		// Fills the check request from the current session with operation "query" and the
		// template's btmType. Roles are joined with commas and the trailing comma is cut, so
		// ["a","b"] gives "a,b". Only the first group name is kept. Ext attributes are joined the
		// same way, or set to "" when there are none. Roles and userGroups stay unset when their
		// arrays are empty.
		CheckValue value = new CheckValue();
		value.businesstype = queryTemplate.getBtmType();
		value.opname = "query";
		value.users = HibernateSessionFactory.getVciSessionInfo().userName;
		String[] roleNames = HibernateSessionFactory.getVciSessionInfo().roleNames;
		StringBuilder rolesSb = new StringBuilder();
		for (int i = 0; i < roleNames.length; i++) {
			rolesSb.append(roleNames[i]);
			rolesSb.append(",");
		}
		if (roleNames.length > 0) {
			value.roles = rolesSb.toString().substring(0,rolesSb.toString().lastIndexOf(","));
		}
		String[] groupNames = HibernateSessionFactory.getVciSessionInfo().groupNames;
		if (groupNames.length > 0) {
			value.userGroups = groupNames[0];
		}
		String[] params = HibernateSessionFactory.getVciSessionInfo().extAttribs;
		StringBuilder strb = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            strb.append(params[i]);
            strb.append(",");
        }
        if (params.length > 0) {
            value.paramValues = strb.substring(0, strb.length()-1);
        }else{
        	value.paramValues = "";
        }
		return value;
	}
	
	private Object getOrderSQL(List<OrderInfo> orderInfoList) {
		// Sorts the caller's list in place with ComparatorOrderInfo, so its order changes after
		// the call. Null entries are skipped, and if every entry is null the result is empty.
		StringBuilder strb = new StringBuilder();
		if (orderInfoList != null && orderInfoList.size() >= 1) {
			Collections.sort(orderInfoList, new ComparatorOrderInfo());
			for (int i = 0; i < orderInfoList.size(); i++) {
				OrderInfo orderInfo = orderInfoList.get(i);
				if (orderInfo != null)  {
					strb.append(" ");
					String field = orderInfo.getOrderField();
					if (queryTemplate.getType().equals("link")) {//如果是连接查询
						String btmType = queryTemplate.getBtmType();
						// Only for link queries: the six-character "T_OID." or "F_OID." prefix is
						// replaced by the object table name, so "T_OID.name" with mode "desc"
						// becomes that table name followed by ".name desc".
						if (field.startsWith("T_OID.") || field.startsWith("F_OID.")) {
							field = field.substring(6);
							String tableName = OmdHelper.getBTTableName(btmType);
							field = tableName + "." + field;
						}
					}
					strb.append(field);
					strb.append(" ");
					strb.append(orderInfo.getOrderMode());
					strb.append(",");
				}
			}
			String str = strb.toString();
			if (!str.equals("")) {
				// Cuts the trailing comma; the field text already starts with a space, so "order
				// by" needs none of its own.
				str = str.substring(0, str.length() - 1);
			return " order by" + str;
			}
			
			return str;
		}
		else{ //如果排序信息为空，返回空串
		    return strb.toString();
		}
	}
	
	public QueryTemplate getQueryTemplate() {
		return queryTemplate;
	}

	/**
	 * Builders read the template on each call, so replacing it changes all SQL produced afterward
	 * by this instance.
	 */
	public void setQueryTemplate(QueryTemplate queryTemplate) {
		this.queryTemplate = queryTemplate;
	}
}
