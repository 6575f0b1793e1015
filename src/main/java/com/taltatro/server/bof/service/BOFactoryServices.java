/*
 * Stores and maintains business-object rows in per-type tables, using the current Hibernate
 * session and raw JDBC on that session's connection. Creation first checks or allocates revision
 * and version numbers, then clears ISLASTR/ISLASTV on older rows, then inserts 26 fixed columns
 * followed by the type's attribute columns. Batch paths group objects by type or by SQL text and
 * flush every BATCHSIZE rows. Updates and single deletes match on TS, deletes cascade to link
 * objects through LOFactoryService, and the newest remaining row is then re-marked as last.
 * Check-out snapshots a row into PLM_BOM_CHECKOUT for undo, and lifecycle transfers maintain
 * PLRELEASEDOBJ; nothing here commits or rolls back.
 */
package com.taltatro.server.bof.service;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.data.RevisionDataInfo;
import com.taltatro.corba.omd.data.VersionDataInfo;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.omd.vrm.VersionRule;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.bof.objects.BtmItemWrap;
import com.taltatro.server.bof.utils.RevisionComputer;
import com.taltatro.server.bof.utils.ServerObjectUtil;
import com.taltatro.server.cache.OMCacheProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.holders.LongHolder;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.omg.CORBA.StringHolder;

/**
 * Process-wide singleton. Its only mutable field is the instance reference, so the shared object
 * carries no state from one call to the next.
 */
public class BOFactoryServices extends BOFactoryBaseService {
  /**
   * Created lazily by getInstance and never reset afterwards.
   */
  private static BOFactoryServices instance = null;
  /**
   * Number of rows added to a JDBC batch before executeBatch is forced. For example, 4500 rows
   * flush at the 2000th and 4000th rows, and the trailing executeBatch sends the last 500.
   */
  private int BATCHSIZE = 2000;


  /**
   * Private, so getInstance is the only way to obtain the object.
   */
  private BOFactoryServices() {

  }


  /**
   * Synchronized so that two threads racing on the first call cannot each build their own
   * instance.
   */
  public synchronized static BOFactoryServices getInstance() {
    if (instance == null) {
      instance = new BOFactoryServices();
    }
    return instance;
  }


  /**
   * @param bo
   * @return
   */
  public BusinessObject createBusinessObject(BusinessObject bo, boolean isRevision,
      boolean isNewVersion) throws Exception, Throwable {
    // Inserts one object. When requested, it first settles its revision number (manual entry must
    // be unique, automatic entry is bumped on a clash) and its version number. It clears the
    // last-revision and last-version flags of the sibling rows, then inserts. bo is modified in
    // place and returned.
    Session session = HibernateSessionFactory.getSession();
    // Start Revision入库操作
    BtmItemWrap btw = new BtmItemWrap();
    btw.btmItem = OMCacheProvider.getBizType(bo.btName);
    btw.tableName = OmdHelper.getBTTableName(bo.btName);
    String sql = null;
    // Revision handling applies only when the type defines at least one revision level and the
    // caller asks for a new revision.
    if ((btw.btmItem.revLevel > 0) && isRevision) {
      if (btw.btmItem.revInput) {
        // 校验当前版本下，按照手工输入规则录入的修订版本是否已存在
        sql = String.format(
            "select count(*) as count from %s where NAMEOID=? and REVISIONVALUE=?", btw.tableName);
        SQLQuery query = session.createSQLQuery(sql);
        query.setString(0, bo.nameoid);
        query.setString(1, bo.revisionValue);
        List<?> queryList = query.list();
        // The cast depends on the driver returning count(*) as a BigDecimal. The first and only
        // row holds the count.
        int revsionCount = ((BigDecimal) queryList.get(0)).intValue();
        // With manual entry a clash is an error, because the user chose the value and the code
        // cannot pick another one for them.
        if (revsionCount > 0) {
          throw new VCIError("P0010SOF-00012", new String[0]);
        }
      }
      else {
        // 校验当前版本下，按照自动增加规则录入的修订版本是否已存在
        sql = String.format(
            "select count(*) as count from %s where NAMEOID=? and REVISIONVALUE=? and REVISIONSEQ=?",
            btw.tableName);
        SQLQuery query = session.createSQLQuery(sql);
        query.setString(0, bo.nameoid);
        query.setString(1, bo.revisionValue);
        query.setInteger(2, bo.revisionSeq);
        List<?> queryList = query.list();
        int revsionCount = ((BigDecimal) queryList.get(0)).intValue();
        if (revsionCount > 0) {
          // Automatic entry: on a clash the value is recomputed from the highest REVISIONSEQ
          // stored for this nameoid. revInput is false in this branch, so no second uniqueness
          // check runs.
          RevisionDataInfo info = getNextRevisionValueObject(bo.btName, bo.nameoid,
              bo.revisionRule, btw.btmItem.revInput, bo.revisionValue);
          bo.revisionValue = info.revisionVal;
          bo.revisionSeq = info.revisionSeq;
        }
      }
      // Every stored row of this nameoid loses its last-revision flag. This runs before the insert
      // so the new row keeps the isLastR value bound from bo.
      sql = String.format("update %s set ISLASTR='0' where NAMEOID=?", btw.tableName);
      SQLQuery query = session.createSQLQuery(sql);
      query.setString(0, bo.nameoid);
      query.executeUpdate();
    }
    // End Rivision入库操作
    // Start Version入库操作
    if ((btw.btmItem.revLevel > 1) && isNewVersion) {
      // 校验当前修订下，录入的版本是否已存在
      sql = String
          .format(
              "select count(*) as count from %s where REVISIONOID=? and NAMEOID=? and VERSIONVALUE=? and VERSIONSEQ=?",
              btw.tableName);
      SQLQuery query = session.createSQLQuery(sql);
      query.setString(0, bo.revisionid);
      query.setString(1, bo.nameoid);
      query.setString(2, bo.versionValue);
      query.setInteger(3, bo.versionSeq);
      List<?> queryList = query.list();
      int versionCount = ((BigDecimal) queryList.get(0)).intValue();
      if (versionCount > 0) {
        // versionRule must parse as an int, otherwise NumberFormatException. The rule number picks
        // numeric or letter stepping in cumputeNextVersion.
        VersionDataInfo vdInfo = getNextVersionValue(btw.tableName, bo.revisionid, bo.nameoid,
            Integer.valueOf(bo.versionRule));
        bo.versionValue = vdInfo.versionVal;
        bo.versionSeq = vdInfo.versionSeq;
      }
      // Clears the last-version flag only inside the same revision (REVISIONOID), not across the
      // whole nameoid.
      sql = String.format("update %s set ISLASTV='0' where NAMEOID=? and REVISIONOID=?",
          btw.tableName);
      query = session.createSQLQuery(sql);
      query.setString(0, bo.nameoid);
      query.setString(1, bo.revisionid);
      query.executeUpdate();
    }
    // End Version入库操作
    btw.mapAttr = getBOAttributeItemMap(bo.btName);
    sql = getCreateBOSql(btw);
    SQLQuery query = session.createSQLQuery(sql);
    // The SQLQuery overload binds from index 0 in the same column order getCreateBOSql(btw) lists.
    // It also writes creator, modifier, owner and times back onto bo.
    prepareCreateBOPsmt(query, bo, btw);
    query.executeUpdate();
    return bo;

  }


  /**
   * 创建对象，类型信息缓存在mapBtw中
   * 
   * @param bo
   * @param isRevision
   * @param isNewVersion
   * @param mapBtw
   * @return
   * @throws Exception
   * @throws Throwable
   */
  public BusinessObject createBusinessObject(BusinessObject bo, boolean isRevision,
      boolean isNewVersion, Map<String, BtmItemWrap> mapBtw) throws Exception, Throwable {
    // Same flow as the overload above, but type metadata is cached in the caller-owned mapBtw. A
    // new wrapper is added on a miss, and its tableName and mapAttr are filled lazily, so later
    // calls with the same map skip those lookups.
    Session session = HibernateSessionFactory.getSession();
    // Start Revision入库操作
    BtmItemWrap btw = null;
    BizType boItem = null;
    if (mapBtw.containsKey(bo.btName)) {
      btw = mapBtw.get(bo.btName);
      boItem = btw.btmItem;
    }
    else {
      btw = new BtmItemWrap();
      boItem = OMCacheProvider.getBizType(bo.btName);
      btw.btmItem = boItem;
      mapBtw.put(bo.btName, btw);
    }

    if (btw.tableName == null) {
      btw.tableName = OmdHelper.getBTTableName(bo.btName);
    }
    String sql = null;
    if ((boItem.revLevel > 0) && isRevision) {
      if (boItem.revInput) {
        // 校验当前版本下，按照手工输入规则录入的修订版本是否已存在
        checkBOCurrentInputRevisionSql(session, bo, btw.tableName);
      }
      else {
        // 校验当前版本下，按照自动增加规则录入的修订版本是否已存在
        getBOCurrentAutoRevision(session, bo, btw.tableName);
      }
      sql = String.format("update %s set ISLASTR='0' where NAMEOID=?", btw.tableName);
      SQLQuery query = session.createSQLQuery(sql);
      query.setString(0, bo.nameoid);
      query.executeUpdate();
    }
    // End Rivision入库操作
    // Start Version入库操作
    if ((boItem.revLevel > 1) && isNewVersion) {
      // 校验当前修订下，录入的版本是否已存在
      getTypeCurrentVersion(session, bo, btw.tableName);
      sql = String.format("update %s set ISLASTV='0' where NAMEOID=? and REVISIONOID=?",
          btw.tableName);
      SQLQuery query = session.createSQLQuery(sql);
      query.setString(0, bo.nameoid);
      query.setString(1, bo.revisionid);
      query.executeUpdate();
    }
    // End Version入库操作
    Map<String, AttributeDef> mapAttr = null;
    // The attribute map is fetched once per type and kept on the wrapper, where getCreateBOSql and
    // prepareCreateBOPsmt read it.
    if (btw.mapAttr == null) {
      mapAttr = getBOAttributeItemMap(bo.btName);
      btw.mapAttr = mapAttr;
    }
    else {
      mapAttr = btw.mapAttr;
    }

    sql = getCreateBOSql(btw);
    SQLQuery query = session.createSQLQuery(sql);
    prepareCreateBOPsmt(query, bo, btw);
    query.executeUpdate();

    return bo;

  }


  /**
   * @param bos
   * @param isRevision
   * @param isNewVersion
   * @return
   * @throws Exception
   * @throws Throwable
   */
  public BusinessObject[] batchCreateBusinessObject(BusinessObject[] bos, boolean isRevision,
      boolean isNewVersion) throws Exception, Throwable {
    // Batch form of creation in two phases. The loop checks or adjusts each object's revision and
    // version immediately and queues the flag-clearing updates and the inserts. After the loop the
    // updates run, then the inserts. Doing the updates first keeps them from clearing the flags of
    // the rows being inserted. The array is returned with its elements modified in place.
    Session session = HibernateSessionFactory.getSession();
    Connection connection = HibernateSessionFactory.getSessionConnection();
    ServerWithLog4j.logger.debug("===batchCreateBusinessObject Begin");
    Map<String, BtmItemWrap> mapBtw = new HashMap<String, BtmItemWrap>();
    List<BusinessObject> lstBO = null;
    Map<String, List<BusinessObject>> mapBOs = new HashMap<String, List<BusinessObject>>();
    Map<String, List<BusinessObject>> mapUpRevs = new HashMap<String, List<BusinessObject>>();
    Map<String, List<BusinessObject>> mapUpVers = new HashMap<String, List<BusinessObject>>();
    String sql = null;
    // The count queries in this loop see only rows already stored, not other objects queued
    // earlier in the same array.
    for (BusinessObject bo : bos) {
      BtmItemWrap btw = null;
      BizType boItem = null;
      if (mapBtw.containsKey(bo.btName)) {
        btw = mapBtw.get(bo.btName);
        boItem = btw.btmItem;
      }
      else {
        btw = new BtmItemWrap();
        boItem = OMCacheProvider.getBizType(bo.btName);
        btw.btmItem = boItem;
        mapBtw.put(bo.btName, btw);
      }
      if (btw.mapAttr == null) {
        btw.mapAttr = getBOAttributeItemMap(bo.btName);
      }
      if (btw.tableName == null) {
        btw.tableName = OmdHelper.getBTTableName(bo.btName);
      }
      // Start BusinessObject Create Revision
      if (isRevision && (boItem.revLevel > 0)) {
        if (boItem.revInput) {
          // 校验当前版本下，按照手工输入规则录入的修订版本是否已存在
          checkBOCurrentInputRevisionSql(session, bo, btw.tableName);
        }
        else {
          // 校验当前版本下，按照自动增加规则录入的修订版本是否已存在
          getBOCurrentAutoRevision(session, bo, btw.tableName);
        }
        sql = String.format("update %s set ISLASTR='0' where NAMEOID=?", btw.tableName);
        // The key is the SQL text, which embeds the table name, so all objects of one table share
        // one prepared statement and one batch.
        if (mapUpRevs.containsKey(sql)) {
          lstBO = mapUpRevs.get(sql);
        }
        else {
          lstBO = new ArrayList<>();
          mapUpRevs.put(sql, lstBO);
        }
        lstBO.add(bo);
      }
      // End BusinessObject Create Revision
      // Start Business Object Create Version
      if (isNewVersion && (boItem.revLevel > 1)) {
        // 校验当前修订下，录入的版本是否已存在
        getTypeCurrentVersion(session, bo, btw.tableName);
        sql = String.format("update %s set ISLASTV='0' where NAMEOID=? and REVISIONOID=?",
            btw.tableName);
        if (mapUpVers.containsKey(sql)) {
          lstBO = mapUpVers.get(sql);
        }
        else {
          lstBO = new ArrayList<>();
          mapUpVers.put(sql, lstBO);
        }
        lstBO.add(bo);
      }
      // End Business Object Create Version
      // Start Business Object Create List
      if (mapBOs.containsKey(bo.btName)) {
        lstBO = mapBOs.get(bo.btName);
      }
      else {
        lstBO = new ArrayList<>();
        mapBOs.put(bo.btName, lstBO);
      }
      lstBO.add(bo);
      // End Business Object Create List
    }

    // Start Update Business Object Last Revision
    if (mapUpRevs.size() > 0) {
      ServerWithLog4j.logger.debug("batchCreateBusinessObject Update Revision");
      Iterator<String> it = mapUpRevs.keySet().iterator();
      while (it.hasNext()) {
        sql = it.next();
        ServerWithLog4j.logger.debug(sql);
        lstBO = mapUpRevs.get(sql);
        // Prepared on the session's raw connection, so it runs in the same transaction as the
        // Hibernate queries above.
        PreparedStatement pst = connection.prepareStatement(sql);
        int i = 0;
        for (i = 0; i < lstBO.size(); i++) {
          pst.setString(1, lstBO.get(i).nameoid);
          pst.addBatch();
          // Flushes every BATCHSIZE rows. The executeBatch after the loop sends the remainder, and
          // it is empty when the count is an exact multiple.
          if (((i + 1) % BATCHSIZE == 0)) {
            pst.executeBatch();
          }
        }
        pst.executeBatch();
        if (pst != null) {
          pst.close();
          pst = null;
        }
      }
    }
    // End Update Business Object Last Revision
    // Start Update Business Object Last Version
    if (mapUpVers.size() > 0) {
      ServerWithLog4j.logger.debug("batchCreateBusinessObject Update Version");
      Iterator<String> it = mapUpVers.keySet().iterator();
      while (it.hasNext()) {
        sql = it.next();
        ServerWithLog4j.logger.debug(sql);
        lstBO = mapUpVers.get(sql);
        PreparedStatement pst = connection.prepareStatement(sql);
        int i = 0;
        for (i = 0; i < lstBO.size(); i++) {
          pst.setString(1, lstBO.get(i).nameoid);
          // The binding order matches "NAMEOID=? and REVISIONOID=?" in the key SQL.
          pst.setString(2, lstBO.get(i).revisionid);
          pst.addBatch();
          if (((i + 1) % BATCHSIZE == 0)) {
            pst.executeBatch();
          }
        }
        pst.executeBatch();
        if (pst != null) {
          pst.close();
          pst = null;
        }
      }
    }
    // End Update Business Object Last Version
    // Start Create Business Object
    if (mapBOs.size() > 0) {
      ServerWithLog4j.logger.debug("batchCreateBusinessObject Create Business Object");
      BtmItemWrap btw = null;
      String btmName = "";
      Iterator<String> it = mapBOs.keySet().iterator();
      while (it.hasNext()) {
        btmName = it.next();
        // Every key of mapBOs was also put into mapBtw in the first loop, so this lookup finds the
        // wrapper built for this type.
        if (mapBtw.containsKey(btmName)) {
          btw = mapBtw.get(btmName);
        }
        if ((btw != null) && (btw.mapAttr != null)) {
          sql = getCreateBOSql(btw);
          ServerWithLog4j.logger.debug(sql);
          lstBO = mapBOs.get(btmName);
          PreparedStatement pst = connection.prepareStatement(sql);
          int i = 0;

          for (i = 0; i < lstBO.size(); i++) {
            BusinessObject bo = lstBO.get(i);
            // The JDBC overload binds from index 1. It prefers the session's user name and falls
            // back to bo's own creator fields when that name is blank.
            prepareCreateBOPsmt(pst, bo, btw);
            pst.addBatch();
            if (((i + 1) % BATCHSIZE == 0)) {
              pst.executeBatch();
            }
          }
          pst.executeBatch();
          if (pst != null) {
            pst.close();
            pst = null;
          }
        }
      }
    }
    // End Create Business Object
    ServerWithLog4j.logger.debug("===batchCreateBusinessObject end;");
    return bos;
  }


