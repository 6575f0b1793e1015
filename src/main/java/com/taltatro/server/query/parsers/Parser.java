/*
 * Turns one QueryTemplate into Oracle-style SQL text. parseToSql and parseToSubSql build a select
 * over a business-type table, or over a link table joined to an object view, and append in fixed
 * order the condition from QTSqlUtil, the revision and version filters, the role and secret
 * filters, ordering and rownum paging. Link templates instead produce a hierarchical start with /
 * connect by query. getLinkQuerySql and getBtmQuerySql are separate builders that take their
 * condition from other QTSqlUtil methods. The session's user, roles, groups and extra attributes
 * are gathered into a CheckValue, which SecretUtil turns into extra where clauses. The template is
 * the only shared state, and addGrandRightFlag, copied from the template's secret flag, gates the
 * right and secret filters.
 */
package com.taltatro.server.query.parsers;

import com.taltatro.common.qt.object.ComparatorOrderInfo;
import com.taltatro.common.qt.object.Condition;
import com.taltatro.common.qt.object.OrderInfo;
import com.taltatro.common.qt.object.PageInfo;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.framework.data.CheckValue;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.omd.objects.OtherInfo;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.ConfigCacheProvider;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.query.util.QTSqlUtil;
import com.taltatro.server.query.util.SecretUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 解析器
 *
 *
 */
public class Parser {

	/**
	 * Starts true, but the constructor overwrites it with the template's secret flag. When false,
	 * parseToSql skips getGrandRightSQL and getSecretCheckSql returns an empty string; QTSqlUtil
	 * also receives the flag.
	 */
	private boolean addGrandRightFlag = true;
	
	public boolean isAddGrandRight() {
		return addGrandRightFlag;
	}

	/**
	 * Calling this after construction changes which filters the next build adds. setQueryTemplate
	 * does not reset it.
	 */
	public void setAddGrandRightFlag(boolean addGrandRightFlag) {
		this.addGrandRightFlag = addGrandRightFlag;
	}

	private QueryTemplate queryTemplate = null;

	/**
	 * The template must not be null, because its secret flag is read straight away.
	 */
	public Parser(QueryTemplate queryTemplate){
		this.queryTemplate = queryTemplate;
		setAddGrandRightFlag(queryTemplate.isSecretFlag());
	}
	
	/**
	 * True only for btm templates whose business type is ipsecurity or ipstopmanager, ignoring
	 * case. For these, parseToSql and parseToSubSql add neither the right filter nor the user and
	 * IP secret filters. Link templates always get false.
	 */
	private boolean isIgnoreFilterCondition(){
		boolean res = false;
		String btmtype =this.queryTemplate.getBtmType();
		if(queryTemplate.getType().equals("btm")){
			if("ipsecurity".equalsIgnoreCase(btmtype) || "ipstopmanager".equalsIgnoreCase(btmtype)){
				res = true;
			}else{
				res = false;
			}
		}
		return res;
	}

