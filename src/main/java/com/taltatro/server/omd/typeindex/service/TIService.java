/*
 * Stores type index definitions as rows of the pltypeindex table and keeps a matching database
 * index on the type's table in step with each row, all through the JDBC connection of the current
 * Hibernate session. Adding inserts the row and then creates the index. Modifying updates the row,
 * drops the index and creates it again. Deleting reads the row's name and type name first, then
 * deletes the row and drops the index. Listing selects rows by type name and maps each one through
 * getTypeIndexDef.
 */
package com.taltatro.server.omd.typeindex.service;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.omd.tim.TypeIndexDef;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.dom4j.DocumentException;

/**
 * TypeIndex 的服务类
 * 
 *
 */
public class TIService {

	/**
	 * Shared instance, created on the first call to getInstance and returned by every later call.
	 */
	private static TIService instance = null;

	private TIService() {

	}

	public static TIService getInstance() {
		if (instance == null) {
			instance = new TIService();
		}
		return instance;
	}

	/**
	 * 执行插入操作
	 * 
	 * @param tid
	 * @throws Exception
	 */
	public void addTypeIndex(TypeIndexDef tid) throws Exception {
		String insertSql = "insert into pltypeindex (oid, name, typename, attributes, description, creator, createtime, modifier, modifytime) values(?,?,?,?,?,?,?,?,?)";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(insertSql);
		// A fresh oid is generated for the new row, so any oid already set on tid is ignored.
		String oid = ObjectUtility.getNewObjectID36();
		int index = 1;
		pst.setString(index++, oid);
		pst.setString(index++, tid.name);
		pst.setString(index++, tid.typeName);
		pst.setString(index++, tid.attributes);
		pst.setString(index++, tid.description);
		// The same timestamp fills both createtime and modifytime, so a new row shows equal times.
		long time = Calendar.getInstance().getTimeInMillis();
		Timestamp ts = new Timestamp(time);
		pst.setString(index++, tid.creator);
		pst.setTimestamp(index++, ts);
		pst.setString(index++, tid.modifier);
		pst.setTimestamp(index++, ts);
		pst.execute();
		pst.close();
		
		// The index name is built from the type name and the index name, the same way the modify
		// and delete methods build it to find the index they drop.
		String indexName = quoteIdentifier(connection, OmdHelper.getIndexName(tid.typeName, tid.name));
		String tableName = quoteIdentifier(connection, OmdHelper.getBTTableName(tid.typeName));
		// attributes holds comma-separated column names, so "code, name" becomes a quoted column
		// list of code and name.
		String sql = String.format("CREATE INDEX %s ON %s (%s)", indexName, tableName, quoteColumns(connection, tid.attributes) );
		pst = connection.prepareStatement(sql);
		pst.execute();
		pst.close();
		
		ServerWithLog4j.logger.debug(insertSql);
	}

	/**
	 * With alwaysQuote false, the JDBC default returns a simple SQL identifier unchanged and wraps
	 * any other identifier in double quotes, doubling the quotes inside it.
	 */
	private static String quoteIdentifier(Connection connection, String identifier) throws SQLException {
		try (Statement st = connection.createStatement()) {
			return st.enquoteIdentifier(identifier, false);
		}
	}