  /**
   * 批量创建基本对象，并创建链接对象
   * 
   * @param bos
   * @param lo
   * @return
   * @throws Exception
   * @throws Throwable
   */
  public boolean createBusinessObject(BusinessObject[] bos, LinkObject lo, LongHolder ts)
      throws Exception, Throwable {
    // One clock reading is handed back to the caller in milliseconds through ts. The rows' own
    // CreateTime, LastModifyTime and TS come from each prepareCreateBOPsmt call's own clock
    // reading instead.
    Timestamp cTime = new Timestamp(System.currentTimeMillis());
    String currentTime = cTime.toString();
    ts.value = cTime.getTime();
    // 创建链接对象
    LOFactoryService loService = LOFactoryService.getInstance();
    // The link object is created before any business object.
    loService.createLinkObject(lo);
    // 批量创建基本对象
    Map<String, List<BusinessObject>> map = getGroupedBOsMap(bos);
    Iterator<String> its = map.keySet().iterator();
    while (its.hasNext()) {
      String key = its.next();
      List<BusinessObject> boList = map.get(key);
      // Each group holds a single type, which is what batchSaveBusinessObjectWithSameBtm expects.
      // These inserts skip the revision and version checks and the flag clearing.
      batchSaveBusinessObjectWithSameBtm(boList.toArray(new BusinessObject[0]), currentTime);
    }
    return true;
  }


  /**
   * Same as the single-link overload but for many links, which are created in one call before the
   * grouped object inserts.
   */
  public boolean batchCreateBusinessObjectWithLink(BusinessObject[] bos, LinkObject[] los,
      LongHolder ts) throws Exception, Throwable {
    ServerWithLog4j.logger.debug("===batchCreateBusinessObjectWithLink begin Create LinkObjects====");
    Timestamp cTime = new Timestamp(System.currentTimeMillis());
    String currentTime = cTime.toString();
    ts.value = cTime.getTime();
    // 批量创建链接对象
    LOFactoryService loService = LOFactoryService.getInstance();
    loService.batchCreateLinkObject(los);
    ServerWithLog4j.logger.debug("===batchCreateBusinessObjectWithLink begin Create BusinessObject====");
    // 批量创建基本对象
    Map<String, List<BusinessObject>> map = getGroupedBOsMap(bos);
    Iterator<String> its = map.keySet().iterator();
    while (its.hasNext()) {
      String key = its.next();
      List<BusinessObject> boList = map.get(key);
      batchSaveBusinessObjectWithSameBtm(boList.toArray(new BusinessObject[0]), currentTime);
    }
    ServerWithLog4j.logger.debug("===batchCreateBusinessObjectWithLink end");
    return true;
  }


  /**
   * @param bos
   * @return
   */
  private Map<String, List<BusinessObject>> getGroupedBOsMap(BusinessObject[] bos) {
    // Groups by btName and keeps input order within each group. The order of the groups themselves
    // follows HashMap iteration and is unspecified.
    Map<String, List<BusinessObject>> map = new HashMap<String, List<BusinessObject>>();
    for (BusinessObject bo : bos) {
      if (map.containsKey(bo.btName)) {
        map.get(bo.btName).add(bo);
      }
      else {
        List<BusinessObject> list = new ArrayList<>();
        list.add(bo);
        map.put(bo.btName, list);
      }
    }
    return map;
  }


  /**
   * 批量创建基本对象及链接对象，不进行基本类型及链接类型的校验
   * 
   * @param bos
   * @param los
   * @return
   * @throws Exception
   * @throws Throwable
   */
  public boolean batchCreateBusinessObjectWithLinkNoCheck(BusinessObject[] bos, LinkObject[] los,
      StringHolder ts) throws Exception, Throwable {
    // Here ts receives the text form of the timestamp (Timestamp.toString, JDBC escape format),
    // not milliseconds.
    Timestamp cTime = new Timestamp(System.currentTimeMillis());
    String currentTime = cTime.toString();
    ts.value = currentTime.toString();
    // 批量创建链接对象不作校验
    LOFactoryService loService = LOFactoryService.getInstance();
    // The links get the same timestamp text so both sides of the batch share one creation time
    // string.
    loService.batchCreateLinkObjectNoCheck(los, currentTime);

    // 批量创建基本对象
    Map<String, List<BusinessObject>> map = getGroupedBOsMap(bos);
    Iterator<String> its = map.keySet().iterator();
    while (its.hasNext()) {
      String key = its.next();
      List<BusinessObject> boList = map.get(key);
      batchSaveBusinessObjectWithSameBtm(boList.toArray(new BusinessObject[0]), currentTime);
    }
    return true;
  }


  /**
   * 批量保存具有相同基本类型的对象,不进行基本类型及属性的校验
   * 
   * @param bos
   * @param currentTime
   * @throws Exception
   * @throws Throwable
   */
  private void batchSaveBusinessObjectWithSameBtm(BusinessObject[] bos, String currentTime)
      throws Exception, Throwable {

    // A null or empty array returns before any metadata lookup or statement is made.
    if ((bos == null) || (bos.length == 0)) {
      return;
    }
    BtmItemWrap btw = null;
    PreparedStatement pst = null;
    // The type is read from the first element only, so every element must share btName. Groups
    // from getGroupedBOsMap satisfy this.
    String btmName = bos[0].btName;
    btw = new BtmItemWrap();
    btw.tableName = OmdHelper.getBTTableName(btmName);
    btw.btmItem = OMCacheProvider.getBizType(btmName);
    btw.mapAttr = getBOAttributeItemMap(btmName);
    // The column list comes from the type's apNameArray, so one statement fits every object of the
    // type whatever attributes it carries.
    String sql = getCreateBOSql(btw);
    pst = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    int i = 0;
    for (i = 0; i < bos.length; i++) {
      prepareCreateBOPsmt(pst, bos[i], btw);
      pst.addBatch();
      if (((i + 1) % BATCHSIZE == 0)) {
        pst.executeBatch();
      }
    }
    pst.executeBatch();
    // Clears the batch and parameters before closing.
    closePreparedStatement(pst);
  }


  /**
   * 普通批量保存BO方法，含Clob属性的类型逐条保存
   * 
   * @param bos
   * @param currentTime
   * @throws Exception
   * @throws Throwable
   */
  private void batchSaveBusinessObject(BusinessObject[] bos, String currentTime) throws Exception,
      Throwable {

    // Inserts objects of mixed types. For types with a VTClob attribute each object runs its own
    // Hibernate insert; all other objects are grouped per type and inserted through JDBC batches.
    // The CLOB check runs once per type and is cached in clobMap.
    Map<String, BtmItemWrap> mapBtw = new HashMap<String, BtmItemWrap>();

    Map<String, Boolean> clobMap = new HashMap<String, Boolean>();

    Map<String, List<BusinessObject>> mapBOs = new HashMap<String, List<BusinessObject>>();
    List<BusinessObject> lstBO = null;
    boolean isHasClob = false;
    BtmItemWrap btw = null;
    for (int n = 0; n < bos.length; n++) {
      if (mapBtw.containsKey(bos[n].btName)) {
        btw = mapBtw.get(bos[n].btName);
      }
      else {
        btw = new BtmItemWrap();
        btw.tableName = OmdHelper.getBTTableName(bos[n].btName);
        btw.btmItem = OMCacheProvider.getBizType(bos[n].btName);
        btw.mapAttr = getBOAttributeItemMap(bos[n].btName);
        mapBtw.put(bos[n].btName, btw);
      }
      // A missing entry (null) means the type has not been checked yet. A stored false is a cached
      // result, not a miss.
      if (clobMap.get(bos[n].btName) == null) {
        isHasClob = isTypeHasClobAttr(btw.mapAttr);
        clobMap.put(bos[n].btName, isHasClob);
      }
      else {
        isHasClob = clobMap.get(bos[n].btName);
      }
      if (isHasClob) {
        // The column list here comes from the object's own newAttrValList, filtered by attributes
        // known to the type, not from apNameArray.
        String createSql = getCreateBOSql(bos[n], btw.tableName, btw.mapAttr);
        SQLQuery query = HibernateSessionFactory.getSession().createSQLQuery(createSql);
        prepareCreateBOPsmt(query, bos[n], btw);
        query.executeUpdate();
      }
      else {
        if (mapBOs.containsKey(bos[n].btName)) {
          lstBO = mapBOs.get(bos[n].btName);
        }
        else {
          lstBO = new ArrayList<>();
          mapBOs.put(bos[n].btName, lstBO);
        }
        lstBO.add(bos[n]);
      }
    }
    // The second pass batches only the types without CLOB attributes.
    Iterator<String> its = mapBOs.keySet().iterator();
    while (its.hasNext()) {
      String key = its.next();
      if (mapBtw.containsKey(key)) {
        btw = mapBtw.get(key);
      }
      if ((btw != null) && (btw.mapAttr != null)) {
        String sql = getCreateBOSql(btw);
        ServerWithLog4j.logger.debug(sql);
        lstBO = mapBOs.get(key);
        PreparedStatement pst = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
        int i = 0;

        for (i = 0; i < lstBO.size(); i++) {
          BusinessObject bo = lstBO.get(i);
          prepareCreateBOPsmt(pst, bo, btw);
          pst.addBatch();
          if (((i + 1) % BATCHSIZE == 0)) {
            pst.executeBatch();
          }
        }
        pst.executeBatch();
        if (pst != null) {
          pst.close();
          pst = null;
        }
      }
    }
  }


  /**
   * 关闭PreparedStatement对象
   * 
   * @param pst
   * @throws SQLException
   */
  private void closePreparedStatement(PreparedStatement pst) throws SQLException {
    // A null statement is ignored, so callers can pass whatever they hold.
    if (pst != null) {
      pst.clearBatch();
      pst.clearParameters();
      pst.close();
    }
  }


  /**
   * 
   * @param attrItemMap
   * @return
   */
  private boolean isTypeHasClobAttr(Map<String, AttributeDef> attrItemMap) {
    // Returns true at the first attribute whose vtDataType is exactly "VTClob". An empty map
    // yields false.
    Iterator<String> itor = attrItemMap.keySet().iterator();
    while (itor.hasNext()) {
      String key = itor.next();
      AttributeDef item = attrItemMap.get(key);
      if (item.vtDataType.equals("VTClob")) {
        return true;
      }
    }
    return false;
  }


