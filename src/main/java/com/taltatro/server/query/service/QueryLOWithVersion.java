/*
 * Builds a LinkObject from one query result row, with an attribute list that follows the query's
 * select clauses instead of a fixed layout. Each clause is reduced to its result column name. The
 * four end-identifier attributes are read either from their own column or from the joined object's
 * "2" column, depending on direction, and clauses naming the joined object's OID or REVISIONOID
 * "2" column are left out. The LinkObject's fixed fields are filled as for the link in
 * QueryBOAndLO, and two hierarchy entries close the list.
 */
package com.taltatro.server.query.service;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.omd.constants.SystemAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class QueryLOWithVersion implements Callable<LinkObject> {

    /**
     * Result row keyed by upper-case column name.
     */
    private Map<String,Object> map;
    /**
     * "opposite" maps the from end, and "positive" the to end, to the joined object's "2" columns.
     */
    private String direction;
    private String[] ltUserAttrs;
    private String ltName;
    private int loAttrSize;

    /**
     * Select clauses in output order; the five-argument constructor leaves this list empty.
     */
    private List<String> clauseList;

    public QueryLOWithVersion(Map<String, Object> map, String direction, String[] ltUserAttrs, String ltName , int loAttrSize){
        this.map = map;
        this.direction = direction;
        this.ltUserAttrs = ltUserAttrs;
        this.ltName = ltName;
        this.loAttrSize = loAttrSize;
        this.clauseList = new ArrayList<String>();
    }

    /**
     * With this constructor the attribute list follows clauseList; with the other it holds only
     * _ISLEAF and _LEVEL.
     */
    public QueryLOWithVersion(Map<String, Object> map, String direction, String[] ltUserAttrs, String ltName , int loAttrSize, List<String> clauseList){
        this.map = map;
        this.direction = direction;
        this.ltUserAttrs = ltUserAttrs;
        this.ltName = ltName;
        this.loAttrSize = loAttrSize;
        this.clauseList = clauseList;
    }

    @Override
    public LinkObject call() throws Exception {
        LinkObject lo = new LinkObject();
        List<AttributeValue> attrList = new ArrayList<>();
        AttributeValue[] loAttrArrayNew = new AttributeValue[clauseList.size()];
        String attrName;
        Object attrVal;

        for(int i = 0; i < clauseList.size(); i++) {
            // Upper-casing matches the row's keys and lets the alias search find " as " in any
            // case, so "l.name as lnm" becomes "L.NAME AS LNM" and then "LNM".
            attrName = clauseList.get(i).toUpperCase();

            // Only " AS " with a space on each side counts as an alias; a clause such as "L.NAME"
            // is looked up whole.
            if(attrName.indexOf(" AS ") > -1) {
                attrName = attrName.substring(attrName.lastIndexOf(" AS ") + 4);
            }

            attrVal = map.get(attrName);

            // For the four end identifiers the value is read again, from the "2" column when the
            // direction says so, and the name is reset so the attribute keeps its standard name;
            // F_OID with "opposite" reads the OID "2" column but is listed as F_OID.
            if(attrName.equalsIgnoreCase(SystemAttribute.F_OID.text())) {
                if (direction.equals("opposite")) {
                    attrName = SystemAttribute.OID + "2";
                }
                attrVal = map.get(attrName);
                attrName = SystemAttribute.F_OID.text();
            }
            else if(attrName.equalsIgnoreCase(SystemAttribute.F_REVISIONOID.text())) {
                if (direction.equals("opposite")) {
                    attrName = SystemAttribute.REVISIONOID + "2";
                }
                attrVal = map.get(attrName);
                attrName = SystemAttribute.F_REVISIONOID.text();
            }
            else if(attrName.equalsIgnoreCase(SystemAttribute.T_OID.text())) {
                if (direction.equals("positive")) {
                    attrName = SystemAttribute.OID + "2";
                }
                attrVal = map.get(attrName);
                attrName = SystemAttribute.T_OID.text();
            }
            else if(attrName.equalsIgnoreCase(SystemAttribute.T_REVISIONOID.text())) {
                if (direction.equals("positive")) {
                    attrName = SystemAttribute.REVISIONOID + "2";
                }
                attrVal = map.get(attrName);
                attrName = SystemAttribute.T_REVISIONOID.text();
            }

            // Clauses that name the joined object's OID or REVISIONOID "2" column directly are
            // dropped, while the end identifiers renamed above are kept; null values become empty
            // strings.
            if(!attrName.equals(SystemAttribute.REVISIONOID + "2") && !attrName.equals(SystemAttribute.OID + "2")) {
                String attrValStr = String.valueOf(attrVal==null?"":attrVal);
                attrList.add(new AttributeValue(attrName,attrValStr));
            }

        }
        Object value;

        // These fixed fields are set whatever clauseList holds, and they are not added to the
        // attribute list.
        attrName = SystemAttribute.OID.text();
        value = map.get(attrName);
        lo.oid = String.valueOf(value==null?"":value);

        attrName = SystemAttribute.CREATOR.text();
        value = map.get(attrName);
        lo.creator = String.valueOf(value==null?"":value);

        attrName = SystemAttribute.CREATETIME.text();
        value = map.get(attrName);
        lo.createTime = ObjectUtility.getTimeMillis(value);

        attrName = SystemAttribute.LASTMODIFIER.text();
        value = map.get(attrName);
        lo.modifier = String.valueOf(value==null?"":value);

        attrName = SystemAttribute.LASTMODIFYTIME.text();
        value = map.get(attrName);
        lo.modifyTime = ObjectUtility.getTimeMillis(value);

        attrName = SystemAttribute.F_OID.text();
        if(direction.equals("opposite"))
        {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.fromOid = String.valueOf(value==null?"":value);

        attrName= SystemAttribute.F_REVISIONOID.text();
        if(direction.equals("opposite"))
        {
            attrName = SystemAttribute.REVISIONOID + "2";
        }
        value = map.get(attrName);
        lo.fromRevOid = String.valueOf(value==null?"":value);

        attrName = SystemAttribute.F_NAMEOID.text();
        value = map.get(attrName);
        lo.fromNameOid = String.valueOf(value==null?"":value);

        attrName = SystemAttribute.F_BTWNAME.text();
        value = map.get(attrName);
        lo.fromBTName = String.valueOf(value==null?"":value);

        attrName = SystemAttribute.T_OID.text();
        if(direction.equals("positive"))
        {
            attrName = SystemAttribute.OID + "2";
        }
        value = map.get(attrName);
        lo.toOid = String.valueOf(value==null?"":value);

        attrName = SystemAttribute.T_REVISIONOID.text();
        if(direction.equals("positive"))
        {
            attrName = SystemAttribute.REVISIONOID + "2";
        }

        value = map.get(attrName);
        lo.toRevOid = String.valueOf(value==null?"":value);

        attrName = SystemAttribute.T_NAMEOID.text();
        value = map.get(attrName);
        lo.toNameOid = String.valueOf(value==null?"":value);

        attrName = SystemAttribute.T_BTWNAME.text();
        value = map.get(attrName);
        lo.toBTName = String.valueOf(value==null?"":value);

        attrName = SystemAttribute.TS.text();
        value = map.get(attrName);
        lo.ts = ObjectUtility.getTimeMillis(value);

        //加入层次查询相关的属性。
        value = map.get("CONNECT_BY_ISLEAF");
        // The hierarchy entries come after every clause entry, so their index equals the number of
        // clauses kept.
        attrList.add(new AttributeValue("_ISLEAF", String.valueOf(value == null ? "" : value)));

        value = map.get("LEVEL");
        attrList.add(new AttributeValue("_LEVEL", String.valueOf(value == null ? "" : value)));

        loAttrArrayNew = attrList.toArray(new AttributeValue[0]);

        lo.hisAttrValList = loAttrArrayNew;

        // The link reports no pending changes.
        lo.newAttrValList = new AttributeValue[0];
        lo.ltName = ltName;

        return lo;
    }
}
