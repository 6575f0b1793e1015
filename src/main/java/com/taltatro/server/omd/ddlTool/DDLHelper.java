/*
 * Builds and runs Oracle table DDL and row checks through Hibernate sessions obtained from
 * HibernateSessionFactory. getAbSql turns one attribute definition into a column clause ending in
 * ",\n\t". getBTSysFields and getLTSysFields return fixed system-column blocks in that same
 * format, so the pieces can be joined into a CREATE TABLE body. dropTable calls existsTable first,
 * and hasInstance checks user_tables before it counts rows.
 */
package com.taltatro.server.omd.ddlTool;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.AttributeHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.hibernate.Session;

/**
 * 表结构（DDL）操作工具类
 */
public final class DDLHelper {
    /**
     * Runs any SQL text as an update and returns true when it completes; whatever Hibernate or the
     * driver throws reaches the caller unchanged.
     */
    public static boolean executeSql(String sql) throws Throwable{
    	Session session = null;
    	
    		session = HibernateSessionFactory.getSession();
	    	try{
	    		session.createSQLQuery(sql).executeUpdate();
	    		return true;
	    	}catch(Throwable ex){
	    		throw ex;
	    	}
    }
    /**
     * The table name goes into the statement exactly as given, without the quoting getAbSql
     * applies to column names, so it must already be a valid identifier; the result is true or an
     * exception.
     */
    public static boolean truncateTable(String tableName) throws PLException{
    	boolean result = false;
    	Session session = null;
        session = HibernateSessionFactory.getSession();
        String sql = "truncate table " + tableName;
        session.createSQLQuery(sql).executeUpdate();
        result = true;
        return result;
    }
    /**
     * Removes every row with a DELETE rather than TRUNCATE; the name is used exactly as given, as
     * in truncateTable.
     */
    public static boolean deleteTable(String tableName) throws PLException{
    	boolean result = false;
    	Session session = null;
        session = HibernateSessionFactory.getSession();
        String sql = "delete from " + tableName;
        session.createSQLQuery(sql).executeUpdate();
        result = true;
        return result;
    }
    public static boolean dropTable(String tableName) throws PLException{
    	boolean result = false;
        // A table that is absent counts as dropped, so dropping twice returns true both times.
        if (!existsTable(tableName)) {
            result = true;
            return result;
        }
    	Session session = null;
        session = HibernateSessionFactory.getSession();
        String sql = "drop table " + tableName;
        session.createSQLQuery(sql).executeUpdate();
        result = true;
        return result;
    }
    /**
     * Compares the name exactly against User_Tables, which holds unquoted names in uppercase, so a
     * lowercase name finds nothing. Unlike hasInstance, no uppercasing is done here. Any
     * exception, including a connection failure, is reported as false.
     */
    public static boolean existsTable(String tableName) {
        int count = 0;
        try {
            Connection con = HibernateSessionFactory.getSessionConnection();
            String strSql = "SELECT COUNT(1) FROM User_Tables WHERE table_name = ?";
            PreparedStatement pst = con.prepareStatement(strSql);
            pst.setString(1, tableName);
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
            rs.close();
            pst.close();
        } catch (Exception e) {
            return false;
        }

        if (count != 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns true only when the table exists and holds at least one row; a missing table gives
     * false without running the row count.
     */
    public static boolean hasInstance(String name)
    {
        
        boolean flag = false;
        Session session = HibernateSessionFactory.getSession();
        String countSql = "select count(1) from user_tables where TABLE_NAME = ?";
        List<Object> countList = session.createSQLQuery(countSql).setString(0, name.toUpperCase()).list();
        Object countObj = countList.get(0);
        // Assumes the driver returns the count as BigDecimal; any other type throws
        // ClassCastException.
        int countValue =((BigDecimal)countObj).intValue();
        
        if (countValue < 1)
        {
            return false;
        }
        
        // The row count runs against the name as given, while the existence check above used its
        // uppercase form.
        String sql = "select count(*) from " + name;
        
        List<Object> list = session.createSQLQuery(sql).list();
        Object obj = list.get(0);
        int count = ((BigDecimal)obj).intValue();

        if (count > 0)
        {
            flag = true;
        }
        
        return flag;
    }
  
    /**
     * Uppercases the name, doubles embedded double quotes and wraps the result in quotes, so ab"c
     * becomes "AB""C".
     */
    private static String quoteIdentifier(String name)
    {
        return "\"" + name.toUpperCase().replace("\"", "\"\"") + "\"";
    }

    /**
     * An empty string stays empty and means no default. Other text is trimmed and rewritten in
     * plain notation, so " 1E+3 " becomes "1000". Text that is not a number, including whitespace
     * only, throws NumberFormatException.
     */
    private static String numericDefault(String value)
    {
        return value.equals("") ? value : new BigDecimal(value.trim()).toPlainString();
    }

    //获得属性定义对应的表字段定义语句
    public static String getAbSql(AttributeDef abItem)
    {
        // A null definition or an unrecognised vtDataType yields the empty string, which adds no
        // column.
        String sql = "";
        if (abItem == null) return sql;
        String abName = quoteIdentifier(abItem.name);
        String vtType = abItem.vtDataType;
        String other = abItem.other;
        String defValue = abItem.defValue;

        // Example: with length 100 in other and default O'K, this gives "AB" VARCHAR2(100) default
        // 'O''K',\n\t; with no length the column is VARCHAR2(50).
        if (vtType.equals("VTString"))
        {
            int length = 50;
            String lengthStr = AttributeHelper.getOtherValueByType(other,"length");
            if(!(lengthStr == null || lengthStr.equals("")))
            {
                // Non-numeric length text throws NumberFormatException.
                length = Integer.valueOf(lengthStr);
            }
            sql += abName.toUpperCase() + " VARCHAR2(" + length + ")";
            // Doubling single quotes keeps the default a single SQL string literal.
            defValue = defValue.replace("'", "''");
            if (!defValue.equals("")){
            	sql += " default '" + defValue + "'"; 
            }
            sql += ",\n\t";
        }
        else if (vtType.equals("VTInteger") || vtType.equals("VTLong"))
        {
            sql += abName.toUpperCase() + " NUMBER";
            defValue = numericDefault(defValue);
            if (!defValue.equals("")) {
            	sql += " default " + defValue; 
            }
            sql += ",\n\t";
        }
        else if (vtType.equals("VTDouble"))
        {
            // Defaults to NUMBER(20, 2); length 10 and accuracy 3 in other give NUMBER(10, 3).
            int length = 20;
            String lengthStr = AttributeHelper.getOtherValueByType(other,"length");
            if(!(lengthStr == null || lengthStr.equals("")))
            {
                length = Integer.valueOf(lengthStr);
            }
            int accuracy = 2;
            String accuracyStr = AttributeHelper.getOtherValueByType(other,"accuracy");
            if(!(accuracyStr == null || accuracyStr.equals("")))
            {
                accuracy = Integer.valueOf(accuracyStr);
            }
            sql += abName.toUpperCase() + " NUMBER(" + length + ", " + accuracy + ")";
            defValue = numericDefault(defValue);
            if (!defValue.equals("")){
            	sql += " default " + defValue; 
            }
            sql += ",\n\t";
        }
        else if (vtType.equals("VTBoolean"))
        {
            // Boolean values are stored as text, and the default is quoted like a string default.
            sql += abName.toUpperCase() + " VARCHAR2(8)";
            defValue = defValue.replace("'", "''");
            if (!defValue.equals("")){
            	sql += " default '" + defValue + "'"; 
            }
            sql += ",\n\t";
        }
        else if (vtType.equals("VTImage"))
        {
            // Image, note and file-path attributes all map to VARCHAR2(255), and the date and time
            // types here ignore defValue.
            sql += abName.toUpperCase() + " VARCHAR2(255)";
            sql += ",\n\t";
        }
        else if (vtType.equals("VTDate"))
        {
            sql += abName.toUpperCase() + " DATE";
            sql += ",\n\t";
        }
        else if (vtType.equals("VTTime"))
        {
            // VTTime and VTDateTime both map to TIMESTAMP.
            sql += abName.toUpperCase() + " TIMESTAMP";
            sql += ",\n\t";
        }
        else if (vtType.equals("VTDateTime"))
        {
            sql += abName.toUpperCase() + " TIMESTAMP";
            sql += ",\n\t";
        }
        else if (vtType.equals("VTNote"))
        {
            sql += abName.toUpperCase() + " VARCHAR2(255)";
            sql += ",\n\t";
        }
        else if (vtType.equals("VTFilePath"))
        {
            sql += abName.toUpperCase() + " VARCHAR2(255)";
            sql += ",\n\t";
        }
        else if (vtType.equals("VTClob"))
        {
            sql += abName.toUpperCase() + " CLOB";
            sql += ",\n\t";
        }
        return sql;
    }
  //##############业务对象表的系统字段###############################
    private static final String otherFieldBt = "\n\t" +
    		"OID VARCHAR2(36) not null,\n\t" + 
    		"REVISIONOID VARCHAR2(36),\n\t" + 
    		"NAMEOID VARCHAR2(36),\n\t" + 
            "BtmName VARCHAR2(36),\n\t" +      
    		"ISLastR CHAR(1),\n\t" + 
    		"ISFirstR CHAR(1),\n\t"+
    		"ISLastV CHAR(1),\n\t"+
    		"ISFirstV CHAR(1),\n\t" +
    		"Creator VARCHAR2(36),\n\t"+
    		"CreateTime TIMESTAMP,\n\t" +
    		"LastModifier VARCHAR2(36),\n\t"+
    		"LastModifyTime TIMESTAMP,\n\t" +
    		"RevisionRule VARCHAR2(36),\n\t" +
    		"VersionRule VARCHAR2(36),\n\t" +
    		"RevisionSeq NUMBER,\n\t" +
    		"RevisionValue VARCHAR2(10),\n\t" +
    		"VersionSeq NUMBER,\n\t" +
    		"VersionValue VARCHAR2(10),\n\t" +
    		"LCTID VARCHAR2(36),\n\t" +
    		"LCStatus VARCHAR2(36),\n\t" +
    		"TS TIMESTAMP,\n\t" +
    		"ID VARCHAR2(36),\n\t" +
    		"NAME VARCHAR2(128),\n\t" +
    		"DESCRIPTION VARCHAR2(255),\n\t" +
    		"OWNER VARCHAR2(36),\n\t" +
    		"CHECKINBY VARCHAR2(36),\n\t" +
    		"CHECKINTIME TIMESTAMP,\n\t" +
    		"CHECKOUTBY VARCHAR2(36),\n\t" +
    		"CHECKOUTTIME TIMESTAMP,\n\t" +
    		"COPYFROMVERSION VARCHAR2(36),\n\t";
    
    /**
     * The block starts with a newline and ends with a comma, so column clauses from getAbSql can
     * be appended directly, but something must follow the last comma before the closing
     * parenthesis. OID is the only column declared not null.
     */
    public static String getBTSysFields(){
    	return otherFieldBt;
    }
    //##################链接表的系统字段#######################
    private static final String otherFieldLt = "\n\t" +
    		"OID VARCHAR2(36) not null,\n\t" +
    		"Creator VARCHAR2(36),\n\t"+
    		"CreateTime TIMESTAMP,\n\t" +
    		"LastModifier VARCHAR2(36),\n\t"+
    		"LastModifyTime TIMESTAMP,\n\t" +
			"F_OID VARCHAR2(36) not null,\n\t" +
			"F_REVISIONOID VARCHAR2(36),\n\t" +
			"F_NAMEOID VARCHAR2(36),\n\t" +
			"F_BtwName VARCHAR2(36),\n\t" +
			"T_OID VARCHAR2(36) not null,\n\t" +
			"T_REVISIONOID VARCHAR2(36),\n\t" +
			"T_NAMEOID VARCHAR2(36),\n\t" +
			"T_BtwName VARCHAR2(36),\n\t" +
    		"TS TIMESTAMP,\n\t" ;
    /**
     * Link-table system columns describe both ends of the link: F_ columns for the from-object and
     * T_ columns for the to-object, with OID, F_OID and T_OID not null. The block ends with a
     * comma, as getBTSysFields does.
     */
    public static String getLTSysFields(){
    	return otherFieldLt;
    }
}