	/**
	 * 解析为SQL语句
	 */
	public String parseToSql() {
		// Link templates take the hierarchical path; everything below serves every other type.
		if (queryTemplate.getType().equals("link")) {
			return parseToSqlForLink();
		}
		StringBuilder sqlBu = new StringBuilder("");
		sqlBu.append("select");
		sqlBu.append(" ");
		sqlBu.append(getClauses());
		sqlBu.append(" ");
		sqlBu.append("from");
		sqlBu.append(" ");
		sqlBu.append(getQueryType());
		sqlBu.append(" ");
		sqlBu.append("where");
		sqlBu.append(" ");
		// The always-true predicate lets each later filter begin with " and" without checking
		// whether it comes first.
		sqlBu.append("1 = 1");
		
		
		String conditionSql = null;
		Condition condi = queryTemplate.getCondition();
		// A condition whose CI map is empty adds nothing, so no dangling "and" is written.
		if (condi != null && condi.getCIMap().size() > 0) {
			sqlBu.append(" ");
			sqlBu.append("and");
			sqlBu.append(" ");
			conditionSql = QTSqlUtil.getSql(queryTemplate,addGrandRightFlag);
			sqlBu.append(conditionSql);
		}
		// Version 3 adds both ISLastR and ISLastV, version 2 adds only ISLastV, and any other
		// version adds neither.
		sqlBu.append(getRevConstraint());
		sqlBu.append(getVerConstraint());
		if(!isIgnoreFilterCondition()){
			// The right filter needs all three: right.switch set to on, a btm template, and the
			// template's right flag. Even then it stays empty unless addGrandRightFlag is set.
			if (isRightSwitch()
					&& queryTemplate.getType().equals("btm")
						&& queryTemplate.isRightFlag()) {
				String additionalSQL = "";
				if(addGrandRightFlag){
					additionalSQL = getGrandRightSQL();
				}
				sqlBu.append(additionalSQL);
			}
			// The user and IP secret filters are added whatever the right switch says;
			// getSecretCheckSql checks the configuration and the flag itself.
			sqlBu.append(getSecretCheckSql());
		}
		
		// Ordering is appended before paging, so page() wraps a statement that is already sorted
		// and rownum counts rows in sort order.
		sqlBu.append(getOrderSQL(queryTemplate.getOrderInfoList()));
		PageInfo pageInfo = queryTemplate.getPageInfo();
		if (pageInfo != null) {
			String sql = page(sqlBu.toString(), queryTemplate.getPageInfo());
			return sql;
		}

		return sqlBu.toString();
	}
	
	
	/**
	 * Builds the same statement as parseToSql but adds no order by. Link templates still go
	 * through parseToSqlForLink, which does sort. Paging is applied whenever the template has page
	 * info.
	 */
	public String parseToSubSql() {
		if (queryTemplate.getType().equals("link")) {
			return parseToSqlForLink();
		}
		StringBuilder sqlBu = new StringBuilder("");
		sqlBu.append("select");
		sqlBu.append(" ");
		sqlBu.append(getClauses());
		sqlBu.append(" ");
		sqlBu.append("from");
		sqlBu.append(" ");
		sqlBu.append(getQueryType());
		sqlBu.append(" ");
		sqlBu.append("where");
		sqlBu.append(" ");
		sqlBu.append("1 = 1");
		
		
		String conditionSql = null;
		Condition condi = queryTemplate.getCondition();
		if (condi != null && condi.getCIMap().size() > 0) {
			sqlBu.append(" ");
			sqlBu.append("and");
			sqlBu.append(" ");
			conditionSql = QTSqlUtil.getSql(queryTemplate,addGrandRightFlag);
			sqlBu.append(conditionSql);
		}
		sqlBu.append(getRevConstraint());
		sqlBu.append(getVerConstraint());
		if(!isIgnoreFilterCondition()){
			if (isRightSwitch()
					&& queryTemplate.getType().equals("btm")
						&& queryTemplate.isRightFlag()) {
				String additionalSQL = "";
				if(addGrandRightFlag){
					additionalSQL = getGrandRightSQL();
				}
				sqlBu.append(additionalSQL);
			}
			sqlBu.append(getSecretCheckSql());
			
		}
		
		PageInfo pageInfo = queryTemplate.getPageInfo();
		if (pageInfo != null) {
			String sql = page(sqlBu.toString(), queryTemplate.getPageInfo());
			return sql;
		}

		return sqlBu.toString();
	}

	/**
	 * Returns an empty string unless user security is on in the configuration cache and
	 * addGrandRightFlag is set. The IP filter is only considered inside that branch, so IP
	 * security turned on by itself adds nothing.
	 */
	public String getSecretCheckSql() {
		StringBuffer sqlBu = new StringBuffer();
		boolean isUserCheckOpen = ConfigCacheProvider.isUserSecurity();
		if (isUserCheckOpen && addGrandRightFlag) {
			String userFilterSQL = getUserFilterSQL();
			sqlBu.append(userFilterSQL);
			boolean isIPCheckOpen = ConfigCacheProvider.isIpSecurity();
			if (isIPCheckOpen) {
				String ipFilterSQL = getIPFilterSQL();
				sqlBu.append(ipFilterSQL);
			}

		}
		return sqlBu.toString();
	}

	/**
	 * The property is looked up on each call. A null, or any value other than on (ignoring case),
	 * means off.
	 */
	public boolean isRightSwitch() {
		// 仅当配置项 right.switch 为 on 时开启权限过滤
		String rightSwitch = "off";
		String rightSwitchKey = "right.switch";
		rightSwitch = CommonProperties.getStringProperty(rightSwitchKey);
		return "on".equalsIgnoreCase(rightSwitch);
	}

	/**
	 *
	 * 验证用户密级
	 *
	 */
	private String getUserFilterSQL() {
		// If SecretUtil throws a VCIError, the error is printed and the clause becomes " and 1 =
		// 0". The query then returns no rows rather than skipping the check.
		String where = "";
		CheckValue value = getCheckValue();
		try {
			where = new SecretUtil().checkUserSecret(value);
		} catch (VCIError e) {
			e.printStackTrace();
			where = " and 1 = 0";
		}
		return where;
	}