  /**
   * @param bo
   * @param tableName
   * @return
   */
  public String constructCreateSql(BusinessObject bo, String tableName, long currentTime,
      Map<String, String> initSqlMap, Map<String, AttributeDef> attrItemMap) {
    // Builds a complete INSERT with literal values spliced in rather than bind markers. Attribute
    // values are appended only for names whose lower-case form is a key of attrItemMap, in
    // newAttrValList order, so they line up with the attribute columns getInsertInitSql added from
    // the same list and filter. getSqlAccordingType renders each value for its attribute type.
    String initSql = null;
    initSql = getInsertInitSql(bo, tableName, currentTime, attrItemMap);
    StringBuilder sbSql = new StringBuilder(initSql);
    sbSql.append("'").append(bo.oid).append("'").append(",'").append(bo.revisionid).append("'")
        .append(",'").append(bo.nameoid).append("'").append(",'").append(bo.btName).append("'")
        .append(",").append(bo.isLastR).append(",").append(bo.isFirstR).append(",")
        .append(bo.isLastV).append(",").append(bo.isFirstV).append(",'").append(bo.creator)
        .append("'").append(",to_timestamp('").append(currentTime).append("','")
        .append(DATEFORMATTER).append("')").append(",'").append(bo.creator).append("'")
        .append(",to_timestamp('").append(currentTime).append("','").append(DATEFORMATTER)
        .append("')").append(",'").append(bo.revisionRule).append("'").append(",'")
        .append(bo.versionRule).append("'").append(",").append(bo.revisionSeq).append(",'")
        .append(bo.revisionValue).append("'").append(",").append(bo.versionSeq).append(",'")
        .append(bo.versionValue).append("'").append(",'").append(bo.lctId).append("'").append(",'")
        .append(bo.lcStatus).append("'").append(",to_timestamp('").append(currentTime)
        .append("','").append(DATEFORMATTER).append("')").append(",'").append(bo.id).append("'")
        .append(",'").append(bo.name).append("'").append(",'").append(bo.description).append("'")
        .append(",'").append(bo.creator).append("'").append(",'").append(bo.creator).append("'")
        .append(",to_timestamp('").append(currentTime).append("','").append(DATEFORMATTER)
        .append("')").append(",'").append(bo.creator).append("'").append(",to_timestamp('")
        .append(currentTime).append("','").append(DATEFORMATTER).append("')").append(",'")
        .append(bo.fromVersion).append("'");
    for (int i = 0; i < bo.newAttrValList.length; i++) {
      if (attrItemMap.containsKey(bo.newAttrValList[i].attrName.toLowerCase())) {
        AttributeValue abValue = bo.newAttrValList[i];
        AttributeDef abItem = attrItemMap.get(abValue.attrName.toLowerCase());
        sbSql.append(",").append(getSqlAccordingType(abItem, bo.newAttrValList[i].attrVal));
      }
    }
    // The same currentTime is written into the object's creation, modification and TS fields,
    // overwriting what the caller put there.
    bo.createTime = currentTime;
    bo.modifyTime = currentTime;
    bo.ts = currentTime;
    sbSql.append(")");
    String sql = sbSql.toString();
    return sql;
  }


  /**
   * Return the table insert Statement for fixed columns;
   * 
   * @param bo
   * @param tableName
   * @param currentTime
   * @return
   */
  private String getInsertInitSql(BusinessObject bo, String tableName, long currentTime,
      Map<String, AttributeDef> attrItemMap) {
    // Fixed the filed and values clause of a business object;
    StringBuilder sbFields = new StringBuilder(
        "OID,REVISIONOID,NAMEOID,BtmName,isLastR,isFirstR,isLastV,isFirstV,Creator,CreateTime,LastModifier,LastModifyTime,RevisionRule,VersionRule,RevisionSeq,RevisionValue,VersionSeq,VersionValue,LCTID,LCStatus,TS,ID,NAME,DESCRIPTION,OWNER,COPYFROMVERSION");
    // Attribute columns use the name as given in the value list, while the membership test uses
    // its lower-case form.
    AttributeValue[] attrValList = bo.newAttrValList;
    for (int i = 0; i < attrValList.length; i++) {
      if (attrItemMap.containsKey(attrValList[i].attrName.toLowerCase())) {
        sbFields.append(",");
        sbFields.append(attrValList[i].attrName);
      }
    }
    StringBuilder sbSql = new StringBuilder().append("INSERT INTO ").append(tableName).append("(")
        .append(sbFields.toString()).append(")").append(" VALUES (");
    return sbSql.toString();
  }


  /**
   * Return the table insert Statement for fixed columns;
   * 
   * @param btw
   * @return
   */
  private String getInsertInitSql(BtmItemWrap btw) {
    // Fixed the filed and values clause of a business object;
    StringBuilder sbFields = new StringBuilder(
        "OID,REVISIONOID,NAMEOID,BtmName,isLastR,isFirstR,isLastV,isFirstV,Creator,CreateTime,LastModifier,LastModifyTime,RevisionRule,VersionRule,RevisionSeq,RevisionValue,VersionSeq,VersionValue,LCTID,LCStatus,TS,ID,NAME,DESCRIPTION,OWNER,COPYFROMVERSION");
    // Columns come from the type definition in apNameArray order, regardless of which values an
    // object carries.
    for (String field : btw.btmItem.apNameArray) {
      sbFields.append(",");
      sbFields.append(field);
    }
    StringBuilder sbSql = new StringBuilder().append("INSERT INTO ").append(btw.tableName)
        .append("(").append(sbFields.toString()).append(")").append(" VALUES (");
    return sbSql.toString();
  }


  /**
   * @param bo
   * @param tableName
   * @param attrItemMap
   * @return
   */
  private String getCreateBOSql(BusinessObject bo, String tableName,
      Map<String, AttributeDef> attrItemMap) {
    // Builds a parameterised INSERT whose attribute columns are the object's supplied attributes
    // known to the type. One "?" is generated per column, for example 26 fixed columns plus 3
    // attributes give 29 markers.
    String sql = "";
    // Fixed the filed and values clause of a business object;
    StringBuilder sbFields = new StringBuilder(
        "OID,REVISIONOID,NAMEOID,BtmName,isLastR,isFirstR,isLastV,isFirstV,Creator,CreateTime,LastModifier,LastModifyTime,"
            + "RevisionRule,VersionRule,RevisionSeq,RevisionValue,VersionSeq,VersionValue,"
            + "LCTID,LCStatus,TS,ID,NAME,DESCRIPTION,OWNER,COPYFROMVERSION"); // 固定字段
    AttributeValue[] attrValList = bo.newAttrValList;
    for (int i = 0; i < attrValList.length; i++) {// 创建对象时需要显示列出自定义字段
      if (attrItemMap.containsKey(attrValList[i].attrName.toLowerCase())) {
        sbFields.append(",");
        sbFields.append(attrValList[i].attrName);
      }
    }

    // Counting markers by splitting on commas relies on no column name containing a comma.
    String[] allFields = sbFields.toString().split(",");
    StringBuilder sbValues = new StringBuilder();
    for (int i = 0; i < allFields.length; i++) {
      sbValues.append("?");
      if (i != allFields.length - 1) {
        sbValues.append(",");
      }
    }
    // INSERT INTO table_name (columns) VALUES (values);
    StringBuilder sbSql = new StringBuilder().append("INSERT INTO ").append(tableName).append("(")
        .append(sbFields.toString()).append(")").append(" VALUES (").append(sbValues.toString())
        .append(")");
    sql = sbSql.toString();
    return sql;
  }


  /**
   * Return the create sql for a business object.
   * 
   * @param btm
   * @return
   */
  private String getCreateBOSql(BtmItemWrap btm) {

    // Builds the INSERT shared by single and batch creation: the 26 fixed columns, then every
    // attribute of apNameArray in order, each with a "?". Both prepareCreateBOPsmt overloads bind
    // in exactly this order, so a change here must be mirrored in both.
    String sql = "";
    // Fixed the filed and values clause of a business object;
    StringBuilder sbFields = new StringBuilder(
        "OID,REVISIONOID,NAMEOID,BtmName,isLastR,isFirstR,isLastV,isFirstV,Creator,CreateTime,LastModifier,LastModifyTime,"
            + "RevisionRule,VersionRule,RevisionSeq,RevisionValue,VersionSeq,VersionValue,"
            + "LCTID,LCStatus,TS,ID,NAME,DESCRIPTION,OWNER,COPYFROMVERSION");
    for (int i = 0; i < btm.btmItem.apNameArray.length; i++) {
      String sField = btm.btmItem.apNameArray[i];
      sbFields.append(",");
      sbFields.append(sField);
    }

    String[] allFields = sbFields.toString().split(",");
    StringBuilder sbValues = new StringBuilder();
    for (int i = 0; i < allFields.length; i++) {
      sbValues.append("?");
      if (i != allFields.length - 1) {
        sbValues.append(",");
      }
    }
    StringBuilder sbSql = new StringBuilder().append("INSERT INTO ").append(btm.tableName)
        .append("(").append(sbFields.toString()).append(")").append(" VALUES (")
        .append(sbValues.toString()).append(")");
    sql = sbSql.toString();
    return sql;
  }


  /**
   * 创建BO时设置query参数等方法
   * 
   * @param query
   * @param bo
   * @param btw
   * @throws Exception
   * @throws Throwable
   */
  private void prepareCreateBOPsmt(SQLQuery query, BusinessObject bo, BtmItemWrap btw)
      throws Exception, Throwable {
    // Hibernate positional parameters start at 0 here. Attribute values are keyed by lower-case
    // name so lookups ignore case. An attribute the object does not supply is bound as null.
    Map<String, String> mapValue = new HashMap<>();
    for (AttributeValue av : bo.newAttrValList) {
      mapValue.put(av.attrName.toLowerCase(), av.attrVal);
    }
    int index = 0;
    // One clock reading feeds CreateTime, LastModifyTime and TS, so all three are identical for
    // the row.
    long curTime = System.currentTimeMillis();
    Timestamp currentTime = new Timestamp(curTime);
    query.setString(index++, bo.oid);
    query.setString(index++, bo.revisionid);
    query.setString(index++, bo.nameoid);
    query.setString(index++, bo.btName);
    query.setInteger(index++, (bo.isLastR ? 1 : 0));
    query.setInteger(index++, (bo.isFirstR ? 1 : 0));
    query.setInteger(index++, (bo.isLastV ? 1 : 0));
    query.setInteger(index++, (bo.isFirstV ? 1 : 0));
    // Creator, LastModifier and Owner are always the session user in this overload, whatever bo
    // holds.
    query.setString(index++, HibernateSessionFactory.getVciSessionInfo().userName);
    query.setTimestamp(index++, currentTime);
    query.setString(index++, HibernateSessionFactory.getVciSessionInfo().userName);
    query.setTimestamp(index++, currentTime);
    query.setString(index++, bo.revisionRule);
    query.setString(index++, bo.versionRule);
    query.setInteger(index++, bo.revisionSeq);
    query.setString(index++, bo.revisionValue);
    query.setInteger(index++, bo.versionSeq);
    query.setString(index++, bo.versionValue);
    query.setString(index++, bo.lctId);
    query.setString(index++, bo.lcStatus);
    query.setTimestamp(index++, currentTime);
    query.setString(index++, bo.id);
    query.setString(index++, bo.name);
    query.setString(index++, bo.description);
    query.setString(index++, HibernateSessionFactory.getVciSessionInfo().userName);
    query.setString(index++, bo.fromVersion);
    String value = null;
    // Iterates the type's attributes, not the object's values, so the marker count always equals
    // the column count from getCreateBOSql(btw).
    for (String field : btw.btmItem.apNameArray) {
      AttributeDef abItem = btw.mapAttr.get(field.toLowerCase());
      if (mapValue.containsKey(field.toLowerCase())) {
        value = mapValue.get(field.toLowerCase());
      }
      else {
        value = null;
      }
      setQueryValueAccordingDataType(query, abItem, index++, value);
    }

    // These write-backs let the caller see the stored times and user without reading the row
    // again.
    bo.createTime = curTime;
    bo.modifyTime = curTime;
    bo.ts = curTime;
    bo.creator = HibernateSessionFactory.getVciSessionInfo().userName;
    bo.modifier = HibernateSessionFactory.getVciSessionInfo().userName;
    bo.owner = HibernateSessionFactory.getVciSessionInfo().userName;
  }


  /**
   * 创建BO时设置创建语句的参数
   * 
   * @param pst
   * @param bo
   * @param btm
   * @throws Exception
   * @throws Throwable
   */
  private void prepareCreateBOPsmt(PreparedStatement pst, BusinessObject bo, BtmItemWrap btm)
      throws Exception, Throwable {
    // JDBC parameters start at 1, unlike the SQLQuery overload.
    int index = 1;
    long curTime = System.currentTimeMillis();
    Timestamp currentTime = new Timestamp(curTime);
    // 如果是session登录获取的userName
    String userName = HibernateSessionFactory.getVciSessionInfo().userName;
    // When the session has no user name, the creator, modifier and owner already on bo are bound
    // unchanged.
    if (!StringUtils.isBlank(userName)) {// 若session中的用户名不为空，则覆盖bo中原有的用户名信息。
      bo.creator = userName;
      bo.modifier = userName;
      bo.owner = userName;
    }
    /* session中的用户名为空时则直接使用传进来的创建者信息. */
    pst.setString(index++, bo.oid);
    pst.setString(index++, bo.revisionid);
    pst.setString(index++, bo.nameoid);
    pst.setString(index++, bo.btName);
    pst.setInt(index++, (bo.isLastR ? 1 : 0));
    pst.setInt(index++, (bo.isFirstR ? 1 : 0));
    pst.setInt(index++, (bo.isLastV ? 1 : 0));
    pst.setInt(index++, (bo.isFirstV ? 1 : 0));
    pst.setString(index++, bo.creator);
    pst.setTimestamp(index++, currentTime);
    pst.setString(index++, bo.modifier);
    pst.setTimestamp(index++, currentTime);
    pst.setString(index++, bo.revisionRule);
    pst.setString(index++, bo.versionRule);
    pst.setInt(index++, bo.revisionSeq);
    pst.setString(index++, bo.revisionValue);
    pst.setInt(index++, bo.versionSeq);
    pst.setString(index++, bo.versionValue);
    pst.setString(index++, bo.lctId);
    pst.setString(index++, bo.lcStatus);
    pst.setTimestamp(index++, currentTime);
    pst.setString(index++, bo.id);
    pst.setString(index++, bo.name);
    pst.setString(index++, bo.description);
    pst.setString(index++, bo.owner);
    pst.setString(index++, bo.fromVersion);

    BizType btmItem = btm.btmItem;
    Map<String, AttributeDef> mapAttrItem = btm.mapAttr;
    String sField = null;
    String sValue = null;
    Map<String, String> mapValue = new HashMap<String, String>();
    for (int i = 0; i < bo.newAttrValList.length; i++) {
      mapValue.put(bo.newAttrValList[i].attrName.toLowerCase(), bo.newAttrValList[i].attrVal);
    }
    // Same column order as getCreateBOSql(btw): the type's attributes in apNameArray order, looked
    // up in lower case.
    for (int i = 0; i < btmItem.apNameArray.length; i++) {
      sField = btmItem.apNameArray[i].toLowerCase();
      AttributeDef abItem = mapAttrItem.get(sField);

      if (mapValue.containsKey(sField)) {
        sValue = mapValue.get(sField);
      }
      else {
        // A missing attribute is bound as an empty string here, where the SQLQuery overload binds
        // null.
        sValue = "";
      }
      setQueryValueAccordingDataType(pst, abItem, index++, sValue);
    }

    bo.createTime = curTime;
    bo.modifyTime = curTime;
    bo.ts = curTime;
    bo.creator = HibernateSessionFactory.getVciSessionInfo().userName;
    bo.modifier = HibernateSessionFactory.getVciSessionInfo().userName;
    bo.owner = HibernateSessionFactory.getVciSessionInfo().userName;
  }


