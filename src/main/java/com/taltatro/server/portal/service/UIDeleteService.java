/*
 * Builds and runs cascading SQL deletes for each given key. The deletes remove UI layout, tab
 * page, page definition and button rows, along with the role-right and command-parameter rows tied
 * to them. deleteUIByOidsForCascade picks a statement set by level constant, escapes each key and
 * collects every statement in order. It then hands them to executeUpdateSqls, which runs them as
 * JDBC batches of 200 on the connection from HibernateSessionFactory. Dependent rows are deleted
 * before the rows their subqueries read through, so every lookup still finds its parents.
 */
package com.taltatro.server.portal.service;

import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;

/**
 * 
 * Title: UIDeleteService
 * <p>
 * Description:UI批量删除服务类： 根据主键ID级联删除界面数据及其关联的角色权限数据
 * </p>
 */
public class UIDeleteService {

	/**
	 * 第1级
	 */
	public final static int DELETE_CONTEXT = 1;

	/**
	 * 第2级
	 */
	public final static int DELETE_TAB = 2;

	/**
	 * 第3级 
	 */
	public final static int DELETE_COMPONENT = 3;

	/**
	 * 第4级
	 */
	public final static int DELETE_BUTTON = 4;

	/**
	 * 删除
	 * @param oids 要删除的对象主键
	 * @param deleteType 删除级别
	 * @return 执行完成返回true
	 * @throws Throwable
	 */
	public boolean deleteUIByOidsForCascade(String[] oids, int deleteType) throws Throwable {
		try {
			List<String> sqls = new ArrayList<String>();
			// Statements are appended key by key in the order of oids. An unrecognised deleteType
			// adds nothing, so an empty list is executed and true is still returned.
			for (String rawOid : oids) {
				String oid = escapeSqlLiteral(rawOid);
				if (deleteType == DELETE_CONTEXT) {
					// Role rights come first because these subqueries walk through pluilayout,
					// pltabpage and plpagedefination. Deleting those rows earlier would make the
					// subqueries match nothing and leave role rights behind.
					sqls.add("delete plroleright rr where rr.plfuncoid in"
							+ "(select pld.ploid from pluilayout pld where pld.ploid='" + oid + "')");
					sqls.add("delete plroleright rr where rr.plfuncoid in(select tp.ploid"
							+ " from pltabpage tp where tp.plpagedefinationoid"
							+ " in(select pld.ploid from pluilayout pld where pld.ploid='" + oid + "'))");
					sqls.add("delete plroleright rr where rr.plfuncoid in"
							+ "(select pd.ploid from plpagedefination pd where pd.plpagecontextoid"
							+ " in(select tp.ploid from pltabpage tp where tp.plpagedefinationoid"
							+ " in(select pld.ploid from pluilayout pld where pld.ploid='" + oid + "')))");
					// Command parameters are removed before pltabbutton because their subquery
					// selects button keys from that table.
					sqls.add("delete plcommandparameter cp where cp.plcommandoid"
							+ " in(select tb.ploid from pltabbutton tb where tb.pltableoid"
							+ " in(select pd.ploid from plpagedefination pd where pd.plpagecontextoid in(select tp.ploid"
							+ " from pltabpage tp where tp.plpagedefinationoid in(select pld.ploid from pluilayout pld"
							+ " where pld.ploid='" + oid + "'))))");
					sqls.add("delete pltabbutton tb where tb.pltableoid in(select pd.ploid"
							+ " from plpagedefination pd where pd.plpagecontextoid in(select tp.ploid from pltabpage tp"
							+ " where tp.plpagedefinationoid in(select pld.ploid from pluilayout pld where"
							+ " pld.ploid='" + oid + "')))");
					sqls.add("delete plpagedefination pd where pd.plpagecontextoid in(select tp.ploid from pltabpage tp"
							+ " where tp.plpagedefinationoid in(select pld.ploid from pluilayout pld where"
							+ " pld.ploid='" + oid + "'))");
					sqls.add("delete pltabpage tp where tp.plpagedefinationoid"
							+ " in(select pld.ploid from pluilayout pld where pld.ploid='" + oid + "')");
					sqls.add("delete pluilayout pld where pld.ploid='" + oid + "'");
				} else if (deleteType == DELETE_TAB) {
					sqls.add("delete plroleright rr where rr.plfuncoid ='" + oid + "'");
					sqls.add("delete plroleright rr where rr.plfuncoid in"
							+ "(select pd.ploid from plpagedefination pd where pd.plpagecontextoid='" + oid + "')");
					sqls.add("delete plcommandparameter cp where cp.plcommandoid"
							+ " in(select tb.ploid from pltabbutton tb where tb.pltableoid"
							+ " in(select pd.ploid from plpagedefination pd where pd.plpagecontextoid"
							+ " in(select tp.ploid from pltabpage tp where tp.ploid='" + oid + "')))");
					sqls.add("delete pltabbutton tb where tb.pltableoid in(select pd.ploid from plpagedefination"
							+ " pd where pd.plpagecontextoid in(select tp.ploid"
							+ " from pltabpage tp where tp.ploid='" + oid + "'))");
					sqls.add("delete plpagedefination pd where pd.plpagecontextoid"
							+ " in(select tp.ploid from pltabpage tp where tp.ploid='" + oid + "')");
					sqls.add("delete pltabpage tp where tp.ploid='" + oid + "'");
				} else if (deleteType == DELETE_COMPONENT) {
					sqls.add("delete plcommandparameter cp where cp.plcommandoid"
							+ " in(select tb.ploid from pltabbutton tb where tb.pltableoid"
							+ " in(select pd.ploid from plpagedefination pd where pd.ploid='" + oid + "'))");
					sqls.add("delete pltabbutton tb where tb.pltableoid"
							+ " in(select pd.ploid from plpagedefination pd where pd.ploid='" + oid + "')");
					sqls.add("delete plpagedefination pd where pd.ploid='" + oid + "'");

					// Unlike the other levels, this role-right delete runs last. It matches the
					// key directly rather than through a subquery, so it does not depend on the
					// page definition row still existing.
					sqls.add("delete plroleright rr where rr.plfuncoid ='" + oid + "'");
				} else if (deleteType == DELETE_BUTTON) {
					sqls.add("delete plcommandparameter cp where cp.plcommandoid"
							+ " in(select tb.ploid from pltabbutton tb where tb.ploid='" + oid + "')");
					sqls.add("delete pltabbutton tb where tb.ploid='" + oid + "'");
				}
			}
			// 执行删除
			executeUpdateSqls(sqls.toArray(new String[0]));
			return true;
		} catch (Throwable ie) {
			throw ie;
		}
	}

	/**
	 * 转义SQL字符串字面量中的单引号，null原样返回
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubling quotes keeps the key inside its literal, for example O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}

	private boolean executeUpdateSqls(String[] sqls) throws HibernateException, SQLException {
		boolean rs = false;
		Connection conn = HibernateSessionFactory.getSessionConnection();
		Statement st = null;
		try {
			st = conn.createStatement();
			// 每200条执行一次批处理
			for (int i = 0; i < sqls.length; i++) {
				st.addBatch(sqls[i]);
				// Example: 450 statements are flushed after the 200th and 400th. The remaining 50
				// run in the final batch below.
				if ((i + 1) % 200 == 0) {
					st.executeBatch();
				}
			}
			// When the count is a multiple of 200, including zero, every statement has already
			// run, so no extra batch is sent.
			if (sqls.length % 200 != 0) {
				st.executeBatch();
			}
			// Only reached when every batch succeeded; any failure propagates as an exception
			// rather than returning false.
			rs = true;
		} finally {
			// Only the statement is closed here; the connection taken from the session factory is
			// left open.
			if (st != null) {
				st.close();
				st = null;
			}
		}
		return rs;
	}

}
