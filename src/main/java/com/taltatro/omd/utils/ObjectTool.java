/*
 * Reads and writes attribute values on business and link objects as strings. Names are matched
 * ignoring case throughout. The 26 system columns map to fixed fields of BusinessObject: flags
 * become "1"/"0", and numbers are converted with String.valueOf or parsed back. Any other name
 * goes to the attribute-value arrays, where reads try newAttrValList before hisAttrValList and
 * writes always land in newAttrValList. setLOFromBO and setLOToBO copy a business object's four
 * identity fields into one end of a link.
 */
package com.taltatro.omd.utils;

import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;

/**
 * 业务对象、链接对象属性值的读写工具
 */
public class ObjectTool {

	/**
	 * 读取业务对象的属性值：系统字段取对象字段，其他属性先取新值(newAttrValList)再取原值(hisAttrValList)，没有时返回""
	 */
	public static String getBOAttributeValue(BusinessObject bo, String attrName) {
		// toUpperCase sends "oid", "Oid" and "OID" to the same case. A null attrName throws
		// NullPointerException before any lookup.
		switch (attrName.toUpperCase()) {
		case "OID": return bo.oid;
		case "REVISIONOID": return bo.revisionid;
		case "NAMEOID": return bo.nameoid;
		case "BTMNAME": return bo.btName;
		// Flags are rendered as "1" or "0", the only form that setBOAttributeValue reads back as
		// true or false.
		case "ISLASTR": return bo.isLastR ? "1" : "0";
		case "ISFIRSTR": return bo.isFirstR ? "1" : "0";
		case "ISLASTV": return bo.isLastV ? "1" : "0";
		case "ISFIRSTV": return bo.isFirstV ? "1" : "0";
		case "CREATOR": return bo.creator;
		// Times and sequences are rendered with String.valueOf, so a value read here parses back
		// unchanged in the setter.
		case "CREATETIME": return String.valueOf(bo.createTime);
		case "LASTMODIFIER": return bo.modifier;
		case "LASTMODIFYTIME": return String.valueOf(bo.modifyTime);
		case "REVISIONRULE": return bo.revisionRule;
		case "VERSIONRULE": return bo.versionRule;
		case "REVISIONSEQ": return String.valueOf(bo.revisionSeq);
		case "REVISIONVALUE": return bo.revisionValue;
		case "VERSIONSEQ": return String.valueOf(bo.versionSeq);
		case "VERSIONVALUE": return bo.versionValue;
		case "LCTID": return bo.lctId;
		case "LCSTATUS": return bo.lcStatus;
		case "TS": return String.valueOf(bo.ts);
		case "ID": return bo.id;
		case "NAME": return bo.name;
		case "DESCRIPTION": return bo.description;
		case "OWNER": return bo.owner;
		case "COPYFROMVERSION": return bo.fromVersion;
		default:
			// A pending edit shadows the stored value: when a name is in both lists, the value
			// from newAttrValList is returned.
			String val = getValue(bo.newAttrValList, attrName);
			if (val == null) {
				val = getValue(bo.hisAttrValList, attrName);
			}
			// An attribute missing from both lists reads as "", so a caller cannot tell an absent
			// attribute from an empty one.
			return val == null ? "" : val;
		}
	}