  /**
   * @param session
   * @param bo
   * @param tableName
   * @throws SQLException
   * @throws HibernateException
   * @throws NumberFormatException
   */
  private void getTypeCurrentVersion(Session session, BusinessObject bo, String tableName)
      throws NumberFormatException, HibernateException, SQLException {
    // Checks whether this exact version (value and sequence) already exists under the revision and
    // nameoid. If it does, bo gets the value and sequence after the highest VERSIONSEQ stored
    // there. Nothing is written to the database.
    String sql = String.format(
        "select count(*) as count from %s where REVISIONOID=? and NAMEOID=? and VERSIONVALUE=? and VERSIONSEQ=?",
        tableName);
    PreparedStatement ps = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    ps.setString(1, bo.revisionid);
    ps.setString(2, bo.nameoid);
    ps.setString(3, bo.versionValue);
    ps.setInt(4, bo.versionSeq);
    ResultSet rs = ps.executeQuery();
    int versionCount = 0;
    if (rs.next()) {
      // Read by the alias "count" given in the SQL.
      versionCount = rs.getInt("count");
    }
    rs.close();
    ps.close();
    if (versionCount > 0) {
      VersionDataInfo vdInfo = getNextVersionValue(tableName, bo.revisionid, bo.nameoid,
          Integer.valueOf(bo.versionRule));
      bo.versionValue = vdInfo.versionVal;
      bo.versionSeq = vdInfo.versionSeq;
    }

  }


  /**
   * @param session
   * @param bo
   * @param tableName
   * @throws Exception
   */
  private void getBOCurrentAutoRevision(Session session, BusinessObject bo, String tableName)
      throws Exception {
    // Checks whether this exact revision (value and sequence) already exists for the nameoid. If
    // it does, bo gets the next automatically computed revision value and sequence. Nothing is
    // written to the database.
    String sql = String.format(
        "select count(*) as count from %s where NAMEOID=? and REVISIONVALUE=? and REVISIONSEQ=?",
        tableName);
    PreparedStatement ps = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    ps.setString(1, bo.nameoid);
    ps.setString(2, bo.revisionValue);
    ps.setInt(3, bo.revisionSeq);
    ResultSet rs = ps.executeQuery();
    int revsionCount = 0;
    if (rs.next()) {
      revsionCount = rs.getInt("count");
    }
    rs.close();
    ps.close();
    if (revsionCount > 0) {
      // revInput is passed as false, so the next value is computed from the revision rule, not
      // taken from bo.
      RevisionDataInfo info = getNextRevisionValueObject(bo.btName, bo.nameoid, bo.revisionRule,
          false, bo.revisionValue);
      bo.revisionValue = info.revisionVal;
      bo.revisionSeq = info.revisionSeq;
    }
  }


  /**
   * @param session
   * @param bo
   * @param tableName
   * @throws VCIError
   * @throws HibernateException
   * @throws SQLException
   */
  private void checkBOCurrentInputRevisionSql(Session session, BusinessObject bo, String tableName)
      throws VCIError, HibernateException, SQLException {
    // Manual-entry check: any row of the nameoid with the same revision value counts as a clash,
    // whatever its sequence, and makes the method throw.
    String sql = String.format("select count(*) as count from %s where NAMEOID=? and REVISIONVALUE=?",
        tableName);
    PreparedStatement ps = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    ps.setString(1, bo.nameoid);
    ps.setString(2, bo.revisionValue);
    ResultSet rs = ps.executeQuery();
    int revsionCount = 0;
    if (rs.next()) {
      revsionCount = rs.getInt("count");
    }
    rs.close();
    ps.close();
    if (revsionCount > 0) {
      throw new VCIError("P0010SOF-00012", new String[0]);
    }
  }


  /**
   * @param psmt
   */
  private void close(Statement psmt) {
    // A failed close is swallowed so cleanup after a successful read cannot turn it into an error.
    try {
      if (psmt != null) {
        psmt.close();
        psmt = null;
      }
    }
    catch (SQLException e) {
      // 关闭失败时忽略
    }
  }


  /**
   * @param rs
   */
  private void close(ResultSet rs) {
    try {
      if (rs != null) {
        rs.close();
        rs = null;
      }
    }
    catch (SQLException e) {
      // 关闭失败时忽略
    }
  }


  /**
   * @param bo
   * @return
   */
  public boolean updateBuinessObject(BusinessObject bo, Map<String, String> attrMap)
      throws Exception {
    // Optimistic update: the WHERE clause matches both OID and the TS the caller last saw. If the
    // row was changed since, or does not exist, no row matches and false is returned. A null
    // attribute-definition cache is passed, so prepareUpdateBOPsmt builds a fresh one for this
    // call.
    Session session = HibernateSessionFactory.getSession();
    String tableName = OmdHelper.getBTTableName(bo.btName);
    String sql = getUpdateBOSql(bo, tableName, attrMap);
    SQLQuery query = session.createSQLQuery(sql);
    prepareUpdateBOPsmt(query, bo, attrMap, null);
    int result = query.executeUpdate();
    if (result < 1) {// 未修改bo时返回修改失败。
      return false;
    }
    return true;
  }


  /**
   * @param bo
   * @return
   */
  public boolean updateBuinessObject(BusinessObject bo, Map<String, String> attrMap,
      Map<String, AttributeDef> attrNameMap) throws Exception {
    // Same as the overload above, but attrNameMap is a caller-owned cache of attribute definitions
    // that prepareUpdateBOPsmt fills.
    Session session = HibernateSessionFactory.getSession();
    String tableName = OmdHelper.getBTTableName(bo.btName);
    String sql = getUpdateBOSql(bo, tableName, attrMap);
    SQLQuery query = session.createSQLQuery(sql);
    prepareUpdateBOPsmt(query, bo, attrMap, attrNameMap);
    int result = query.executeUpdate();
    if (result < 1) {// 未修改bo时返回修改失败。
      return false;
    }
    return true;
  }


  /**
   * 批量更新BO
   * 
   * @param bos
   * @return
   * @throws Exception
   * @throws Throwable
   */
  public boolean batchUpdateBusinessObject(BusinessObject[] bos) throws Exception, Throwable {
    // Groups objects first by type and then by generated UPDATE text, so objects that set the same
    // attributes in the same order share one prepared statement. For example, two objects setting
    // name then desc share one, and one setting only name gets another. attrNameMap is shared by
    // all types and serves as the definition cache.
    ServerWithLog4j.logger.debug("===batchUpdateBusinessObject begin");
    Map<String, Map<String, List<BusinessObject>>> btmBoMap = new HashMap<String, Map<String, List<BusinessObject>>>();
    Map<String, String> tableMap = new HashMap<String, String>();
    List<BusinessObject> lstBO = null;
    Map<String, List<BusinessObject>> btmMap = null;
    String tableName = null;
    String sql = null;
    Map<String, Map<String, String>> mapBtmAttr = new HashMap<>();
    Map<String, AttributeDef> attrNameMap = new HashMap<>();
    for (int i = 0; i < bos.length; i++) {
      String btmName = bos[i].btName;
      if (btmBoMap.containsKey(btmName)) {
        btmMap = btmBoMap.get(btmName);
      }
      else {
        btmMap = new HashMap<String, List<BusinessObject>>();
        btmBoMap.put(btmName, btmMap);
      }

      if (tableMap.get(btmName) != null) {
        tableName = tableMap.get(btmName);
      }
      else {
        tableName = OmdHelper.getBTTableName(btmName);
        tableMap.put(btmName, tableName);
      }

      if (!mapBtmAttr.containsKey(btmName)) {
        // Fetched once per type. The same map decides which attributes are emitted into the SQL
        // and which are bound, so both stay in step.
        Map<String, String> attrMap = getBOAttributeItemDefaultValMap(btmName, attrNameMap);
        mapBtmAttr.put(btmName, attrMap);
      }

      // The key depends on attribute order in newAttrValList, so the same attributes listed in a
      // different order produce a separate statement.
      sql = getUpdateBOSql(bos[i], tableName, mapBtmAttr.get(btmName));
      if (btmMap.containsKey(sql)) {
        lstBO = btmMap.get(sql);
      }
      else {
        lstBO = new ArrayList<BusinessObject>();
        btmMap.put(sql, lstBO);
      }
      lstBO.add(bos[i]);
    }
    ServerWithLog4j.logger.debug("===batch exec sql");
    Iterator<String> btmItor = btmBoMap.keySet().iterator();
    while (btmItor.hasNext()) {
      String btmName = btmItor.next();
      ServerWithLog4j.logger.debug("btmName=" + btmName);
      Map<String, List<BusinessObject>> cbtmMap = btmBoMap.get(btmName);
      Iterator<String> sqlitor = cbtmMap.keySet().iterator();
      while (sqlitor.hasNext()) {
        sql = sqlitor.next();
        ServerWithLog4j.logger.debug(sql);
        lstBO = cbtmMap.get(sql);
        batchUpdateBusinessObject(btmName, sql, lstBO, mapBtmAttr, attrNameMap);
      }
    }
    ServerWithLog4j.logger.debug("===batchUpdateBusinessObject end;");
    return true;
  }


  /**
   * 
   * @param btmName
   * @param sql
   * @param boList
   * @param boAttrMap
   * @param attrNameMap
   * @throws Exception
   */
  private void batchUpdateBusinessObject(String btmName, String sql, List<BusinessObject> boList,
      Map<String, Map<String, String>> boAttrMap, Map<String, AttributeDef> attrNameMap)
      throws Exception {
    // Runs one batched UPDATE for objects that share a statement. The counts returned by
    // executeBatch are not examined, so rows whose TS no longer matches are left unchanged without
    // an error.
    Connection conn = HibernateSessionFactory.getSessionConnection();
    PreparedStatement pst = conn.prepareStatement(sql);
    int i = 0;
    for (i = 0; i < boList.size(); i++) {
      prepareUpdateBOPsmt(pst, boList.get(i), boAttrMap.get(boList.get(i).btName), attrNameMap);
      pst.addBatch();
      if (((i + 1) % BATCHSIZE == 0)) {
        pst.executeBatch();
      }
    }
    pst.executeBatch();
    if (pst != null) {
      pst.close();
      pst = null;
    }
  }


  /**
   * 设置Update语句参数
   * 
   * @param pst
   * @param bo
   * @param attrMap
   * @throws Exception
   */
  private void prepareUpdateBOPsmt(PreparedStatement pst, BusinessObject bo,
      Map<String, String> attrMap, Map<String, AttributeDef> attrNameMap) throws Exception {
    // Binding order mirrors getUpdateBOSql: modifier, modify time, each accepted attribute value
    // in list order, new TS, then OID and the old TS for the WHERE clause.
    int index = 1;
    pst.setString(index++, HibernateSessionFactory.getVciSessionInfo().userName);
    long curTime = System.currentTimeMillis();
    Timestamp newTime = new Timestamp(curTime);
    pst.setTimestamp(index++, newTime);
    for (int i = 0; i < bo.newAttrValList.length; i++) {
      String attrName = bo.newAttrValList[i].attrName.toLowerCase();
      if (isBOAttribute(attrName, attrMap)) {
        AttributeDef abItem = null;
        // Definitions are cached in attrNameMap under the lower-case name, so each attribute is
        // fetched from OMCacheProvider once per map.
        if (attrNameMap != null) {
          if (attrNameMap.containsKey(attrName)) {
            abItem = attrNameMap.get(attrName);
          }
          else {
            abItem = OMCacheProvider.getAttribute(attrName);
            attrNameMap.put(attrName, abItem);
          }
        }
        else {
          abItem = OMCacheProvider.getAttribute(attrName);
          attrNameMap.put(attrName, abItem);
        }
        setQueryValueAccordingDataType(pst, abItem, index++, bo.newAttrValList[i].attrVal);
      }
    }
    pst.setTimestamp(index++, newTime);
    pst.setString(index++, bo.oid);
    // The old TS must be bound before bo.ts is replaced below, otherwise the WHERE clause would
    // look for the new value and match nothing.
    pst.setTimestamp(index++, new Timestamp(bo.ts));
    bo.modifyTime = curTime;
    // After a successful update bo carries the new TS, so a later update from the same object
    // matches the row again.
    bo.ts = curTime;
    bo.modifier = HibernateSessionFactory.getVciSessionInfo().userName;

  }


  /**
   * @param bo
   * @param tableName
   * @return
   */
  private String getUpdateBOSql(BusinessObject bo, String tableName, Map<String, String> attrMap) {
    String sql = "";
    // UPDATE table_name SET field1=new-value1, field2=new-value2
    StringBuilder sbSql = new StringBuilder().append("UPDATE ").append(tableName)
        .append(" set LastModifier = ?,LastModifyTime = ?");
    for (int i = 0; i < bo.newAttrValList.length; i++) {
      String field = bo.newAttrValList[i].attrName;
      if (isBOAttribute(field, attrMap)) {
        sbSql.append(",");
        sbSql.append(bo.newAttrValList[i].attrName).append("=?");
      }
    }
    sbSql.append(" ,TS = ?");
    sbSql.append(" WHERE OID = ? and TS = ?");
    sql = sbSql.toString();
    ServerWithLog4j.logger.debug(sql);
    return sql;
  }


  /**
   * @param query
   * @param bo
   * @param attrMap
   * @throws Exception
   */
  private void prepareUpdateBOPsmt(SQLQuery query, BusinessObject bo, Map<String, String> attrMap,
      Map<String, AttributeDef> attrNameMap) throws Exception {
    // Hibernate variant of the update binder, starting at index 0, with the same marker order as
    // the JDBC one. A null cache is replaced by a local map, so definitions are still looked up
    // but not kept for the caller.
    int index = 0;
    query.setString(index++, HibernateSessionFactory.getVciSessionInfo().userName);
    long curTime = System.currentTimeMillis();
    Timestamp newTime = new Timestamp(curTime);
    query.setTimestamp(index++, newTime);
    
    if (attrNameMap == null) {
      attrNameMap = new HashMap<>();
    }
    List<String> lstAttr = new ArrayList<>();
    // Preloads definitions for every supplied attribute before binding, so the binding loop only
    // reads from the map.
    for (AttributeValue av : bo.newAttrValList) {
      String name = av.attrName.toLowerCase();
      if (!attrNameMap.containsKey(name) && !lstAttr.contains(name)) {
        AttributeDef aitem = OMCacheProvider.getAttribute(name);
        attrNameMap.put(aitem.name, aitem);
      }
    }

    for (int i = 0; i < bo.newAttrValList.length; i++) {
      if (isBOAttribute(bo.newAttrValList[i].attrName, attrMap)) {
        AttributeDef abItem = attrNameMap.get(bo.newAttrValList[i].attrName.toLowerCase());
        setQueryValueAccordingDataType(query, abItem, index++, bo.newAttrValList[i].attrVal);
      }
    }
    query.setTimestamp(index++, newTime);
    query.setString(index++, bo.oid);
    // The caller's last-seen TS goes into the WHERE clause, and only afterwards is bo moved to the
    // new time.
    query.setTimestamp(index++, new Timestamp(bo.ts));
    bo.modifyTime = curTime;
    bo.ts = curTime;
    bo.modifier = HibernateSessionFactory.getVciSessionInfo().userName;
  }


