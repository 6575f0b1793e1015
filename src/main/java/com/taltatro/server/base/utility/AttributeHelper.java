/*
 * Static helpers for attribute metadata: they map an attribute name to a value type tag, pull one
 * value out of a semicolon-separated settings string, check whether text parses as a given type,
 * and write an attribute definition as XML. The type lookup settles a fixed set of built-in
 * attribute names without any lookup and asks the OMCacheProvider attribute cache for every other
 * name. The methods share no state, and none needs to be called before another.
 */
package com.taltatro.server.base.utility;

import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.server.cache.OMCacheProvider;

public class AttributeHelper {
	private AttributeHelper() {

	};

	/**
	 * Returns "VTString" for a null or empty name, and also for a name that is neither built in
	 * nor found in the cache. Built-in names match in any letter case, so "checkinTime" gives
	 * "VTDateTime".
	 */
	public static String getAbItemDataType(String abName) {
		String dataType = "VTString";
		if (abName == null || abName.equals("")) {
			return dataType;
		}
		// Only the part after the last dot is used, e.g. "bo.revisionSeq" becomes "revisionSeq"
		// and then gives "VTInteger".
		if (abName.contains(".")) {
			abName = abName.substring(abName.lastIndexOf(".") + 1);
		}
		String abUpperName = abName.toUpperCase();
		if (abUpperName.equals("OID") || abUpperName.equals("REVISIONOID") || abUpperName.equals("NAMEOID")
				|| abUpperName.equals("BTMNAME") || abUpperName.equals("CREATOR") || abUpperName.equals("LASTMODIFIER")
				|| abUpperName.equals("REVISIONRULE") || abUpperName.equals("VERSIONRULE")
				|| abUpperName.equals("REVISIONVALUE") || abUpperName.equals("VERSIONVALUE")
				|| abUpperName.equals("LCTID") || abUpperName.equals("LCSTATUS") || abUpperName.equals("ID")
				|| abUpperName.equals("NAME") || abUpperName.equals("DESCRIPTION") || abUpperName.equals("OWNER")
				|| abUpperName.equals("CHECKINBY") || abUpperName.equals("CHECKOUTBY")
				|| abUpperName.equals("COPYFROMVERSION") || abUpperName.equals("F_OID")
				|| abUpperName.equals("F_REVISIONOID") || abUpperName.equals("F_NAMEOID")
				|| abUpperName.equals("F_BTWNAME") || abUpperName.equals("T_OID") || abUpperName.equals("T_REVISIONOID")
				|| abUpperName.equals("T_NAMEOID") || abUpperName.equals("T_BTWNAME")) {
			dataType = "VTString";
		} else if (abUpperName.equals("ISLASTR") || abUpperName.equals("ISFIRSTR") || abUpperName.equals("ISLASTV")
				|| abUpperName.equals("ISFIRSTV")) {
			dataType = "VTBoolean";
		} else if (abUpperName.equals("REVISIONSEQ") || abUpperName.equals("VERSIONSEQ")) {
			dataType = "VTInteger";
		} else if (abUpperName.equals("CREATETIME") || abUpperName.equals("LASTMODIFYTIME") || abUpperName.equals("TS")
				|| abUpperName.equals("CHECKINTIME") || abUpperName.equals("CHECKOUTTIME")) {
			dataType = "VTDateTime";
		} else {
			// The cache is asked with the unqualified name in its original case, not the
			// upper-cased copy used for the built-in checks.
			AttributeDef attr = OMCacheProvider.getAttribute(abName);
			if (attr == null) {
				return dataType;
			}
			dataType = attr.vtDataType;
		}
		return dataType;
	}

	/**
	 * 从传入other对象中读取出对应的值
	 *
	 * @param other 预留字段
	 * @param type  类型
	 * @return
	 */
	public static String getOtherValueByType(String other, String type) {
		// other must not be null. Entries are separated by ";".
		String[] otherArray = other.split(";");
		for (int i = 0; i < otherArray.length; i++) {
			String otherValue = otherArray[i];
			// This is a substring match, so the first entry that contains type wins; type "len"
			// would also match an entry "maxLen = 20". Returns null when no entry contains type.
			if (otherValue.contains(type)) {
				// Skips the "=" and the one character after it, e.g. "maxLen = 20": "=" is at
				// index 7, so the result starts at 9 and is "20".
				return otherValue.substring(otherValue.indexOf("=") + 2, otherValue.length());
			}
		}
		return null;
	}

	/**
	 * 根据传入的数据类型查验值
	 *
	 * @param vtType 数据类型
	 * @param value  需要检验的值
	 * @return
	 */
	public static boolean checkDataType(String vtType, String value) {
		// Any vtType other than the four listed passes without a check. VTString always passes.
		// For the number types, a null or unparsable value is caught and gives false, e.g. "12.5"
		// fails VTInteger but passes VTDouble. A null vtType throws NullPointerException.
		if (vtType.equals("VTString")) {
			try {
				String string_value = String.valueOf(value);
			} catch (Exception e) {
				return false;
			}
		} else if (vtType.equals("VTInteger")) {
			try {
				Integer integer_value = Integer.valueOf(value);
			} catch (Exception e) {
				return false;
			}
		} else if (vtType.equals("VTLong")) {
			try {
				Long long_value = Long.valueOf(value);
			} catch (Exception e) {
				return false;
			}
		} else if (vtType.equals("VTDouble")) {
			try {
				Double double_value = Double.valueOf(value);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 将属性转化为xml 字符串格式
	 *
	 * @param att
	 * @return
	 */
	public static String getXmlText(AttributeDef att) {
		// Produces a single line such as "<attribute><name>…</name>…<other>…</other></attribute>",
		// with tag names that match the AttributeDef field names.
		StringBuilder stb = new StringBuilder();
		String startTag = "<attribute>";
		String endTag = "</attribute>";
		stb.append(startTag);
		// Label and description are escaped; other values are concatenated as they are. A null
		// field is written as the text "null".
		stb.append("<name>" + att.name + "</name>");
		stb.append("<label>" + OmdHelper.escapeXml(att.label) + "</label>");
		stb.append("<description>" + OmdHelper.escapeXml(att.description) + "</description>");
		stb.append("<vtDataType>" + att.vtDataType + "</vtDataType>");
		stb.append("<defValue>" + att.defValue + "</defValue>");
		stb.append("<rage>" + att.rage + "</rage>");
		stb.append("<other>" + att.other + "</other>");
		stb.append(endTag);
		return stb.toString();
	}

}
