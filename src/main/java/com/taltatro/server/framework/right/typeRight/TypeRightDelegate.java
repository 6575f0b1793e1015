/*
 * Stores, lists and deletes type permission rules as rows of PL_TYPERIGHT, using native SQL on the
 * session from HibernateSessionFactory. Rules are grouped by type: an identifier such as
 * "part_001" belongs to type "part". The LIKE pattern type + "$_%" with escape '$' treats the
 * underscore literally, so it matches every identifier that starts with "part_". saveGrand rejects
 * a batch whose first rule name already exists in that type and then inserts one row per element,
 * while queryGrand turns rows back into GrandValue objects with defaults in place of nulls.
 */
package com.taltatro.server.framework.right.typeRight;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.GrandValue;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class TypeRightDelegate extends BaseDelegate {
	/**
	 * 传入的权限信息
	 */
	public boolean saveGrand(GrandValue[] vos) throws VCIError {
		Session session = HibernateSessionFactory.getSession();
		// 首先判断是否存在重名的
		checkValidation(session, "pl_typeright", "rulename", vos[0]);
		for (GrandValue o : vos) {
			StringBuffer sql = new StringBuffer();
			sql.append("insert into PL_TYPERIGHT(ID,USERS,USERGROUPS,USERROLES,IDENTIFIER,EXPRESSIONTOSQL,"
					+ "ISGRANT,RULETEXT,SENIORRULETEXT,RULENAME,RULETYPE,LEXPRESSIONTOSQL,LRULETEXT,LSENIORRULETEXT) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			SQLQuery query = session.createSQLQuery(sql.toString());
			// ID
			query.setString(0, ObjectUtility.getNewObjectID36());
			query.setString(1, o.users);
			query.setString(2, o.userGroups);
			query.setString(3, o.roles);
			query.setString(4, o.identifier);
			query.setString(5, o.expToSQL);
			// isGrand is a byte stored as a single character. queryGrand reverses the cast and
			// reads a null column back as '0'.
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

	/**
	 * identifier here is the type prefix itself, not a full identifier: "part" gives the pattern
	 * "part$_%", which matches "part_001" but not "partx_1".
	 */
	public GrandValue[] queryGrand(String identifier) throws VCIError {
		try {
			Session session = HibernateSessionFactory.getSession();
			StringBuffer sql = new StringBuffer();
			sql.append("select ID,USERS,USERGROUPS,USERROLES,IDENTIFIER,EXPRESSIONTOSQL,"
					+ "ISGRANT,RULETEXT,SENIORRULETEXT,RULENAME,RULETYPE ,LEXPRESSIONTOSQL,LRULETEXT,LSENIORRULETEXT from PL_TYPERIGHT where IDENTIFIER like ? escape '$'");
			SQLQuery query = session.createSQLQuery(sql.toString());
			query.setString(0, identifier + "$_%");
			List<GrandValue> dataSets = new ArrayList<>();
			List<Object[]> rs = query.list();
			for (Object[] o : rs) {
				GrandValue value = new GrandValue();
				// Every null column becomes an empty string, so no field of the result is null.
				// Indexes follow the select list; for example, o[4] is IDENTIFIER.
				value.ID = (String) o[0] == null ? "" : ((String) o[0]);
				value.identifier = (String) o[4] == null ? "" : ((String) o[4]);
				value.isGrand = (byte) ((Character) o[6] == null ? '0' : ((Character) o[6]).charValue());
				value.roles = (String) o[3] == null ? "" : ((String) o[3]);
				value.users = (String) o[1] == null ? "" : ((String) o[1]);
				value.userGroups = (String) o[2] == null ? "" : ((String) o[2]);
				value.ruleText = (String) o[7] == null ? "" : ((String) o[7]);
				value.seniorRuleText = (String) o[8] == null ? "" : ((String) o[8]);
				value.expToSQL = (String) o[5] == null ? "" : ((String) o[5]);
				value.ruleName = (String) o[9] == null ? "" : ((String) o[9]);
				value.ruleType = (String) o[10] == null ? "" : ((String) o[10]);
				value.lexpToSQL = (String) o[11] == null ? "" : ((String) o[11]);
				value.lruleText = (String) o[12] == null ? "" : ((String) o[12]);
				value.lseniorRuleText = (String) o[13] == null ? "" : ((String) o[13]);
				dataSets.add(value);
			}
			return dataSets.toArray(new GrandValue[dataSets.size()]);
		} catch (Throwable e) {
			throw getLocalVciError("grandPermission0001", e);
		}
	}

	/**
	 * 根据选中行的权限名称删除权限
	 */
	public boolean deleteGrand(String ruleName) throws VCIError {
		Session session = HibernateSessionFactory.getSession();
		StringBuffer sql = new StringBuffer();
		sql.append("Delete from PL_TYPERIGHT where RULENAME=?");
		SQLQuery query = session.createSQLQuery(sql.toString());
		query.setString(0, ruleName);
		query.executeUpdate();
		return true;
	}
	
	/**
	 * 根据选中行的类型名称删除权限
	 */
	public boolean deleteTypeRuleGrand(String identifier, String ruleName) throws VCIError {
		Session session = HibernateSessionFactory.getSession();
		StringBuffer sql = new StringBuffer();
		sql.append("Delete from PL_TYPERIGHT where RULENAME=? and IDENTIFIER like ? escape '$'");
		SQLQuery query = session.createSQLQuery(sql.toString());
		query.setString(0, ruleName);
		query.setString(1, identifier + "$_%");
		query.executeUpdate();
		return true;
	}

	/**
	 * 处理异常错误信息
	 * 
	 * @param key
	 * @param e
	 * @return
	 */
	private VCIError getLocalVciError(String key, Throwable e) {
		VCIError error = null;
		if (e == null) {
			error = new VCIError(key, new String[0]);
		} else {
			error = new VCIError(key,
					new String[] { VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e) });
		}
		VCIError rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "Cache");
		return rsError;
	}

	/**
	 * 方法解释:判断表中是否存在数据 参数 表名， 表中的列名 ，入参对象
	 */
	private void checkValidation(Session session, String Table, String TableCounmn, GrandValue Value)
			throws VCIError {
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from " + Table + " Where " + TableCounmn + "=?"
				+ " and IDENTIFIER like ? escape '$'");
		SQLQuery query = session.createSQLQuery(sql.toString());
		query.setString(0, Value.ruleName);
		query.setString(1, getType(Value.identifier) + "$_%");
		List<?> objects = query.list();
		Object count = objects.get(0);
		if (Integer.valueOf(count.toString()) != 0) {
			throw new VCIError("grandRight_0001", "规则名称重复，请重新填写！".split(","));
		}
	}

	/**
	 * 获取类型
	 * 
	 * @param identifier
	 * @return
	 */
	private String getType(String identifier) {
		if (identifier != null && !identifier.equals("")) {
			return identifier.substring(0, identifier.indexOf("_"));
		}
		return "";
	}
	
}