  /**
   * @param bo
   * @param type
   * @return
   * @throws Exception
   * @throws Throwable
   */
  public boolean deleteBusinessObject(BusinessObject bo, int type) throws Exception, Throwable {
    // type selects the scope: 1 deletes the one row matching OID and TS, 2 deletes every row of
    // the revision, 3 deletes every row of the nameoid. Links of every link type that lists this
    // btName on its from or to side are then deleted for the same scope, and finally the newest
    // remaining row of the nameoid is marked as last.
    Session session = HibernateSessionFactory.getSession();
    String tableName = OmdHelper.getBTTableName(bo.btName);// BTM表
    String sql = getDeleteBOSql(bo, type, tableName);
    SQLQuery query = session.createSQLQuery(sql);

    prepareDeleteBOPsmt(query, bo, type);
    query.executeUpdate();

    // Start Delete Object Related LinkObject
    List<String> fromLinkList = new ArrayList<String>();
    List<String> toLinkList = new ArrayList<String>();
    LinkType[] linkTypes = OMCacheProvider.getLinkTypes();
    // Collects link type names where this business type can be the from end and where it can be
    // the to end.
    getRealtedLinks(bo.btName, fromLinkList, toLinkList, linkTypes);

    LOFactoryService loServer = LOFactoryService.getInstance();

    loServer.deleteLinksByFromObj(fromLinkList.toArray(new String[0]), bo, type);
    loServer.deleteLinksbyToObj(toLinkList.toArray(new String[0]), bo, type);
    // End Delete Object Related LinkObject

    // Start Update Last Revision Business Object;
    updateObjectLastRevision(tableName, bo);
    // End Update Last Revision Business Object;
    return true;
  }


  /**
   * @param bos
   * @param type
   * @return
   * @throws HibernateException
   * @throws SQLException
   */
  private Map<String, String> execBatchDeleteBusinessObject(BusinessObject[] bos, int type)
      throws HibernateException, SQLException {
    // Builds one literal DELETE per object with the same type scopes as getDeleteBOSql and runs
    // them in Statement batches of BATCHSIZE. It returns the btName to table-name map it built,
    // which the flag-repair step reuses.
    Map<String, String> tableMap = new HashMap<String, String>();
    Statement st = HibernateSessionFactory.getSessionConnection().createStatement();
    int i = 0;
    for (i = 0; i < bos.length; i++) {
      String tableName;
      if (tableMap.get(bos[i].btName) != null) {
        tableName = tableMap.get(bos[i].btName);
      }
      else {
        tableName = OmdHelper.getBTTableName(bos[i].btName);// BTM表
        tableMap.put(bos[i].btName, tableName);
      }

      String sql = getBatchDeleteBOSql(bos[i], type, tableName);
      st.addBatch(sql);
      if (((i + 1) % BATCHSIZE == 0)) {
        st.executeBatch();
      }
    }
    st.executeBatch();
    if (st != null) {
      st.close();
      st = null;
    }
    return tableMap;
  }


  /**
   * @param bos
   * @param type
   * @throws Exception
   * @throws Throwable
   */
  private void execBatchDeleteBORelatedLO(BusinessObject[] bos, int type) throws Exception,
      Throwable {
    // Collects, for every object, the literal DELETE statements for its related links from both
    // sides. LOFactoryService appends them to csqlList and shares tableMap as a cache of link
    // table names. Everything is then run in one Statement batch.
    List<String> csqlList = null;
    List<String> sqlList = new ArrayList<String>();
    LinkType[] linkTypes = OMCacheProvider.getLinkTypes();
    Map<String, String> tableMap = new HashMap<String, String>();
    for (int i = 0; i < bos.length; i++) {
      List<String> fromLinkList = new ArrayList<String>();
      List<String> toLinkList = new ArrayList<String>();

      getRealtedLinks(bos[i].btName, fromLinkList, toLinkList, linkTypes);

      LOFactoryService loServer = LOFactoryService.getInstance();
      // 删除from对象相关的链接对象
      csqlList = new ArrayList<String>();
      for (int j = 0; j < fromLinkList.size(); j++) {
        loServer.getBatchDeleteLinksByFromObj(fromLinkList.toArray(new String[0]), bos[i], type,
            csqlList, tableMap);
      }
      sqlList.addAll(csqlList);
      // 删除to对象相关的链接对象
      csqlList = new ArrayList<String>();
      for (int j = 0; j < toLinkList.size(); j++) {
        loServer.getBatchDeleteLinksByToObj(toLinkList.toArray(new String[0]), bos[i], type,
            csqlList, tableMap);
      }
      sqlList.addAll(csqlList);
    }
    // Link deletes run as a separate batch after the object deletes in batchDeleteBusinessObject.
    Statement st = HibernateSessionFactory.getSessionConnection().createStatement();
    int i = 0;
    for (i = 0; i < sqlList.size(); i++) {
      st.addBatch(sqlList.get(i));
      if (((i + 1) % BATCHSIZE == 0)) {
        st.executeBatch();
      }
    }
    st.executeBatch();
    if (st != null) {
      st.close();
      st = null;
    }

  }


  /**
   * @param bos
   * @param tableMap
   * @throws HibernateException
   * @throws SQLException
   */
  private void execBatchDeleteBOUpdateVersion(BusinessObject[] bos, Map<String, String> tableMap)
      throws HibernateException, SQLException {
    // After batch deletion, re-marks as last revision and last version the newest surviving row of
    // each affected nameoid. Objects are grouped by type so each type's table is queried with IN
    // lists, and objMap ends with one row per nameoid.
    Map<String, List<BusinessObject>> typeBos = new HashMap<String, List<BusinessObject>>();
    List<BusinessObject> boList = null;
    for (int i = 0; i < bos.length; i++) {
      if (typeBos.get(bos[i].btName) != null) {
        boList = typeBos.get(bos[i].btName);
      }
      else {
        boList = new ArrayList<BusinessObject>();
        typeBos.put(bos[i].btName, boList);
      }
      boList.add(bos[i]);
    }
    Iterator<String> itor = typeBos.keySet().iterator();
    // 查找出每个版本下，至少有一个Revision去掉的最大值,oid,nameoid,revisseq,versseq,btm
    Map<String, Object[]> objMap = new HashMap<String, Object[]>();
    while (itor.hasNext()) {
      String key = itor.next();
      boList = typeBos.get(key);
      batchGetLastRevisionObject(key, tableMap, boList, objMap);
    }
    Statement st = HibernateSessionFactory.getSessionConnection().createStatement();
    Iterator<String> nameoidItor = objMap.keySet().iterator();
    int i = 0;
    while (nameoidItor.hasNext()) {
      i++;
      String nameoid = nameoidItor.next();
      Object[] obj = objMap.get(nameoid);
      // obj[0] is the surviving row's oid and obj[4] its btmname, which is looked up in tableMap
      // for the table name, following the column order of batchGetLastRevisionObject's SELECT.
      String sql = String.format("update %s set ISLASTR = 1,ISLASTV=1 where oid='%s'",
          tableMap.get((String) obj[4]), (String) obj[0]);
      if ((sql != null) && (!sql.trim().equals(""))) {
        st.addBatch(sql);
        if (((i + 1) % BATCHSIZE == 0)) {
          st.executeBatch();
        }
      }
    }
    st.executeBatch();
    if (st != null) {
      st.close();
      st = null;
    }
  }


  /**
   * @param tableName
   * @param bo
   * @return
   */
  private boolean updateObjectLastRevision(String tableName, BusinessObject bo) {

    // Uses Oracle's rownum over an ordered subquery to take the single row with the highest
    // revisionseq, and within that the highest versionseq. No remaining rows means nothing is
    // updated; true is returned either way.
    String sql = new StringBuilder("select * from")
        .append("( select oid from ").append(tableName).append(" t")
        .append(" where t.nameoid = ? order by t.revisionseq desc, ")
        .append("t.versionseq desc) c where rownum = 1").toString();

    Session session = HibernateSessionFactory.getSession();

    SQLQuery query = session.createSQLQuery(sql);
    query.setString(0, bo.nameoid);
    ServerWithLog4j.logger.debug("updateObjectLastRevision Query Last Revision BO sql=" + sql);
    List<?> queryList = query.list();
    if ((queryList != null) && (queryList.size() >= 1)) {
      String oid = (String) queryList.get(0);
      sql = new StringBuilder("update ").append(tableName)
          .append(" set ISLASTR = ?,ISLASTV=? where oid = ?").toString();
      ServerWithLog4j.logger.debug("updateObjectLastRevision sql=" + sql + "; oid=" + oid);
      query = session.createSQLQuery(sql);
      query.setInteger(0, 1);
      query.setInteger(1, 1);
      query.setString(2, oid);
      // Only this row's flags are set. Flags on other rows of the nameoid are not touched here.
      query.executeUpdate();
      return true;
    }
    return true;
  }


  /**
   * @param key
   * @param tableMap
   * @param boList
   * @param objMap
   */
  private void batchGetLastRevisionObject(String key, Map<String, String> tableMap,
      List<BusinessObject> boList, Map<String, Object[]> objMap) {
    // Queries the remaining rows for the given nameoids in IN lists of at most 500 values. With
    // 1200 objects the queries cover items 0–499 and 500–999 inside the loop and 1000–1199 after
    // it. With exactly 1000 the buffer is left empty and no trailing query runs.
    List<Object[]> objList = new ArrayList<Object[]>();
    Session session = HibernateSessionFactory.getSession();
    StringBuffer buffer = new StringBuffer();
    buffer.append("select oid, nameoid, revisionseq, versionseq, btmname");
    buffer.append(" from ").append(tableMap.get(key)).append(" t where t.nameoid in (");
    for (int i = 0; i < boList.size(); i++) {
      // No comma before the first value of each chunk (i % 500 == 0).
      if ((i % 500) > 0) {
        buffer.append(",");
      }
      buffer.append("'").append(escapeSqlLiteral(boList.get(i).nameoid)).append("'");
      if (((i + 1) % 500) == 0) {
        buffer.append(") order by nameoid, revisionseq desc, versionseq desc");
        SQLQuery query = session.createSQLQuery(buffer.toString());
        List<?> queryList = query.list();
        if ((queryList != null) && (queryList.size() >= 1)) {
          for (int j = 0; j < queryList.size(); j++) {
            objList.add((Object[]) queryList.get(j));
          }
        }
        buffer = new StringBuffer();
        // The next query prefix is written only if objects remain, which keeps the buffer empty
        // after an exact multiple of 500.
        if ((i + 1) != boList.size()) {
          buffer.append("select oid, nameoid, revisionseq, versionseq, btmname");
          buffer.append(" from ").append(tableMap.get(key)).append(" t where t.nameoid in (");
        }
      }
    }
    if (buffer.toString().length() > 0) {
      buffer.append(") order by nameoid, revisionseq desc, versionseq desc");
      SQLQuery query = session.createSQLQuery(buffer.toString());
      List<?> queryList = query.list();
      if ((queryList != null) && (queryList.size() >= 1)) {
        for (int j = 0; j < queryList.size(); j++) {
          objList.add((Object[]) queryList.get(j));
        }
      }
    }
    // Keeps one row per nameoid, replacing it only for a strictly higher revisionseq. Rows arrive
    // ordered by versionseq descending within each revisionseq, so on a revisionseq tie the first
    // row seen, which has the highest versionseq, is kept.
    for (int i = 0; i < objList.size(); i++) {
      Object[] obj = objList.get(i);
      String nameoid = (String) obj[1];
      // Numeric columns come back from the native query as BigDecimal.
      int revisionseq = ((BigDecimal) obj[2]).intValue();
      int versionseq = ((BigDecimal) obj[3]).intValue();
      if (objMap.get(nameoid) != null) {
        Object[] cobj = objMap.get(nameoid);
        int crevisionseq = ((BigDecimal) cobj[2]).intValue();
        int cversionseq = ((BigDecimal) cobj[3]).intValue();
        if (revisionseq > crevisionseq) {
          objMap.put(nameoid, obj);
        }
        else if ((revisionseq > crevisionseq) && (versionseq > cversionseq)) {
          objMap.put(nameoid, obj);
        }
      }
      else {
        objMap.put(nameoid, obj);
      }
    }
  }


  /**
   * @param tableName
   * @param bo
   * @return
   */
  private String getUpdateObjectLastRevisionSql(String tableName, BusinessObject bo) {

    // Same newest-row lookup as updateObjectLastRevision, but returns the UPDATE text with the oid
    // inlined instead of running it. Returns "" when the nameoid has no rows.
    String sql = new StringBuilder("select * from")
        .append(" (select oid from ").append(tableName).append(" t")
        .append(" where t.nameoid = ? order by t.revisionseq desc, ")
        .append("t.versionseq desc) c where rownum = 1").toString();

    Session session = HibernateSessionFactory.getSession();

    SQLQuery query = session.createSQLQuery(sql);
    query.setString(0, bo.nameoid);
    List<?> queryList = query.list();
    if ((queryList != null) && (queryList.size() >= 1)) {
      String oid = (String) queryList.get(0);
      sql = new StringBuilder("update ").append(tableName)
          .append(" set ISLASTR = 1,ISLASTV=1 where oid = '").append(oid).append("'")
          .toString();
      return sql;
    }
    return "";
  }


