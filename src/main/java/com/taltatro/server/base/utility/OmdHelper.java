/*
 * Derives database object names and system-attribute metadata for business types (BT) and link
 * types (LT). Table names join a fixed prefix with the upper-cased type name, and the max-length
 * getters subtract that prefix from a 30-character limit; view and index names add fixed suffixes
 * or a prefix. getBTSysAttribItems and getLTSysAttribItems turn the fixed name arrays into
 * AttributeDef objects on first call, lowercasing each name and filling its data type from
 * getSysAttribDataType and its label from the matching label method, then cache the arrays in
 * static fields. Both lookups upper-case their input, so the stored lowercase names still match.
 */
package com.taltatro.server.base.utility;

import com.taltatro.corba.omd.atm.AttributeDef;

import org.apache.commons.lang3.StringUtils;

public final class OmdHelper {
    /**
     * Built on the first getBTSysAttribItems call and then shared. Every caller gets the same
     * AttributeDef objects, so changing one changes it for all later callers.
     */
    private static AttributeDef[] _btSysAttributes = null;
    /**
     * Cache for getLTSysAttribItems, built once from _ltSysAttibutes and returned as the same
     * array to every caller, so edits to its AttributeDef objects are seen by all later callers.
     */
    private static AttributeDef[] _ltSysAttrItems = null;
    /**
     * Order here fixes the order of the built AttributeDef array; mixed case such as "ISLastR" is
     * harmless because every lookup upper-cases the name first.
     */
    private static String[] _btSysANames = new String[] { "OID", "REVISIONOID", "NAMEOID", "BTMNAME", "ISLastR", "ISFirstR", "ISLastV", "ISFirstV", //
            "Creator", "CreateTime", "LastModifier", "LastModifyTime", "RevisionRule", "VersionRule", "RevisionSeq", "RevisionValue", "VersionSeq", "VersionValue", "LCTID", "LCStatus", "TS", //
            "ID", "NAME", "DESCRIPTION", "OWNER", "CHECKINBY", "CHECKINTIME", "CHECKOUTBY", "CHECKOUTTIME", "COPYFROMVERSION" };
    /**
     * Every entry has a case in getLTSysAttribItemLabel and in getSysAttribDataType, so each built
     * LT item gets a label and a non-null type.
     */
    private static String[] _ltSysAttibutes = new String[] { "OID", "Creator", "CreateTime", "LastModifier", "LASTMODIFYTIME", //
            "F_OID", "F_REVISIONOID", "F_NAMEOID", "F_BtwName", "T_OID", "T_REVISIONOID", "T_NAMEOID", "T_BtwName", "TS" };

    private static final String PLATFORMBTM_ = "PLATFORMBTM_";
    private static final String PLATFORMLT_ = "PLATFORMLT_";
    private static final String _TV = "_TV";
    private static final String _FV = "_FV";
    private static final String _V = "_V";
    private static final int TABLEMAXLENTGH = 30;// 表名最大长度

    /**
     * With the 11-character "PLATFORMLT_" prefix this is 30 - 11 = 19, so a 19-character link-type
     * name yields a 30-character table name.
     */
    public static int getLTNameMaxLength() {
        return TABLEMAXLENTGH - PLATFORMLT_.length();
    }

    /**
     * "PLATFORMBTM_" is 12 characters, giving 30 - 12 = 18.
     */
    public static int getBTNameMaxLength() {
        return TABLEMAXLENTGH - PLATFORMBTM_.length();
    }

    public static String getBTTableName(String btmName) {
        // Only null and "" map to ""; a blank name such as " " is not caught here, unlike in
        // getIndexName, and length is not checked against getBTNameMaxLength. Example: "part" ->
        // "PLATFORMBTM_PART".
        if (btmName == null || btmName.equals(""))
            return "";
        return PLATFORMBTM_ + btmName.toUpperCase();
    }

    public static String getLTTableName(String ltName) {
        // Same rules as getBTTableName: "link" -> "PLATFORMLT_LINK", null or "" -> "".
        if (ltName == null || ltName.equals(""))
            return "";
        return PLATFORMLT_ + ltName.toUpperCase();
    }

    /**
     * <p>
     * Function: 根据类型名和名称获取系统默认生成的IndexName
     * </p>
     *
     * @param: @param typeName
     * @param: @param name
     * @return: String
     */
    public static String getIndexName(String typeName, String name){
        // isBlank also rejects whitespace-only names, so "  " for either argument yields "".
        if (StringUtils.isBlank(name) || StringUtils.isBlank(typeName)){
            return "";
        }
        
        // Example: typeName "part", name "code" -> "PI_PART_CODE"; the length is not checked.
        return String.format("PI_%s_%s", typeName.toUpperCase(), name.toUpperCase());
    }

