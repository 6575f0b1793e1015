/*
 * Fills table PL_TEMPOID on the caller's connection with the given OIDs, first truncating it so
 * only this call's OIDs remain, then inserting all of them in one JDBC batch.
 */
package com.taltatro.server.bof.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 存储OID的用到的临时表
 *
 */
public class TempTableUtil {

	public static void insertTempOIDs(Connection connection, String[] oids) {

		// A null array leaves the table as it was, while an empty array truncates it and inserts
		// nothing.
		if(oids == null) return;
		
		Statement statement = null;
		PreparedStatement p = null;
		try {
			statement = connection.createStatement();
			
			statement.execute("truncate table PL_TEMPOID");
			p = connection.prepareStatement("insert into PL_TEMPOID (OID) values (?)");
			for (String oid: oids) {
				p.setString(1, oid);
				p.addBatch();
			}
			p.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
			// SQL errors are rethrown unchecked, and the caller's connection is not closed here.
			throw new RuntimeException(e);
		} finally {
			try {
				if (p != null) p.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (statement != null) statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