  /**
   * @param bos
   * @param type
   * @return
   * @throws Exception
   * @throws Throwable
   */
  public boolean batchDeleteBusinessObject(BusinessObject[] bos, int type) throws Exception,
      Throwable {
    // The order matters: rows are deleted first, then their links, and only then are last flags
    // repaired, so the repair sees just the surviving rows.
    long startTime = System.currentTimeMillis();
    // Start exec delete business object
    Map<String, String> tableMap = execBatchDeleteBusinessObject(bos, type);
    // End exec delete business object
    // Start Delete BusinessObject Related LinkObject
    execBatchDeleteBORelatedLO(bos, type);
    // End Delete BusinessObject Related LinkObject
    // Start Update ISLAST==1
    execBatchDeleteBOUpdateVersion(bos, tableMap);
    // End Update ISLAST==1
    long endTime = System.currentTimeMillis();
    ServerWithLog4j.logger.debug("batchDeleteBusinessObject duration: " + (endTime - startTime));
    return true;
  }


  /**
   * 构造删除BO的SQL语句
   * 
   * @param bo
   * @param type
   * @param tableName
   * @return
   */
  private String getDeleteBOSql(BusinessObject bo, int type, String tableName) {
    // Emits Oracle's "DELETE table WHERE" form. Type 1 also requires TS to match, so a row
    // modified since the caller read it is not deleted.
    String sql = "";
    // DELETE FROM table_name WHERE some_column=some_value
    StringBuilder sbSql = new StringBuilder().append("DELETE ").append(tableName).append(" WHERE ");
    if (type == 1) {
      sbSql.append("OID = ?");
      sbSql.append(" and TS = ?");
    }
    else if (type == 2) {
      sbSql.append("REVISIONOID = ?");
    }
    else if (type == 3) {
      sbSql.append("NAMEOID = ?");
    }
    sql = sbSql.toString();
    return sql;

  }


  /**
   * @param bo
   * @param type
   * @param tableName
   * @return
   */
  private String getBatchDeleteBOSql(BusinessObject bo, int type, String tableName) {
    String sql = "";
    // DELETE FROM table_name WHERE some_column=some_value
    StringBuilder sbSql = new StringBuilder().append("DELETE ").append(tableName).append(" WHERE ");
    if (type == 1) {
      // The TS literal is Timestamp.toString text parsed back with DATEFORMATTER. Identifiers pass
      // through escapeSqlLiteral before being spliced in.
      sbSql.append(new StringBuilder("OID = '").append(escapeSqlLiteral(bo.oid)).append("'").toString());
      sbSql.append(" and TS = to_timestamp('").append(new Timestamp(bo.ts)).append("','")
          .append(DATEFORMATTER).append("')");
    }
    else if (type == 2) {
      sbSql.append(new StringBuilder("REVISIONOID = '").append(escapeSqlLiteral(bo.revisionid)).append("'").toString());
    }
    else if (type == 3) {
      sbSql.append(new StringBuilder("NAMEOID = '").append(escapeSqlLiteral(bo.nameoid)).append("'").toString());
    }
    sql = sbSql.toString();
    return sql;

  }


  /**
   * @param query
   * @param bo
   * @param type
   * @throws SQLException
   */
  private void prepareDeleteBOPsmt(SQLQuery query, BusinessObject bo, int type)
      throws SQLException {
    // Marker count must match getDeleteBOSql: one identifier for every type, plus TS for type 1
    // only.
    int index = 0;
    String id = "";
    if (type == 1) {
      id = bo.oid;
    }
    else if (type == 2) {
      id = bo.revisionid;
    }
    else if (type == 3) {
      id = bo.nameoid;
    }
    query.setString(index++, id);
    if (type == 1) {
      query.setTimestamp(index++, new Timestamp(bo.ts));
    }
  }


  /**
   * A link type that allows this business type on both ends is added to both lists.
   */
  private void getRealtedLinks(String boName, List<String> fromList, List<String> toList,
      LinkType[] linkTypes) throws Exception, Throwable {
    for (LinkType linkType : linkTypes) {
      if (ArrayUtils.contains(linkType.btmItemsFrom, boName)) {
        fromList.add(linkType.name);
      }
      if (ArrayUtils.contains(linkType.btmItemsTo, boName)) {
        toList.add(linkType.name);
      }
    }
  }


  /**
   * @param oid
   * @param btmName
   * @return
   * @throws Throwable
   * @throws Exception
   */
  public BusinessObject getInfoBusinessObject(String oid, String btmName) throws Exception,
      Throwable {
    // Reads one row by OID with the fixed columns followed by the type's attribute columns, and
    // ServerObjectUtil.createBOByRS maps it using the same attribute array. When no row matches, a
    // blank new BusinessObject is returned rather than null.
    AttributeDef[] attrItems = getBOAttributeItem(btmName);
    String tableName = OmdHelper.getBTTableName(btmName);
    String sql = getSelectBOSql(oid, tableName, attrItems);
    PreparedStatement stmt = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    stmt.setString(1, oid);
    ResultSet rs = stmt.executeQuery();
    BusinessObject bo = new BusinessObject();
    if (rs.next()) {
      bo = ServerObjectUtil.createBOByRS(attrItems, rs);
    }
    close(rs);
    close(stmt);
    return bo;
  }


  /**
   * @param oid
   * @param btmName
   * @return
   * @throws Throwable
   * @throws Exception
   */
  public BusinessObject[] getLastRevisionBusinessObject(String oid, String btmName)
      throws Exception, Throwable {
    // The oid argument is used as a nameoid. The row read is the one recorded for that nameoid in
    // PLRELEASEDOBJ. The result is always a one-element array, whose element is blank when nothing
    // is released.
    AttributeDef[] attrItems = getBOAttributeItem(btmName);
    String tableName = OmdHelper.getBTTableName(btmName);
    HibernateSessionFactory.getSession();
    String nameoid = oid;
    String sql = getLastVersionSelectBOSql(nameoid, tableName, attrItems);
    PreparedStatement stmt = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    stmt.setString(1, nameoid);
    ResultSet rs = stmt.executeQuery();
    BusinessObject bo = new BusinessObject();
    if (rs.next()) {
      bo = ServerObjectUtil.createBOByRS(attrItems, rs);
    }
    close(rs);
    close(stmt);
    BusinessObject[] bos = new BusinessObject[1];
    bos[0] = bo;
    return bos;
  }


  /**
   * @param nameoid
   * @return
   */
  public String[] getLastReleasedBOId(String nameoid) {
    // Returns the PLRELEASEDOBJ row for the nameoid as strings, or null when none exists. The four
    // slots match the four values transferBusinessObject inserts: oid, revision oid, nameoid and
    // type name.
    Session session = HibernateSessionFactory.getSession();
    String sql = "select * from PLRELEASEDOBJ p where p.nameoid = ?";
    SQLQuery query = session.createSQLQuery(sql);
    query.setString(0, nameoid);
    List<?> queryList = query.list();
    if ((queryList != null) && (queryList.size() >= 1)) {
      Object[] array = (Object[]) queryList.get(0);
      String[] values = new String[4];
      for (int i = 0; i < array.length; i++) {
        values[i] = (String) array[i];
      }
      return values;
    }
    return null;
  }


  /**
   * @param oid
   * @param btmName
   * @param attrItems
   * @return
   */
  private String getSelectBOSql(String oid, String btmName, AttributeDef[] attrItems) {
    // The parameter named btmName receives a table name from its callers.
    String sql = "";
    // SELECT column_name(s) FROM table_name
    StringBuilder sbFields = new StringBuilder(
        "SELECT OID,REVISIONOID,NAMEOID,BtmName,isLastR,isFirstR,isLastV,isFirstV,Creator,CreateTime,LastModifier,"
            + "LastModifyTime,RevisionRule,VersionRule,RevisionSeq,RevisionValue,VersionSeq,VersionValue,LCTID,LCStatus,"
            + "TS,ID,NAME,DESCRIPTION,OWNER,COPYFROMVERSION");
    for (int i = 0; i < attrItems.length; i++) {
      sbFields.append(",");
      sbFields.append(attrItems[i].name);
    }
    sbFields.append(" FROM ").append(btmName).append(" p where p.OID = ?");
    sql = sbFields.toString();
    return sql;
  }


  private String getLastVersionSelectBOSql(String nameoid, String btmName, AttributeDef[] attrItems) {
    String sql = "";
    // SELECT column_name(s) FROM table_name
    StringBuilder sbFields = new StringBuilder(
        "SELECT OID,REVISIONOID,NAMEOID,BtmName,isLastR,isFirstR,isLastV,isFirstV,Creator,CreateTime,LastModifier,"
            + "LastModifyTime,RevisionRule,VersionRule,RevisionSeq,RevisionValue,VersionSeq,VersionValue,LCTID,LCStatus,"
            + "TS,ID,NAME,DESCRIPTION,OWNER,COPYFROMVERSION");
    for (int i = 0; i < attrItems.length; i++) {
      sbFields.append(",");
      sbFields.append(attrItems[i].name);
    }
    sbFields.append(" FROM ").append(btmName).append(" p where p.OID in ")
        .append("(select r.oid from PLRELEASEDOBJ r where r.nameoid = ?)");
    sql = sbFields.toString();
    return sql;
  }


  /**
   * @param bo
   * @return
   * @throws SQLException
   */
  public boolean checkInBusinessObject(BusinessObject bo) throws SQLException {
    // Stamps check-in by and modify time with bo.modifier and blanks the checkout columns. It then
    // discards the row's snapshot in PLM_BOM_CHECKOUT, so undo is no longer possible afterwards.
    Session session = HibernateSessionFactory.getSession();
    String tableName = OmdHelper.getBTTableName(bo.btName);
    String sql = getCheckInBOSql(bo, tableName);
    SQLQuery query = session.createSQLQuery(sql);
    prepareCheckInBOPsmt(query, bo);
    query.executeUpdate();
    deleteUndoCheckoutData(bo);
    return true;
  }


  /**
   * @param bos
   * @return
   * @throws SQLException
   */
  public boolean batchCheckInBusinessObject(BusinessObject[] bos) throws SQLException {
    // Objects are processed one at a time. An exception stops the loop with earlier check-ins
    // already applied in the session.
    for (BusinessObject bo : bos) {
      checkInBusinessObject(bo);
    }
    return true;
  }


  /**
   * @param bo
   * @param tableName
   * @return
   */
  private String getCheckInBOSql(BusinessObject bo, String tableName) {
    String sql = "";
    // UPDATE table_name SET column1=value1,column2=value2,... WHERE
    // some_column=some_value;
    StringBuilder sbSql = new StringBuilder().append("UPDATE ").append(tableName).append(" set ");
    sbSql.append("LASTMODIFIER = ?").append(",LASTMODIFYTIME = ?").append(",CHECKINBY = ?")
        .append(",CHECKINTIME = ?").append(",CHECKOUTBY = ?").append(",CHECKOUTTIME= ?");
    sbSql.append(" WHERE OID = ?");
    sql = sbSql.toString();
    return sql;
  }


  /**
   * @param query
   * @param bo
   * @throws SQLException
   */
  private void prepareCheckInBOPsmt(SQLQuery query, BusinessObject bo) throws SQLException {
    // Binding order: modifier, modify time, check-in by, check-in time, two blank checkout values,
    // then OID.
    int index = 0;
    query.setString(index++, bo.modifier);
    query.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    query.setString(index++, bo.modifier);
    query.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    query.setString(index++, "");
    query.setString(index++, "");
    query.setString(index++, bo.oid);
  }


  /**
   * @param bo
   * @return
   * @throws SQLException
   * @throws IOException
   */
  public boolean checkoutBusinessObject(BusinessObject bo) throws SQLException, IOException {
    // Locks the row with SELECT ... FOR UPDATE until the transaction ends and copies every column
    // into a map keyed by column name. If CHECKOUTBY already has a value it returns false without
    // writing. Otherwise it stores the snapshot for undo and stamps the checkout.
    Session session = HibernateSessionFactory.getSession();
    String tableName = OmdHelper.getBTTableName(bo.btName);
    String modifier = bo.modifier;
    // 锁定并读取对象当前数据
    String sql = getSelectForUpdateBOSql(bo.oid, tableName);
    PreparedStatement stmt = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    stmt.setString(1, bo.oid);
    ResultSet rs = stmt.executeQuery();
    String checkoutBy = null;
    HashMap<String, Object> map = new HashMap<String, Object>();
    while (rs.next()) {
      int count = rs.getMetaData().getColumnCount();
      checkoutBy = rs.getString("CHECKOUTBY");
      for (int i = 0; i < count; i++) {
        map.put(rs.getMetaData().getColumnName(i + 1), rs.getObject(i + 1));
      }
    }
    close(rs);
    close(stmt);

    // if this object has been checked out,return .
    if (checkoutBy != null) {
      return false;
    }

    // insert into PLM_BOM_CHECKOUT values(oid,checkoutvaues)
    sql = "insert into PLM_BOM_CHECKOUT values (?,?)";
    SQLQuery query = session.createSQLQuery(sql);
    prepareBackupCheckOutBOPsmt(query, map, bo);
    query.executeUpdate();

    sql = getCheckOutBOSql(bo, tableName);

    query = session.createSQLQuery(sql);
    prepareCheckOutBOPsmt(query, bo);
    query.executeUpdate();
    return true;
  }


  /**
   * @param bos
   * @return
   * @throws SQLException
   * @throws IOException
   */
  public boolean batchCheckoutBusinessObject(BusinessObject[] bos) throws SQLException, IOException {
    // The false returned for objects already checked out is ignored, so the batch always reports
    // true.
    for (BusinessObject bo : bos) {
      checkoutBusinessObject(bo);
    }
    return true;
  }


  /**
   * @param oid
   * @param btmName
   * @return
   */
  private String getSelectForUpdateBOSql(String oid, String btmName) {
    String sql = "";
    // SELECT column_name(s) FROM table_name
    StringBuilder sbFields = new StringBuilder("SELECT  * ");
    sbFields.append(" FROM ").append(btmName).append(" p where p.OID = ?");
    sbFields.append(" for update");
    sql = sbFields.toString();
    return sql;
  }


  /**
   * @param bo
   * @param tableName
   * @return
   */
  private String getCheckOutBOSql(BusinessObject bo, String tableName) {
    String sql = "";
    // UPDATE table_name SET column1=value1,column2=value2,... WHERE
    // some_column=some_value;
    StringBuilder sbSql = new StringBuilder().append("UPDATE ").append(tableName).append(" set ");
    sbSql.append("CHECKOUTBY = ?").append(",CHECKOUTTIME = ?");
    sbSql.append(" WHERE OID = ?");
    sql = sbSql.toString();
    return sql;
  }


  /**
   * @param query
   * @param bo
   * @throws SQLException
   */
  private void prepareCheckOutBOPsmt(SQLQuery query, BusinessObject bo) throws SQLException {
    int index = 0;
    query.setString(index++, bo.modifier);
    query.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    query.setString(index++, bo.oid);
  }