	private static String quoteColumns(Connection connection, String attributes) throws SQLException {
		StringBuilder sb = new StringBuilder();
		// Each part is trimmed before quoting, so spaces around the commas do not become part of a
		// column name.
		for (String col : attributes.split(",")) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(quoteIdentifier(connection, col.trim()));
		}
		return sb.toString();
	}

	/**
	 * Updates the row selected by tid.oid, then rebuilds its database index from the updated type
	 * name, name and attributes.
	 */
	public void modifyTypeIndex(TypeIndexDef tid) throws Exception {
		String updateSql = "update pltypeindex t set t.name=?, t.typename=?, t.attributes=?, t.description=?, t.modifier=?, t.modifytime=? where t.oid=?";

		ServerWithLog4j.logger.debug(updateSql);
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(updateSql);
		
		int index = 1;
		pst.setString(index++, tid.name);
		pst.setString(index++, tid.typeName);
		pst.setString(index++, tid.attributes);
		pst.setString(index++, tid.description);
		long time = Calendar.getInstance().getTimeInMillis();
		Timestamp ts = new Timestamp(time);
		pst.setString(index++, tid.modifier);
		pst.setTimestamp(index++, ts);
		pst.setString(index++, tid.oid);
		pst.executeUpdate();
		pst.close();
		
		// The index to drop is named from the new tid values, so an index by that name must
		// already exist or the drop fails.
		String indexName = quoteIdentifier(connection, OmdHelper.getIndexName(tid.typeName, tid.name));

		// The old index is dropped before the new one is created, because both use the same name.
		String sql = new StringBuilder("drop index ").append(indexName).toString();
		pst = connection.prepareStatement(sql);
		pst.execute();
		pst.close();
		
		String tableName = quoteIdentifier(connection, OmdHelper.getBTTableName(tid.typeName));
		sql = String.format("CREATE INDEX %s ON %s (%s)", indexName, tableName, quoteColumns(connection, tid.attributes) );
		pst = connection.prepareStatement(sql);
		pst.execute();
		pst.close();
	}

	/**
	 * Returns true only when a row with this oid existed; an unknown oid changes nothing and
	 * returns false.
	 */
	public boolean deleteTypeIndex(String oid) throws Exception {
		boolean flag = false;
		Connection connection = HibernateSessionFactory.getSessionConnection();
		String sql = "select name, typeName from pltypeindex where oid=?";
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, oid);
		ResultSet rs = pst.executeQuery();
		// name and typeName are read before the row is deleted, because the index name is built
		// from them.
		if (rs.next()) {
			String name = rs.getString("name");
			String typeName = rs.getString("typeName");
			rs.close();
			pst.close();

			sql = "delete from pltypeindex where oid = ?";
			pst = connection.prepareStatement(sql);
			pst.setString(1, oid);
			pst.execute();
			pst.close();
			ServerWithLog4j.logger.debug(sql);
			
			String indexName = quoteIdentifier(connection, OmdHelper.getIndexName(typeName, name));
			//删除
			sql = new StringBuilder("drop index ").append(indexName).toString();
			pst = connection.prepareStatement(sql);
			pst.execute();
			pst.close();
			
			ServerWithLog4j.logger.debug(sql);
			flag = true;
		}else {
			rs.close();
		}

		return flag;
	}

	/**
	 * Returns every definition whose typename matches, or an empty array when there are none.
	 */
	public TypeIndexDef[] getTypeIndexs(String typeName) throws SQLException,
			IOException, DocumentException {
		String sql = "select oid, name, typename, attributes, description, creator, createtime, modifier, modifytime from pltypeindex t where t.typename=?";
		Connection connection = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.setString(1, typeName);
		ResultSet rs = pst.executeQuery();
		ServerWithLog4j.logger.debug(sql);
		List<TypeIndexDef> tids = new ArrayList<TypeIndexDef>();
		while (rs.next()) {
			TypeIndexDef tid = getTypeIndexDef(rs);
			tids.add(tid);
		}
		rs.close();
		pst.close();
		return tids.toArray(new TypeIndexDef[0]);
	}

	/**
	 * Maps the current row; null text columns become empty strings, and both times become epoch
	 * milliseconds, so each row must have non-null timestamps.
	 */
	public TypeIndexDef getTypeIndexDef(ResultSet rs) throws SQLException {
		TypeIndexDef tid = new TypeIndexDef();
		
		String value = rs.getString("oid");
		tid.oid = value==null?"":value;
		value = rs.getString("name");
		tid.name = value==null?"":value;
		value = rs.getString("typename");
		tid.typeName = value==null?"":value;
		value = rs.getString("attributes");
		tid.attributes = value==null?"":value;
		value = rs.getString("description");
		tid.description = value==null?"":value;
		value = rs.getString("creator");
		tid.creator = value==null?"":value;
		tid.createTime = rs.getTimestamp("createTime").getTime();
		value = rs.getString("modifier");
		tid.modifier = value==null?"":value;
		tid.modifyTime = rs.getTimestamp("modifyTime").getTime();
		return tid;
	}
}
