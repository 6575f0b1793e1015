/*
 * Holds the 14 system columns of link-type rows in insert order, with a membership test that
 * ignores case; the F_ and T_ columns name the from end and the to end of a link.
 */
package com.taltatro.omd.constants;

/**
 * 链接对象的系统字段（链接类型表中每条链接都有的列）
 */
public class LinkConstants {
	/**
	 * 14个系统字段，顺序与创建链接时的插入顺序一致
	 */
	public static final String[] SELECT_CONSTANTS = { "OID", "CREATOR", "CREATETIME", "LASTMODIFIER",
			"LASTMODIFYTIME", "F_OID", "F_REVISIONOID", "F_NAMEOID", "F_BTWNAME", "T_OID",
			"T_REVISIONOID", "T_NAMEOID", "T_BTWNAME", "TS" };

	/**
	 * 是否为链接对象的系统字段
	 */
	public static boolean isLinkConstants(String attrName) {
		for (String name : SELECT_CONSTANTS) {
			if (name.equalsIgnoreCase(attrName)) {
				return true;
			}
		}
		return false;
	}
}
