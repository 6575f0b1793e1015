/*
 * Builds Oracle-style DDL for link type tables, converts a LinkType to XML text and back, and
 * reads link types from OMCacheProvider or from a LinkTypeServiceImpl. getCreateLtSql and
 * getLinkTableSqlByName both start from the otherFieldLt column block and append one column
 * definition per attribute. They look each attribute up by name in the cache and hand it to
 * DDLHelper.getAbSql, then cut everything from the last comma before closing the statement.
 * expLinkSqlData writes the fuller getLinkTableSqlByName script for many types into one file.
 * getXmlText and setLTValueFormDoc share element names, including the spelling attibute.
 */
package com.taltatro.server.omd.common;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.omd.ltm.LinkTypeService;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.ddlTool.DDLHelper;
import com.taltatro.server.omd.linktype.LinkTypeServiceImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class LinkTypeHelper {

    private static LinkTypeHelper linkTypeHelper = null;
    /**
     * getService overwrites this on every call, so it always holds the most recently created
     * service.
     */
    private static LinkTypeService linkTypeService = null;
    
    /** 每一个link表的公共字段*/
    private final String otherFieldLt = "\n" +
            "	OID VARCHAR2(36) not null,\n" +
            "	Creator VARCHAR2(36),\n" +
            "	CreateTime TIMESTAMP,\n" +
            "	LastModifier VARCHAR2(36),\n" +
            "	LastModifyTime TIMESTAMP,\n" +
            "	F_OID VARCHAR2(36) not null,\n" +
            "	F_REVISIONOID VARCHAR2(36),\n" +
            "	F_NAMEOID VARCHAR2(36),\n" +
            "	F_BtwName VARCHAR2(36),\n" +
            "	T_OID VARCHAR2(36) not null,\n" +
            "	T_REVISIONOID VARCHAR2(36),\n" +
            "	T_NAMEOID VARCHAR2(36),\n" +
            "	T_BtwName VARCHAR2(36),\n" +
            "	TS TIMESTAMP,\n" +
            "	";

    /**
     * Creates the instance on the first call and returns the stored one afterwards, with no
     * locking.
     */
    public static LinkTypeHelper getInstance() {
        if (linkTypeHelper == null) {
            linkTypeHelper = new LinkTypeHelper();
        }
        return linkTypeHelper;
    }
    
    /**
     * Returns "" if the service call throws anything, so callers cannot tell a failure apart from
     * empty data.
     */
    public String  getLTData() {
        String content= "";
        try {
            content = getService().getLTData(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }


    public  LinkType[] getLinkTypes() {
        return OMCacheProvider.getLinkTypes();
    }

    public  LinkType getLinkTypeByName(String name) {
        return OMCacheProvider.getLinkType(name);
    }
    
    /**
     * Returns null when the service raises VCIError.
     */
    public LinkType[] getLinkTypeByBtmName(String btmName, String direction) {
        LinkType[] linkTypes = null;
        try {
            linkTypes = getService().getLinkTypeByBtmName(btmName, direction, null);
        } catch (VCIError e) {
            e.printStackTrace();
        }
        return linkTypes;
    }

    

    /**
     * Builds a new LinkTypeServiceImpl on each call; if construction throws, the value left in the
     * static field from an earlier call, or null on the first call, is returned.
     */
    public LinkTypeService getService() {

        try {
            linkTypeService = new LinkTypeServiceImpl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return linkTypeService;

    }
    /**
     * For attributes A and B this yields "create table T(" plus the common columns, then A's and
     * B's DDL, with everything from the final comma onwards removed, then a newline and ")" and no
     * semicolon.
     */
    public String getCreateLtSql(LinkType linkType) {
 
        String tableName = OmdHelper.getLTTableName(linkType.name);
        String sql ="";
        sql = new StringBuilder("create table ").append(tableName).append("(").toString();
        sql += otherFieldLt;
        
        String[] abInfo = linkType.attributes;
        String abSql = "";
        for (int i = 0; i < abInfo.length; i++) {
            
            AttributeDef abItem = null;

            // The attribute is fetched from the cache by the name stored in linkType.attributes.
            abItem = OMCacheProvider.getAttribute(abInfo[i]);

            
            abSql = DDLHelper.getAbSql(abItem);
    
            sql = new StringBuilder(sql).append(abSql).toString();
        }
  
        // otherFieldLt always contains commas, so lastIndexOf never returns -1 here; any text
        // DDLHelper.getAbSql appends after its last comma is cut as well.
        sql = sql.substring(0, sql.lastIndexOf(","));
        sql = new StringBuilder(sql).append("\n)").toString();
        
        return sql;
    }
    
     /** 
      * 获取为某一个Table设置主键的sql语句
      * @param typeName 链接类型名称
      * @return 设置主键的sql语句
      */
    public String getAddPKSql(String typeName) {
        // For typeName "x" this gives "alter table " plus getLTTableName("x") plus " add
        // constraint PKLT_x primary key (OID)" and a newline; the constraint name uses the raw
        // type name, not the table name.
        return new StringBuilder("alter table ").append(OmdHelper.getLTTableName(typeName))
                .append(" add constraint PKLT_").append(typeName).append(" primary key (OID)\n").toString();
        
    }
    
    /**
     * 描述 如果from或者to中含有某一个Btm，那么就返回true
     */
    public boolean containsBtm(LinkType link,String btmName) {
        // Compares ignoring case and checks btmItemsFrom before btmItemsTo; both arrays must be
        // non-null, or the length read throws.
        String[] btms = link.btmItemsFrom;
        for (int i = 0; i < btms.length; i++) {
            if (btmName.equalsIgnoreCase(btms[i])) {
                return true;
            }
        }
        
        btms = link.btmItemsTo;
        for (int i = 0; i < btms.length; i++) {
            if (btmName.equalsIgnoreCase(btms[i])) {
                return true;
            }
        }
        
        return false;
        
    }
    
    /**
     * Puts the system attribute names first and then the link type's own names; duplicates are
     * kept.
     */
    public List<String> getAllAbNames(LinkType link){
        List<String> abList = new ArrayList<String>();
        for(String attr: OmdHelper.getLTSysAbItems()) {
            abList.add(attr);
        }
        
        String[] abNames = getAbNames(link);
        for (int i = 0; i < abNames.length; i++) {
            abList.add(abNames[i]);
        }
        return abList;
    }
    
    /**
     * Returns the LinkType's own array reference, so changing its entries changes the link type.
     */
    public String[] getAbNames(LinkType link) {
        return link.attributes;
    }
    
    public AttributeDef[] getLTAbItems(String linkTypeName) {
        
        return OMCacheProvider.getAttribItemsByLinkType(linkTypeName);
        
    }
    
    /**
     * Values are appended without escaping, and each from, to and attribute entry becomes one
     * repeated element in array order.
     */
    public String getXmlText(LinkType lt) {
        StringBuilder stb = new StringBuilder("<linkType>");
        
        stb.append(new StringBuilder("<name>").append(lt.name).append("</name>").toString());
        stb.append(new StringBuilder("<tag>").append(lt.tag).append("</tag>").toString());
        stb.append(new StringBuilder("<description>").append(lt.description).append("</description>").toString());
        for(String btmFrom: lt.btmItemsFrom ) {
         
            stb.append(new StringBuilder("<btmFrom>").append(btmFrom).append("</btmFrom>").toString());
        }
        for(String btmTo: lt.btmItemsTo ) {
            
            stb.append(new StringBuilder("<btmTo>").append(btmTo).append("</btmTo>").toString());
        }
        stb.append(new StringBuilder("<primitivesFrom>").append(lt.primitivesFrom).append("</primitivesFrom>").toString());
        stb.append(new StringBuilder("<primitivesTo>").append(lt.primitivesTo).append("</primitivesTo>").toString());
        
        stb.append(new StringBuilder("<relationFrom>").append(lt.relationFrom).append("</relationFrom>").toString());
        stb.append(new StringBuilder("<relationTo>").append(lt.relationTo).append("</relationTo>").toString());
        stb.append(new StringBuilder("<relation>").append(lt.relation).append("</relation>").toString());
        stb.append(new StringBuilder("<implClass>").append(lt.implClass).append("</implClass>").toString());
        stb.append(new StringBuilder("<shape>").append(lt.shape).append("</shape>").toString());
        
        for(String attibute: lt.attributes) {
            
            stb.append(new StringBuilder("<attibute>").append(attibute).append("</attibute>").toString());
        }
        
        stb.append("</linkType>");
        
        return stb.toString();

    }
    
    /**
     * Reads neither name, tag nor description; btmFrom, btmTo and attibute entries are collected
     * in document order with getText, and each set replaces the matching array on lt.
     */
    public void setLTValueFormDoc(LinkType lt,Element element) {
        List<Element> fromElements = element.elements("btmFrom");
        List<String> froms = new ArrayList<String>();
        for(Element fromElement: fromElements) {
            froms.add(fromElement.getText());
        }
        lt.btmItemsFrom = froms.toArray(new String[0]);
        
        
        List<Element> toElements = element.elements("btmTo");
        List<String> tos = new ArrayList<String>();
        for(Element toElement: toElements) {
            tos.add(toElement.getText());
        }
        lt.btmItemsTo  = tos.toArray(new String[0]);
        
        String value;
        
        value = element.elementText("primitivesFrom");
        // A missing child becomes "", so these string fields are never left null.
        lt.primitivesFrom = (value == null) ? "" : value;
        
        value = element.elementText("primitivesTo");
        lt.primitivesTo = (value == null) ? "" : value;
        
        value = element.elementText("relationFrom");
        lt.relationFrom = (value == null) ? "" : value;
        
        value = element.elementText("relationTo");
        lt.relationTo = (value == null) ? "" : value;
        
        value = element.elementText("relation");
        lt.relation = (value == null) ? "" : value;
        
        value = element.elementText("implClass");
        lt.implClass = (value == null) ? "" : value;
        
        value = element.elementText("shape");
        lt.shape = (value == null) ? "" : value;
        
        // The tag must be spelled attibute, exactly as getXmlText writes it, or attributes are
        // lost on a round trip.
        List<Element> attElements = element.elements("attibute");
        List<String> atts = new ArrayList<String>();
        for(Element attElement:attElements) {
            atts.add(attElement.getText());
        }
        
        lt.attributes  = atts.toArray(new String[0]);
        
        
    }
    
    /**
     * Writes to platformLink.sql under dir, replacing any existing file. mkdir creates only the
     * last directory level. A failed write for one type is printed and the loop goes on. The
     * method returns false when the file cannot be opened or when flush or close fails. An empty
     * array gives an empty file and
     * true.
     */
    public boolean expLinkSqlData(String dir,LinkType[] linkTypes) throws VCIError{
        
        File dirFile = new File(dir);
        dirFile.mkdir();

        // FileWriter truncates an existing platformLink.sql.
        File file = new File(new StringBuilder(dir).append("/platformLink.sql").toString());
        FileWriter w = null;
        BufferedWriter bw = null;
        try {
            w = new FileWriter(file);
            bw = new BufferedWriter(w);
        } catch (IOException e) {

            e.printStackTrace();
            return false;
        }
        String sql ="";
        
        for (int i = 0; i < linkTypes.length; i++) {
            
            // Each type gets its full script: create table, table comment and one comment per
            // column.
            sql = getLinkTableSqlByName(linkTypes[i]);
            try {
                bw.write(sql);
                // CRLF separates the scripts of consecutive types.
                bw.write("\r\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            bw.flush();
            bw.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        
    }
    
    
    /**
     * Builds the same column list as getCreateLtSql but ends the create statement with ";" and
     * adds comment statements for the table and each attribute.
     */
    public String getLinkTableSqlByName(LinkType linkType) {
      
        String tableName = OmdHelper.getLTTableName(linkType.name);
        String sql ="";
        sql = new StringBuilder("create table ").append(tableName).append("(").toString();
        sql += otherFieldLt;

        
  
        String[] abInfo = linkType.attributes;
        String abSql = "";
        for (int i = 0; i < abInfo.length; i++) {
            
            AttributeDef abItem = null;

            abItem = OMCacheProvider.getAttribute(abInfo[i]);

            
            abSql = DDLHelper.getAbSql(abItem);
    
            sql = new StringBuilder(sql).append(abSql).toString();
        }
        sql = sql.substring(0, sql.lastIndexOf(","));
        

        sql = new StringBuilder(sql).append("\n);").toString();
        
   
     
        // The tag goes between single quotes as it is, so for tag "Doc link" the line reads:
        // comment on table T is 'Doc link';
        sql = new StringBuilder(sql).append("\r\ncomment on table ").append(tableName).append(" is '").append(linkType.tag).append("';").toString();
        
        // Fetches each attribute from the cache a second time and writes one comment per column
        // from its name and label, e.g. name weight and label Weight give: comment on column
        // T.weight is 'Weight';
        for (int i = 0; i < abInfo.length; i++) {
            
            AttributeDef abItem = null;

            abItem = OMCacheProvider.getAttribute(abInfo[i]);
    
            sql = new StringBuilder(sql).append("\r\ncomment on column ").append(tableName).append(".")
                    .append(abItem.name).append(" is '").append(abItem.label).append("';").toString();
        }
       
        return sql;
    }
    
}
