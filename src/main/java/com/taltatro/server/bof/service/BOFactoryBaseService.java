/*
 * Supplies the business-object services with shared attribute metadata and SQL value handling.
 * Attribute definitions for a business type or link type are fetched from OMCacheProvider by
 * resolving each of the type's attribute ids. The map and default-value variants are built from
 * those arrays, mostly keyed by lower-cased attribute name. The remaining helpers give the initial
 * version value and lifecycle start state. They also turn string attribute values into Oracle SQL
 * text, or bind them to Hibernate or JDBC statements, choosing the form from the attribute's
 * vtDataType.
 */
package com.taltatro.server.bof.service;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.omd.constants.BusinessConstants;
import com.taltatro.server.cache.OMCacheProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.SQLQuery;

/**
 * 描述：<b>该服务为业务对象访问服务的基础服务（包含属性相关） </b><br>
 * 1、提供业务对象属性值访问模型<br>
 * 2、提供业务对象属性项访问模型<br>
 */
public class BOFactoryBaseService
{
	// 生成SQL时使用的Oracle日期格式
	public static String DATEFORMATTER = "yyyy-mm-dd hh24:mi:ss.ff";
	/**
	 * Oracle mask used with to_date for date-only values; DATEFORMATTER is the mask used with
	 * to_timestamp and includes fractional seconds.
	 */
	public static String DATEFORMATTER_YMD = "yyyy-mm-dd";
	
	/**
	 * 获取指定业务对象类型里面所有属性的属性项集合
	 * 
	 * @return : 属性项数组
	 */
	public AttributeDef[] getBOAttributeItem(String boName) throws Exception,Throwable {
		ServerWithLog4j.logger.debug("getBOAttributeItem boName = " + boName);
		// The array keeps the order in which the cache lists the type's attributes;
		// BOFactoryBatchServices appends its selected columns in this same order.
		String[] attrIDs = OMCacheProvider.getBTAttributes(boName);
		AttributeDef[] boAttribItems = new AttributeDef[attrIDs.length];
		for (int i = 0; i < attrIDs.length; i++) {
			boAttribItems[i] = OMCacheProvider.getAttribute(attrIDs[i]);
		}
		return boAttribItems;
	}
	
	/**
	 * 获取指定业务对象类型里面所有属性的属性项，以小写属性名为键
	 * 
	 * @return : 属性名与属性项的映射
	 */
	public Map<String,AttributeDef> getBOAttributeItemMap(String boName) throws Exception,Throwable {
		ServerWithLog4j.logger.debug("getBOAttributeItemMap boName = " + boName);
		AttributeDef[] attribItems = getBOAttributeItem(boName);
		Map<String, AttributeDef> itemMap = new HashMap<String,AttributeDef>();
		for (int i = 0; i < attribItems.length; i++) {
			// Keys are lower-cased, so lookups must lower-case as well; two attribute names that
			// differ only in case collapse into one entry, holding the later definition.
			itemMap.put(attribItems[i].name.toLowerCase(), attribItems[i]);
		}
		return itemMap;
	}
	
	/**
	 * 获取指定链接类型里面所有属性的属性项集合
	 * 
	 * @return : 属性项数组，链接类型没有属性时为null
	 */
	public AttributeDef[] getLOAttributeItem(String loName) throws Exception,Throwable {
		// Stays null when the cache returns no attribute ids for the link type, so callers of this
		// method must test for null.
		AttributeDef[] loAttribItems = null;
		String[] attrIDs = OMCacheProvider.getLTAttributes(loName);
		if(attrIDs!=null){
			loAttribItems = new AttributeDef[attrIDs.length];
			for (int i = 0; i < attrIDs.length; i++) {
				loAttribItems[i] = OMCacheProvider.getAttribute(attrIDs[i]);
			}
			return loAttribItems;
		}else{
			return loAttribItems;
		}
	}
	
