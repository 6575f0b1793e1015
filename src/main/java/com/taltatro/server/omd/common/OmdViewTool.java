/*
 * Builds Oracle SQL for a view that combines the tables of several types with UNION ALL, plus
 * small string and view-name helpers. getBTSViewSql merges the user attribute names of all types,
 * then getBTSqlMap writes one SELECT per type with the system columns followed by every merged
 * attribute in the same order. Where a type lacks an attribute, CreateAttrNull supplies a typed
 * null in its place. getViewColsWithAlias lists the same columns in the same order, qualified by
 * the view name.
 */
package com.taltatro.server.omd.common;

import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.server.base.utility.AttributeHelper;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OmdViewTool {
	private static final String _TV = "_TV";
	private static final String _FV = "_FV";
	private static final String _V = "_V";
	public static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Copies the array into a new mutable list in the same order; the array must not be null.
	 */
	public static List<String> arrayToList(String[] array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			list.add(array[i]);
		}
		return list;
	}
	
	/**
	 * Joins with commas and no spaces, e.g. {"A","B"} gives "A,B"; a null or empty array gives "".
	 */
	public static String arrayToString(String[] array) {
		String str = "";
		if(array==null){
			return str;
		}
		for (int i = 0; i < array.length; i++) {
			str += array[i];
			if (i < array.length - 1) {
				str += ",";
			}
		}
		return str;
	}
	
	public static String getToViewName(String ltName) {
		return ltName + _TV;
	}

	public static String getFromViewName(String ltName) {
		return ltName + _FV;
	}
	
	public static String getBtViewName(String btName) {
		return btName + _V;
	}

	/**
	 * An empty array gives "". Otherwise the result is "create or replace view <viewName> as
	 * <select> union all <select>…" with the last separator cut off. Branches follow HashMap key
	 * order, not the order of btNames.
	 */
	public static String getBTSViewSql(String[] btNames,String viewName){
		if(btNames.length<1){
			return "";
		}
		StringBuilder stb = new StringBuilder("create or replace view ");
		try {
			Set<String> allAttrName = getUserAttrNameSet(btNames);
			Map<String, StringBuilder> sqlMap = getBTSqlMap(allAttrName, btNames);			
			stb.append(viewName);
			stb.append(" as ");
			for(String btName:sqlMap.keySet()){
				stb.append(sqlMap.get(btName));
				stb.append(" union all ");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return stb.substring(0, stb.lastIndexOf(" union all "));
	}

	/**
	 * The LinkedHashSet drops names shared by several types and keeps first-seen order, which
	 * fixes the column order of every branch. If an error occurs, the names gathered so far are
	 * returned.
	 */
	private static Set<String> getUserAttrNameSet(String[] btNames) {
		Set<String> set = new LinkedHashSet<String>();
		try {
			for(String btName:btNames){
				String[] abNames = OMCacheProvider.getBTAttributes(btName);
				for (String abName : abNames) {
					set.add(abName);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return set;
	}
	
	/**
	 * For each attribute in set order, every type gets either the column or its null cast, so all
	 * branches match in column count and order as UNION ALL requires. Example: P has {A} and Q has
	 * {B}. P gives "select <sys>,A,cast(null as T ) as B from <P table>", and Q puts the cast
	 * first and B second.
	 */
	private static Map<String,StringBuilder> getBTSqlMap(Set<String> allAttrName,String[] btNames){
		Map<String,List<String>> btAttrMap = new HashMap<String,List<String>>();
		Map<String,StringBuilder> btSqlMap = new HashMap<String,StringBuilder>();
		String[] sysAbItems = OmdHelper.getBTSysANames();
		String querySysAttrSql =  "select "+arrayToString(sysAbItems);
		for(String btName:btNames){
			String[] abNames = OMCacheProvider.getBTAttributes(btName);
			btAttrMap.put(btName, arrayToList(abNames));
			btSqlMap.put(btName, new StringBuilder(querySysAttrSql));
		}		
		// Caches each cast so CreateAttrNull runs at most once per attribute, however many types
		// lack it.
		Map<String, String> mapAttrNull = new HashMap<String, String>();
		for (String attrName : allAttrName) {
			for(String btName:btNames){
				btSqlMap.get(btName).append(",");
				if (btAttrMap.get(btName).contains(attrName)) {
					btSqlMap.get(btName).append(attrName);
				} else {
					String attrNull = "";
					if (mapAttrNull.containsKey(attrName)) {
						attrNull = mapAttrNull.get(attrName);
					} else {
						attrNull = CreateAttrNull(attrName);
						mapAttrNull.put(attrName, attrNull);
					}
					btSqlMap.get(btName).append(attrNull);
				}
			}
		}		
		for(String btName:btNames){
			btSqlMap.get(btName).append(" from "+OmdHelper.getBTTableName(btName));
		}		
		return btSqlMap;
	}

	/**
	 * Maps the attribute's value type to an SQL type so that the branches agree on column types.
	 * Example: VTString NAME with length 100 gives "cast(null as VARCHAR2(100) ) as NAME". Without
	 * a length the default is 50, and unknown types also fall back to VARCHAR2. On any error it
	 * returns "".
	 */
	private static String CreateAttrNull(String attrName) {
		try{
			AttributeDef ai = OMCacheProvider.getAttribute(attrName);
			String vtType = ai.vtDataType;
			int length = 50;
			String lengthStr = AttributeHelper.getOtherValueByType(
					ai.other, "length");
			if (lengthStr != null
					&& !lengthStr.equals("")) {
				length = Integer.valueOf(lengthStr);
			}			
			String sqlType = "";
			if ("VTString".equalsIgnoreCase(vtType)) {
				sqlType = "VARCHAR2(" + length + ")";
			} else if ("VTLong".equalsIgnoreCase(vtType)
					|| "VTInteger".equalsIgnoreCase(vtType)) {
				sqlType = "NUMBER";
			} else if ("VTDouble".equalsIgnoreCase(vtType)) {
				sqlType = "NUMBER";
			} else if ("VTBoolean".equalsIgnoreCase(vtType)) {
				sqlType = "VARCHAR2(8)";
			} else if ("VTImage".equalsIgnoreCase(vtType)) {
				sqlType = "VARCHAR2(255)";
			} else if ("VTDate".equalsIgnoreCase(vtType)) {
				sqlType = "DATE";
			} else if ("VTDateTime".equalsIgnoreCase(vtType)
					|| "VTTime".equalsIgnoreCase(vtType)) {
				sqlType = "TIMESTAMP";
			} else if ("VTFilePath".equalsIgnoreCase(vtType)
					|| "VTNote".equalsIgnoreCase(vtType)) {
				sqlType = "VARCHAR2(255)";
			} else if ("VTClob".equalsIgnoreCase(vtType)) {
				sqlType = "CLOB";// CLOB类型字段无法参与创建时,查询,排序等字段
			}else {
				sqlType = "VARCHAR2(" + length + ")";
			}
			
			String attrNull = "cast(null as "+sqlType+" ) as "+attrName;
			return attrNull;
		}catch(Throwable e){
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Gives "<viewName>.<col> AS <col>2" for each system column, then each user attribute, in view
	 * column order; e.g. view V and attribute A give "V.A AS A2".
	 */
	public static List<String> getViewColsWithAlias(String[] btNames,String viewName){
		List<String> cols = new ArrayList<String>();
		String[] sysAbItems = OmdHelper.getBTSysANames();
		for(String sysAbItem:sysAbItems){
			cols.add(new StringBuilder(String.valueOf(viewName)).append(".")
					.append(sysAbItem).append(" AS ").append(sysAbItem).append("2").toString());
		}
		Set<String> userAttrNameSet = getUserAttrNameSet(btNames);
		for(String userAttrName:userAttrNameSet){
			cols.add(new StringBuilder(String.valueOf(viewName)).append(".")
					.append(userAttrName).append(" AS ").append(userAttrName).append("2").toString());
		}
		return cols;
	}
}
