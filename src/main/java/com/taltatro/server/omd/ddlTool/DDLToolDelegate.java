/*
 * Builds and runs Oracle-style DDL (VARCHAR2, NUMBER, CLOB) for the tables behind business types.
 * Creating a table issues a CREATE TABLE made of the system fields plus one column per attribute,
 * then adds a primary key on OID. Updating compares the attribute names held in OMCacheProvider
 * with those of the given type, then issues one ALTER ADD and one ALTER DROP for the type's table,
 * and copies each statement to every child type's table by swapping the table name. Column
 * definitions come from getAbSql, driven by each attribute's data type and its ';'-separated other
 * settings. All statements run through the current Hibernate session, and failures are printed and
 * reported as false.
 */
package com.taltatro.server.omd.ddlTool;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.biztype.delegate.BizTypeServerDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

@SuppressWarnings({"deprecation","unchecked"})
public class DDLToolDelegate {
	// Lazily created single instance returned by getInstance.
	private static DDLToolDelegate _instance = null;
	public static DDLToolDelegate getInstance(){
		if(_instance == null){
			_instance = new DDLToolDelegate();
		}
		return _instance;
	}
	private DDLToolDelegate(){
		
	}
	// The primary key statement runs only if the create statement succeeded; false from either
	// step is returned.
	public boolean createBizTypeTable(BizType bt) {
		String createSql = getCreateBTTableSql(bt);
		String alterSql = getAddPKSql(bt.name);
		boolean success = executeUpdate(createSql);
		if(success){
			success = executeUpdate(alterSql);
		}
		return success;
	}

	/**
	 * Update the fields of a business type table and of its children's tables.
	 * @param bizType
	 * @return
	 */
	public boolean updateBizTypeTable(BizType bizType) {

		// Both lookups read the cache, so this must run before the cache holds the new definition,
		// or the diff below comes out empty.
		BizType[] childrenBTs = OMCacheProvider.getChildrenBizTypes(bizType.name);
		BizType oldBt = OMCacheProvider.getBizType(bizType.name);
		String[] oldAttrNames = oldBt.apNameArray;
		List<String> addedAbList = new ArrayList<String>();
		List<String> removeAbList = new ArrayList<String>();

		// Example: old names [A, B] and new names [B, C] give added [C] and removed [A].
		getDiffAttribute(oldAttrNames, bizType.apNameArray, addedAbList, removeAbList);
		if (addedAbList != null && addedAbList.size() > 0) {
			// add fields to update the SQL of DML
			String tableName = OmdHelper.getBTTableName(bizType.name);
			String sql = "alter table " + tableName + " add(";
			for (int i = 0; i < addedAbList.size(); i++) {
				String abName = addedAbList.get(i);
				AttributeDef abItem = OMCacheProvider.getAttribute(abName);
				// Every non-empty fragment ends with ",\n\t"; a null attribute or an unhandled
				// data type adds nothing.
				sql += getAbSql(abItem);
			}

			// Cuts the trailing separator, so "add(X NUMBER,\n\t" becomes "add(X NUMBER" before
			// the closing parenthesis.
			sql = sql.substring(0, sql.lastIndexOf(","));
			sql += ")";
			List<String> sqlList = new ArrayList<String>();
			sqlList.add(sql);
			for (BizType btChild : childrenBTs) {
				String tableName_ = OmdHelper.getBTTableName(btChild.name);
				// Every occurrence of the parent table name in the statement text is replaced, not
				// only the one after "alter table".
				String sql_ = sql.replace(tableName, tableName_);
				sqlList.add(sql_);
			}
			// If adding fails, the method returns before any column is dropped.
			boolean flag = batchExecuteSql(sqlList.toArray(new String[0]));
			if (!flag)
				return false;
		}

		// Delete field SQL statement
		List<String> unRemovableFields_ = new ArrayList<String>();
		String[] unRemovableFields = null;
		try {
			// Asks which of the removed names may not be dropped; if that lookup throws, the
			// update fails only when there is something to remove.
			unRemovableFields = BizTypeServerDelegate.getInstance().getUnRemovableFields(bizType.name,
					removeAbList.toArray(new String[0]));
		} catch (PLException e1) {
			e1.printStackTrace();
			if (removeAbList.size() > 0)
				return false;
		}
		if (unRemovableFields != null) {
			unRemovableFields_.addAll(Arrays.asList(unRemovableFields));
		}
		if (removeAbList.size() > 0) {
			// With nothing blocked, every removed name is dropped; otherwise only the rest are,
			// e.g. removed [A, B] with [B] blocked gives drop(A).
			if (unRemovableFields_ == null || unRemovableFields_.size() <= 0) {
				String tableName = OmdHelper.getBTTableName(bizType.name);

				String dropSql = "alter table " + tableName + " drop(";
				for (int i = 0; i < removeAbList.size(); i++) {
					// Names are used as given here, while getAbSql upper-cases column names when
					// adding.
					dropSql += removeAbList.get(i);
					if (i < removeAbList.size() - 1) {
						dropSql += ",";
					}
				}
				dropSql += ")";
				List<String> sqlList = new ArrayList<String>();
				sqlList.add(dropSql);
				for (BizType btChild : childrenBTs) {
					String tableName_ = OmdHelper.getBTTableName(btChild.name);
					String sql_ = dropSql.replace(tableName, tableName_);
					sqlList.add(sql_);
				}
				boolean dropFlag = batchExecuteSql(sqlList.toArray(new String[0]));
				if (!dropFlag)
					return false;
			} else {
				removeAbList.removeAll(unRemovableFields_);
				if (removeAbList.size() > 0) {
					String tableName = OmdHelper
							.getBTTableName(bizType.name);

					String dropSql = "alter table " + tableName + " drop(";
					for (int i = 0; i < removeAbList.size(); i++) {
						dropSql += removeAbList.get(i);
						if (i < removeAbList.size() - 1) {
							dropSql += ",";
						}
					}
					dropSql += ")";
					List<String> sqlList = new ArrayList<String>();
					sqlList.add(dropSql);
					for (BizType btChild : childrenBTs) {
						String tableName_ = OmdHelper
								.getBTTableName(btChild.name);
						String sql_ = dropSql.replace(tableName, tableName_);
						sqlList.add(sql_);
					}
					boolean dropFlag = batchExecuteSql(sqlList
							.toArray(new String[0]));
					if (!dropFlag)
						return false;
				}
			}
		}

		// Also reached when no attribute was added or removed.
		return true;
	}