	public Map<String,AttributeDef> getLOAttributeItemMap(String loName) throws Exception,Throwable {
		AttributeDef[] attribItems = getLOAttributeItem(loName);
		Map<String, AttributeDef> itemMap = new HashMap<String,AttributeDef>();
		// Testing for null in the loop condition turns a link type without attributes into an
		// empty map.
		for (int i = 0; attribItems != null && i < attribItems.length; i++) {
			itemMap.put(attribItems[i].name.toLowerCase(), attribItems[i]);
		}
		return itemMap;
	}
	
	
	/**
	 * 获取指定业务对象类型里面所有属性项的默认值
	 * 
	 * @return : 获取指定业务对象类型里面所有属性项的默认值的集合
	 */
	public Map<String, String> getBOAttributeItemDefaultValMap(String boName) throws Exception,Throwable {
		Map<String, String> itemMap = new HashMap<String,String>();
		AttributeDef[] attribItems = getBOAttributeItem(boName);
		if(attribItems!=null){

			for (int i = 0; i < attribItems.length; i++) {
				// The default value is stored exactly as the definition holds it, which may be
				// null.
				itemMap.put(attribItems[i].name.toLowerCase(),
						attribItems[i].defValue);
			}
			return itemMap;
		}else {
			return itemMap;
		}
	}
	
	/**
	 * 获取指定业务对象类型里面所有属性项的默认值，同时把属性项按小写属性名放入attrNameMap
	 * 
	 * @return : 获取指定业务对象类型里面所有属性项的默认值的集合
	 */
	public Map<String, String> getBOAttributeItemDefaultValMap(String boName,Map<String,AttributeDef> attrNameMap) throws Exception,Throwable {
		Map<String, String> itemMap = new HashMap<String,String>();
		AttributeDef[] attribItems = getBOAttributeItem(boName);
		if(attribItems!=null){
			for (int i = 0; i < attribItems.length; i++) {
				// Unlike the other default-value maps, this one keeps each attribute name's
				// original case, while attrNameMap gets lower-cased keys. attrNameMap must be a
				// non-null writable map from the caller; it is added to, not cleared.
				itemMap.put(attribItems[i].name,attribItems[i].defValue);
				attrNameMap.put(attribItems[i].name.toLowerCase(), attribItems[i]);
			}
			return itemMap;
		}else {
			return itemMap;
		}
	
		
	}

	/**
	 * 获取指定链接类型里面所有属性项的默认值
	 * 
	 * @return : 获取指定链接类型里面所有属性项的默认值的集合
	 */
	public Map<String, String> getLOAttributeItemDefaultValMap(String loName) throws Exception,Throwable {
		Map<String, String> itemMap = new HashMap<String,String>();
		AttributeDef[] attribItems = getLOAttributeItem(loName);
		if(attribItems!=null){
			for (int i = 0; i < attribItems.length; i++) {
				itemMap.put(attribItems[i].name.toLowerCase(),attribItems[i].defValue);
			}
			return itemMap;
		}
		return itemMap;

	}
	
