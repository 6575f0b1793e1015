/*
 * Reads and writes attribute definitions (AttributeDef) in the plattribute table through plain
 * JDBC on the connection that HibernateSessionFactory gives for the current session.
 * APServiceImplHelper turns an AttributeDef into the XML text stored in the content column on
 * writes, and turns each result-set row back into an AttributeDef on reads. The ts column serves
 * as a version stamp: update and delete match on both oid and ts, so a caller must hold the ts
 * string from its last read or write. Queries pick a column list by database type, so that on DM8
 * content is read directly and elsewhere through getclobval(). Callers use the single instance
 * from getInstance(); the object keeps no state of its own.
 */
package com.taltatro.server.omd.attribpool.service;

import com.taltatro.omd.constants.OmdConstants;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.omd.utils.AbComparator;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.omd.attribpool.APServiceImplHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.dom4j.DocumentException;

/**
 * 
 * AttrPool的服务类。
 * 
 *
 */
public class AttrPoolService {
    /**
     *被系统持久化的AttrPool的操作类的实例
     */
    private static volatile AttrPoolService instance = new AttrPoolService();

    /**
     * 单实例模式
     */
    private AttrPoolService() {
    }

    /**
     * 获取系统中AttrPool的操作对象的唯一实例。
     * 
     * @return 系统中AttrPool的操作对象的唯一实例。
     */
    public static AttrPoolService getInstance() {
        // The field is set eagerly when the class loads, so this null branch is only a fallback;
        // the volatile field lets the double check publish a new instance across threads.
        if (instance == null) {
            synchronized (AttrPoolService.class) {
                if (instance == null) {
                    instance = new AttrPoolService();
                }
            }
        }
        return instance;
    }

    /**
     *序列化一个AttrPool到数据库
     * @param attributeDef 需要被序列化的AttrPool
     * @return 是否序列化成功
     * @throws Exception
     */
    public boolean addAttribItem(AttributeDef attributeDef) throws Exception {
        // flag becomes true only after executeUpdate returns; any SQL failure comes out as an
        // exception instead of a false return.
        boolean flag = false;

        // The insert has no column list, so the ten values are positional and must follow the
        // table's column order (oid, name, label, description, ts, creator, createtime, modifier,
        // modifytime, content), the same order the selects below read; xmltype wraps the tenth
        // value so the text is stored as XML.
        String insertSql = "insert into plattribute values(?,?,?,?,?,?,?,?,?,xmltype(?))";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(insertSql);
        // A fresh oid is generated for every insert; it replaces attributeDef.oid, so the cache holds the stored row.
        pst.setString(1, attributeDef.oid = ObjectUtility.getNewObjectID36());
        pst.setString(2, attributeDef.name);
        pst.setString(3, attributeDef.label);
        pst.setString(4, attributeDef.description);
        // A single timestamp fills ts, createtime and modifytime, so all three are equal on a new
        // row.
        long time = Calendar.getInstance().getTimeInMillis();
        Timestamp ts = new Timestamp(time);
        pst.setTimestamp(5, ts);
        pst.setString(6, attributeDef.creator);
        pst.setTimestamp(7, ts);
        pst.setString(8, attributeDef.modifier);
        pst.setTimestamp(9, ts);
        String xmlText = APServiceImplHelper.getInstance()
                .getXmlText(attributeDef);
        pst.setString(10, xmlText);
        pst.executeUpdate();
        // This string becomes the version stamp that modifyAbItem and deleteAbItem later parse
        // with Timestamp.valueOf, so tsDF output must stay in JDBC timestamp format (yyyy-mm-dd
        // hh:mm:ss[.f]) or those calls throw IllegalArgumentException.
        attributeDef.ts = OmdConstants.tsDF.format(ts);
        attributeDef.createTime = time;
        attributeDef.modifyTime = time;
        flag = true;
        ServerWithLog4j.logger.info(insertSql);
        pst.close();
        // Flushes the Hibernate session after the raw JDBC insert; among the methods here, only
        // addAttribItem does this.
        HibernateSessionFactory.getSession().flush();
        return flag;
    }

