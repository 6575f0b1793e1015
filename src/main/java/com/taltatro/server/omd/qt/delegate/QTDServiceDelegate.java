/*
 * Serves query template items (QTInfo, stored in PL_QTEMPLATE) and query template definitions
 * (QTD, stored in PL_QTEMPLATEDEF) through a shared instance from getInstance. Reads are answered
 * from QTDServerCacheUtil alone. Writes first go to the database, through QTDaoImpl or native SQL
 * on the Hibernate session, and only then change the cache, so a failed database step leaves the
 * cache as it was. updateQT goes the other way and reloads every stored item into the cache.
 * Failures are rethrown as PLException with a message key, most of them through getLocalVciError.
 */
package com.taltatro.server.omd.qt.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.qtm.QTD;
import com.taltatro.corba.omd.qtm.QTInfo;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.omd.qt.cache.QTDServerCacheUtil;
import com.taltatro.server.omd.qt.dao.impl.QTDaoImpl;
import com.taltatro.server.omd.qt.entity.QTEntity;
import com.zeroc.Ice.Current;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 查询模板定义及查询项的服务委托类
 **/
public class QTDServiceDelegate {
    /**
     * Date-only pattern that updateQTD and saveQTD use to format creation times, matching the
     * 'yyyy-MM-dd' mask in their to_date calls.
     */
    private DateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Created lazily on the first getInstance call and returned by every later call.
     */
    private static QTDServiceDelegate instance = null;

    public static QTDServiceDelegate getInstance() {
        if (instance == null) {
            instance = new QTDServiceDelegate();
        }

        return instance;
    }