    /**
     * Only appends the suffix, with no upper-casing or null check: a null name gives "null_TV"
     * through string concatenation.
     */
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
     * Returns the shared array itself, so a caller that writes into it changes the names used by a
     * later first build in getBTSysAttribItems.
     */
    public static String[] getBTSysANames() {
        return _btSysANames;
    }

    public static AttributeDef[] getBTSysAttribItems() {
        // Null means not built yet; once built, the same array is returned unchanged on every
        // later call.
        if (_btSysAttributes == null) {
            int count = _btSysANames.length;
            _btSysAttributes = new AttributeDef[count];
            for (int i = 0; i < count; i++) {
                AttributeDef attr = new AttributeDef();
                _btSysAttributes[i] = attr;
                attr.name = _btSysANames[i].toLowerCase(); // 字段名都小写
                // The name is already lowercase here; getSysAttribDataType upper-cases it again,
                // e.g. "createtime" -> "VTDateTime". Every BT name has a case there, so no item
                // gets a null type.
                attr.vtDataType = getSysAttribDataType(attr.name);
                // Every BT name has a case in getSysAttribLabel, so no label here ends up "".
                attr.label = getSysAttribLabel(attr.name);
            }
        }
        return _btSysAttributes;
    }

    /**
     * Covers both BT and LT system columns; "OID" gets the BT label here, while
     * getLTSysAttribItemLabel gives links a different one.
     */
    private static String getSysAttribLabel(String name) {
        String field = name.toUpperCase();

        if (field.equals("OID"))
            return "版次对象ID";
        else if (field.equals("REVISIONOID"))
            return "版本对象ID";
        else if (field.equals("NAMEOID"))
            return "对象ID";
        else if (field.equals("BTMNAME"))
            return "对象类型";
        else if (field.equals("ISLASTR"))
            return "是否最新版本";
        else if (field.equals("ISFIRSTR"))
            return "是否第一版本";
        else if (field.equals("ISLASTV"))
            return "是否最新版次";
        else if (field.equals("ISFIRSTV"))
            return "是否第一版次";
        else if (field.equals("CREATOR"))
            return "创建人";
        else if (field.equals("CREATETIME"))
            return "创建时间";
        else if (field.equals("LASTMODIFIER"))
            return "修改人";
        else if (field.equals("LASTMODIFYTIME"))
            return "修改时间";
        else if (field.equals("REVISIONRULE"))
            return "版本规则";
        else if (field.equals("VERSIONRULE"))
            return "版次规则";
        else if (field.equals("REVISIONSEQ"))
            return "版本序号";
        else if (field.equals("REVISIONVALUE"))
            return "版本";
        else if (field.equals("VERSIONSEQ"))
            return "版次序号";
        else if (field.equals("VERSIONVALUE"))
            return "版次";
        else if (field.equals("LCTID"))
            return "生命周期模型";
        else if (field.equals("LCSTATUS"))
            return "状态";
        else if (field.equals("TS"))
            return "时间戳";

        else if (field.equals("ID"))
            return "编码";
        else if (field.equals("NAME"))
            return "名称";
        else if (field.equals("DESCRIPTION"))
            return "描述";
        else if (field.equals("OWNER"))
            return "所有者";
        else if (field.equals("CHECKINBY"))
            return "检入人";
        else if (field.equals("CHECKINTIME"))
            return "检入时间";
        else if (field.equals("CHECKOUTBY"))
            return "检出人";
        else if (field.equals("CHECKOUTTIME"))
            return "检出时间";
        else if (field.equals("COPYFROMVERSION"))
            return "源版本";

        else if (field.equals("F_OID"))
            return "F端对象版次ID";
        else if (field.equals("F_REVISIONOID"))
            return "F端对象版本ID";
        else if (field.equals("F_NAMEOID"))
            return "F端对象ID";
        else if (field.equals("F_BTWNAME"))
            return "F端对象类型";
        else if (field.equals("T_OID"))
            return "T对象版次ID";
        else if (field.equals("T_REVISIONOID"))
            return "T对象版本ID";
        else if (field.equals("T_NAMEOID"))
            return "T端对象ID";
        else if (field.equals("T_BTWNAME"))
            return "T端对象类型";
        // Names without a case fall through to an empty label rather than null.
        return "";
    }

    /**
     * Returns the shared LT name array itself, not a copy.
     */
    public static String[] getLTSysAbItems() {
        return _ltSysAttibutes;
    }

