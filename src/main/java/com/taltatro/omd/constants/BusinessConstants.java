/*
 * Lists the system columns that every business-type row carries, and tests whether an attribute
 * name is one of them, ignoring case. Values are read by position, so the order of
 * SELECT_CONSTANTS must stay the same as the insert order when objects are created.
 */
package com.taltatro.omd.constants;

/**
 * 业务对象的系统字段（业务类型表中每个对象都有的列）
 */
public class BusinessConstants {
	public static final String SELECT_REVISIONRULE = "REVISIONRULE";
	public static final String SELECT_LCTID = "LCTID";
	public static final String SELECT_LCSTATUS = "LCSTATUS";

	/**
	 * 26个系统字段，顺序与创建对象时的插入顺序一致（按位置读取时依赖此顺序）
	 */
	public static final String[] SELECT_CONSTANTS = { "OID", "REVISIONOID", "NAMEOID", "BTMNAME",
			"ISLASTR", "ISFIRSTR", "ISLASTV", "ISFIRSTV", "CREATOR", "CREATETIME", "LASTMODIFIER",
			"LASTMODIFYTIME", SELECT_REVISIONRULE, "VERSIONRULE", "REVISIONSEQ", "REVISIONVALUE",
			"VERSIONSEQ", "VERSIONVALUE", SELECT_LCTID, SELECT_LCSTATUS, "TS", "ID", "NAME",
			"DESCRIPTION", "OWNER", "COPYFROMVERSION" };

	/**
	 * 是否为业务对象的系统字段
	 */
	public static boolean isBusinessConstants(String attrName) {
		// Scans all 26 names in turn. A null attrName never matches, because equalsIgnoreCase
		// returns false for null, so the result is false.
		for (String name : SELECT_CONSTANTS) {
			if (name.equalsIgnoreCase(attrName)) {
				return true;
			}
		}
		return false;
	}
}