    /**
     * Wraps any Throwable in a PLException keyed by key, with the exception text and its detail as
     * the two parameters. It then passes the exception to ExceptionLocalHandler under "PLMOQ" and
     * returns that handler's result.
     */
    private PLException getLocalVciError(String key, Throwable e) {
        PLException error = new PLException(key, new String[] { VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e) });
        PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMOQ");
        return rsError;
    }

    /**
     * 保存查询项到数据库并更新缓存
     * @param qtWrapper
     * @return
     * @throws PLException
     */
    public boolean saveQT(QTInfo qtWrapper) throws PLException {
        // Existence is checked against the cache, not the database, so an item present only in the
        // table is sent to save rather than update.
        try {
            // 持久化到数据库
            if (isExistsQT(qtWrapper.qtName)) {
                QTDaoImpl impl = new QTDaoImpl();
                // getQTEntity stamps the current time as createTime, so an update also replaces
                // the stored creation time.
                impl.update(getQTEntity(qtWrapper));
            } else {
                QTDaoImpl impl = new QTDaoImpl();
                impl.save(getQTEntity(qtWrapper));
            }

            // 更新缓存
            QTDServerCacheUtil.setQTemplate(qtWrapper);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010QT-00003", e);
        }

        return true;
    }

    /**
     * 批量保存查询项到数据库，每200条提交一次
     * @param qtWrappers
     * @return
     * @throws PLException
     */
    public boolean bacthSaveQT(QTInfo[] qtWrappers) throws PLException {
        try {
            QTDaoImpl impl = new QTDaoImpl();
            List<QTEntity> list = new ArrayList<>();
            // Entities are flushed every batchCount items. With 450 wrappers, saveOrUpdateAll runs
            // after i=199 and i=399 with 200 entities each, and the last 50 go in the call after
            // the loop.
            int batchCount = 200;

            for (int i = 0; i < qtWrappers.length; i++) {
                // 持久化到数据库
                if (isExistsQT(qtWrappers[i].qtName)) {
                    list.add(getQTEntity(qtWrappers[i]));
                } else {
                    list.add(getQTEntity(qtWrappers[i]));
                }

                // Resetting the list after each flush keeps any entity from being sent twice.
                if ((i+1)%batchCount == 0) {
                    impl.saveOrUpdateAll(list);
                    list = new ArrayList<>();
                }
            }

            // Flushes the remainder. When the length is an exact multiple of 200, this call
            // receives an empty list.
            impl.saveOrUpdateAll(list);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010QT-00003", e);
        }

        return true;
    }

    /**
     * 根据业务对象类型获取对应的查询模板项定义数据
     * @param typeName
     * @return
     * @throws PLException
     */
    public QTInfo[] getObjTypeQTs(String typeName) throws PLException {
        return QTDServerCacheUtil.getObjTypeQTs(typeName);
    }

    /**
     * 判断给定的查询项是否已经存在
     * @param name
     * @return
     * @throws PLException
     */
    public boolean isExistsQT(String name) throws PLException {
        return QTDServerCacheUtil.isExistsQT(name);
    }

    /**
     * 删除多个查询项
     *
     * @param qtNames
     * @return
     * @throws PLException
     */
    public boolean deleteQTS(String[] qtNames) throws PLException {
        try {
            // Builds one placeholder per name, separated by commas: three names give "?, ?, ?".
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < qtNames.length; i++) {
                names.append("?");
                if (i < qtNames.length - 1) {
                    names.append(", ");
                }
            }
            // 数据库中需要删除对应查询模板的引用数据
            StringBuilder sql = new StringBuilder();
            sql.append("delete from PL_QTEMPLATE where qtName in (");
            sql.append(names.toString());
            sql.append(")");
            Session session = HibernateSessionFactory.getSession();
            SQLQuery query = session.createSQLQuery(sql.toString());
            // Binds the names to the placeholders by zero-based position, in array order.
            for (int i = 0; i < qtNames.length; i++) {
                query.setString(i, qtNames[i]);
            }
            query.executeUpdate();

            // 删除缓存中的查询模板项
            for (String name : qtNames) {
                QTDServerCacheUtil.delQTemplate(name);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010QT-00006", e);
        }

        return true;
    }

    /**
     * 获取指定的查询项定义
     *
     * @param qtName
     * @return
     * @throws PLException
     */
    public QTInfo getQT(String qtName) throws PLException {
        return QTDServerCacheUtil.getQTemplate(qtName);
    }

    /**
     * 转换QTEntity到QTInfo
     * @param qtEntity
     * @return
     */
    private QTInfo getQTWrapper(QTEntity qtEntity) {
        // A null entity maps to null. Null UI text and query text become empty strings, so callers
        // of the QTInfo never see null in those fields.
        if (qtEntity == null) {
            return null;
        }

        QTInfo qtWrapper = new QTInfo();
        qtWrapper.qtName = qtEntity.getQtName();
        qtWrapper.btmName = qtEntity.getBtmName();
        qtWrapper.creator = qtEntity.getCreator();
        // Converts the entity's Date to epoch milliseconds, the form QTInfo holds.
        qtWrapper.createTime = qtEntity.getCreateTime().getTime();
        qtWrapper.levelFlag = qtEntity.getLevelFlag();
        String qtUIText = qtEntity.getQtUIText();
        qtWrapper.qtUIText = qtUIText == null ? "" : qtUIText;
        String qtText = qtEntity.getQtText();
        qtWrapper.qtText = qtText == null ? "" : qtText;

        return qtWrapper;
    }

    /**
     * 构造QTEntity
     * @param qtWrapper
     * @return
     */
    private QTEntity getQTEntity(QTInfo qtWrapper) {
        if (qtWrapper == null) {
            return null;
        }

        QTEntity qtEntity = new QTEntity();
        qtEntity.setQtName(qtWrapper.qtName);
        qtEntity.setBtmName(qtWrapper.btmName);
        qtEntity.setCreator(qtWrapper.creator);
        // The creation time is always "now", whatever the QTInfo carries. updateQT overwrites it
        // afterwards when the stored time must be kept.
        Date date = Calendar.getInstance().getTime();
        qtEntity.setCreateTime(date);
        qtEntity.setLevelFlag(qtWrapper.levelFlag);
        qtEntity.setQtUIText(qtWrapper.qtUIText);
        qtEntity.setQtText(qtWrapper.qtText);

        return qtEntity;
    }

    /**
     * 更新缓存数据与数据库数据保持一致
     * @return
     * @throws PLException
     */
    public boolean updateQT() throws PLException {
        // Loads every row and reads columns by position, so the code relies on the table's column
        // order: qtName, btmName, creator, createTime, levelFlag, qtUIText, qtText.
        String sql = "select * from PL_QTEMPLATE";

        QTDaoImpl qtDaoImpl = new QTDaoImpl();
        try {
            Session session = HibernateSessionFactory.getSession();
            SQLQuery query = session.createSQLQuery(sql);
            List list = query.list();
            for (int i = 0; i < list.size(); i++) {
                QTInfo qtWrapper = new QTInfo();
                Object[] obj = (Object[]) list.get(i);
                qtWrapper.qtName = (String)obj[0];
                qtWrapper.btmName = (String)obj[1];
                qtWrapper.creator = (String)obj[2];
                qtWrapper.createTime = ((Date)obj[3]).getTime();
                // The numeric level column comes back from the native query as BigDecimal and is
                // narrowed to short.
                qtWrapper.levelFlag = ((BigDecimal)obj[4]).shortValue();
                // A null UI text becomes "", but qtText is copied as returned, null included.
                qtWrapper.qtUIText = (String)obj[5] == null ? "" : (String)obj[5];
                qtWrapper.qtText = (String)obj[6];

                QTEntity qtEntity = getQTEntity(qtWrapper);
                // Puts back the row's own creation time, which getQTEntity had replaced with the
                // current time.
                qtEntity.setCreateTime((Date)obj[3]);
                qtDaoImpl.saveOrUpdate(qtEntity);
                // Each row is written back through saveOrUpdate and then cached. A failure part
                // way through leaves the rows handled before it already cached.
                QTDServerCacheUtil.setQTemplate(qtWrapper);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010QT-00013", e);
        }

        return true;
    }

    /**
     * 获取指定业务对象类型对应的查询模板
     * @param btmName
     * @return
     * @throws PLException
     */
    public QTInfo[] getQTS(String btmName, Current current) throws PLException {
        // 获取所有的查询模板项定义信息
        QTInfo[] qts = QTDServerCacheUtil.getAllQTemplate();

        List<QTInfo> lstQT = new ArrayList<>();
        for (QTInfo qt : qts) {
            // Matching ignores case, so "Part" and "PART" select the same templates. A template
            // whose btmName is null makes this call throw.
            if (qt.btmName.equalsIgnoreCase(btmName)) {
                lstQT.add(qt);
            }
        }

        return lstQT.toArray(new QTInfo[0]);
    }

    /**
     * 判断指定的查询项是否存在
     * @param name
     * @return
     * @throws PLException
     */
    public boolean isExists(String name, Current current) throws PLException {
        return QTDServerCacheUtil.isExistsQT(name);
    }

    /**
     * 获取所有的查询项定义
     * @return
     * @throws PLException
     */
    public QTInfo[] getAllQTS() throws PLException {
        return QTDServerCacheUtil.getAllQTemplate();
    }

    /**
     * 获取所有的链接类型的查询模板定义信息
     * @return
     * @throws PLException
     */
    public QTD[] getAllLinkQTDS() throws PLException {
        // 获取所有的查询模板定义信息
        QTD[] qtds = QTDServerCacheUtil.getAllQTD();

        List<QTD> lstQTD = new ArrayList<>();
        for (QTD qtd : qtds) {
            // isNotBlank leaves out null, empty and whitespace-only link type names. A definition
            // with both names set appears here and in getAllBTMQTDS.
            if (StringUtils.isNotBlank(qtd.linkTypeName)) {
                lstQTD.add(qtd);
            }
        }

        return lstQTD.toArray(new QTD[0]);
    }

    /**
     * 获取所有的业务实体类型的查询模板定义信息
     * @return
     * @throws PLException
     */
    public QTD[] getAllBTMQTDS() throws PLException {
        // 获取所有的查询模板定义信息
        QTD[] qtds = QTDServerCacheUtil.getAllQTD();

        List<QTD> lstQTD = new ArrayList<>();
        for (QTD qtd : qtds) {
            // Keeps only definitions with a non-blank business type name, the same test that
            // getAllLinkQTDS applies to linkTypeName.
            if (StringUtils.isNotBlank(qtd.btmName)) {
                lstQTD.add(qtd);
            }
        }

        return lstQTD.toArray(new QTD[0]);
    }

    /**
     * 获取所有查询模板定义信息
     * @return
     */
    public QTD[] getAllQTD() {
        return QTDServerCacheUtil.getAllQTD();
    }

    /**
     * 删除指定的查询模板定义对象
     *
     * @param qtdName
     * @return
     * @throws PLException
     */
    public boolean deleteQTD(String qtdName) throws PLException {
        boolean flag = false;

        // A null or empty name returns false and logs the fact, without throwing.
        if (qtdName == null || qtdName.equals("")) {
            ServerWithLog4j.logger.info("未指定要删除的查询模板定义");
            return flag;
        }

        try {
            String sql = "delete from PL_QTEMPLATEDEF t where t.qtdName = ?";
            Session session = HibernateSessionFactory.getSession();
            SQLQuery query = session.createSQLQuery(sql);
            query.setString(0, qtdName);

            query.executeUpdate();

            // The cache entry is dropped only after the delete statement has run.
            QTDServerCacheUtil.delQTD(qtdName);

            flag = true;
        } catch (Throwable e) {
            throw  getLocalVciError("PLMQTD-00006", e);
        }

        return flag;
    }

    /**
     * 更新QTD对象
     * @param qtd
     * @return
     * @throws PLException
     */
    public boolean updateQTD(QTD qtd) throws PLException {
        boolean flag = false;

        if (qtd == null) {
            ServerWithLog4j.logger.info("修改的查询模板定义为null");
            return flag;
        }

        try {
            String sql = "update PL_QTEMPLATEDEF t set t.creator = ?, t.createtime = to_date(?, 'yyyy-MM-dd'), t.btmname= ?, t.abnames = ?, t.linkTypeName = ? where t.qtdname = ?";
            Session session = HibernateSessionFactory.getSession();
            SQLQuery query = session.createSQLQuery(sql);
            query.setString(0, qtd.creator);
            // The epoch-millisecond createTime is cut to its date, so the time of day is not
            // stored.
            query.setString(1, dFormat.format(new Date(qtd.createTime)));
            query.setString(2, qtd.btmName);
            // The abNames array is stored as one comma-joined string.
            query.setString(3, arrayToString(qtd.abNames));
            query.setString(4, qtd.linkTypeName);
            query.setString(5, qtd.name);

            query.executeUpdate();

            flag = true;

            // The cache takes the passed QTD only after the update has run. A null qtd returns
            // false without touching either store.
            QTDServerCacheUtil.setQTD(qtd);
        } catch (Throwable e) {
            throw  getLocalVciError("PLMQTD-00005", e);
        }

        return flag;
    }

    /**
     * Joins the elements with commas and no spaces: {"a", "b", "c"} gives "a,b,c", and an empty
     * array gives "".
     */
    private String arrayToString(String[] array) {
        StringBuilder strb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            strb.append(array[i]);
            if (i < (array.length-1)) {
                strb.append(",");
            }
        }

        return strb.toString();
    }

    /**
     * 根据查询模板名称获取模板的定义信息
     * @param name
     * @return
     * @throws PLException
     */
    public QTD getQTDByName(String name) throws PLException {
        return QTDServerCacheUtil.getQTD(name);
    }

    /**
     * 查询链接类型的查询定义集合
     *
     * @param ltName
     * @return
     * @throws PLException
     */
    public QTD[] getQTDsByLinkType(String ltName) throws PLException {
        return QTDServerCacheUtil.getLinkTypeQTDs(ltName);
    }

    /**
     * 查询业务类型的查询定义集合
     *
     * @param btName
     * @return
     * @throws PLException
     */
    public QTD[] getQTDsByBizType(String btName) throws PLException {
        return QTDServerCacheUtil.getBizTypeQTDs(btName);
    }

    /**
     * 保存查询模板定义数据到数据库
     * @param qtd
     * @return
     * @throws PLException
     */
    public boolean saveQTD(QTD qtd) throws PLException {
        // The values are bound by position into all six columns in table order: name, creator,
        // creation date, btmName, abNames and linkTypeName.
        String sql = "insert into PL_QTEMPLATEDEF values(?, ?, to_date(?, 'yyyy-MM-dd'), ?, ?, ?)";

        try {
            Session session = HibernateSessionFactory.getSession();
            SQLQuery query = session.createSQLQuery(sql);
            query.setString(0, qtd.name);
            query.setString(1, qtd.creator);
            // Writes the current time back into the caller's QTD, so the cached object holds the
            // new creation time with its full milliseconds.
            Date date = Calendar.getInstance().getTime();
            qtd.createTime = date.getTime();
            query.setString(2, dFormat.format(date));
            query.setString(3, qtd.btmName);
            query.setString(4, arrayToString(qtd.abNames));
            query.setString(5, qtd.linkTypeName);

            query.executeUpdate();

            // 更新缓存
            QTDServerCacheUtil.setQTD(qtd);
        } catch (Throwable e) {
            // Here only the exception message is wrapped, without the getLocalVciError
            // localization.
            throw new PLException("PLMQTD-00002", new String[]{e.getMessage()});
        }

        return true;
    }

    /**
     * 是否存在给定名称的查询模板定义对象
     *
     * @param name
     * @return
     * @throws PLException
     */
    public boolean isExistsQTD(String name) throws PLException {
        return QTDServerCacheUtil.isExistsQTD(name);
    }

}