	/**
	 * 设置业务对象的属性值：系统字段写对象字段，其他属性写入新值列表(newAttrValList)
	 */
	public static void setBOAttributeValue(BusinessObject bo, String attrName, String attrVal) {
		switch (attrName.toUpperCase()) {
		case "OID": bo.oid = attrVal; break;
		case "REVISIONOID": bo.revisionid = attrVal; break;
		case "NAMEOID": bo.nameoid = attrVal; break;
		case "BTMNAME": bo.btName = attrVal; break;
		// Only the exact text "1" sets true; "true", "0", "" and null all set false.
		case "ISLASTR": bo.isLastR = "1".equals(attrVal); break;
		case "ISFIRSTR": bo.isFirstR = "1".equals(attrVal); break;
		case "ISLASTV": bo.isLastV = "1".equals(attrVal); break;
		case "ISFIRSTV": bo.isFirstV = "1".equals(attrVal); break;
		case "CREATOR": bo.creator = attrVal; break;
		// A null, empty or non-numeric text throws NumberFormatException and leaves the field
		// unchanged. A sequence value outside -32768..32767 also throws in Short.parseShort.
		case "CREATETIME": bo.createTime = Long.parseLong(attrVal); break;
		case "LASTMODIFIER": bo.modifier = attrVal; break;
		case "LASTMODIFYTIME": bo.modifyTime = Long.parseLong(attrVal); break;
		case "REVISIONRULE": bo.revisionRule = attrVal; break;
		case "VERSIONRULE": bo.versionRule = attrVal; break;
		case "REVISIONSEQ": bo.revisionSeq = Short.parseShort(attrVal); break;
		case "REVISIONVALUE": bo.revisionValue = attrVal; break;
		case "VERSIONSEQ": bo.versionSeq = Short.parseShort(attrVal); break;
		case "VERSIONVALUE": bo.versionValue = attrVal; break;
		case "LCTID": bo.lctId = attrVal; break;
		case "LCSTATUS": bo.lcStatus = attrVal; break;
		case "TS": bo.ts = Long.parseLong(attrVal); break;
		case "ID": bo.id = attrVal; break;
		case "NAME": bo.name = attrVal; break;
		case "DESCRIPTION": bo.description = attrVal; break;
		case "OWNER": bo.owner = attrVal; break;
		case "COPYFROMVERSION": bo.fromVersion = attrVal; break;
		// setValue may return a new, longer array, so the field has to be reassigned; mutating the
		// array in place is not enough.
		default: bo.newAttrValList = setValue(bo.newAttrValList, attrName, attrVal);
		}
	}

	/**
	 * 设置链接对象的属性值（写入新值列表 newAttrValList）
	 */
	public static void setLOAttributeValue(LinkObject lo, String attrName, String attrVal) {
		// Link objects have no system-field branch here, so every name, even "OID", is stored as
		// an attribute value.
		lo.newAttrValList = setValue(lo.newAttrValList, attrName, attrVal);
	}

	/**
	 * 链接的 from 端指向业务对象
	 */
	public static void setLOFromBO(LinkObject lo, BusinessObject bo) {
		// Copies the four identity fields of the from end. The link's other fields, and its to
		// end, are left as they were.
		lo.fromOid = bo.oid;
		lo.fromRevOid = bo.revisionid;
		lo.fromNameOid = bo.nameoid;
		lo.fromBTName = bo.btName;
	}

	/**
	 * 链接的 to 端指向业务对象
	 */
	public static void setLOToBO(LinkObject lo, BusinessObject bo) {
		lo.toOid = bo.oid;
		lo.toRevOid = bo.revisionid;
		lo.toNameOid = bo.nameoid;
		lo.toBTName = bo.btName;
	}

	/**
	 * Returns the first entry whose name matches ignoring case, or null. A null array counts as
	 * empty. Returning null rather than "" lets the caller fall back to the history list.
	 */
	private static String getValue(AttributeValue[] values, String attrName) {
		if (values != null) {
			for (AttributeValue av : values) {
				if (av.attrName.equalsIgnoreCase(attrName)) {
					return av.attrVal;
				}
			}
		}
		return null;
	}

	/** 已有同名属性时改其值，否则追加到列表末尾 */
	private static AttributeValue[] setValue(AttributeValue[] values, String attrName, String attrVal) {
		// A null list is treated as empty, so the first write on an object creates a one-element
		// array.
		if (values == null) {
			values = new AttributeValue[0];
		}
		// An existing entry is changed in place, and the same array object is returned.
		for (AttributeValue av : values) {
			if (av.attrName.equalsIgnoreCase(attrName)) {
				av.attrVal = attrVal;
				return values;
			}
		}
		// Otherwise the array grows by one. With two entries, copyOf gives length 3 and the new
		// pair goes at index 2.
		AttributeValue[] result = java.util.Arrays.copyOf(values, values.length + 1);
		result[values.length] = new AttributeValue(attrName, attrVal);
		return result;
	}
}