    /**
     *修改一个AttrPool对象
     * @param attributeDef 需要被修改的AttrPool对象
     * @return 是否修改成功
     * @throws Exception
     */

    public boolean modifyAbItem(AttributeDef attributeDef) throws Exception {
        boolean flag = false;
        // Optimistic locking: the row changes only if its ts still equals the caller's ts, so when
        // another writer has stamped a newer ts, zero rows match and the method returns false.
        String sql = "update plattribute t set t.name=?, t.label=?, t.description=?, t.ts=?, t.creator=?, t.createtime=?, t.modifier=?, t.modifytime=?, t.content=xmltype(?) where t.oid=? and t.ts = ?";
        Connection conn = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = conn.prepareStatement(sql);
        pst.setString(1, attributeDef.name);
        pst.setString(2, attributeDef.label);
        pst.setString(3, attributeDef.description);
        long time = Calendar.getInstance().getTimeInMillis();
        Timestamp ts = new Timestamp(time);
        pst.setTimestamp(4, ts);
        pst.setString(5, attributeDef.creator);
        // createtime and creator are rewritten from the object, so the caller must carry the
        // values it read; createTime 0 would store the epoch.
        pst.setTimestamp(6, new Timestamp(attributeDef.createTime));
        pst.setString(7, attributeDef.modifier);
        pst.setTimestamp(8, ts);
        String xmlText = APServiceImplHelper.getInstance()
                .getXmlText(attributeDef);
        pst.setString(9, xmlText);
        pst.setString(10, attributeDef.oid);
        pst.setTimestamp(11, Timestamp.valueOf(attributeDef.ts));
        flag = pst.executeUpdate() > 0;
        // The object gets the new ts and modifyTime even when flag is false, so after a failed
        // update its ts no longer matches the stored row and it has to be read again before a
        // retry.
        attributeDef.ts = OmdConstants.tsDF.format(ts);
        attributeDef.modifyTime = time;
        ServerWithLog4j.logger.info(sql);
        pst.close();
        return flag;
    }

    /**
     *删除一个AttrPool对象
     * @param att 需要被删除的AttrPool对象
     * @return 是否删除成功
     * @throws Exception
     */

    public boolean deleteAbItem(AttributeDef att) throws Exception {
        boolean flag = false;
        // Matching on ts as well as oid means a stale copy deletes nothing and gives false instead
        // of removing a row that has changed since.
        String sql = "delete from plattribute where oid = ? and ts = ?";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);

