/*
 * Java bodies for database functions. Each entry point builds a condition from the PL_TYPERIGHT
 * rules through getWhere, which uses names to match the caller, and returns it as a one-row result
 * through answer. checkObjectRight also tests a single object against the condition and reduces
 * the answer to a plain yes or no.
 */
package com.taltatro.server.framework.right.typeRight;

import com.taltatro.server.base.utility.OmdHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The database procedures CheckQueryRight, CheckOrdinaryRight and CheckObjectsRight that
 * DataTypeRightDelegate and SecretUtil call with ten parameters, registered as functions in
 * properties/schema.sql. Parameter 10 goes in as the default ("1": a right where no rule applies)
 * and comes back as the answer: a blank for a right without condition (an empty string would be
 * null, as in Oracle), else the condition (" and ...") the objects of the type must meet.
 * The rules are the PL_TYPERIGHT rows of "type_operation" that name the user, one of the roles or
 * the group; the expressions of the granting rules (ISGRANT '1') are joined by "or", those of the
 * denying rules are excluded, and a blank expression stands for every object.
 */
public class TypeRightProcedures {

	/** CheckQueryRight and CheckOrdinaryRight: one object, a right when its row meets the condition. */
	public static ResultSet checkObjectRight(Connection conn, String users, String roles, String userGroups,
			String paramValues, String businessType, String opName, String objectOid, String objectRid,
			String objectMoid, String defaultHasRight) throws SQLException {
		String where = getWhere(conn, users, roles, userGroups, businessType, opName, defaultHasRight);
		// An empty condition is already an unconditional right, and without an oid there is no row
		// to test, so in both cases the condition goes back unchanged.
		if (!where.isEmpty() && objectOid != null) {
			PreparedStatement pst = conn.prepareStatement("select count(*) from "
					+ OmdHelper.getBTTableName(businessType) + " where oid = ?" + where);
			pst.setString(1, objectOid);
			ResultSet rs = pst.executeQuery();
			rs.next();
			where = rs.getInt(1) > 0 ? "" : " and 1=0";
			pst.close();
		}
		return answer(conn, where);
	}

	/** CheckObjectsRight: the condition for several objects or for a query. */
	public static ResultSet checkObjectsRight(Connection conn, String users, String roles, String userGroups,
			String paramValues, String businessType, String opName, String objectOid, String objectRid,
			String objectMoid, String defaultHasRight) throws SQLException {
		return answer(conn, getWhere(conn, users, roles, userGroups, businessType, opName, defaultHasRight));
	}

	private static String getWhere(Connection conn, String users, String roles, String userGroups,
			String businessType, String opName, String defaultHasRight) throws SQLException {
		// H2 calls a function that returns rows twice more while preparing the call, for the columns alone
		if (conn.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
			return "";
		}
		boolean rightByDefault = "1".equals(defaultHasRight);
		StringBuilder where = new StringBuilder();
		PreparedStatement pst = conn.prepareStatement(
				"select ISGRANT, EXPRESSIONTOSQL, USERS, USERROLES, USERGROUPS from PL_TYPERIGHT where IDENTIFIER = ?");
		// Example: type "DOC" with opName "read,edit" looks up DOC_read, then DOC_edit; each op
		// appends its own clause joined by "and", so every listed op must be allowed.
		for (String op : opName.split(",")) {
			pst.setString(1, businessType + "_" + op);
			List<String> grants = new ArrayList<String>();
			List<String> denials = new ArrayList<String>();
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				// A rule applies when its user, role or group list names the caller; a blank
				// expression becomes 1=1 so that the rule covers every object.
				if (names(rs.getString(3), users) || names(rs.getString(4), roles) || names(rs.getString(5), userGroups)) {
					String expression = rs.getString(2);
					expression = expression == null || expression.trim().isEmpty() ? "1=1" : expression;
					("1".equals(rs.getString(1)) ? grants : denials).add("(" + expression + ")");
				}
			}
			rs.close();
			// No rule for this op: the default alone decides, adding nothing for a right and " and
			// 1=0" otherwise.
			if (grants.isEmpty() && denials.isEmpty()) {
				if (!rightByDefault) {
					where.append(" and 1=0");
				}
				continue;
			}
			where.append(" and (").append(grants.isEmpty() ? (rightByDefault ? "1=1" : "1=0") : String.join(" or ", grants)).append(")");
			if (!denials.isEmpty()) {
				where.append(" and not (").append(String.join(" or ", denials)).append(")");
			}
		}
		pst.close();
		return where.toString();
	}

	/** Whether the rule's comma-separated list holds one of the caller's names. */
	private static boolean names(String list, String callers) {
		if (list == null || callers == null) {
			return false;
		}
		List<String> listed = Arrays.asList(list.split(","));
		for (String name : callers.split(",")) {
			// Caller names are trimmed and blanks are skipped, while the rule's entries are
			// compared exactly as split.
			if (!name.trim().isEmpty() && listed.contains(name.trim())) {
				return true;
			}
		}
		return false;
	}

	/** The procedure's parameters as a row: column 10 is the answer. */
	private static ResultSet answer(Connection conn, String where) throws SQLException {
		// Nine null columns fill the places of parameters 1 to 9, so the answer lands in column
		// 10.
		PreparedStatement pst = conn.prepareStatement("select null, null, null, null, null, null, null, null, null,"
				+ " cast(? as varchar2(4000)) from dual");
		pst.setString(1, where.isEmpty() ? " " : where);
		// The result set is returned open, together with its statement; the caller reads it and
		// closes it.
		return pst.executeQuery();
	}
}