	/*--------------------------------------------------------------
	 * method: isBOAttribute
	 * description: 验证属性是否是业务对象属性
	 *--------------------------------------------------------------*/
	protected boolean isBOAttribute(String attrName,Map<String,String> attrMap)
	{
		// A key stored in mixed case is not found: for attrName "PartNo", only "partno", "PARTNO"
		// or a business constant named "PARTNO" would match.
		if(attrMap.containsKey(attrName.toLowerCase()) ||
				attrMap.containsKey(attrName.toUpperCase()) || BusinessConstants.isBusinessConstants(attrName.toUpperCase()))
		{
			
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 描述：根据版本规则获取版本的初始值 <br>
	 * 
	 * @param : 版本号规则
	 */
	public String getVersionValue(int verRuleType) {
		// Any rule type other than 0, 1 or 2 also gets "0".
		String retValue = "0";
		
		if (verRuleType == 0) { // 数字型

			retValue = "1";
		} else if (verRuleType == 1) { // 字母型

			retValue = "a";
		} else if (verRuleType == 2) { // 自定义型

			retValue = "0";
		}
		return retValue;
	}

	
	public String getLcFirstStatus(String lifeCycleName) throws VCIError {
		String status = "";
		LifeCycle lifeCycle;
		try {
			lifeCycle = OMCacheProvider.getLifeCycle(lifeCycleName);
			// Returns the start state only when the cached lifecycle's name equals the requested
			// name exactly; otherwise it returns the empty string.
			if (lifeCycle.name.equals(lifeCycleName)) {
				status = lifeCycle.startState;
			}
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception or error is printed and replaced by a VCIError with no code, so the
			// original cause is not passed to the caller.
			throw new VCIError();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new VCIError();
		}
	}
	
	/**
	 * 根据字段对应类型生成相应字段的值
	 * @param attrItem
	 * @param attValue
	 * @return
	 */
	public String getSqlAccordingType(AttributeDef attrItem,String attValue) {
    	// Builds a literal meant to be pasted straight into SQL text, unlike the binding methods
    	// below.
    	StringBuilder sqlBuffer = new StringBuilder();
    	if(attValue!=null && !attValue.trim().equals("")) {
    		if(attrItem.vtDataType.equals("VTInteger") || attrItem.vtDataType.equals("VTLong") || attrItem.vtDataType.equals("VTDouble")) {
    			// A numeric type is written bare only when the text parses as a number: "42" gives
    			// 42, but "4,2" gives '4,2'.
    			if(isNumericLiteral(attValue)) {
    				sqlBuffer.append(attValue);
    			} else {
    				sqlBuffer.append("'").append(escapeSqlLiteral(attValue)).append("'");
    			}
    		} else if(attrItem.vtDataType.equals("VTDate")) {
    			// A date value v becomes to_date('v','yyyy-mm-dd'), so the text must fit the
    			// year-month-day mask; the time types below use to_timestamp with the
    			// fractional-second mask.
    			sqlBuffer.append("to_date('").append(escapeSqlLiteral(attValue)).append("','").append(DATEFORMATTER_YMD).append("')");
    		} else if(attrItem.vtDataType.equals("VTTime") || attrItem.vtDataType.equals("VTDateTime")) {
    			sqlBuffer.append("to_timestamp('").append(escapeSqlLiteral(attValue)).append("','").append(DATEFORMATTER).append("')");
    		} else {
    			// Every other type, including strings and booleans, becomes a quoted literal with
    			// inner quotes doubled, so it's becomes 'it''s'.
    			sqlBuffer.append("'").append(escapeSqlLiteral(attValue)).append("'");
    		}
    		return sqlBuffer.toString();
    	} else {
    		// A null value gives SQL NULL. A blank value is quoted as it is, whatever the data type.
    		if(attValue == null) {
    			return "null";
    		}
    		sqlBuffer.append("'").append(escapeSqlLiteral(attValue)).append("'");
    		return sqlBuffer.toString();
    	}
    }
	
	protected static String escapeSqlLiteral(String value) {
		// Doubling each single quote is how SQL puts a quote inside a quoted literal; a null value
		// passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	private static boolean isNumericLiteral(String value) {
		try {
			// After trimming, BigDecimal accepts forms such as "-1.5" and "2E3"; any other text
			// throws NumberFormatException, which yields false.
			new java.math.BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	
	public void setQueryValueAccordingDataType(SQLQuery query,AttributeDef attrItem,int index,String value){
    	
    	// A null or blank value is bound as a string whatever the attribute type, including
    	// numeric and date types.
    	if(value!=null && !value.trim().equals("")) {
	    	if(attrItem.vtDataType.equals("VTString")) {
	    		query.setString(index, value);
	    	} else if(attrItem.vtDataType.equals("VTInteger")) {
	    		// Integer.valueOf throws NumberFormatException on text that is not a whole number,
	    		// such as "1.5"; VTLong and VTDouble behave the same way.
	    		query.setInteger(index,Integer.valueOf(value));
	    	} else if(attrItem.vtDataType.equals("VTLong")) {
	    		query.setLong(index,Long.valueOf(value));
	    	} else if(attrItem.vtDataType.equals("VTDouble")) {
	    		query.setDouble(index, Double.valueOf(value));
	    	} else if(attrItem.vtDataType.equals("VTBoolean")) {
	    		query.setString(index, value);
	    	} else if(attrItem.vtDataType.equals("VTImage")) {
	    		query.setString(index, value);
	    	} else if(attrItem.vtDataType.equals("VTDate")) {
	    		if(value.isEmpty()) {
	    			query.setParameter(index,null);
	    		} else {
	    			// Text holding both a colon and a space is treated as date plus time, and only
	    			// the part before the first space is kept. For example, "yyyy-mm-dd hh:mm:ss"
	    			// binds only its date part. Date.valueOf then requires yyyy-[m]m-[d]d.
	    			if(value.contains(":") && value.contains(" ")) {
	    				value = value.substring(0, value.indexOf(" "));
	    			}
	    			query.setDate(index,Date.valueOf(value));
	    		}
	    	} else if(attrItem.vtDataType.equals("VTTime")) {
	    		if(value.isEmpty()) {
	    			query.setParameter(index,null);
	    		} else {
	    			// Timestamp.valueOf requires yyyy-[m]m-[d]d hh:mm:ss[.f...], so a date with no
	    			// time part throws IllegalArgumentException.
	    			query.setTimestamp(index, Timestamp.valueOf(value));
	    		}
	    	} else if(attrItem.vtDataType.equals("VTDateTime")) {
	    		if(value.isEmpty()) {
	    			query.setParameter(index,null);
	    		} else {
	    			query.setTimestamp(index, Timestamp.valueOf(value));
	    		}
	    	} else if(attrItem.vtDataType.equals("VTNote")) {
	    		query.setString(index, value);
	    	} else if(attrItem.vtDataType.equals("VTFilePath")) {
	    		query.setString(index, value);
	    	} else if(attrItem.vtDataType.equals("VTClob")) {
	    		query.setString(index, value);
	    	} else {
	    		query.setString(index, value);
	    	}
    	} else {
    		query.setString(index, value);
    	}
    }
	
	/**
	 * 设置sql参数，根据数据字段类型动态设置值
	 * @param pst
	 * @param attrItem
	 * @param index
	 * @param value
	 * @throws SQLException
	 */
	public void setQueryValueAccordingDataType(PreparedStatement pst,AttributeDef attrItem,int index,String value) throws SQLException{
		// A null value binds a typed SQL NULL, with the type taken from getSqlType.
		if(value==null) {
			pst.setNull(index,getSqlType(attrItem));
			return;
		}
		if(attrItem.vtDataType.equals("VTString")) {
			pst.setString(index, value);
		} else if(attrItem.vtDataType.equals("VTInteger")) {
			// Blank numeric text falls back to the attribute default. With defValue "5", a blank
			// VTInteger binds 5; with an empty defValue, it binds 0.
			Integer val = isEmptyOrNull(value)?(Integer)getDefVal(attrItem):Integer.valueOf(value);
			pst.setInt(index, val);
		} else if(attrItem.vtDataType.equals("VTLong")) {
			Long val = isEmptyOrNull(value)?(Long)getDefVal(attrItem):Long.valueOf(value);
			pst.setLong(index, val);
		} else if(attrItem.vtDataType.equals("VTDouble")) {
			Double val = isEmptyOrNull(value)?(Double)getDefVal(attrItem):Double.valueOf(value);
			pst.setDouble(index, val);
		} else if(attrItem.vtDataType.equals("VTBoolean")) {
			pst.setString(index, value);
		} else if(attrItem.vtDataType.equals("VTImage")) {
			pst.setString(index, value);
		} else if(attrItem.vtDataType.equals("VTDate")) {
			// Only the exact empty string gives NULL; whitespace-only text reaches Date.valueOf,
			// which throws IllegalArgumentException.
			if(value.isEmpty()) {
				pst.setNull(index,java.sql.Types.DATE);
			} else {
				// Keeps the date before the first space, as the Hibernate variant does, when a
				// time part is present.
				if(value.contains(":") && value.contains(" ")) {
					value = value.substring(0, value.indexOf(" "));
				}
				pst.setDate(index,Date.valueOf(value));
			}
		} else if(attrItem.vtDataType.equals("VTTime")) {
			if(value.isEmpty()) {
				pst.setNull(index,java.sql.Types.TIMESTAMP);
			} else {
				// The value must be in full Timestamp.valueOf form; only the empty string becomes
				// NULL.
				pst.setTimestamp(index, Timestamp.valueOf(value));
			}
		} else if(attrItem.vtDataType.equals("VTDateTime")) {
			if(value.isEmpty()) {
				pst.setNull(index,java.sql.Types.TIMESTAMP);
			} else {
				pst.setTimestamp(index, Timestamp.valueOf(value));
			}
		} else if(attrItem.vtDataType.equals("VTNote")) {
			pst.setString(index, value);
		} else if(attrItem.vtDataType.equals("VTFilePath")) {
			pst.setString(index, value);
		} else if(attrItem.vtDataType.equals("VTClob")) {
			pst.setString(index, value);
		} else {
			pst.setString(index, value);
		}
	}
	
	/**
	 * 返回sql数据字段类型
	 * @param attrItem
	 * @return
	 */
	protected int getSqlType(AttributeDef attrItem) {
		// VTInteger and VTLong map to NUMERIC, VTDouble to DOUBLE, VTDate to DATE and both time
		// types to TIMESTAMP. Every other or unknown type maps to VARCHAR. The result is used only
		// to type NULL bindings.
		int sqlType = java.sql.Types.VARCHAR;
		if(attrItem.vtDataType.equals("VTString")) {
			sqlType = java.sql.Types.VARCHAR;
		} else if(attrItem.vtDataType.equals("VTInteger")) {
			sqlType = java.sql.Types.NUMERIC;
		} else if(attrItem.vtDataType.equals("VTLong")) {
			sqlType = java.sql.Types.NUMERIC;
		} else if(attrItem.vtDataType.equals("VTDouble")) {
			sqlType = java.sql.Types.DOUBLE;
		} else if(attrItem.vtDataType.equals("VTBoolean")) {
			sqlType = java.sql.Types.VARCHAR;
		} else if(attrItem.vtDataType.equals("VTImage")) {
			sqlType = java.sql.Types.VARCHAR;
		} else if(attrItem.vtDataType.equals("VTDate")) {
			sqlType = java.sql.Types.DATE;
		} else if(attrItem.vtDataType.equals("VTTime")) {
			sqlType = java.sql.Types.TIMESTAMP;
		} else if(attrItem.vtDataType.equals("VTDateTime")) {
			sqlType = java.sql.Types.TIMESTAMP;
		} else if(attrItem.vtDataType.equals("VTNote")) {
			sqlType = java.sql.Types.VARCHAR;
		} else if(attrItem.vtDataType.equals("VTFilePath")) {
			sqlType = java.sql.Types.VARCHAR;
		} else if(attrItem.vtDataType.equals("VTClob")) {
			sqlType = java.sql.Types.VARCHAR;
		} else {
			sqlType = java.sql.Types.VARCHAR;
		}
		return sqlType;
	}
	
	protected boolean isEmptyOrNull(String value) {
		// Whitespace-only text counts as empty, as does null.
		if(value==null || "".equals(value.trim())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns null for non-numeric types. A numeric defValue that does not parse throws
	 * NumberFormatException.
	 */
	private Object getDefVal(AttributeDef attrItem) {
		Object res = null;
		if(attrItem.vtDataType.equals("VTInteger")) {
			res = (isEmptyOrNull(attrItem.defValue))?Integer.valueOf(0):Integer.valueOf(attrItem.defValue);
		} else if(attrItem.vtDataType.equals("VTLong")) {
			res = (isEmptyOrNull(attrItem.defValue))?Long.valueOf(0):Long.valueOf(attrItem.defValue);
		} else if(attrItem.vtDataType.equals("VTDouble")) {
			res = (isEmptyOrNull(attrItem.defValue))?Double.valueOf(0):Double.valueOf(attrItem.defValue);
		}
		return res;
	}
	
	/**
	 * Reads the CLOB line by line and joins the lines without separators, so line breaks are lost.
	 * On an SQL or IO error it prints the trace and returns the empty string.
	 */
	private String clobToString(Clob value) {
		String clobValue = "";
		try {
			Reader is = value.getCharacterStream();
			BufferedReader br = new BufferedReader(is);
			String s = br.readLine();
			StringBuffer sb = new StringBuffer();
			while (s != null) {
				sb.append(s);
				s = br.readLine();
			}
			clobValue = sb.toString();
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return clobValue;
	}
}
