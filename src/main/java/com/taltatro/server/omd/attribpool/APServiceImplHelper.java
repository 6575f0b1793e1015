/*
 * Reads attribute definitions directly from the plattribute table over JDBC and turns each row
 * into an AttributeDef, parsing the row's XML content column for the data type, default value,
 * rage and other fields. getAttribItemByName builds a query for the database type, getAttribute
 * maps the plain columns and hands the CLOB to getAttributeDetails, and setAttValueFormDoc copies
 * the XML children across. The enum lookups build on this: getEMByAbName extracts the enumName
 * entry from an attribute's other text and resolves it through EnumService, and getEnumsByAbNames
 * repeats that for each name. A single lazily created instance is shared through getInstance.
 */
package com.taltatro.server.omd.attribpool;

import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.etm.EnumType;
import com.taltatro.omd.constants.OmdConstants;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.AttributeHelper;
import com.taltatro.server.omd.enumtype.service.EnumService;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 属性池服务辅助类
 * 
 */
public class APServiceImplHelper {

    /**
     * Shared instance, created on the first getInstance call and never reset afterwards.
     */
    private static APServiceImplHelper helper = null;

    private APServiceImplHelper() {

    }

    public static APServiceImplHelper getInstance() {
        if (helper == null) {
            helper = new APServiceImplHelper();
        }
        return helper;
    }

    /**
     * 查询属性信息
     * 
     * @param abName
     *            属性名
     * @return 属性定义
     */
    public AttributeDef getAttribItemByName(String abName) throws Throwable {
        try {
            String sql = "";
            // The database type selects the query: the DM8 branch reads content as it is, while
            // the default branch converts it with getclobval() and aliases the result back to
            // content, so getAttribute can fetch the column by the same name either way.
            switch (HibernateSessionFactory.getDbType()) {
            case DM8:
                sql =
                    "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plattribute t where t.name =?";
                break;
            default:
                sql =
                    "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plattribute t where t.name =?";
                break;
            }
            Connection connection = HibernateSessionFactory.getSessionConnection();
            PreparedStatement pst = connection.prepareStatement(sql);
            // The name is bound as a statement parameter rather than joined into the SQL text.
            pst.setString(1, abName);
            ResultSet rs = pst.executeQuery();
            AttributeDef att = null;
            // If several rows share the name, each one is parsed and the last row read is kept; if
            // there are no rows, att stays null.
            while (rs.next()) {
                att = getAttribute(rs);
            }
            if (rs != null) {
                rs.close();
            }
            if (pst != null) {
                pst.close();
            }
            
            // A missing attribute yields a fresh AttributeDef rather than null, which lets
            // getEMByAbName read abItem.other without a null check.
            if(att == null ) {
            	att = new AttributeDef();
            }

            return att;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * 通过属性名获得枚举
     * 
     * @param abNames
     * @return
     */
    public EnumType[] getEnumsByAbNames(String[] abNames) throws Throwable {
        try {
            // A null or empty array falls back to EnumService.getEmItems with an empty condition
            // and the arguments 1 and 1, instead of returning an empty result.
            if (abNames == null || abNames.length == 0)
                return EnumService.getInstance().getEmItems("", 1, 1);
            List<EnumType> emList = new ArrayList<EnumType>();
            for (int i = 0; i < abNames.length; i++) {
                EnumType em = getEMByAbName(abNames[i]);
                // Names that resolve to no enum are dropped, so the result can be shorter than the
                // input; for example, three names with one blank give at most two entries.
                if (em != null)
                    emList.add(em);
            }
            return emList.toArray(new EnumType[0]);
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * 通过属性名获得枚举
     * 
     * @param abName
     * @return
     */
    public EnumType getEMByAbName(String abName) throws Throwable {
        try {
            // A null or empty name returns null without any database query.
            if (abName == null || abName.equals(""))
                return null;
            AttributeDef abItem = getAttribItemByName(abName);
            String other = abItem.other;
            // The enum name is a single entry inside the attribute's other text, extracted by
            // AttributeHelper.getOtherValueByType under the key "enumName".
            String enumName = AttributeHelper.getOtherValueByType(other, "enumName");
            return EnumService.getInstance().getEmItemByName(enumName);
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * 返回xml数据
     * 
     * @return xml
     */
    public String getXmlText(AttributeDef att) {
    	return AttributeHelper.getXmlText(att);
    }

    /**
     * 解析xmlText,返回Element
     */
    public Element getAttributeDetails(Clob clob) throws DocumentException, SQLException {
        SAXReader saxReader = new SAXReader();
        // 禁止加载外部实体和外部DTD
        try {
            // External general entities, external parameter entities and external DTD loading are
            // switched off before parsing. If the parser rejects one of these feature names, the
            // SAXException is wrapped as a DocumentException, so callers deal with a single XML
            // error type.
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        // The CLOB's character stream is parsed as one XML document, and only its root element is
        // returned.
        Document document = saxReader.read(clob.getCharacterStream());
        Element root = document.getRootElement();

        return root;
    }

    /**
     * Resultset内返回的属性定义信息
     */
    public AttributeDef getAttribute(ResultSet rs) throws SQLException, IOException, DocumentException {
        AttributeDef att = new AttributeDef();
        String value = rs.getString("oid");
        // Each text column is turned from null into an empty string; for example, a null
        // description is stored as "".
        att.oid = value == null ? "" : value;
        value = rs.getString("name");
        att.name = value == null ? "" : value;
        value = rs.getString("label");
        att.label = value == null ? "" : value;
        value = rs.getString("description");
        att.description = value == null ? "" : value;
        // ts is formatted as text with OmdConstants.tsDF, while createTime and modifyTime are
        // stored as epoch milliseconds through getTime(), which throws NullPointerException if
        // either timestamp is null.
        att.ts = OmdConstants.tsDF.format(rs.getTimestamp("ts"));
        value = rs.getString("creator");
        att.creator = value == null ? "" : value;
        // The labels createTime and modifyTime match the lowercase columns in the query because
        // JDBC column-label lookup ignores case.
        att.createTime = rs.getTimestamp("createTime").getTime();
        value = rs.getString("modifier");
        att.modifier = value == null ? "" : value;
        att.modifyTime = rs.getTimestamp("modifyTime").getTime();
        Clob clob = rs.getClob("content");
        Element attDetails = getAttributeDetails(clob);

        setAttValueFormDoc(att, attDetails);

        return att;
    }

    /**
     * 属性定义信息
     */
    private void setAttValueFormDoc(AttributeDef att, Element element) {
        // Four child elements of the root are read by name; dom4j's elementText returns null for a
        // missing child, which is stored as "", so a document without <rage> gives rage = "".
        String value = element.elementText("vtDataType");
        att.vtDataType = value == null ? "" : value;
        value = element.elementText("defValue");
        att.defValue = value == null ? "" : value;
        value = element.elementText("rage");
        att.rage = value == null ? "" : value;
        value = element.elementText("other");
        att.other = value == null ? "" : value;
    }

}