    public static AttributeDef[] getLTSysAttribItems() {
        if (_ltSysAttrItems == null) {
            int count = _ltSysAttibutes.length;
            _ltSysAttrItems = new AttributeDef[count];
            for (int i = 0; i < count; i++) {
                AttributeDef attr = new AttributeDef();
                _ltSysAttrItems[i] = attr;
                attr.name = _ltSysAttibutes[i].toLowerCase(); // 字段名都小写
                attr.vtDataType = getSysAttribDataType(attr.name);
                // Uses the LT label method, so "oid" gets the link-object label instead of the one
                // from getSysAttribLabel.
                attr.label = getLTSysAttribItemLabel(attr.name);
            }
        }
        return _ltSysAttrItems;
    }

    private static String getLTSysAttribItemLabel(String name) {
        String field = name.toUpperCase();
        if (field.equals("OID"))
            return "链接对象ID";
        else if (field.equals("CREATOR"))
            return "创建人";
        else if (field.equals("CREATETIME"))
            return "创建时间";
        else if (field.equals("LASTMODIFIER"))
            return "修改人";
        else if (field.equals("LASTMODIFYTIME"))
            return "修改时间";
        else if (field.equals("F_OID"))
            return "F端对象版次ID";
        else if (field.equals("F_REVISIONOID"))
            return "F端对象版本ID";
        else if (field.equals("F_NAMEOID"))
            return "F端对象ID";
        else if (field.equals("F_BTWNAME"))
            return "F端对象类型";
        else if (field.equals("T_OID"))
            return "T对象版次ID";
        else if (field.equals("T_REVISIONOID"))
            return "T对象版本ID";
        else if (field.equals("T_NAMEOID"))
            return "T端对象ID";
        else if (field.equals("T_BTWNAME"))
            return "T端对象类型";
        else if (field.equals("TS"))
            return "时间戳";
        return "";
    }

    /**
     * Returns "VTString", "VTDateTime" or "VTInteger" by upper-cased name, and null for any other
     * name; a null abName throws NullPointerException at toUpperCase.
     */
    public static String getSysAttribDataType(String abName) {
        String dataType = null;
        String abUpperName = abName.toUpperCase();
        // 字符串属性
        if (abUpperName.equals("OID") || abUpperName.equals("REVISIONOID") || abUpperName.equals("NAMEOID") || abUpperName.equals("BTMNAME") || abUpperName.equals("CREATOR")
                || abUpperName.equals("LASTMODIFIER") || abUpperName.equals("REVISIONRULE") || abUpperName.equals("VERSIONRULE")
                || abUpperName.equals("REVISIONVALUE") || abUpperName.equals("VERSIONVALUE") || abUpperName.equals("LCTID") || abUpperName.equals("LCSTATUS") || abUpperName.equals("ID") // 编码
                || abUpperName.equals("NAME") // 名称
                || abUpperName.equals("DESCRIPTION") // 描述
                || abUpperName.equals("OWNER") // 所有者
                || abUpperName.equals("CHECKINBY") // 检入人
                || abUpperName.equals("CHECKOUTBY") // 检出人
                || abUpperName.equals("COPYFROMVERSION") // 源版本
                || abUpperName.equals("ISLASTR") || abUpperName.equals("ISFIRSTR") || abUpperName.equals("ISLASTV") || abUpperName.equals("ISFIRSTV") || abUpperName.equals("F_OID")
                || abUpperName.equals("F_REVISIONOID") || abUpperName.equals("F_NAMEOID") || abUpperName.equals("F_BTWNAME") || abUpperName.equals("T_OID") || abUpperName.equals("T_REVISIONOID")
                || abUpperName.equals("T_NAMEOID") || abUpperName.equals("T_BTWNAME"))
            dataType = "VTString";

        // 时间日期属性
        else if (abUpperName.equals("CREATETIME") || abUpperName.equals("LASTMODIFYTIME") || abUpperName.equals("TS") || abUpperName.equals("CHECKINTIME")
                || abUpperName.equals("CHECKOUTTIME"))
            dataType = "VTDateTime";

        // 整数属性
        else if (abUpperName.equals("REVISIONSEQ") || abUpperName.equals("VERSIONSEQ"))
            dataType = "VTInteger";

        // Stays null when no group matched, e.g. "weight" -> null.
        return dataType;
    }

    // 转义XML特殊字符，null仍输出为"null"
    public static String escapeXml(String value) {
        // & is replaced first so the & inside the new "&lt;" and "&gt;" is not escaped again; e.g.
        // "a<b&c" -> "a&lt;b&amp;c". Quote characters are left unchanged.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