	/**
	 * Update database operation
	 * 
	 * @param sql
	 * @return
	 */
	private boolean executeUpdate(String sql) {
		// Uses whatever session HibernateSessionFactory hands out; no transaction is opened or
		// committed here, and any exception becomes false.
		try {
			Session session = HibernateSessionFactory.getSession();
			SQLQuery query = session.createSQLQuery(sql); 
			query.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Update database operation in batches
	 * 
	 * @param sqls
	 * @return
	 */
	public boolean batchExecuteSql(String[] sqls) {
		// Statements run in array order; on the first failure the rest are skipped and false is
		// returned, while the ones already run are not undone.
		try {
			Session session = HibernateSessionFactory.getSession();
			for (String sql : sqls) {
				SQLQuery query = session.createSQLQuery(sql);
				query.executeUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Gets the statement to create a business object table creation
	 * 
	 * @param btmName
	 * @return
	 */
	private String getCreateBTTableSql(String btmName) {
		System.out.println("getCreateBTTableSql");
		
		// Builds its columns from the attributes the cache lists for the type name, whereas the
		// BizType overload uses the type's own apNameArray.
		String btmTableName = OmdHelper.getBTTableName(btmName);
		String sql = "create Table " + btmTableName + "(";
		sql += DDLHelper.getBTSysFields();
		AttributeDef[] attrs = OMCacheProvider.getAttribItemsByBizType(btmName);
		for(AttributeDef attr:attrs){
			String abSql = getAbSql(attr);
			sql +=abSql;
		}

		sql = sql.substring(0, sql.lastIndexOf(","));
		sql += "\n)";
		return sql;
	}

	/**
	 * Gets the statement to create a business object table creation
	 * 
	 * @param bt
	 * @return
	 */
	private String getCreateBTTableSql(BizType bt) {
		System.out.println("getCreateBTTableSql");

		String btmTableName = OmdHelper.getBTTableName(bt.name);
		String sql = "create Table " + btmTableName + "(";
		// System fields come first; the last comma left by the attribute fragments is then trimmed
		// before the closing parenthesis.
		sql += DDLHelper.getBTSysFields();
		AttributeDef[] attrs = OMCacheProvider.getAttributes(bt.apNameArray);
		for(AttributeDef attr:attrs){
			String abSql = getAbSql(attr);
			sql +=abSql;
		}

		sql = sql.substring(0, sql.lastIndexOf(","));
		sql += "\n)";
		return sql;
	}

	/**
	 * Gets the statement used to add the primary key
	 * 
	 * @param btName
	 * @return
	 */
	private String getAddPKSql(String btName) {
		// The key names the OID column, so the system fields must include it; the constraint is
		// named PKBTM_ plus the type name.
		String sql = "alter table " + OmdHelper.getBTTableName(btName)
				+ " add constraint PKBTM_" + btName + " primary key (OID)\n";
		return sql;
	}


	/**
	 * Gets a statement for a table field
	 * 
	 * @param abItem
	 * @return
	 */
	private String getAbSql(AttributeDef abItem) {
		String sql = "";
		if (abItem == null)
			return sql;
		String abName = abItem.name;
		// vtDataType, other and defValue are dereferenced without null checks, so they must be
		// non-null for every handled attribute.
		String vtType = abItem.vtDataType;
		String other = abItem.other; 
		String defValue = abItem.defValue;

		if (vtType.equals("VTString")) {
			int length = 50;
			// For an entry "length= 100" the value taken is "100"; an absent entry keeps 50, and
			// non-numeric text makes Integer.valueOf throw.
			String lengthStr = getOtherValueByType(other, "length");
			if(lengthStr !=null && !lengthStr.equals("")){
				length = Integer.valueOf(lengthStr);
			}
			sql += abName.toUpperCase() + " VARCHAR2(" + length + ")";
			if (!defValue.equals("")){ 
				sql += " default " + toStringLiteral(defValue);
			}
			sql +=",\n\t";
		} else if (vtType.equals("VTInteger") || vtType.equals("VTLong")) {
			sql += abName.toUpperCase() + " NUMBER";
			if (!defValue.equals("")) {
				// Numeric defaults are normalized by toNumberLiteral rather than quoted.
				sql += " default " + toNumberLiteral(defValue) ;
			}
			sql +=",\n\t";
		} else if (vtType.equals("VTDouble")) {			 
			int length = 20;
			String lengthStr = getOtherValueByType(other, "length");
			if(lengthStr != null && !lengthStr.equals("")){
				length = Integer.valueOf(lengthStr);
			}		
			// Without settings a VTDouble column becomes NUMBER(20, 2).
			int accuracy = 2;
			String accuracyStr = getOtherValueByType(other, "accuracy");
			if(accuracyStr != null && !accuracyStr.equals("")){
				accuracy = Integer.valueOf(accuracyStr);
			}
			sql += abName.toUpperCase() + " NUMBER("+length+", "+accuracy+")";
			if (!defValue.equals("")) {
				sql += " default " + toNumberLiteral(defValue);
			}
			sql +=",\n\t";
		} else if (vtType.equals("VTBoolean")) {
			// Booleans are stored as text, so their default is quoted like a string.
			sql += abName.toUpperCase() + " VARCHAR2(8)";
			if (!defValue.equals("")) {
				sql += " default " +  toStringLiteral(defValue);
			}
			sql +=",\n\t";
		} else if (vtType.equals("VTImage")) {
			// The types from here down never get a default clause.
			sql += abName.toUpperCase() + " VARCHAR2(255)";
			sql +=",\n\t";
		} else if (vtType.equals("VTDate")) {
			sql += abName.toUpperCase() + " DATE";
			sql +=",\n\t";
		} else if (vtType.equals("VTTime")) {
			sql += abName.toUpperCase() + " " + "TIMESTAMP";
			sql +=",\n\t";
		} else if (vtType.equals("VTDateTime")) {
			sql += abName.toUpperCase() + " TIMESTAMP";
			sql +=",\n\t";
		} else if (vtType.equals("VTNote")) {
			sql += abName.toUpperCase() + " VARCHAR2(255)";
			sql +=",\n\t";
		} else if (vtType.equals("VTFilePath")) {
			sql += abName.toUpperCase() + " VARCHAR2(255)";
			sql +=",\n\t";
		} else if (vtType.equals("VTClob")) {
			sql += abName.toUpperCase() + " CLOB";
			sql +=",\n\t";
		} 
		return sql;
	}

	private String toStringLiteral(String value) {
		// Doubles each single quote so the value stays one SQL literal, e.g. it's becomes 'it''s'.
		return "'" + value.replace("'", "''") + "'";
	}

	private String toNumberLiteral(String value) {
		try {
			// Example: " 42 " becomes 42; text BigDecimal cannot parse is quoted as a string
			// instead.
			return new java.math.BigDecimal(value.trim()).toString();
		} catch (NumberFormatException e) {
			return toStringLiteral(value);
		}
	}
	
	/**
	 * Gets the value of the first ';'-separated entry of other that contains type,
	 * skipping two characters after its '='.
	 * @param other
	 * @param type
	 * @return
	 */
	private String getOtherValueByType(String other, String type){
	    // Matching uses contains, so the first entry whose text includes type wins even if type is
	    // only part of its key.
	    String[] otherArray = other.split(";");
	    for(int i = 0;i < otherArray.length; i++){
	        String cOther = otherArray[i];
	        if(cOther.contains(type)){
	            return cOther.substring(cOther.indexOf("=")+2, cOther.length());
	        }
	    }
	    return null;
	}

	/**
	 * Gets the difference between the names of the two arrays
	 */
	private boolean getDiffAttribute(String[] oldNames, String[] names,
			List<String> lstAdd, List<String> lstRemove) {
		// Membership is checked by equals over the lists; names keep their array order and
		// duplicates are kept, and the result is always true.
		List<String> oldNameList = Arrays.asList(oldNames);
		List<String> newNameList = Arrays.asList(names);

		for (String newName : newNameList) {
			if (!oldNameList.contains(newName)) {
				lstAdd.add(newName);
			}
		}

		for (String oldName : oldNameList) {
			if (!newNameList.contains(oldName)) {
				lstRemove.add(oldName);
			}
		}

		return true;
	}
}