	/**
	 *
	 * IP验证。
	 *
	 */
	private String getIPFilterSQL() {
		// On a VCIError this gives " and 1 = 0" in the same way as getUserFilterSQL.
		String where = "";
		CheckValue value = getCheckValue();
		try {
			where = new SecretUtil().checkIPSecret(value);
		} catch (VCIError e) {
			e.printStackTrace();
			where = " and 1 = 0";
		}
		return where;
	}

	/**
	 * Builds a hierarchical query over links. An optional level cap goes in the where clause and
	 * the condition goes in start with. After connect by comes the condition again, with any fixed
	 * starting-oid test replaced by 1 = 1, followed by a level cap one deeper than the template
	 * level.
	 */
	private String parseToSqlForLink() {

		StringBuilder sqlBu = new StringBuilder("");
		sqlBu.append("select");
		sqlBu.append(" ");
		sqlBu.append(getClauses());
		sqlBu.append(" ");
		sqlBu.append("from");
		sqlBu.append(" ");
		sqlBu.append(getQueryType());
		sqlBu.append(" ");
		// For example, level 2 gives "level <= 2". A negative level means no cap, and the where
		// clause is left out.
		String levelConstraint = getLevelConstraint();
		if (!levelConstraint.equals("")) {
			sqlBu.append("where");
			sqlBu.append(" ");
			sqlBu.append(levelConstraint);
			sqlBu.append(" ");
		}
		sqlBu.append("start");
		sqlBu.append(" ");
		sqlBu.append("with");
		sqlBu.append(" ");
		sqlBu.append("1 = 1");
		
		String conditionSql = null;
		Condition condi = queryTemplate.getCondition();
		if (condi != null && condi.getCIMap().size() > 0) {

			sqlBu.append(" ");
			sqlBu.append("and");
			sqlBu.append(" ");
			conditionSql = QTSqlUtil.getSql(queryTemplate,addGrandRightFlag);
			sqlBu.append(conditionSql);
		}

		// Everything appended after this point, including the repeated condition and the level
		// cap, becomes part of the connect by predicate. It is checked on every child row, not
		// only on the start rows.
		sqlBu.append(getConnectBy());
		
		// The condition is repeated only when it is non-empty. Upper-case F_OID and T_OID
		// references are lowered first, so the pattern tests below deal with one spelling.
		if (conditionSql != null && !conditionSql.equals("")) {
			conditionSql = conditionSql.replaceAll(".F_OID", ".f_oid");
			conditionSql = conditionSql.replaceAll(".T_OID", ".t_oid");
			String tableName = OmdHelper.getLTTableName(queryTemplate.getLinkType());
			// In the positive direction each child joins on its own f_oid, so a fixed f_oid
			// equality or in-list would hold only for the start rows. That test is replaced by 1 =
			// 1 before the condition is repeated. For example, with link table T, "T.f_oid = 'a1'
			// and X" becomes "1 = 1 and X". If f_oid appears in any other form, the condition is
			// not repeated at all.
			if (queryTemplate.getDirection().equals("positive")) {
				if (conditionSql.matches(".+.f_oid = '[a-zA-Z0-9-]+'.+")) {
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql.replaceAll(tableName + ".f_oid = '[a-zA-Z0-9-]+'", "1 = 1"));
				} else if(conditionSql.matches(".+.f_oid in \\(['[a-zA-Z0-9-]+',* *]+\\).+")){
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql.replaceAll(tableName + ".f_oid in \\(['[a-zA-Z0-9-]+',* *]+\\)", "1 = 1"));
					// 判断条件中是否是有F_OID的出现，有的话就不需要加了，因为加的值是重复的。
				}else if(!conditionSql.contains(".f_oid")){
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql);
				}
			} else {
				if (conditionSql.matches(".+.t_oid = '[a-zA-Z0-9-]+'.+")) {
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql.replaceAll(tableName + ".t_oid = '[a-zA-Z0-9-]+'", "1 = 1"));
				}else if(conditionSql.matches(".+.t_oid in \\(['[a-zA-Z0-9-]+',* *]+\\).+")){
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql.replaceAll(tableName + ".t_oid in \\(['[a-zA-Z0-9-]+',* *]+\\)", "1 = 1"));
					// 判断条件中是否是有T_OID的出现，有的话就不需要加了，因为加的值是重复的。
				}else if(!conditionSql.contains(".t_oid")){
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql);
				}
			}
		}
        // This cap is one above the where cap. For example, level 2 gives "level <= 3" here and
        // "level <= 2" in the where clause.
        String connLevel = getConnectByLevelConstraint();
        if(!connLevel.equals("")){
        	sqlBu.append(" ");
        	sqlBu.append("and");
        	sqlBu.append(" ");
        	sqlBu.append(connLevel);
        }
        // Paging wraps the whole hierarchical statement, ordering included.
        sqlBu.append(getOrderSQL(queryTemplate.getOrderInfoList()));
		PageInfo pageInfo = queryTemplate.getPageInfo();
		if (pageInfo != null) {
			String sql = page(sqlBu.toString(), queryTemplate.getPageInfo());
			return sql;
		}

		return sqlBu.toString();
	}

	/**
	 * Has the same hierarchical shape as parseToSqlForLink, but always reads the link table itself
	 * rather than getQueryType's join, and takes its condition from getLinkConditionSql. An empty
	 * condition adds nothing to either start with or connect by.
	 */
	public String getLinkQuerySql() throws Exception {
		StringBuilder sqlBu = new StringBuilder("");
		sqlBu.append("select");
		sqlBu.append(" ");
		sqlBu.append(getClauses());
		sqlBu.append(" ");
		sqlBu.append("from");
		sqlBu.append(" ");
		sqlBu.append(OmdHelper.getLTTableName(queryTemplate.getLinkType()));
		sqlBu.append(" ");
		String levelConstraint = getLevelConstraint();
		if (!levelConstraint.equals("")) {
			sqlBu.append("where");
			sqlBu.append(" ");
			sqlBu.append(levelConstraint);
			sqlBu.append(" ");
		}
		sqlBu.append("start");
		sqlBu.append(" ");
		sqlBu.append("with");
		sqlBu.append(" ");
		sqlBu.append("1 = 1");
		String conditionSql = null;
		Condition condi = queryTemplate.getCondition();
		if (condi != null && condi.getCIMap().size() > 0) {
			conditionSql = QTSqlUtil.getLinkConditionSql(queryTemplate, addGrandRightFlag);
			if(conditionSql != null && !conditionSql.equals("")){
				sqlBu.append(" ");
				sqlBu.append("and");
				sqlBu.append(" ");
				sqlBu.append(conditionSql);
			}

		}

		sqlBu.append(getConnectBy());
		if (conditionSql != null && !conditionSql.equals("")) {
			conditionSql = conditionSql.replaceAll(".F_OID", ".f_oid");
			conditionSql = conditionSql.replaceAll(".T_OID", ".t_oid");
			String tableName = OmdHelper
					.getLTTableName(queryTemplate.getLinkType());
			if (queryTemplate.getDirection().equals("positive")) {
				if (conditionSql.matches(".+.f_oid = '[a-zA-Z0-9-]+'.+")) {
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql.replaceAll(
							tableName + ".f_oid = '[a-zA-Z0-9-]+'", "1 = 1"));
				}else if(conditionSql.matches(".+.f_oid in \\(['[a-zA-Z0-9-]+',* *]+\\).+")){
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql.replaceAll(tableName + ".f_oid in \\(['[a-zA-Z0-9-]+',* *]+\\)", "1 = 1"));
				}else if(!conditionSql.contains(".f_oid")){
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql);
				}
			} else {
				if (conditionSql.matches(".+.t_oid = '[a-zA-Z0-9-]+'.+")) {
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql.replaceAll(
							tableName + ".t_oid = '[a-zA-Z0-9-]+'", "1 = 1"));
				}else if(conditionSql.matches(".+.t_oid in \\(['[a-zA-Z0-9-]+',* *]+\\).+")){
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql.replaceAll(tableName + ".t_oid in \\(['[a-zA-Z0-9-]+',* *]+\\)", "1 = 1"));
				}else if(!conditionSql.contains(".t_oid")){
					sqlBu.append(" ");
					sqlBu.append("and");
					sqlBu.append(" ");
					sqlBu.append(conditionSql);
				}
			}
		}
        String connLevel = getConnectByLevelConstraint();
        if(!connLevel.equals("")){
        	sqlBu.append(" ");
        	sqlBu.append("and");
        	sqlBu.append(" ");
        	sqlBu.append(connLevel);
        }
        sqlBu.append(getOrderSQL(queryTemplate.getOrderInfoList()));
		PageInfo pageInfo = queryTemplate.getPageInfo();
		if (pageInfo != null) {
			String sql = page(sqlBu.toString(), queryTemplate.getPageInfo());
			return sql;
		}
		return sqlBu.toString();
	}

	/**
	 * Builds a plain select over the business-type table with the condition from
	 * getBtmConditionSql plus the revision and version filters. No right filter, secret filter,
	 * ordering or paging is added.
	 */
	public String getBtmQuerySql() throws Exception {
		StringBuilder sqlBu = new StringBuilder("");
		sqlBu.append("select");
		sqlBu.append(" ");
		sqlBu.append(getClauses());
		sqlBu.append(" ");
		sqlBu.append("from");
		sqlBu.append(" ");
		sqlBu.append(OmdHelper.getBTTableName(queryTemplate.getBtmType()));
		sqlBu.append(" ");
		sqlBu.append("where");
		sqlBu.append(" ");
		sqlBu.append("1 = 1");
		String conditionSql = null;
		Condition condi = queryTemplate.getCondition();
		if (condi != null && condi.getCIMap().size() > 0) {
			conditionSql = QTSqlUtil.getBtmConditionSql(queryTemplate, addGrandRightFlag);
			if (conditionSql != null && !conditionSql.equals("")) { 
                sqlBu.append(" ");
                sqlBu.append("and");
                sqlBu.append(" ");
                sqlBu.append(conditionSql);
            }
		}
		sqlBu.append(getRevConstraint());
		sqlBu.append(getVerConstraint());
		return sqlBu.toString();
	}

	/**
	 * Joins the template's clause list with commas. The marker ##VCI_COUNT_VCI## becomes a
	 * COUNT(*) OVER() column under the same alias, so each row carries the total row count, taken
	 * before any rownum paging.
	 */
	private String getClauses() {
		String countOverAlias = "##VCI_COUNT_VCI##"; 
		StringBuilder clausesBu = new StringBuilder("");
		List<String> clauseList = queryTemplate.getClauseList();
		for(int i = 0; i < clauseList.size(); i++){
			String val = clauseList.get(i);
			if(countOverAlias.equals(val)){
				val = " COUNT(*) OVER() \""+ countOverAlias +"\"";
			}
			clausesBu.append(val);
			if(i < clauseList.size() - 1){
				clausesBu.append(",");
			}
		}
		
		// For each order field of the form ref.attr that does not start with T_OID. or F_OID., the
		// referenced column is also selected from its platformbtm_ table so the order by can use
		// it. The alias joins the two parts with mes, so owner.name gives ownermesname.
		List<OrderInfo> orderinfos = queryTemplate.getOrderInfoList();
		if (orderinfos != null) {
			for (int i = 0; i < orderinfos.size(); i++) {
				OrderInfo orderinfo = orderinfos.get(i);
				String orderfield = orderinfo.getOrderField();
				if(orderfield.contains(".") && !orderfield.startsWith("T_OID.") && !orderfield.startsWith("F_OID.")){
					String[] fields = orderfield.split("\\.");
					String refAbName = fields[0];
					// The first part is looked up as an attribute in the cache and its reference
					// type is read from the other-info text. The second part is taken as the
					// column on that type's table, and any further parts are ignored.
					AttributeDef refAb = OMCacheProvider.getAttribute(refAbName);
					OtherInfo otherInfo = OtherInfo.getOtherInfoByText(refAb.other);
					otherInfo.getRefFlag();
					String type = otherInfo.getRefTypeName();
					
					clausesBu.append(",");
					clausesBu.append("platformbtm_");
					String asfield = fields[0] + "mes" + fields[1];
					// getOrderSQL cuts its alias at the same 30 characters. The two places must
					// stay in step, or the order by will name a column the select does not have.
					if(asfield.length()>30){
						asfield = asfield.substring(0,30);
					}
					// 别名已截断为不超过 30 位
					clausesBu.append(type + "." + fields[1] + " as " + asfield);
				}
			}
		}
		
		return clausesBu.toString();
	}

	/**
	 * Only version 3 limits results to the latest revision; every other version returns an empty
	 * string.
	 */
	public String getRevConstraint() {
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
		}
		return strb.toString();
	}

	/**
	 * Versions 2 and 3 both limit results to the latest version.
	 */
	public String getVerConstraint() {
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
		}
		return strb.toString();
	}

	/**
	 * A negative level returns an empty string. Zero or more gives "level <= n".
	 */
	private String getLevelConstraint() {
		int level = queryTemplate.getLevel();
		if (level < 0) {
			return "";
		}
		StringBuilder stb = new StringBuilder();
		stb.append("level");
		stb.append(" ");
		stb.append("<=");
		stb.append(" ");
		stb.append(level);
		return stb.toString();
	}
	
	/**
	 * Returns a cap one level deeper than getLevelConstraint, so level 0 gives "level <= 1". A
	 * negative level still returns an empty string.
	 */
	private String getConnectByLevelConstraint(){
        int level = queryTemplate.getLevel();
        if(level < 0){
            return "";
        }
        StringBuilder stb = new StringBuilder();
        stb.append("level");
        stb.append(" ");
        stb.append("<=");
        stb.append(" ");
        stb.append(level + 1);
        return stb.toString();
    }

	/**
	 * Builds the connect by nocycle prior clause. With nocycle, a loop among links does not stop
	 * the query with a cycle error.
	 */
	private String getConnectBy() {
		String direction = queryTemplate.getDirection();
		StringBuilder stb = new StringBuilder();
		stb.append(" ");
		stb.append("connect");
		stb.append(" ");
		stb.append("by");
		stb.append(" ");
		stb.append("nocycle");
		stb.append(" ");
		stb.append("prior");
		stb.append(" ");

		String viewName = null;
		String linkType = queryTemplate.getLinkType();
		String btmType = queryTemplate.getBtmType();

		// The view name is only used when a business type is set. For *, it is the to view in the
		// positive direction and the from view in the opposite one; a single type uses its own
		// table.
		if (btmType != null && btmType.equals("*")) {
			if (queryTemplate.getDirection().equals("positive")) {
				viewName = OmdHelper.getToViewName(linkType);
			} else {
				viewName = OmdHelper.getFromViewName(linkType);
			}
		} else if (isSingleBtm(btmType)) {
			viewName = OmdHelper.getBTTableName(btmType);
		}

		// With no business type, only link columns are compared. Positive gives prior T_OID =
		// F_OID, so a child link starts where its parent link ended. With a type set, the joined
		// object's OID is compared instead.
		if (direction.equals("positive")) {
			if (btmType == null || btmType.equals("")) {
				stb.append("T_OID = F_OID");
			} else {
				stb.append(viewName + ".OID = F_OID");
			}
		} else {
			if (btmType == null || btmType.equals("")) {
				stb.append("F_OID = T_OID");
			} else {
				stb.append(viewName + ".OID = T_OID");
			}
		}
		return stb.toString();
	}

	/**
	 * Builds the from part. A btm template reads its business-type table, plus one join per
	 * referenced order field and, for version 7, a join to PLRELEASEDOBJ. A link template without
	 * a business type reads the link table alone. Otherwise the link table is joined to an object
	 * view chosen by direction and version.
	 */
	public String getQueryType() {
		String type = queryTemplate.getType();
		int version = queryTemplate.getVersion();
		String linkType = queryTemplate.getLinkType();
		String btmType = queryTemplate.getBtmType();
		StringBuilder strb = new StringBuilder("");

		if (type.equals("btm")) {
			String btmTable = OmdHelper.getBTTableName(btmType);
			strb.append(btmTable);
			
			List<OrderInfo> orderinfos = queryTemplate.getOrderInfoList();
			if (orderinfos != null) {
				for (int i = 0; i < orderinfos.size(); i++) {
					OrderInfo orderinfo = orderinfos.get(i);
					String orderfield = orderinfo.getOrderField();
					if(orderfield.contains(".")){
						String[] fields = orderfield.split("\\.");
						String refAbName = fields[0];
						AttributeDef refAb = OMCacheProvider.getAttribute(refAbName);
						OtherInfo otherInfo = OtherInfo.getOtherInfoByText(refAb.other);
						otherInfo.getRefFlag();
						String refType = otherInfo.getRefTypeName();
						
						// Each distinct join is added only once. Two order fields such as
						// owner.name and owner.code therefore give a single join to the owner
						// attribute's platformbtm_ table.
						String strjoin = " join platformbtm_" + refType + " on " + btmTable + "." + fields[0] + " =  " + "platformbtm_" + refType + ".oid ";
						if(!strb.toString().contains(strjoin)){
							strb.append(strjoin);
						}
						
					}
				}
			}
			
			if (version == 7) {
				strb.append(" ");
				strb.append("join");
				strb.append(" ");
				strb.append("PLRELEASEDOBJ");
				strb.append(" ");
				strb.append("on");
				strb.append(" ");
				strb.append(btmTable + ".OID");
				strb.append(" ");
				strb.append("=");
				strb.append(" ");
				strb.append("PLRELEASEDOBJ.OID");
			}

		} else if (type.equals("link") && (btmType == null || btmType.equals(""))) {
			String ltTable = OmdHelper.getLTTableName(linkType);
			strb.append(ltTable);
		} else {
			// Any direction other than opposite counts as positive.
			boolean positiveFlag = true;
			if (queryTemplate.getDirection().equals("opposite")) {
				positiveFlag = false;
			}
			String ltTable = OmdHelper.getLTTableName(linkType);
			String viewName = null;
			// A single business type uses its own table. Otherwise the view is the link type's to
			// view in the positive direction or its from view in the opposite one.
			if (isSingleBtm(btmType)) {
				viewName = OmdHelper.getBTTableName(btmType);
			} else if (positiveFlag) {
				viewName = OmdHelper.getToViewName(linkType);
			} else {
				viewName = OmdHelper.getFromViewName(linkType);
			}

			// A comma list such as a,b becomes in ('a','b'). For *, the value stays null and is
			// never appended, because each use below also checks for *.
			String btmConsValue = null;
			StringBuilder btmCons = new StringBuilder("in (");
			if (!btmType.equals("*")) {
				String[] btmNames = btmType.split(",");
				for (String btmName : btmNames) {
					btmCons.append("'" + btmName + "'");
					btmCons.append(",");
				}
				btmConsValue = btmCons.substring(0, btmCons.lastIndexOf(","))+ ")";
			}

			// The version picks which link column matches which view column. Version 1 joins on
			// oid; 0 and 3 join on nameoid, limited to the latest version and revision; 2 joins on
			// revisionoid, limited to the latest version; 4 to 6 join on f_oid whatever the
			// direction; 7 goes through PLRELEASEDOBJ by nameoid. Any other version appends
			// nothing here.
			switch (version) {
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

				if (!isSingleBtm(btmType) && !btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmConsValue);
				}
				break;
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

				if (!isSingleBtm(btmType) && !btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmConsValue);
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

				if (!isSingleBtm(btmType) && !btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmConsValue);
				}

				break;

			case 4:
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
				if (!isSingleBtm(btmType) && !btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmConsValue);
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
				if (!isSingleBtm(btmType) && !btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmConsValue);
				}

				break;

			case 7:
				strb.append(ltTable);
				strb.append(" ");
				strb.append("join");
				strb.append(" ");
				strb.append("PLRELEASEDOBJ");
				strb.append(" ");
				strb.append("on");
				strb.append(" ");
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
				if (!isSingleBtm(btmType) && !btmType.equals("*")) {
					strb.append(" ");
					strb.append("and");
					strb.append(" ");
					strb.append(viewName + ".btmName");
					strb.append(" ");
					strb.append(btmConsValue);
				}
				break;
			}

		}
		return strb.toString();
	}

	/**
	 * Wraps the statement in two rownum selects, with page numbers starting at 1. For page 3 of 20
	 * rows, startRow is 41 and endRow is 61, so rows 41 to 60 are kept. RN is filtered in the
	 * outer select because a lower bound on rownum in the same query would never be met.
	 */
	private String page(String sql, PageInfo pageInfo) {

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

	/**
	 *
	 * 验证用户角色。
	 *
	 */
	public String getGrandRightSQL() {
		// Asks SecretUtil for the role filter and gives " and 1 = 0" on failure. parseToSql only
		// calls this when addGrandRightFlag is set.
		String where = "";
		CheckValue value = getCheckValue();
		try {
			where = new SecretUtil().checkRight(value);
		} catch (VCIError e) {
			e.printStackTrace();
			where = " and 1 = 0";
		}
		return where;
	}

	/**
	 *
	 * 构造密级验证信息
	 *
	 */
	public CheckValue getCheckValue() {
		// Describes the current caller for SecretUtil: the business type, the operation name
		// query, the user name, the roles joined by commas, the first group name, and the extra
		// attributes joined by commas. Without session info these are all empty and no CURRENTUSER
		// entries are added.
		CheckValue value = new CheckValue();
		value.businesstype = queryTemplate.getBtmType();
		value.opname = "query";
		String users = "";
		String[] roleNames = new String[0];
		String[] groupNames = new String[0];
		String[] extAttribs = new String[0];
		ArrayList<String> arExtAttr=new ArrayList<String>();
		VCIInvocationInfo vcii=HibernateSessionFactory.getVciSessionInfo();
		if(vcii != null) {
			users=vcii.userName;
			roleNames=vcii.roleNames;
			groupNames=vcii.groupNames;
			extAttribs=vcii.extAttribs;
			//默认在当前用户的额外属性中加入当前用户信息
			arExtAttr.add("CURRENTUSER.ID="+vcii.userID);
			arExtAttr.add("CURRENTUSER.NAME="+vcii.userName);
			arExtAttr.add("CURRENTUSER.SECRETGRADE="+vcii.secretGrade);
			if(vcii.groupNames.length>0) {
                arExtAttr.add("CURRENTUSER.GROUPNUM="+vcii.groupNames[0]);
            }
		}
		
		arExtAttr.addAll(Arrays.asList(extAttribs));
		//额外属性组装
		extAttribs=arExtAttr.toArray(new String[0]);
		
		value.users = users;
		value.roles = getStringFormArray(roleNames);
		if (groupNames.length > 0) {
			// Only the first group is passed on.
			value.userGroups = groupNames[0];
		}
		value.paramValues = getStringFormArray(extAttribs);
		return value;
	}

	/**
	 *
	 * 将数组转成sring
	 *
	 */
	private String getStringFormArray(String[] array) {
		// Joins with commas and no spaces; an empty array gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			sb.append(array[i]);
			if (i != array.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 *
	 * 获取结果集的排序规则
	 *
	 */
	private Object getOrderSQL(List<OrderInfo> orderInfoList) {
		// With no order info this returns an empty string. Otherwise it sorts the caller's list in
		// place with ComparatorOrderInfo, which changes the order of the template's own list.
		StringBuilder strb = new StringBuilder();
		if (orderInfoList == null || orderInfoList.size() < 1) {
			return strb.toString();
		}
		Collections.sort(orderInfoList, new ComparatorOrderInfo());
		String linkType = queryTemplate.getLinkType();
		String btmType = queryTemplate.getBtmType();
		String viewName = null;
		// The view name is only used to rewrite T_OID. and F_OID. fields on link templates.
		if (isSingleBtm(btmType)) {
			viewName = OmdHelper.getBTTableName(btmType);
		} else if (queryTemplate.getDirection().equals("positive")) {
			viewName = OmdHelper.getToViewName(linkType);
		} else {
			viewName = OmdHelper.getFromViewName(linkType);
		}
		for (int i = 0; i < orderInfoList.size(); i++) {
			OrderInfo orderInfo = orderInfoList.get(i);
			if(orderInfo == null){
				continue;
			}
			strb.append(" ");
			String field = orderInfo.getOrderField();
			// Reference fields use the same mes alias that getClauses selected, cut to 30
			// characters, so owner.name becomes ownermesname.
			if(field.contains(".") && !field.startsWith("T_OID.") && !field.startsWith("F_OID.")){
				field = field.replace(".", "mes");
				if(field.length()>30){
					field = field.substring(0,30);
				}
			}
			// On link templates, T_OID.x and F_OID.x lose their six-character prefix and are
			// qualified by the view, so T_OID.name becomes the view name followed by .name.
			if (queryTemplate.getType().equals("link")
					&& (field.startsWith("T_OID.") || field
							.startsWith("F_OID."))) {
				field = field.substring(6);
				field = viewName + "." + field;
			}
			strb.append(field);
			strb.append(" ");
			strb.append(orderInfo.getOrderMode());
			strb.append(",");
		}
		// The trailing comma is removed. If every entry was null the text is empty and no order by
		// is written.
		String str = strb.toString();
		if (str.equals("")) {
			return str;
		}
		str = str.substring(0, str.length() - 1);
		return " order by" + str;
	}

	public QueryTemplate getQueryTemplate() {
		return queryTemplate;
	}

	/**
	 * Swaps in a new template but leaves addGrandRightFlag alone, so the earlier template's secret
	 * flag still applies.
	 */
	public void setQueryTemplate(QueryTemplate queryTemplate) {
		this.queryTemplate = queryTemplate;
	}

	/**
	 *
	 * 是否单BTM
	 *
	 */
	public boolean isSingleBtm(String btmType) {
		// Counts as single any non-null name that is neither * nor a comma list, which includes
		// the empty string.
		return btmType == null || btmType.equals("*") || btmType.contains(",") ? false : true;
	}

}