  /**
   * @param query
   * @param map
   * @param bo
   * @throws SQLException
   * @throws IOException
   */
  private void prepareBackupCheckOutBOPsmt(SQLQuery query, HashMap<String, Object> map,
      BusinessObject bo) throws IOException, SQLException {

    // 序列化hashmap
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Java serialization of the column map, so every column value the driver returned must be
    // Serializable for writeObject to succeed.
    ObjectOutputStream ops = new ObjectOutputStream(baos);
    ops.writeObject(map);
    ops.close();
    baos.close();

    int index = 0;
    query.setString(index++, bo.oid);
    query.setBinary(index++, baos.toByteArray());
    baos = null;
  }


  /**
   * @param bo
   * @return
   * @throws SQLException
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public boolean undoCheckoutBusinessObject(BusinessObject bo) throws SQLException, IOException,
      ClassNotFoundException {
    // Reads the serialized snapshot saved at checkout, rebuilds an UPDATE that writes every saved
    // column except OID back onto the row, runs it, and deletes the snapshot. If several snapshot
    // rows exist, the last one read wins.
    String tableName = OmdHelper.getBTTableName(bo.btName);
    String sql = getSelectUndoCheckoutSQL(bo);
    PreparedStatement stmt = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    stmt.setString(1, bo.oid);
    ResultSet rs = stmt.executeQuery();
    HashMap<String, Object> map = new HashMap<String, Object>();
    while (rs.next()) {
      byte[] props = rs.getBytes("CHECKOUTVALUE");
      ByteArrayInputStream baos = new ByteArrayInputStream(props);
      ObjectInputStream ops = new ObjectInputStream(baos);
      Object ob = ops.readObject();
      if (ob != null) {
        // Unchecked cast. The blob is expected to hold the HashMap written by
        // prepareBackupCheckOutBOPsmt.
        map = (HashMap<String, Object>) ob;
      }
      ops.close();
      baos.close();
      baos = null;
    }
    close(rs);
    close(stmt);

    ArrayList<Object> list = new ArrayList<Object>();
    sql = getUndoCheckoutSQL(bo, map, list, tableName);
    PreparedStatement psmt = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    prepareUndoCheckOutBOPsmt(psmt, list);
    psmt.execute();

    close(psmt);
    deleteUndoCheckoutData(bo);
    return true;
  }


  /**
   * @param bos
   * @return
   * @throws SQLException
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public boolean batchUnCheckOutBusinessObject(BusinessObject[] bos) throws SQLException,
      IOException, ClassNotFoundException {
    // Sequential. An exception leaves earlier objects already restored in the session.
    for (BusinessObject bo : bos) {
      undoCheckoutBusinessObject(bo);
    }
    return true;
  }


  /**
   * @param bo
   * @return
   */
  private String getSelectUndoCheckoutSQL(BusinessObject bo) {
    StringBuilder insertSql = new StringBuilder();
    insertSql.append("select checkoutvalue from PLM_BOM_CHECKOUT where  oid = ");
    insertSql.append("?");
    return insertSql.toString();
  }


  /**
   * @param bo
   */
  private void deleteUndoCheckoutData(BusinessObject bo) {
    String sql = "delete PLM_BOM_CHECKOUT where oid = ?";
    SQLQuery query = HibernateSessionFactory.getSession().createSQLQuery(sql);
    query.setString(0, bo.oid);
    query.executeUpdate();
  }


  /**
   * @param bo
   * @param map
   * @param list
   * @param tableName
   * @return
   */
  private String getUndoCheckoutSQL(BusinessObject bo, HashMap<String, Object> map,
      ArrayList<Object> list, String tableName) {
    // Column order follows the map's iteration, and values go into list during the same pass, so
    // markers and values line up. OID is skipped in SET and its value appended last for the WHERE
    // clause.
    StringBuilder sbSql = new StringBuilder().append("UPDATE ").append(tableName).append(" set ");
    Iterator<String> itor = map.keySet().iterator();
    boolean isFirst = true;
    while (itor.hasNext()) {
      String key = itor.next();
      if (key.equals("OID")) {
        continue;
      }
      if (isFirst) {
        isFirst = false;
      }
      else {
        sbSql.append(",");
      }
      sbSql.append(key).append(" = ?");
      list.add(map.get(key));
    }
    sbSql.append(" WHERE OID = ?");
    list.add(bo.oid);
    return sbSql.toString();
  }


  /**
   * @param stmt
   * @param list
   * @throws SQLException
   */
  private void prepareUndoCheckOutBOPsmt(PreparedStatement stmt, ArrayList<Object> list)
      throws SQLException {
    // setObject lets the driver choose the SQL type from each restored Java value.
    int index = 1;
    int size = list.size();
    for (int i = 0; i < size; i++) {
      stmt.setObject(index++, list.get(i));
    }
  }


  /**
   * @param bo
   * @param destination
   * @param releaseStatus
   * @throws SQLException
   */
  public boolean transferBusinessObject(BusinessObject bo, String destination,
      String releaseStatus) throws SQLException {
    // Sets the lifecycle state to destination and refreshes TS and modify time without checking
    // the old TS. When releaseStatus is non-blank and equals destination, and the object is both
    // last revision and last version, the nameoid's PLRELEASEDOBJ row is replaced by one for this
    // object, so this path leaves at most one released entry per nameoid.
    String tableName = OmdHelper.getBTTableName(bo.btName);
    String sql = getTransitionBOSql(bo, tableName);
    SQLQuery query = HibernateSessionFactory.getSession().createSQLQuery(sql);
    prepareTransitionBOQuery(query, bo, destination);
    query.executeUpdate();

    if ((!releaseStatus.trim().equals("")) && releaseStatus.equals(destination)
        && bo.isLastR && bo.isLastV)
    {
      // The delete runs before the insert so the old released entry for the nameoid is gone before
      // the new one is added.
      String deleteSql = "delete from PLRELEASEDOBJ where NAMEOID = ?";
      query = HibernateSessionFactory.getSession().createSQLQuery(deleteSql);
      prepareDeleteHistoryReleasedObjQuery(query, bo);
      query.executeUpdate();

      String createSql = "insert into PLRELEASEDOBJ values(?, ?, ?, ?)";
      query = HibernateSessionFactory.getSession().createSQLQuery(createSql);
      prepareCreateReleasedObjQuery(query, bo);
      query.executeUpdate();
      return true;
    }
    return true;
  }


  /**
   * @param bo
   * @param tableName
   * @return
   */
  private String getTransitionBOSql(BusinessObject bo, String tableName) {
    String sql = "";
    // UPDATE table_name SET column1=value1,column2=value2,... WHERE
    // some_column=some_value;
    StringBuilder sbSql = new StringBuilder().append("UPDATE ").append(tableName).append(" set ");
    sbSql.append("LASTMODIFIER = ?").append(", LASTMODIFYTIME = ?").append(", LCStatus = ?");
    sbSql.append(",TS = ?");
    sbSql.append(" WHERE OID = ?");
    sql = sbSql.toString();
    return sql;
  }


  /**
   * @param query
   * @param bo
   * @param destination
   * @throws SQLException
   */
  private void prepareTransitionBOQuery(SQLQuery query, BusinessObject bo, String destination)
      throws SQLException {
    // One time value serves as both LASTMODIFYTIME and TS, and is written back to bo with the new
    // state.
    int index = 0;
    query.setString(index++, bo.modifier);
    long curTime = System.currentTimeMillis();
    Timestamp nowtime = new Timestamp(curTime);
    query.setTimestamp(index++, nowtime);
    query.setString(index++, destination);
    query.setTimestamp(index++, nowtime);
    query.setString(index++, bo.oid);
    bo.lcStatus = destination;
    bo.ts = curTime;
    bo.modifyTime = curTime;
  }


  /**
   * @param query
   * @param bo
   * @throws SQLException
   */
  private void prepareDeleteHistoryReleasedObjQuery(SQLQuery query, BusinessObject bo)
      throws SQLException {
    int index = 0;
    query.setString(index++, bo.nameoid);
  }


  /**
   * @param query
   * @param bo
   * @throws SQLException
   */
  private void prepareCreateReleasedObjQuery(SQLQuery query, BusinessObject bo)
      throws SQLException {
    int index = 0;
    query.setString(index++, bo.oid);
    query.setString(index++, bo.revisionid);
    query.setString(index++, bo.nameoid);
    query.setString(index++, bo.btName);
  }


  /**
   * @param bos
   * @param vos
   * @param releaseStatus
   * @throws HibernateException
   * @throws SQLException
   */
  public boolean batchTransferBusinessObject(BusinessObject[] bos, TransitionVO[] vos,
      String[] releaseStatus) throws HibernateException, SQLException {
    // 批量更新生命周期状态
    batchUpdateLifeCycleStatus(bos, vos);

    // 批量更新生命周期的释放状态
    List<Integer> releaseList = new ArrayList<Integer>();
    // bos, vos and releaseStatus are parallel arrays, so entry i of each describes the same
    // object.
    for (int i = 0; i < bos.length; i++) {
      if ((!releaseStatus[i].trim().equals("")) && releaseStatus[i].equals(vos[i].destination)
          && bos[i].isLastR && bos[i].isLastV) {
        releaseList.add(i);
      }
    }
    // No qualifying object means PLRELEASEDOBJ is left untouched.
    if (releaseList.size() == 0) {
      return true;
    }
    batchCreateLatestRelaseObject(bos, releaseList);
    return true;
  }


  /**
   * @param bos
   * @param vos
   * @throws HibernateException
   * @throws SQLException
   */
  private void batchUpdateLifeCycleStatus(BusinessObject[] bos, TransitionVO[] vos)
      throws HibernateException, SQLException {
    // One time value is shared by every row in the batch and written back to each object.
    long currentTime = System.currentTimeMillis();
    Map<String, String> tableMap = new HashMap<String, String>();
    ArrayList<String> transferSqlList = new ArrayList<String>();
    for (int i = 0; i < bos.length; i++) {
      String tableName = tableMap.get(bos[i].btName);
      if (tableName == null) {
        tableName = OmdHelper.getBTTableName(bos[i].btName);
        tableMap.put(bos[i].btName, tableName);
      }
      transferSqlList.add(getTransferSql(bos[i], tableName, vos[i].destination, currentTime));
    }
    Statement st = HibernateSessionFactory.getSessionConnection().createStatement();
    int size = transferSqlList.size();
    int i = 0;
    for (i = 0; i < size; i++) {
      st.addBatch(transferSqlList.get(i));
      if (((i + 1) % BATCHSIZE == 0)) {
        st.executeBatch();
      }
    }
    st.executeBatch();
    if (st != null) {
      st.close();
      st = null;
    }
  }


  /**
   * @param bos
   * @param releaseList
   * @throws HibernateException
   * @throws SQLException
   */
  private void batchCreateLatestRelaseObject(BusinessObject[] bos, List<Integer> releaseList)
      throws HibernateException, SQLException {
    // All released-entry deletes are batched and executed before any insert, mirroring the
    // delete-then-insert order of transferBusinessObject.
    ArrayList<String> deleteSqlList = new ArrayList<String>();
    List<String> insertSqlList = new ArrayList<String>();
    for (int i = 0; i < releaseList.size(); i++) {
      StringBuffer deleteSql = new StringBuffer("delete from PLRELEASEDOBJ where NAMEOID = '")
          .append(escapeSqlLiteral(bos[releaseList.get(i)].nameoid)).append("'");
      deleteSqlList.add(deleteSql.toString());
      StringBuffer insertSql = new StringBuffer("insert into PLRELEASEDOBJ values(").append("'")
          .append(escapeSqlLiteral(bos[releaseList.get(i)].oid)).append("'").append(",'")
          .append(escapeSqlLiteral(bos[releaseList.get(i)].revisionid)).append("'").append(",'")
          .append(escapeSqlLiteral(bos[releaseList.get(i)].nameoid)).append("'").append(",'")
          .append(escapeSqlLiteral(bos[releaseList.get(i)].btName)).append("'").append(")");
      insertSqlList.add(insertSql.toString());
    }
    Statement st = HibernateSessionFactory.getSessionConnection().createStatement();
    int size = deleteSqlList.size();
    int i = 0;
    for (i = 0; i < size; i++) {
      st.addBatch(deleteSqlList.get(i));
      if (((i + 1) % BATCHSIZE == 0)) {
        st.executeBatch();
      }
    }
    st.executeBatch();
    size = insertSqlList.size();
    for (i = 0; i < size; i++) {
      st.addBatch(insertSqlList.get(i));
      if (((i + 1) % BATCHSIZE == 0)) {
        st.executeBatch();
      }
    }
    st.executeBatch();

    if (st != null) {
      st.close();
      st = null;
    }

  }


  /**
   * @param bo
   * @param tableName
   * @param destination
   * @return
   */
  private String getTransferSql(BusinessObject bo, String tableName, String destination,
      long currentTime) {
    // UPDATE table_name SET column1=value1,column2=value2,... WHERE
    // some_column=some_value;
    StringBuilder sbSql = new StringBuilder().append("UPDATE ").append(tableName).append(" set ")
        .append("LASTMODIFIER = '").append(escapeSqlLiteral(bo.modifier)).append("'")
        .append(", LASTMODIFYTIME = to_timestamp('").append(new Timestamp(currentTime)).append("','")
        .append(DATEFORMATTER).append("')")
        .append(", LCStatus = '").append(escapeSqlLiteral(destination)).append("'").append(",TS = to_timestamp('")
        .append(new Timestamp(currentTime)).append("','").append(DATEFORMATTER).append("')")
        .append(" WHERE OID = '").append(escapeSqlLiteral(bo.oid)).append("'");
    bo.ts = currentTime;
    bo.lcStatus = destination;
    bo.modifyTime = currentTime;
    return sbSql.toString();
  }


  /**
   * @param bo
   * @param userInfo
   * @return
   * @throws SQLException
   */
  public boolean changeBusinessObjectOwner(BusinessObject bo, UserInfo userInfo)
      throws SQLException {
    // Sets OWNER to userInfo.userName and LASTMODIFIER to bo.modifier, refreshing modify time and
    // TS. No TS match is required, and the in-memory bo is not changed.
    String tableName = OmdHelper.getBTTableName(bo.btName);

    Session session = HibernateSessionFactory.getSession();
    // Update Change Business Object Owner Information
    String sql = getChangeBOOnwerSql(bo, tableName);
    SQLQuery query = session.createSQLQuery(sql);

    prepareChangeBOOnwerQuery(query, bo, userInfo);
    query.executeUpdate();
    return true;
  }


