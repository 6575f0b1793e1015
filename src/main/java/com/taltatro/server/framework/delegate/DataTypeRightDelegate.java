/*
 * Stores and evaluates data-type access rules held in the PL_TYPERIGHT table. Rules are written,
 * listed and deleted with native SQL on the shared Hibernate session. Each rule is keyed by its
 * rule name and by an identifier whose prefix before the first underscore groups rules by type.
 * checkRight decides access: a user of type 0 or 1 gets an empty string, meaning unrestricted
 * access. Everyone else gets the filter condition returned by one of three stored procedures,
 * chosen by the number of object ids and the operation. Failures are turned into localized
 * VCIError values by getLocalVciError.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.CheckValue;
import com.taltatro.corba.framework.data.GrandValue;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.cache.ConfigCacheProvider;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class DataTypeRightDelegate extends BaseDelegate {
	public boolean saveGrand(GrandValue[] values) throws VCIError {
		Session session = HibernateSessionFactory.getSession();
		// values must be non-empty, because values[0] is read here. Only the first value is
		// checked for a duplicate rule name within its type; all values are then inserted, and
		// true is returned regardless of row counts.
		checkValidation(session,"pl_typeright","rulename",values[0]);
		for (GrandValue o : values) {
			StringBuffer sql = new StringBuffer();
			sql.append(
					"insert into PL_TYPERIGHT(ID,USERS,USERGROUPS,USERROLES,IDENTIFIER,EXPRESSIONTOSQL,ISGRANT,RULETEXT,SENIORRULETEXT,RULENAME,RULETYPE,LEXPRESSIONTOSQL,LRULETEXT,LSENIORRULETEXT)");
			sql.append(
					" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			SQLQuery query = session.createSQLQuery(sql.toString());
			// Every row gets a newly generated ID; any ID already set on the GrandValue is
			// ignored.
			query.setString(0, ObjectUtility.getNewObjectID36());
			query.setString(1, o.users);
			query.setString(2, o.userGroups);
			query.setString(3, o.roles);
			query.setString(4, o.identifier);
			query.setString(5, o.expToSQL);
			// The byte is stored as a single character; for example, 49 is written as '1'.
			query.setCharacter(6, (char) o.isGrand);
			query.setString(7, o.ruleText);
			query.setString(8, o.seniorRuleText);
			query.setString(9, o.ruleName);
			query.setString(10, o.ruleType);
			query.setString(11, o.lexpToSQL);
			query.setString(12, o.lruleText);
			query.setString(13, o.lseniorRuleText);
			query.executeUpdate();
		}
		return true;
	}

	public GrandValue[] queryGrand(String identifier) throws VCIError {
		try {
			Session session = HibernateSessionFactory.getSession();
			StringBuffer sql = new StringBuffer();
			sql.append("select ID,USERS,USERGROUPS,USERROLES,IDENTIFIER,EXPRESSIONTOSQL,ISGRANT,RULETEXT,SENIORRULETEXT,RULENAME,RULETYPE "
					+ " ,LEXPRESSIONTOSQL,LRULETEXT,LSENIORRULETEXT from PL_TYPERIGHT"+" where IDENTIFIER like ? escape '$'");
			SQLQuery query = session.createSQLQuery(sql.toString());
			// $ escapes the underscore, so the pattern means the identifier, then a literal
			// underscore, then anything. For example, "Part" matches "Part_" and "Part_x", but not
			// "Part" or "PartX_y".
			query.setString(0, identifier + "$_%");
			List<GrandValue> dataSets = new ArrayList<GrandValue>();
			List<Object[]> rs = query.list();
			for (Object[] o : rs) {
				GrandValue value = new GrandValue();
				// Indexes follow the select list, not the field order. Null columns become empty
				// strings, and a null ISGRANT becomes '0' before being narrowed to a byte.
				value.ID = (String)o[0] == null ? "" : (String) o[0];
				value.identifier = (String) o[4] == null ? "" : (String) o[4];
				value.isGrand = (byte)((Character)o[6] == null ? '0' : (Character) o[6]);
				value.roles = (String) o[3] == null ? "" : (String) o[3];
				value.users = (String)o[1] == null ? "" : (String) o[1];
				value.userGroups = (String) o[2] == null ? "" : (String) o[2];
				value.ruleText = (String) o[7] == null ? "" : (String) o[7];
				value.seniorRuleText = (String) o[8] == null ? "" : (String) o[8];
				value.expToSQL = (String) o[5] == null ? "" : (String) o[5];
				value.ruleName = (String) o[9] == null ? "" : (String) o[9];
				value.ruleType = (String) o[10] == null ? "" : (String) o[10];
				value.lexpToSQL = (String) o[11] == null ? "" : (String) o[11];
				value.lruleText = (String)  o[12] == null ? "" : (String) o[12];
				value.lseniorRuleText = (String) o[13] == null ? "" : (String) o[13];

				dataSets.add(value);
			}

			return dataSets.toArray(new GrandValue[dataSets.size()]);

		} catch (Throwable e) {
			throw getLocalVciError("grandPermission0001", e);
		}
	}

	public boolean deleteGrand(String ruleName) throws VCIError {
		Session session = HibernateSessionFactory.getSession();
		StringBuffer sql = new StringBuffer();
		// Removes every row with this rule name across all types; true is returned whatever the
		// row count.
		sql.append("Delete from PL_TYPERIGHT where RULENAME=?");
		SQLQuery query = session.createSQLQuery(sql.toString());
		query.setString(0, ruleName);
		query.executeUpdate();
		return true;
	}
	/**
	 * 删除同一个类型下的同一个名字的规则，不考虑角色
	 */
	public boolean deleteTypeRuleGrand(String identifier,String ruleName) throws VCIError {
		Session session = HibernateSessionFactory.getSession();
		StringBuffer sql = new StringBuffer();
		sql.append("Delete from PL_TYPERIGHT where RULENAME=? and IDENTIFIER like ? escape '$'");
		SQLQuery query = session.createSQLQuery(sql.toString());
		query.setString(0, ruleName);
		// The same prefix pattern as in queryGrand limits the delete to identifiers under this
		// type.
		query.setString(1, identifier + "$_%");
		query.executeUpdate();
		return true;
	}
	public String checkRight(CheckValue params) throws VCIError {
		//返回“”，表示有操作权限，否则表示返回的是权限的过滤条件
		if (isAdmin(params)) {
			return "";
		}
		String where = getCheckSqlRes(params);
		if (where.replace(" ", "").contains("1=0")) {
			return where;
		}
		return where;
	}

	/**
	 * Counts rows whose TableCounmn column equals the rule name and whose identifier shares the
	 * type prefix of Value.identifier. Any non-zero count raises grandRight_0001 with a fixed
	 * message.
	 */
	private void checkValidation(Session session,String Table,String TableCounmn,GrandValue Value) throws VCIError {
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from ");
		sql.append(Table);
		sql.append(" Where ");
		sql.append(TableCounmn);
		sql.append("=?");
		sql.append(" and IDENTIFIER like ? escape '$'");

		SQLQuery query=session.createSQLQuery(sql.toString());
		query.setString(0, Value.ruleName);
		query.setString(1, getType(Value.identifier) + "$_%");
		List<?> objects=query.list();
		// count(*) comes back as a driver-dependent numeric type, so it is parsed from its string
		// form.
		Object count=objects.get(0);
		if(Integer.valueOf(count.toString()).intValue()!=0) {
			throw new VCIError("grandRight_0001",
					"\u89c4\u5219\u540d\u79f0\u91cd\u590d\uff0c\u8bf7\u91cd\u65b0\u586b\u5199\uff01".split(","));
		}
	}
	
	/**
	 * Returns the text before the first underscore; for example, "Part_doc" gives "Part". A
	 * non-empty identifier must contain an underscore for substring to succeed. Null or empty
	 * gives "", so the check pattern then matches any identifier that starts with an underscore.
	 */
	private String getType(String identifier){
		if(identifier==null||identifier.equals("")){
			return "";
		}else{
			return identifier.substring(0,identifier.indexOf("_"));
		}
	}

	private boolean isAdmin(CheckValue params) throws VCIError {
		if (params.users == null || "".equals(params.users.trim())) {
			return false;
		}
		// 只查第一位
		String userName = params.users.split(",")[0];
		try {
			String userType = getUserTypeByUserName(userName);
			// Only a single-digit type of 0 or 1 counts as admin. An empty type, such as the one
			// returned for an unknown user, is not admin. An SQLException is printed and also
			// treated as not admin.
			if (userType != null && userType.matches("\\d")) {
				// 用户类型为0或1时，代表可以无视权限控制，具有最高权限
				if (Integer.parseInt(userType) <= 1) {
					return true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据用户name查找用户的类型
	 * @param userName 用户名
	 * @return 用户类型
	 * @throws VCIError 
	 * @throws SQLException 
	 */
	private String getUserTypeByUserName(String userName) throws VCIError, SQLException {
		String sql = "select plusertype from pluser t where t.plusername=?";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, userName);
		ResultSet rs = pst.executeQuery();
		String userType = "";
		// If several rows match, the last row's type wins; if none match, the empty string is
		// returned.
		while (rs.next()) {
			userType = rs.getString("plusertype");
		}
		rs.close();
		pst.close();
		return userType;
	}

	private String getCheckSqlRes(CheckValue params) throws VCIError {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		String where = "";
		try {
			boolean hasRight = ConfigCacheProvider.defaultHasRight();
			// The configured default is sent as "1" or "0" in parameter 10, the slot that later
			// carries the filter back.
			String defaultHasRight = hasRight ? "1" : "0";
			CallableStatement cs = null;
			// A single object id whose single operation is "query" uses CheckQueryRight, and a
			// single id with any other operation uses CheckOrdinaryRight. A null objectoid or a
			// comma-separated list uses CheckObjectsRight; for example, "a,b" always goes there.
			if (params.objectoid != null && params.objectoid.split(",").length == 1 && params.opname.split(",").length == 1 && params.opname.equals("query")) {// 单个对象的查询权限判定
				cs = conn
						.prepareCall("{call CheckQueryRight(?,?,?,?,?,?,?,?,?,?)}");
			} else if (params.objectoid != null && params.objectoid.split(",").length == 1) {// 单个对象的非查询权限判定
				cs = conn
						.prepareCall("{call CheckOrdinaryRight(?,?,?,?,?,?,?,?,?,?)}");
			} else {// 多个对象的权限判定
				cs = conn
						.prepareCall("{call CheckObjectsRight(?,?,?,?,?,?,?,?,?,?)}");
			}
			cs.setString(1, params.users);
			cs.setString(2, params.roles);
			cs.setString(3, params.userGroups);
			cs.setString(4, params.paramValues);
			cs.setString(5, params.businesstype);
			cs.setString(6, params.opname);
			cs.setString(7, params.objectoid);
			cs.setString(8, params.objectroid);
			cs.setString(9, params.objectmoid);
			cs.setString(10, defaultHasRight);

			// Parameter 10 is both input and output: it is set first, then registered, so the
			// procedure's result replaces the default.
			cs.registerOutParameter(10, Types.VARCHAR);
			cs.execute();

			where = cs.getString(10);
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			throw this.getLocalVciError("checkRight_0001", e);
		}
		return where;
	}
	/**
	 * 构造本地化后的异常信息
	 * @param key  异常key，便于查询国际化后的分段描述
	 * @param e	异常类
	 * @return 本地化后的异常
	 */
	private VCIError getLocalVciError(String key, Throwable e) {
		VCIError error = null;
		if (e == null) {
			error = new VCIError(key, new String[]{});
		} else {
			// When a throwable is given, its message and detail become the two arguments of the
			// error; otherwise the error has none.
			error =  new VCIError(key, new String[]{VciExceptionTool.getExceptionStr(e),
					VciExceptionTool.getExceptionDetail(e)});
		}
		// The error returned by ExceptionLocalHandler, not the one built above, is what callers
		// throw.
		VCIError rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "Cache");
		return rsError;
	}

}
