/*
 * Runs the JDBC statements for state pools against the plstatepool table on the Hibernate
 * session's connection, and lists the image folder named by the imagePath property. Each row's XML
 * content column is parsed with dom4j and handed to StateHelper to fill the StatePool; StateHelper
 * also produces the XML stored on insert and update. Update and delete match on both oid and ts,
 * so a caller holding an older ts changes nothing and gets false. The write methods then refresh
 * ts and the time fields on the object passed in.
 */
package com.taltatro.server.omd.statepool.service;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.stm.StatePool;
import com.taltatro.omd.constants.OmdConstants;
import com.taltatro.server.base.persistence.dao.DbType;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.omd.common.StateHelper;

import java.io.File;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class StatePoolService {
    private static StatePoolService instance;

    /**
     * this is private constructor
     */
    private StatePoolService() {
    }

    public static StatePoolService getInstance() {
        if (instance == null) {
            instance = new StatePoolService();
        }
        return instance;
    }

    /**
     * 向生命周期中添加数据
     *
     * @param statePool
     * @return
     * @throws Exception
     */
    public boolean addStatePool(StatePool statePool) throws Exception {
        boolean flag = false;
        // Values bind by position, in the same order the select statements list the columns: oid,
        // name, label, description, ts, creator, createtime, modifier, modifytime, and content,
        // which xmltype wraps so the XML text is stored as that type.
        String insertSql = "insert into plstatepool values(?,?,?,?,?,?,?,?,?,xmltype(?))";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(insertSql);
        // A new object id is generated here and replaces the oid on the argument.
        pst.setString(1, statePool.oid = ObjectUtility.getNewObjectID36());
        pst.setString(2, statePool.name);
        pst.setString(3, statePool.tag);
        pst.setString(4, statePool.description);
        // One instant fills ts, createtime and modifytime, so a new pool starts with all three
        // equal.
        long time = Calendar.getInstance().getTimeInMillis();
        Timestamp ts = new Timestamp(time);
        pst.setTimestamp(5, ts);
        pst.setString(6, statePool.creator);
        pst.setTimestamp(7, ts);
        pst.setString(8, statePool.modifier);
        pst.setTimestamp(9, ts);

        String xmlText = StateHelper.getInstance().getXmlText(statePool);
        pst.setString(10, xmlText);
        pst.executeUpdate();//执行插入操作
        statePool.ts = OmdConstants.tsDF.format(ts);
        statePool.createTime = time;
        statePool.modifyTime = time;
        // True whenever executeUpdate returns without throwing; failures reach the caller as
        // exceptions.
        flag = true;
        ServerWithLog4j.logger.debug(insertSql);
        pst.close();
        return flag;
    }

    /**
     * 修改生命周期, 根据oid条件进行修改
     *
     * @param statePool
     * @return
     * @throws Exception
     */

    public boolean modifyStatePool(StatePool statePool) throws Exception {
        boolean flag = false;
        // The where clause pairs oid with the ts the caller last read, so if the row has been
        // written since, no row matches and the method returns false.
        String sql = "update plstatepool t set t.name=?, t.label=?, t.description=?, t.ts=?, t.creator=?, t.createtime=?, t.modifier=?, t.modifytime=?, t.content=xmltype(?) where t.oid=? and t.ts = ?";
        Connection conn = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = conn.prepareStatement(sql);
        pst.setString(1, statePool.name);
        pst.setString(2, statePool.tag);
        pst.setString(3, statePool.description);
        long time = Calendar.getInstance().getTimeInMillis();
        Timestamp ts = new Timestamp(time);
        pst.setTimestamp(4, ts);
        pst.setString(5, statePool.creator);
        // createtime is written back from the object, so it keeps whatever value the caller holds
        // rather than being renewed.
        pst.setTimestamp(6, new Timestamp(statePool.createTime));
        pst.setString(7, statePool.modifier);
        pst.setTimestamp(8, ts);
        String xmlText = StateHelper.getInstance().getXmlText(statePool);
        pst.setString(9, xmlText);
        pst.setString(10, statePool.oid);
        // statePool.ts must be a string in the JDBC timestamp escape format that Timestamp.valueOf
        // accepts; otherwise it throws IllegalArgumentException before the update runs.
        pst.setTimestamp(11, Timestamp.valueOf(statePool.ts));
        flag = pst.executeUpdate() > 0;
        statePool.ts = OmdConstants.tsDF.format(ts);
        statePool.modifyTime = time;
        ServerWithLog4j.logger.debug(sql);
        pst.close();
        return flag;
    }

    /**
     * 删除方法deleteStatePool
     *
     * @param statePool
     * @return
     * @throws Exception
     */
    public boolean deleteStatePool(StatePool statePool) throws Exception {
        boolean flag = false;
        String sql = "delete from plstatepool where oid = ? and ts = ?";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, statePool.oid);
        String ts = statePool.ts;
        // Same ts precondition as the update: the row is deleted only if its ts still equals the
        // caller's.
        pst.setTimestamp(2, Timestamp.valueOf(ts));
        flag = pst.executeUpdate() > 0;
        ServerWithLog4j.logger.debug(sql);
        pst.close();
        return flag;
    }

    public boolean deleteStatePools(StatePool[] sps) throws Exception {
        boolean flag = true;
        for (StatePool sp : sps) {
            // The delete is evaluated before the running flag so && cannot skip it. With three
            // pools where the second no longer matches, the first and third are still deleted and
            // the result is false. An empty array returns true.
            flag = this.deleteStatePool(sp) && flag;
        }
        return flag;
    }

    /**
     * 获取生命周期中的所有数据
     *
     * @return
     * @throws Exception
     */
    public StatePool[] getStatePools() throws Exception {
        String sql = "";
        // On DM8 the content column is read directly, while other databases call getclobval() on
        // the XML column. Both alias it as content so getLCStateObj reads it the same way.
        switch (HibernateSessionFactory.getDbType()) {
            case DM8:
                sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plstatepool t order by name";
                break;
            default:
                sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plstatepool t order by name";
                break;
        }
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();//执行查询操作
        ServerWithLog4j.logger.debug(sql);
        List<StatePool> sps = new ArrayList<>();
        while (rs.next()) {
            StatePool sp = getLCStateObj(rs);
            sps.add(sp);
        }
        rs.close();
        pst.close();
        return sps.toArray(new StatePool[0]);
    }

    public String[] getImagePaths() throws Throwable {
        String imagePath = CommonProperties.getStringProperty("imagePath");
        File imageFolder = new File(imagePath);
        // listFiles returns null when the path is not a readable directory, which leads to an
        // empty array here rather than an error.
        File[] files = imageFolder.listFiles();
        ArrayList<String> pathList = new ArrayList<String>();

        if (files != null && files.length > 0)
            for (File file : files) {
                if (file != null) {
                    String name = file.getName();
                    // Only the bare entry name is kept, behind a fixed prefix: a.png becomes
                    // images/a.png. Subfolders are listed the same way.
                    pathList.add("images/".concat(name));
                }
            }
        return pathList.toArray(new String[0]);
    }

    public StatePool getStatePool(String name) throws Exception {
        String sql = "";
        switch (HibernateSessionFactory.getDbType()) {
            case DM8:
                sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plstatepool t where t.name =?";
                break;
            default:
                sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plstatepool t where t.name =?";
                break;
        }
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, name);
        ResultSet rs = pst.executeQuery();
        ServerWithLog4j.logger.debug(sql);
        StatePool sp = null;
        // When several rows have this name, the last one read is kept.
        while (rs.next()) {
            sp = getLCStateObj(rs);
        }
        rs.close();
        pst.close();
        if (sp == null) {
            // No match yields an empty StatePool rather than null, unlike getStatePoolByOid, which
            // returns null.
            sp = new StatePool();
        }
        return sp;
    }

    public boolean xml2DB(String userName) throws PLException {
        return true;
    }

    public StatePool getStatePoolByOid(String oid) throws Exception {
        String sql = "";
        switch (HibernateSessionFactory.getDbType()) {
            case DM8:
                sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plstatepool t where t.oid =?";
                break;
            default:
                sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plstatepool t where t.oid =?";
                break;
        }
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, oid);
        ResultSet rs = pst.executeQuery();
        ServerWithLog4j.logger.debug(sql);
        StatePool sp = null;
        while (rs.next()) {
            sp = getLCStateObj(rs);
        }
        rs.close();
        pst.close();
        // Null when no row has this oid; the delegate's modify path checks for that.
        return sp;
    }

    public Element getSPDetails(Clob clob) throws DocumentException, SQLException {
        SAXReader saxReader = new SAXReader();
        // 禁止解析外部实体
        try {
            // Turning off external entities and external DTD loading keeps the parser from
            // fetching outside resources named in the stored XML.
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // A failed setFeature is rethrown as DocumentException so callers handle a single
            // exception type for parsing.
            throw new DocumentException(e.getMessage(), e);
        }
        Document document = saxReader.read(clob.getCharacterStream());
        Element root = document.getRootElement();
        return root;
    }

    public StatePool getLCStateObj(ResultSet rs) throws SQLException, DocumentException {
        StatePool sp = new StatePool();
        String value = rs.getString("oid");
        // Null text columns become empty strings, so these fields hold "" instead of null.
        sp.oid = value == null ? "" : value;
        value = rs.getString("name");
        sp.name = value == null ? "" : value;
        value = rs.getString("label");
        sp.tag = value == null ? "" : value;
        value = rs.getString("description");
        sp.description = value == null ? "" : value;
        sp.ts = OmdConstants.tsDF.format(rs.getTimestamp("ts"));
        value = rs.getString("creator");
        sp.creator = value == null ? "" : value;
        // Timestamp columns are read without a null check, so createtime and modifytime must be
        // set; getTime on a null result throws NullPointerException.
        sp.createTime = rs.getTimestamp("createTime").getTime();
        value = rs.getString("modifier");
        sp.modifier = value == null ? "" : value;
        sp.modifyTime = rs.getTimestamp("modifyTime").getTime();
        Clob clob = rs.getClob("content");
        Element spDetails = getSPDetails(clob);
        // setSPValueFormDoc receives sp, which already holds the column values, together with the
        // parsed root of its XML content.
        StateHelper.getInstance().setSPValueFormDoc(sp, spDetails);
        return sp;
    }
}