  /**
   * @param bos
   * @param userList
   * @return
   * @throws SQLException
   */
  public boolean batchChangeBusinessObjectOwner(BusinessObject[] bos, UserInfo[] userList)
      throws SQLException {
    // Batch Change Business Object Owner
    for (int i = 0; i < bos.length; i++) {
      // userList[i] is the new owner for bos[i]. A shorter userList throws part-way through.
      changeBusinessObjectOwner(bos[i], userList[i]);
    }
    return true;
  }


  /**
   * @param bo
   * @param tableName
   * @return
   */
  private String getChangeBOOnwerSql(BusinessObject bo, String tableName) {
    String sql = String.format("UPDATE %s set LASTMODIFIER=?, LASTMODIFYTIME=?,"
        + " OWNER=?, TS=? WHERE OID=?", tableName);
    return sql;
  }


  /**
   * @param query
   * @param bo
   * @param userInfo
   * @throws SQLException
   */
  private void prepareChangeBOOnwerQuery(SQLQuery query, BusinessObject bo, UserInfo userInfo)
      throws SQLException {
    int index = 0;
    query.setString(index++, bo.modifier);
    query.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    query.setString(index++, userInfo.userName);
    query.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    query.setString(index++, bo.oid);
  }


  /**
   * @param tableName
   * @param revisionOid
   * @param nameOid
   * @param versionType
   * @return
   * @throws HibernateException
   * @throws SQLException
   */
  public VersionDataInfo getNextVersionValue(String tableName, String revisionOid, String nameOid,
      int versionType) throws HibernateException, SQLException {
    // Reads the highest VERSIONSEQ row of the revision and steps it with cumputeNextVersion. When
    // no row exists, stepping starts from VersionDataInfo's initial values.
    VersionDataInfo info = new VersionDataInfo();
    String sql = getTypeLatestVersionSql(tableName, revisionOid, nameOid);

    PreparedStatement pst = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    pst.setString(1, revisionOid);
    pst.setString(2, nameOid);
    ResultSet rs = pst.executeQuery();
    while (rs.next()) {
      info.versionVal = rs.getString("VERSIONVALUE");
      // The loop reads at most one row, because the SQL limits the result with rownum = 1.
      info.versionSeq = rs.getShort("VERSIONSEQ");
    }
    close(rs);
    close(pst);
    info = cumputeNextVersion(info, versionType);
    return info;
  }


  /**
   * @param tableName
   * @param revisionOid
   * @param nameOid
   * @return
   */
  private String getTypeLatestVersionSql(String tableName, String revisionOid, String nameOid) {
    String sql = String.format("SELECT * FROM (select VERSIONVALUE, VERSIONSEQ from %s "
        + "where REVISIONOID=? and NAMEOID=? order by versionseq desc)"
        + " where rownum = 1", tableName);
    return sql;
  }


  /**
   * @param info
   * @param versionType
   * @return
   */
  public VersionDataInfo cumputeNextVersion(VersionDataInfo info, int versionType) {
    // Rules 0 and 2 step a numeric version, for example value "3" with sequence 3 becomes "4" with
    // sequence 4, and need versionVal to parse as an int. Any other rule steps the value with
    // RevisionComputer.cumputeLowChar. The sequence always rises by one.
    if ((versionType == 0) || (versionType == 2)) {
      info.versionSeq++;
      info.versionVal = String.valueOf(Integer.valueOf(info.versionVal).intValue() + 1);
    }
    else {
      info.versionSeq++;
      RevisionComputer computer = new RevisionComputer();
      info.versionVal = computer.cumputeLowChar(info.versionVal);
    }
    return info;
  }


  /**
   * @param btName
   * @param nameOid
   * @param revisionRule
   * @param revInput
   * @param revisionVal
   * @return
   * @throws Exception
   */
  public RevisionDataInfo getNextRevisionValueObject(String btName, String nameOid,
      String revisionRule, boolean revInput, String revisionVal) throws Exception {
    // With manual entry, the given revision value must not already exist for the nameoid,
    // otherwise VCIError is thrown. The next revision is then computed by getNextRevisionValue.
    String tableName = OmdHelper.getBTTableName(btName);
    Session session = HibernateSessionFactory.getSession();
    if (revInput) {
      // 校验当前版本下，按照手工输入规则录入的修订版本是否已存在
      String sql = String.format("select count(*) as count from %s where NAMEOID=? and REVISIONVALUE=?",
          tableName);
      SQLQuery query = session.createSQLQuery(sql);
      query.setString(0, nameOid);
      query.setString(1, revisionVal);
      List<?> queryList = query.list();
      int revsionCount = ((BigDecimal) queryList.get(0)).intValue();
      if (revsionCount > 0) {
        throw new VCIError("P0010SOF-00012", new String[0]);
      }
    }
    RevisionDataInfo info = getNextRevisionValue(tableName, nameOid, revisionRule, revInput,
        revisionVal);
    return info;
  }


  /**
   * @param tableName
   * @param nameOid
   * @param revisionRule
   * @param revInput
   * @param revisionVal
   * @return
   * @throws Exception
   */
  public RevisionDataInfo getNextRevisionValue(String tableName, String nameOid,
      String revisionRule, boolean revInput, String revisionVal) throws Exception {
    // Reads the highest REVISIONSEQ row of the nameoid. Manual entry keeps the caller's value and
    // only raises the sequence by one; automatic entry derives both from the revision rule.
    String sql = getTypeLatestRevisionSql(tableName, nameOid, revisionRule);
    Statement stmt = HibernateSessionFactory.getSessionConnection().createStatement();
    ResultSet rs = stmt.executeQuery(sql);
    RevisionDataInfo info = new RevisionDataInfo();
    while (rs.next()) {
      info.revisionVal = rs.getString("REVISIONVALUE");
      info.revisionSeq = rs.getShort("REVISIONSEQ");
    }
    close(rs);
    close(stmt);
    if (revInput) {
      info.revisionSeq++;
      info.revisionVal = revisionVal;
    }
    else {
      info = cumputeNextRevision(info, revisionRule);
    }
    return info;
  }


  /**
   * @param revisonValue
   * @param revisonSeq
   * @param revisionRule
   * @return
   * @throws Exception
   */
  public RevisionDataInfo getNextRevisionValue(String revisonValue, short revisonSeq,
      String revisionRule) throws Exception {
    // Computes the next revision from a given value and sequence without reading the database.
    RevisionDataInfo info = new RevisionDataInfo();
    info.revisionVal = revisonValue;
    info.revisionSeq = revisonSeq;
    info = cumputeNextRevision(info, revisionRule);
    return info;
  }


  /**
   * @param tableName
   * @param nameOid
   * @param revisionRule
   * @return
   */
  public String getTypeLatestRevisionSql(String tableName, String nameOid, String revisionRule) {
    // The nameoid is inlined as a literal after escapeSqlLiteral, and the query returns only the
    // top row by REVISIONSEQ.
    StringBuilder strBuffer = new StringBuilder();
    strBuffer.append("select * from (").append("select REVISIONVALUE, REVISIONSEQ").append(" from ")
        .append(tableName).append(" where NAMEOID = '").append(escapeSqlLiteral(nameOid)).append("'")
        .append(" order by REVISIONSEQ desc").append(") where rownum = 1");
    return strBuffer.toString();
  }


  /**
   * @param info
   * @param revisionRule
   * @return
   * @throws Exception
   */
  private RevisionDataInfo cumputeNextRevision(RevisionDataInfo info, String revisionRule)
      throws Exception {

    // Strips the rule's prefix and suffix, validates the core with isNumberAndChar, asks
    // RevisionComputer for the next core while honouring the rule's jumpCharacter, and wraps the
    // result again. A next value equal to the current one means no further revision is possible
    // and VCIError is thrown. The sequence rises by one only on success.
    VersionRule versionRule = OMCacheProvider.getVersionRule(revisionRule);
    String prefix = versionRule.prefixion;// 取出前缀
    String suffix = versionRule.suffix;// 取出后缀
    String currentVal = revertRevisionVal(info.revisionVal, prefix, suffix);// 截取掉前后缀取出真实的版本号
    RevisionComputer computer = new RevisionComputer();
    boolean isValidChar = computer.isNumberAndChar(currentVal);
    if (!isValidChar) {
      throw new VCIError("P0010SOF-00013", new String[0]); // 版本号不符合规范！
    }

    String nextVal = computer.computerNextRevision(currentVal, versionRule.jumpCharacter);
    if (nextVal.equals(currentVal)) {
      throw new VCIError("P0010SOF-00014", new String[0]); // 当前版本已是最新修订版本，不能再升级。
    }
    info.revisionVal = prefix + nextVal + suffix;
    info.revisionSeq++;
    return info;
  }


  /**
   * @param str
   * @param prefix
   * @param suffix
   * @return
   */
  private String revertRevisionVal(String str, String prefix, String suffix) {
    // For example, "R12-x" with prefix "R" and suffix "-x" becomes "12-x", then "12". The value
    // must start with the prefix and be long enough to hold both, otherwise substring throws
    // StringIndexOutOfBoundsException.
    String current = str.substring(prefix.length());
    current = current.substring(0, current.length() - suffix.length());
    return current;
  }


  public String[] getClssficationValue(String sql, Map<String, String> conditions)
      throws HibernateException, SQLException {
    // Substitutes the conditions as bound parameters and returns the first column of every row as
    // a string.
    List<String> params = new ArrayList<String>();
    sql = bindConditions(sql, conditions, params);
    PreparedStatement stmt = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    for (int p = 0; p < params.size(); p++) {
      stmt.setString(p + 1, params.get(p));
    }
    ResultSet rs = stmt.executeQuery();
    List<String> list = new ArrayList<String>();
    while (rs.next()) {
      list.add(rs.getString(1));
    }
    close(rs);
    close(stmt);
    return list.toArray(new String[0]);
  }


  /**
   * The number of columns returned is counted from the SQL text between the leading "select " and
   * the first lower-case " from ", split on commas. "select a, b, c from t" gives 3, and a comma
   * inside an expression such as nvl(a,b) counts as an extra column.
   */
  public String[][] getSqlQueryResult(String sql, Map<String, String> conditions)
      throws SQLException {
    List<String> params = new ArrayList<String>();
    sql = bindConditions(sql, conditions, params);
    PreparedStatement stmt = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
    for (int p = 0; p < params.size(); p++) {
      stmt.setString(p + 1, params.get(p));
    }
    ResultSet rs = stmt.executeQuery();
    String str = sql.substring("select".length() + 1);
    str = str.substring(0, str.indexOf(" from "));
    int queryColSize = str.split(",").length;
    List<String[]> list = new ArrayList<String[]>();
    while (rs.next()) {
      String values[] = new String[queryColSize];
      for (int i = 0; i < queryColSize; i++) {
        values[i] = rs.getString(i + 1);
      }
      list.add(values);
    }
    close(rs);
    close(stmt);
    return list.toArray(new String[0][]);
  }


  /**
   * 将条件占位符替换为参数标记，params按标记在语句中的顺序接收参数值
   *
   * @param sql
   * @param conditions
   * @param params
   * @return
   */
  private String bindConditions(String sql, Map<String, String> conditions, List<String> params) {
    // Replaces named placeholders with "?" and fills params in textual order. For each key the
    // first form found among "%:key%", "%:key", ":key%" and ":key" is used for every occurrence,
    // and the value gets matching % wildcards for LIKE. Other forms of the same key stay in the
    // text, and keys are matched as plain substrings.
    List<Integer> positions = new ArrayList<Integer>();
    for (Map.Entry<String, String> entry : conditions.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      String pattern;
      String param;
      if (sql.indexOf("%:" + key + "%") >= 0) {
        pattern = "%:" + key + "%";
        param = "%" + value + "%";
      }
      else if (sql.indexOf("%:" + key) >= 0) {
        pattern = "%:" + key;
        param = "%" + value;
      }
      else if (sql.indexOf(":" + key + "%") >= 0) {
        pattern = ":" + key + "%";
        param = value + "%";
      }
      else if (sql.indexOf(":" + key) >= 0) {
        pattern = ":" + key;
        param = value;
      }
      else {
        continue;
      }
      int idx = sql.indexOf(pattern);
      while (idx >= 0) {
        sql = sql.substring(0, idx) + "?" + sql.substring(idx + pattern.length());
        // A pattern collapses to one character, so markers recorded earlier at higher offsets move
        // left by pattern length minus one. For example, a marker at 40 becomes 39 when ":b" at 20
        // is replaced, and b's value is inserted before it in params.
        int shift = pattern.length() - 1;
        int insertAt = 0;
        for (int i = 0; i < positions.size(); i++) {
          int pos = positions.get(i);
          if (pos > idx) {
            positions.set(i, pos - shift);
          }
          else {
            insertAt = i + 1;
          }
        }
        // Inserting after the last lower offset keeps positions sorted, so params ends up in the
        // order of the "?" markers regardless of map iteration order.
        positions.add(insertAt, idx);
        params.add(insertAt, param);
        // The search restarts just past the new "?" so an inserted marker is never matched again.
        idx = sql.indexOf(pattern, idx + 1);
      }
    }
    return sql;
  }


  public String[][] getCustomSqlValue(String[] sqls) throws HibernateException, SQLException {
    // Joins the queries with " union " in chunks of 100 and runs each chunk as one query, so 250
    // queries run as chunks of 100, 100 and 50. Each query must yield two columns, the first
    // readable as an int. union also drops duplicate rows within a chunk.
    Statement stmt = HibernateSessionFactory.getSessionConnection().createStatement();
    String sql = "";
    List<String[]> list = new ArrayList<String[]>();
    for (int i = 0; i < sqls.length; i++) {
      // Reaching a multiple of 100 first runs the accumulated chunk. The current query then starts
      // a new chunk without a leading union.
      if (((i % 100) == 0) && (i != 0)) {
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
          String[] strArray = new String[2];
          strArray[0] = String.valueOf(rs.getInt(1));
          strArray[1] = rs.getString(2);
          list.add(strArray);
        }
        close(rs);
        sql = "";
      }
      else if ((i % 100) != 0) {
        sql += " union ";
      }
      sql += sqls[i];
    }
    if (sql.length() != 0) {
      ResultSet rs = stmt.executeQuery(sql);
      while (rs.next()) {
        String[] strArray = new String[2];
        strArray[0] = String.valueOf(rs.getInt(1));
        strArray[1] = rs.getString(2);
        list.add(strArray);
      }
      close(rs);
      close(stmt);
    }
    return list.toArray(new String[0][]);
  }

}