        pst.setString(1, att.oid);
        String ts = att.ts;
        pst.setTimestamp(2, Timestamp.valueOf(ts));
        flag = pst.executeUpdate() > 0;
        ServerWithLog4j.logger.info(sql);
        pst.close();
        return flag;
    }

    /**
     * 更新数据库（不做任何操作，始终返回true）
     * 
     * @param userName
     * @return true
     * @throws PLException
     */
    public boolean xml2DB(String userName) throws PLException
    {

        // Does nothing with userName; the method exists only to return true.
        return true;
    }

    /**
     *序列化一个AttrPool到数据库
     * @param attributeDef 需要被序列化的AttrPool
     * @return 是否序列化成功
     * @throws PLException,SQLException,IOException
     */
    public boolean addAttribItemNoCache(AttributeDef attributeDef) throws PLException, SQLException, IOException {
        boolean flag = false;
        String insertSql = "insert into plattribute values(?,?,?,?,?,?,?,?,?,xmltype(?))";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(insertSql);
        // A new oid is generated for the row but not written back, and ts, createTime and
        // modifyTime on attributeDef stay unchanged, so the object cannot then be passed to
        // modifyAbItem or deleteAbItem as the stored row.
        pst.setString(1, ObjectUtility.getNewObjectID36());
        pst.setString(2, attributeDef.name);
        pst.setString(3, attributeDef.label);
        pst.setString(4, attributeDef.description);
        long time = Calendar.getInstance().getTimeInMillis();
        Timestamp ts = new Timestamp(time);
        pst.setTimestamp(5, ts);
        pst.setString(6, attributeDef.creator);
        pst.setTimestamp(7, ts);
        pst.setString(8, attributeDef.modifier);
        pst.setTimestamp(9, ts);
        String xmlText = APServiceImplHelper.getInstance()
                .getXmlText(attributeDef);
        pst.setString(10, xmlText);
        pst.executeUpdate();
        flag = true;
        ServerWithLog4j.logger.info(insertSql);
        pst.close();
        return flag;
    }

    /**
     *删除一个AttrPool对象
     * @param att 需要被删除的AttrPool对象
     * @return 是否删除成功
     * @throws PLException,SQLException
     */

    public boolean deleteAbItemNoCache(AttributeDef att) throws PLException, SQLException {
        boolean flag = false;
        String sql = "delete from plattribute where oid = ? and ts = ?";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, att.oid);
        String ts = att.ts;
        pst.setTimestamp(2, Timestamp.valueOf(ts));
        // The update count is ignored: flag is true whenever executeUpdate does not throw, even
        // when oid and ts matched no row.
        pst.executeUpdate();
        flag = true;
        ServerWithLog4j.logger.info(sql);
        pst.close();
        return flag;
    }

    /**
     * 根据名称过滤条件获取数据库的所有AttributeDef
     * 
     * @param filter:过滤
     *            条件 null或“”时，表示全部获取
     * @param start:未使用
     * @param rows:未使用
     * 
     * @return 所有AttributeDef
     * @throws PLException
     *             ,SQLException,IOException
     */
    public AttributeDef[] getAttribItems(String filter, int start, int rows)
            throws PLException, SQLException, IOException, DocumentException {

        // 默认加载所有的属性
        String sql = "";
        // Both branches alias the XML column as content, so APServiceImplHelper.getAttribute reads
        // the same ten columns whatever the database type.
        switch (HibernateSessionFactory.getDbType())
        {
            case DM8:
                sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plattribute t";
                break;
            default:
                sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plattribute t";
                break;
        }

        // A null or empty filter adds no WHERE clause, so every row is returned.
        boolean hasFilter = filter != null && !filter.equals("");
        if (hasFilter)
        {
            sql += " where t.name like ?";
        }
        // Ordering is done here by SQL; unlike the other list methods, no AbComparator sort
        // follows.
        sql += " ORDER BY name";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        if (hasFilter)
        {
            // Prefix match: filter "ab" is bound as "ab%", matching names such as "abc" but not
            // "xab".
            pst.setString(1, filter + "%");
        }
        ResultSet rs = pst.executeQuery();
        java.util.List<AttributeDef> atts = new ArrayList<AttributeDef>();
        while (rs.next())
        {
            AttributeDef att = APServiceImplHelper.getInstance()
                    .getAttribute(rs);
            atts.add(att);
        }
        rs.close();
        pst.close();
        return atts.toArray(new AttributeDef[0]);
    }

    /**
     * 根据名称判断AttribUte是否存在
     * 
     * @param name:属性名称
     *           
     * @return 是否存在
     * @throws PLException
     *             ,SQLException
     */
    public boolean checkRowIsExists(String name) throws PLException,
            SQLException
    {
        // An exact, case-as-stored match on name; the count is read back by its alias "count".
        String sql = "select count(name) count from plattribute t where t.name = ?";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, name);
        ResultSet rs = pst.executeQuery();
        ServerWithLog4j.logger.info(sql);
        // An aggregate without GROUP BY returns one row, so the else path below only runs if the
        // driver returns none.
        if (rs.next())
        {
            int count = rs.getInt("count");
            rs.close();
            pst.close();
            if (count > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        rs.close();
        pst.close();
        return false;
    }

    /**
     *删除多个AttrPool对象
     * @param abItems 需要被删除的AttrPool对象
     * @return 是否删除成功
     * @throws Exception
     */

    public boolean deleteAbItems(AttributeDef[] abItems) throws Exception {
        // flag starts true and is ANDed per item; deleteAbItem is called before the && so every
        // item is attempted even after one fails, e.g. results true, false, true give false. An
        // exception stops the loop partway.
        boolean flag = true;
        for (AttributeDef att : abItems)
        {
            flag = deleteAbItem(att) && flag;
        }
        return flag;
    }

    /**
     * 实现：
     * 方法作用:根据属性名称从数据库查找属性
     * 参数：attNames 属性名称   为null或空数组时返回空数组
     * @return 所有AttributeDef
     * @throws PLException
     *             ,SQLException,IOException
     * 
     */
    public AttributeDef[] getAttribItemsByNames(String[] attNames)
            throws PLException, SQLException, IOException, DocumentException {
        // Returning early also guarantees at least one "name = ?" below, so the SQL is never left
        // with a bare "where".
        if (attNames == null || attNames.length == 0)
        {
            return new AttributeDef[0];
        }
        List<AttributeDef> atts = new ArrayList<AttributeDef>();
        StringBuilder sql = null;
        // 默认加载所有的属性
        switch (HibernateSessionFactory.getDbType())
        {
            case DM8:
                sql = new StringBuilder("select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plattribute t where ");
                break;
            default:
                sql = new StringBuilder("select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plattribute t where ");
                break;
        }

        if (attNames.length > 0)
        {
            for (String attName : attNames)
            {
                sql.append("name = ?");
                sql.append(" or ");
            }
        }
        else
        {
            sql.append(" 1=1 or ");
        }
        sql.append(" ORDER BY name");

        String sql_ = sql.substring(0, sql.lastIndexOf(" or "));
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql_);
        // Placeholders are numbered from 1 in the same order as attNames, one per name.
        for (int i = 0; i < attNames.length; i++)
        {
            pst.setString(i + 1, attNames[i]);
        }
        ServerWithLog4j.logger.info(sql_);
        ResultSet rs = pst.executeQuery();
        while (rs.next())
        {
            AttributeDef att = APServiceImplHelper.getInstance()
                    .getAttribute(rs);
            atts.add(att);
        }
        rs.close();
        pst.close();
        // 排序
        Collections.sort(atts, new AbComparator());
        return atts.toArray(new AttributeDef[0]);

    }

    /**
     * 根据name查找对应的AttributeDef
     * 
     * @param abName
     * @return AttributeDef
     * @throws Throwable
     */
    public AttributeDef getAttribItemByName(String abName) throws Throwable
    {
        // No SQL is run here; the lookup is entirely APServiceImplHelper.getAttribItemByName.
        return APServiceImplHelper.getInstance().getAttribItemByName(abName);
    }

    /**
     * 根据属性池的名称得到数据类型
     */
    public String getAttribItemDataType(String abName) throws Throwable
    {
        String dateType = "";

        AttributeDef att = getAttribItemByName(abName);

        // Returns whatever vtDataType the looked-up definition holds; the empty string set above
        // is replaced once the lookup returns.
        dateType = att.vtDataType;

        return dateType;
    }

    /**
     * 获取ap数据，始终返回空字符串
     * 
     * @return 空字符串
     * @throws PLException
     */
    public String getAPData() throws PLException
    {
        // Always returns an empty string; no data is read.
        String out = "";
        return out;
    }

    /**
     * 根据输入的查询条件，查出所有满足条件的attribute，并以字符串数组的形式返回
     * 
     * @param emName Enum名称
     * @return 字符串数组
     */
    public String[] getAPNamesByEMName(String emName) throws PLException,
            SQLException
    {
        ArrayList<String> apNameList = new ArrayList<String>();
        // extractvalue reads the /attribute/other text of the XML content, and the match is a
        // substring search inside it.
        String sql = "select name from plattribute t where extractvalue(content, '/attribute/other') like ?";
        Connection conn = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = conn.prepareStatement(sql);
        // For emName "Color" the pattern is "%enumName = Color%", which also matches text
        // containing "enumName = ColorSet".
        pst.setString(1, "%enumName = " + emName + "%");
        ResultSet rs = pst.executeQuery();
        while (rs.next())
        {
            apNameList.add(rs.getString("name"));
        }
        ServerWithLog4j.logger.info(sql);
        rs.close();
        pst.close();
        return apNameList.toArray(new String[0]);
    }

    /**
     * 根据text获取以text做为起始过滤字符串的所有AttributeDef
     * 
     * @param abNameArray
     *            :需要排除的属性名称
     * @param text
     *            :过滤条件 ,比如“aaa”,那么将以aaa开始进行模糊过滤
     * 
     * @return 所有AttributeDef
     * @throws PLException
     *             ,SQLException,IOException
     */
    public AttributeDef[] getAttribItemsOutNames(String[] abNameArray,
            String text) throws PLException, SQLException, IOException,
            DocumentException {
        List<AttributeDef> atts = new ArrayList<AttributeDef>();
        // 默认加载所有的属性
        StringBuilder sql = null;
        switch (HibernateSessionFactory.getDbType())
        {
            case DM8:
                sql = new StringBuilder("select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plattribute t ");
                break;
            default:
                sql = new StringBuilder("select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plattribute t ");
                break;
        }

        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = null;

        // The name prefix is always parameter 1, so the exclusion names are bound from index 2 on.
        sql.append(" where t.name like ?");

        // With an empty exclusion array only the prefix filter applies.
        if (abNameArray.length > 0)
        {
            sql.append("and t.name not in (");
            for (String attName : abNameArray)
            {
                sql.append("?");
                sql.append(",");
            }

            // Trims the trailing comma and closes the list, e.g. two names give "not in (?,?)".
            String sql_ = sql.substring(0, sql.lastIndexOf(","));
            sql_ += ")";
            pst = connection.prepareStatement(sql_);
            for (int i = 0; i < abNameArray.length; i++)
            {
                pst.setString(i + 2, abNameArray[i]);
            }
        }
        else
        {
            pst = connection.prepareStatement(sql.toString());
        }
        // Bound after the branch because index 1 is the prefix parameter in both statements.
        pst.setString(1, text + "%");
        ResultSet rs = pst.executeQuery();
        while (rs.next())
        {
            AttributeDef att = APServiceImplHelper.getInstance()
                    .getAttribute(rs);
            atts.add(att);
        }
        rs.close();
        pst.close();
        // 排序
        Collections.sort(atts, new AbComparator());
        return atts.toArray(new AttributeDef[0]);
    }

    /**
     * Loads one definition by oid, picking the column list by database type like the other queries
     * and building the object with APServiceImplHelper.getAttribute.
     */
    public AttributeDef getAttribItemByOid(String oid) throws PLException,
            SQLException, IOException, DocumentException {
        // 默认加载所有的属性
        String sql = "";
        switch (HibernateSessionFactory.getDbType())
        {
            case DM8:
                sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, content from plattribute t where t.oid =?";
                break;
            default:
                sql = "select oid, name, label, description, ts, creator, createtime, modifier, modifytime, t.content.getclobval() content from plattribute t where t.oid =?";
                break;
        }

        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = connection.prepareStatement(sql);
        pst.setString(1, oid);
        ResultSet rs = pst.executeQuery();

        AttributeDef ap = null;
        // If more than one row came back, the last one read would be kept.
        while (rs.next())
        {
            ap = APServiceImplHelper.getInstance().getAttribute(rs);
        }
        rs.close();
        pst.close();
        // Callers never get null here, so they must check the returned object's fields to tell a
        // missing oid from a found one.
        if (ap == null)
        {
            ap = new AttributeDef(); // 找不到时返回空对象而不是null
        }
        return ap;

    }

}
