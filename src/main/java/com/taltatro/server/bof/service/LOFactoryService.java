/*
 * Stores, reads, updates and deletes relation records between business objects, one table per link
 * type. The table name comes from OmdHelper and the extra columns come from the link type's
 * attribute definitions held by OMCacheProvider. Single creates first count existing rows to
 * enforce the link type's 1-1, 1-N or N-1 cardinality. Batch creates group objects by link type
 * and send one parameterized JDBC batch per type. Updates and deletes match on OID plus TS, so a
 * row changed since it was read is left alone. Every method works on the session from
 * HibernateSessionFactory and none of them commits. Reads rely on one fixed column order shared by
 * the SELECT builders and createLOByRS.
 */
package com.taltatro.server.bof.service;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.omd.constants.LinkConstants;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.bof.objects.LinkTypeWrap;
import com.taltatro.server.cache.OMCacheProvider;

import java.math.BigDecimal;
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

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Singleton service whose only instance field is the batch size, so one instance is shared by all
 * callers.
 */
public class LOFactoryService extends BOFactoryBaseService {

	/**
	 * Rows queued on a JDBC batch before it is flushed. For 4500 links of one type, executeBatch
	 * runs at rows 2000 and 4000 inside the loop, then once more for the last 500.
	 */
	private int BATCHSIZE = 2000;

	private static LOFactoryService instance = null;

	private LOFactoryService() {
	};

	/**
	 * Lazily builds the single instance. Synchronized so that two first callers cannot each
	 * construct one.
	 */
	public synchronized static LOFactoryService getInstance() {
		if (instance == null) {
			instance = new LOFactoryService();
		}
		return instance;
	}

	/**
	 * 
	 * @Function: createLinkObject
	 * @Description: 创建关系对象记录，主要是获取连接对象记录后入库
	 * 
	 * @param lo
	 * @return LinkObject
	 * @throws Throwable
	 */
	public LinkObject createLinkObject(LinkObject lo)throws Exception, Throwable {
		// The link type name on the object selects both the target table and the cardinality rules
		// checked below.
		String tableName = OmdHelper.getLTTableName(lo.ltName);
		LinkType linkType = OMCacheProvider.getLinkType(lo.ltName);
		// 检查LinkType是不是11,1N,N1的情况，需要检查from和to对应LinkObject在库中的关系记录数量
		// 1N：已有相同T_OID的记录时不允许添加
		// N1：已有相同F_OID的记录时不允许添加
		int count = 0;

		// Maps cardinality to a count query: 1-N uses type 2 (rows with the same T_OID), N-1 uses
		// type 3 (same F_OID), 1-1 uses type 1 (either end). N-N and any other pair leave count at
		// 0, so no check is made. Example: for a 1-N type with a stored row whose T_OID equals
		// lo.toOid, count is 1 and the insert is refused.
		if (linkType.relationFrom.equals("1") && linkType.relationTo.equals("N")) {
			count = getLinkObjectCountByFromTOObject(lo.fromOid, lo.toOid,
					tableName, 2);
		} else if (linkType.relationFrom.equals("N")
				&& linkType.relationTo.equals("1")) {
			count = getLinkObjectCountByFromTOObject(lo.fromOid, lo.toOid,
					tableName, 3);
		} else if (linkType.relationFrom.equals("1")
				&& linkType.relationTo.equals("1")) {
			count = getLinkObjectCountByFromTOObject(lo.fromOid, lo.toOid,
					tableName, 1);
		}
		// The error carries the two cardinality strings as message arguments, for example
		// {"1","N"}.
		if (count > 0) {
			throw new VCIError("P0010LOL-00005", new String[] {
					linkType.relationFrom, linkType.relationTo });
		}

		// Keyed by the definition's name exactly as stored. Later lookups use
		// attrName.toLowerCase(), so a definition only matches if its name is lower case.
		AttributeDef[] items = OMCacheProvider.getAttributes(linkType.attributes);
		Map<String, AttributeDef> attrItemMap = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			attrItemMap.put(items[i].name, items[i]);
		}

		// getCreateLOSql and prepareCreateLOPsmt filter newAttrValList by the same map-membership
		// test, which keeps the placeholder count equal to the number of bound values. A change to
		// one filter must be made in the other.
		String sql = getCreateLOSql(lo, tableName, attrItemMap);

		Session session = HibernateSessionFactory.getSession();
		SQLQuery query = session.createSQLQuery(sql);

		// Besides binding, this assigns a new oid when it is empty, sets creator, modifier and the
		// three time fields on lo, so the returned object matches the stored row.
		prepareCreateLOPsmt(query, lo, attrItemMap);

		query.executeUpdate();
		return lo;
	}

	/**
	 * Same flow as the public overload, but the caller supplies the link type and attribute map,
	 * so no cache lookups are made here.
	 */
	private LinkObject createLinkObject(LinkObject lo, LinkType linkType,
			Map<String, AttributeDef> attrItemMap) throws Exception, Throwable {
		String tableName = OmdHelper.getLTTableName(lo.ltName);
		int count = 0;

		if (linkType.relationFrom.equals("1") && linkType.relationTo.equals("N")) {
			count = getLinkObjectCountByFromTOObject(lo.fromOid, lo.toOid,
					tableName, 2);
		} else if (linkType.relationFrom.equals("N")
				&& linkType.relationTo.equals("1")) {
			count = getLinkObjectCountByFromTOObject(lo.fromOid, lo.toOid,
					tableName, 3);
		} else if (linkType.relationFrom.equals("1")
				&& linkType.relationTo.equals("1")) {
			count = getLinkObjectCountByFromTOObject(lo.fromOid, lo.toOid,
					tableName, 1);
		}
		if (count > 0) {
			throw new VCIError("P0010LOL-00005", new String[] {
					linkType.relationFrom, linkType.relationTo });
		}

		String sql = getCreateLOSql(lo, tableName, attrItemMap);

		Session session = HibernateSessionFactory.getSession();
		SQLQuery query = session.createSQLQuery(sql);

		prepareCreateLOPsmt(query, lo, attrItemMap);

		query.executeUpdate();
		return lo;
	}

	// 获取LinkObject中相关的对象的关系数量
	private int getLinkObjectCountByFromTOObject(String fromOid, String toOid,
			String tableName, int type) throws SQLException {
		// type selects the count query: 1 checks both ends, 2 checks the to end, 3 checks the from
		// end. Any other value leaves sql empty.
		String sql = "";
		if (type == 1) {
			sql = getSelectLOOneOneCountSql(fromOid, toOid, tableName);
		} else if (type == 2) {
			sql = getSelectLOOneManyCountSql(fromOid, toOid, tableName);
		} else if (type == 3) {
			sql = getSelectLOManyOneCountSql(fromOid, toOid, tableName);
		}

		Session session = HibernateSessionFactory.getSession();
		SQLQuery query = session.createSQLQuery(sql);
		// Bindings must match the placeholders built above: type 1 has two (F_OID then T_OID),
		// types 2 and 3 have one each.
		if (type == 1) {
			query.setString(0, fromOid);
			query.setString(1, toOid);
		} else if (type == 2) {
			query.setString(0, toOid);
		} else if (type == 3) {
			query.setString(0, fromOid);
		}

		List queryList = query.list();
		// count(*) returns one row, and its value is cast to BigDecimal. A driver that returns
		// another Number type for count would raise ClassCastException here.
		int count = ((java.math.BigDecimal) queryList.get(0)).intValue();
		return count;
	}

	private String getSelectLOOneOneCountSql(String fromOid, String toOid,
			String tableName) {
		String sql = "";
		// OR condition: any row that already uses fromOid as its from end, or toOid as its to end,
		// counts.
		StringBuffer sbFields = new StringBuffer("SELECT count(*) FROM ")
				.append(tableName)
				.append(" p where p.F_OID = ?")
				.append(" or p.T_OID = ?");
		sql = sbFields.toString();
		return sql;
	}

	private String getSelectLOOneManyCountSql(String fromOid, String toOid,
			String tableName) {
		String sql = "";
		// Only toOid is bound. fromOid is accepted but not used in the text.
		StringBuffer sbFields = new StringBuffer("SELECT count(*) FROM ")
				.append(tableName).append(" p where p.T_OID = ?");
		sql = sbFields.toString();
		return sql;
	}

	private String getSelectLOManyOneCountSql(String fromOid, String toOid,
			String tableName) {
		String sql = "";
		// Only fromOid is bound. toOid is accepted but not used in the text.
		StringBuffer sbFields = new StringBuffer("SELECT count(*) FROM ")
				.append(tableName)
				.append(" p where p.F_OID = ?");
		sql = sbFields.toString();
		return sql;
	}

	private String getSelectLOCountSql(String fromType, String toType,
			String tableName) {
		String sql = "";
		StringBuffer sbFields = new StringBuffer("SELECT count(*) FROM ")
				.append(tableName).append(" p where p.F_BTWNAME = '")
				.append(fromType).append("'").append(" and p.T_BTWNAME = '")
				.append(toType).append("'");
		sql = sbFields.toString();
		return sql;
	}

	// 按链接类型分组后批量插入，不检查关系数量
	public LinkObject[] batchCreateLinkObjectNoCheck(LinkObject[] los,
			String currentTime) throws Exception {
		// First pass groups the links by ltName and resolves each link type once. Second pass runs
		// one prepared INSERT per group. No cardinality count is made.
		Map<String, List<LinkObject>> mapLtLOs = new HashMap<String, List<LinkObject>>();
		List<LinkObject> lstLO = null;
		Map<String, LinkTypeWrap> mapLTWrap = new HashMap<String, LinkTypeWrap>();
		LinkTypeWrap ltWrap = null;

		// A LinkTypeWrap is created on the first sighting of a name. The null checks on mapAttr
		// and tableName fill those fields only once per type.
		for (LinkObject lo : los) {
			if (mapLTWrap.containsKey(lo.ltName)) {
				ltWrap = mapLTWrap.get(lo.ltName);
			} else {
				ltWrap = new LinkTypeWrap();
				ltWrap.ltItem = OMCacheProvider.getLinkType(lo.ltName);
				mapLTWrap.put(lo.ltName, ltWrap);
			}

			if (ltWrap.mapAttr == null) {
				AttributeDef[] items = OMCacheProvider
						.getAttributes(ltWrap.ltItem.attributes);
				Map<String, AttributeDef> attrMap = new HashMap<String, AttributeDef>();
				for (int j = 0; j < items.length; j++) {
					attrMap.put(items[j].name, items[j]);
				}
				ltWrap.mapAttr = attrMap;
			}

			if (ltWrap.tableName == null) {
				ltWrap.tableName = OmdHelper.getLTTableName(lo.ltName);
			}

			// Links keep their input order inside each group, which is the order they are added to
			// the batch.
			if (mapLtLOs.containsKey(lo.ltName)) {
				lstLO = mapLtLOs.get(lo.ltName);
			} else {
				lstLO = new ArrayList<LinkObject>();
				mapLtLOs.put(lo.ltName, lstLO);
			}
			lstLO.add(lo);
		}

		String sLType = "";
		Session session = HibernateSessionFactory.getSession();
		// HashMap iteration, so groups are written in no defined order across link types.
		for (Iterator<String> it = mapLtLOs.keySet().iterator(); it.hasNext();) {
			sLType = it.next();
			// Both maps are filled in the same loop, so every group key has a wrap. The continue
			// is only a guard.
			if (mapLTWrap.containsKey(sLType)) {
				ltWrap = mapLTWrap.get(sLType);
			} else {
				continue;
			}

			String sql = getInitParamSql(ltWrap);
			ServerWithLog4j.logger.debug(sql);

			lstLO = mapLtLOs.get(sLType);
			// Uses the JDBC connection behind the Hibernate session, so the inserts share that
			// connection's transaction. Parameters are 1-based here.
			PreparedStatement pst = session.connection().prepareStatement(sql);
			int size = lstLO.size();
			int i = 0;
			for (i = 0; i < size; i++) {
				setPreparedStatementParams(pst, ltWrap, lstLO.get(i));
				pst.addBatch();
				// Flushes every BATCHSIZE rows so the driver never holds more than that many
				// queued inserts.
				if ((i + 1) % BATCHSIZE == 0)
					pst.executeBatch();
			}

			// Sends the remainder. When size is an exact multiple of BATCHSIZE, this runs with
			// nothing queued.
			pst.executeBatch();
			if (pst != null) {
				pst.close();
				pst = null;
			}
		}
		return los;
	}

	private String constructCreateSql(String tableName, LinkObject lo,
			Map<String, AttributeDef> attrMap, Map<String, String> initSqlMap,
			long currentTime) throws Exception {
		String initSql = null;
		if (initSqlMap.containsKey(tableName)) {
			initSql = initSqlMap.get(tableName);
		} else {
			initSql = getInitSql(tableName, lo);
			initSqlMap.put(tableName, initSql);
		}
		StringBuilder sbSql = new StringBuilder(initSql);
		sbSql.append("'").append(lo.oid).append("'").append(",'")
				.append(lo.creator).append("'").append(",to_timestamp('")
				.append(currentTime).append("','").append(DATEFORMATTER)
				.append("')").append(",'").append(lo.creator).append("'")
				.append(",to_timestamp('").append(currentTime).append("','")
				.append(DATEFORMATTER).append("')").append(",'")
				.append(lo.fromOid).append("'").append(",'")
				.append(lo.fromRevOid).append("'").append(",'")
				.append(lo.fromNameOid).append("'").append(",'")
				.append(lo.fromBTName).append("'").append(",'").append(lo.toOid)
				.append("'").append(",'").append(lo.toRevOid).append("'")
				.append(",'").append(lo.toNameOid).append("'").append(",'")
				.append(lo.toBTName).append("'").append(",to_timestamp('")
				.append(currentTime).append("','").append(DATEFORMATTER)
				.append("')");

		for (int i = 0; i < lo.newAttrValList.length; i++) {
			AttributeValue abValue = lo.newAttrValList[i];
			AttributeDef abItem = null;
			String attName = abValue.attrName.toLowerCase();
			if (attrMap.containsKey(attName)) {
				abItem = attrMap.get(attName);
			} else {
				abItem = OMCacheProvider.getAttribute(attName);
				attrMap.put(attName, abItem);
			}

			sbSql.append(",").append(
					getSqlAccordingType(abItem, lo.newAttrValList[i].attrVal));
		}

		lo.createTime = currentTime;
		lo.modifyTime = currentTime;
		lo.ts = currentTime;

		sbSql.append(")");

		String sql = sbSql.toString();
		return sql;
	}

	// 批量创建链接关系时设置PreparedStatement参数
	private void setPreparedStatementParams(PreparedStatement pst,
			LinkTypeWrap ltWrap, LinkObject lo) throws Exception {
		// One instant per link, used for CREATETIME, LASTMODIFYTIME and TS, and copied back onto
		// lo as milliseconds.
		long time = System.currentTimeMillis();
		Timestamp curTime = new Timestamp(time);
		curTime.toString();
		Map<String, AttributeDef> attrMap = ltWrap.mapAttr;
		// Values are keyed by lower-cased name. If a name appears twice in newAttrValList, the
		// later value wins.
		Map<String, String> mapValue = new HashMap<String, String>();
		for (AttributeValue av : lo.newAttrValList) {
			mapValue.put(av.attrName.toLowerCase(), av.attrVal);
		}

		int index = 1;

		// The first 14 parameters follow the fixed column order written by getInitParamSql.
		// lo.creator fills both CREATOR and LASTMODIFIER.
		pst.setString(index++, lo.oid);
		pst.setString(index++, lo.creator);
		pst.setTimestamp(index++, curTime);
		pst.setString(index++, lo.creator);
		pst.setTimestamp(index++, curTime);
		pst.setString(index++, lo.fromOid);
		pst.setString(index++, lo.fromRevOid);
		pst.setString(index++, lo.fromNameOid);
		pst.setString(index++, lo.fromBTName);
		pst.setString(index++, lo.toOid);
		pst.setString(index++, lo.toRevOid);
		pst.setString(index++, lo.toNameOid);
		pst.setString(index++, lo.toBTName);
		pst.setTimestamp(index++, curTime);

		String sField = "";
		AttributeDef atItem = null;
		String sValue = null;
		// One parameter per attribute of the link type, in the same order getInitParamSql listed
		// the columns. An attribute with no supplied value is bound as null, and supplied values
		// whose names are not attributes of the type are dropped.
		for (int i = 0; i < ltWrap.ltItem.attributes.length; i++) {
			sField = ltWrap.ltItem.attributes[i].toLowerCase();
			atItem = null;
			// On a miss, the definition is fetched from the cache and stored in ltWrap.mapAttr, so
			// later links of the same type reuse it.
			if (attrMap.containsKey(sField)) {
				atItem = attrMap.get(sField);
			} else {
				atItem = OMCacheProvider.getAttribute(sField);
				attrMap.put(sField, atItem);
			}

			if (mapValue.containsKey(sField)) {
				sValue = mapValue.get(sField);
			} else {
				sValue = null;
			}

			// The inherited helper converts the string to the column's data type from the
			// AttributeDef before binding.
			setQueryValueAccordingDataType(pst, atItem, index++, sValue);
		}

		lo.createTime = time;
		lo.modifyTime = time;
		lo.ts = time;
	}

	private String getInitSql(String tableName, LinkObject lo) {
		String sql = "";
		// Builds the INSERT prefix with the 14 system columns, then the attribute names in
		// newAttrValList order, ending at "VALUES (" for the caller to complete.
		StringBuffer sbFields = new StringBuffer(
				"OID,CREATOR,CREATETIME,LASTMODIFIER,LASTMODIFYTIME,F_OID,F_REVISIONOID,F_NAMEOID,F_BTWNAME,T_OID,T_REVISIONOID,T_NAMEOID,T_BTWNAME,TS");

		AttributeValue[] attrValList = lo.newAttrValList;
		for (int i = 0; i < attrValList.length; i++) {
			sbFields.append(",");
			sbFields.append(attrValList[i].attrName);
		}

		StringBuffer sbSql = new StringBuffer().append("INSERT INTO ")
				.append(tableName).append("(").append(sbFields.toString())
				.append(")").append(" VALUES (");
		sql = sbSql.toString();
		return sql;
	}

	// 批量创建链接关系的参数化插入语句
	private String getInitParamSql(LinkTypeWrap ltWrap) {
		String sql = "";
		// Example: table T with attributes {a, b} gives "INSERT INTO T (OID,...,TS,a,b) VALUES
		// (?,...,?)" with 14 + 2 = 16 placeholders.
		StringBuffer sbFields = new StringBuffer(
				"OID,CREATOR,CREATETIME,LASTMODIFIER,LASTMODIFYTIME,F_OID,F_REVISIONOID,F_NAMEOID,F_BTWNAME,T_OID,T_REVISIONOID,T_NAMEOID,T_BTWNAME,TS");
		StringBuffer sbParams = new StringBuffer(
				"?,?,?,?,?,?,?,?,?,?,?,?,?,?");
		for (int i = 0; i < ltWrap.ltItem.attributes.length; i++) {
			sbFields.append(",");
			sbFields.append(ltWrap.ltItem.attributes[i]);
			sbParams.append(",?");
		}

		sql = String.format("INSERT INTO %s (%s) VALUES (%s)", ltWrap.tableName,
				sbFields.toString(), sbParams.toString());
		return sql;
	}

	public LinkObject[] batchCreateLinkObject(LinkObject[] los)
			throws Exception, Throwable {

		ServerWithLog4j.logger.info("====batchCreateLinkObject begin====");

		// Groups links by ltName only. Link type, table and attribute map are resolved once per
		// group in the loop below rather than per link.
		Map<String, List<LinkObject>> mapLOs = new HashMap<String, List<LinkObject>>();
		List<LinkObject> lstLO = null;
		for (LinkObject lo : los) {
			if (mapLOs.containsKey(lo.ltName)) {
				lstLO = mapLOs.get(lo.ltName);
			} else {
				lstLO = new ArrayList<LinkObject>();
				mapLOs.put(lo.ltName, lstLO);
			}
			lstLO.add(lo);
		}

		ServerWithLog4j.logger
				.info("====batchCreateLinkObject Create LinkObjects====");

		LinkTypeWrap ltWrap = null;
		// Each group gets a fresh LinkTypeWrap built from the cache. No existing-row count is
		// made, so cardinality is not enforced on this path.
		for (Iterator<String> its = mapLOs.keySet().iterator(); its.hasNext();) {
			String sLType = its.next();
			ltWrap = new LinkTypeWrap();
			ltWrap.ltItem = OMCacheProvider.getLinkType(sLType);
			ltWrap.tableName = OmdHelper.getLTTableName(sLType);
			Map<String, AttributeDef> attrMap = new HashMap<String, AttributeDef>();
			AttributeDef[] items = OMCacheProvider
					.getAttributes(ltWrap.ltItem.attributes);
			for (int i = 0; i < items.length; i++) {
				attrMap.put(items[i].name, items[i]);
			}
			ltWrap.mapAttr = attrMap;

			String sql = getInitParamSql(ltWrap);
			ServerWithLog4j.logger.debug(sql);

			lstLO = mapLOs.get(sLType);
			// Takes the connection from getSessionConnection rather than from the session object.
			// Parameters are 1-based as in plain JDBC.
			PreparedStatement pst = HibernateSessionFactory
					.getSessionConnection().prepareStatement(sql);
			int size = lstLO.size();
			int i = 0;
			for (i = 0; i < size; i++) {
				setPreparedStatementParams(pst, ltWrap, lstLO.get(i));
				pst.addBatch();
				// Same flushing rule as batchCreateLinkObjectNoCheck: every BATCHSIZE rows, then
				// the remainder after the loop.
				if ((i + 1) % BATCHSIZE == 0)
					pst.executeBatch();
			}

			pst.executeBatch();
			if (pst != null) {
				pst.close();
				pst = null;
			}
		}

		ServerWithLog4j.logger.info("====batchCreateLinkObject end====");
		return los;
	}

	public boolean createLinkObjectNotCommint(LinkObject lo) throws Exception,
			Throwable {
		// Same insert as createLinkObject without the cardinality count. The attribute map comes
		// from the inherited getLOAttributeItemMap.
		String tableName = OmdHelper.getLTTableName(lo.ltName);

		Map<String, AttributeDef> attrItemMap = getLOAttributeItemMap(lo.ltName);
		Session session = HibernateSessionFactory.getSession();
		String sql = getCreateLOSql(lo, tableName, attrItemMap);

		SQLQuery query = session.createSQLQuery(sql);
		prepareCreateLOPsmt(query, lo, attrItemMap);

		query.executeUpdate();

		// Returns true whenever executeUpdate returns without throwing. The affected-row count is
		// not examined.
		return true;
	}

	private String getCreateLOSql(LinkObject lo, String tableName,
			Map<String, AttributeDef> attrItemMap) {
		String sql = "";
		StringBuffer sbFields = new StringBuffer(
				"OID,CREATOR,CREATETIME,LASTMODIFIER,LASTMODIFYTIME,F_OID,F_REVISIONOID,F_NAMEOID,F_BTWNAME,T_OID,T_REVISIONOID,T_NAMEOID,T_BTWNAME,TS");

		// Only values whose lower-cased name is in attrItemMap become columns. The others are
		// silently left out of the insert.
		AttributeValue[] attrValList = lo.newAttrValList;
		for (int i = 0; i < attrValList.length; i++) {
			if (attrItemMap.containsKey(attrValList[i].attrName.toLowerCase())) {
				sbFields.append(",");
				sbFields.append(attrValList[i].attrName);
			}
		}

		// Placeholders are counted by splitting the finished column list on commas. Example: 14
		// system columns plus one known attribute gives 15 columns and 15 "?".
		String[] allFields = sbFields.toString().split(",");
		StringBuffer sbValues = new StringBuffer();
		for (int i = 0; i < allFields.length; i++) {
			sbValues.append("?");
			if (i != allFields.length - 1) {
				sbValues.append(",");
			}
		}

		StringBuffer sbSql = new StringBuffer().append("INSERT INTO ")
				.append(tableName).append("(").append(sbFields.toString())
				.append(")").append(" VALUES (").append(sbValues.toString())
				.append(")");

		sql = sbSql.toString();
		return sql;
	}

	private void prepareCreateLOPsmt(SQLQuery query, LinkObject lo,
			Map<String, AttributeDef> attrItemMap) throws SQLException {
		// Hibernate SQLQuery positional parameters start at 0, unlike the 1-based JDBC statements
		// used by the batch paths.
		int index = 0;
		long curTime = System.currentTimeMillis();
		Timestamp currentTime = new Timestamp(curTime);

		// An empty oid gets a freshly generated id before binding. A null oid throws
		// NullPointerException at equals.
		if (lo.oid.equals("")) {
			lo.oid = ObjectUtility.getNewObjectID36();
		}

		// A non-empty session user name replaces creator and modifier. Otherwise the values
		// already on lo are written.
		String userName = HibernateSessionFactory.getVciSessionInfo().userName;
		if (!StringUtils.isEmpty(userName)) {
			lo.creator = userName;
		}
		if (!StringUtils.isEmpty(userName)) {
			lo.modifier = userName;
		}

		query.setString(index++, lo.oid);
		query.setString(index++, lo.creator);
		query.setTimestamp(index++, currentTime);
		query.setString(index++, lo.modifier);
		query.setTimestamp(index++, currentTime);
		query.setString(index++, lo.fromOid);
		query.setString(index++, lo.fromRevOid);
		query.setString(index++, lo.fromNameOid);
		query.setString(index++, lo.fromBTName);
		query.setString(index++, lo.toOid);
		query.setString(index++, lo.toRevOid);
		query.setString(index++, lo.toNameOid);
		query.setString(index++, lo.toBTName);
		query.setTimestamp(index++, currentTime);

		// Same membership filter as getCreateLOSql, applied in the same newAttrValList order, so
		// each index lines up with its column.
		for (int i = 0; i < lo.newAttrValList.length; i++) {
			if (attrItemMap.containsKey(lo.newAttrValList[i].attrName
					.toLowerCase())) {
				AttributeValue abValue = lo.newAttrValList[i];
				AttributeDef abItem = attrItemMap.get(abValue.attrName
						.toLowerCase());
				setQueryValueAccordingDataType(query, abItem, index++,
						lo.newAttrValList[i].attrVal);
			}
		}

		// All three time fields share one instant, matching the timestamp bound to CREATETIME,
		// LASTMODIFYTIME and TS.
		lo.createTime = curTime;
		lo.modifyTime = curTime;
		lo.ts = curTime;
	}

	/**
	 * Close failures are swallowed so that cleanup cannot replace the result or exception of the
	 * read that used the statement.
	 */
	private void close(Statement psmt) {
		try {
			if (psmt != null) {
				psmt.close();
				psmt = null;
			}
		} catch (SQLException e) {
		}
	}

	private void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (SQLException e) {
		}
	}

	/**
	 * 
	 * @Function: updateLinkObject
	 * @Description: 更新link object属性信息
	 * 
	 * @param lo
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean updateLinkObject(LinkObject lo, Map<String, String> attrMap)
			throws SQLException {
		// Optimistic update: the WHERE clause needs both OID and the TS the caller read. If
		// another writer changed the row, TS differs and no row is updated.
		String tableName = OmdHelper.getLTTableName(lo.ltName);

		Session session = HibernateSessionFactory.getSession();
		String sql = getUpdateLOSql(lo, tableName, attrMap);

		SQLQuery query = session.createSQLQuery(sql);
		// Saved because prepareUpdateLOPsmt overwrites lo.ts and lo.modifyTime before the update
		// runs. They are restored below when no row matched.
		long oldTs = lo.ts;
		long oldModifyTime = lo.modifyTime;
		prepareUpdateLOPsmt(query, lo, attrMap);

		if (query.executeUpdate() < 1) {// 未修改lo时返回修改失败。
			lo.ts = oldTs;
			lo.modifyTime = oldModifyTime;
			return false;
		}

		return true;
	}

	/**
	 * @Function: batchUpdateLinkObject
	 * @Description: 更新link object属性信息
	 * 
	 * @param los
	 * @return boolean
	 * @throws Throwable
	 */
	public boolean batchUpdateLinkObject(LinkObject[] los) throws Exception,
			Throwable {
		// Attribute maps are fetched once per link type and reused for later links of that type.
		Map<String, Map<String, String>> loAttrMap = new HashMap<String, Map<String, String>>();
		for (LinkObject lo : los) {
			if (loAttrMap.get(lo.ltName) == null) {
				Map<String, String> attrMap = getLOAttributeItemDefaultValMap(lo.ltName);
				loAttrMap.put(lo.ltName, attrMap);
			}
			// Each link is updated separately. A false result from a stale TS is not reported, and
			// the method returns true once the loop ends.
			updateLinkObject(lo, loAttrMap.get(lo.ltName));
		}
		return true;
	}

	boolean isLOAttribute(String attrName, Map<String, String> attrMap) {
		// An attribute counts if the map holds its lower- or upper-case form, or if LinkConstants
		// recognizes its upper-case form.
		if (attrMap.containsKey(attrName.toLowerCase())
				|| attrMap.containsKey(attrName.toUpperCase())
				|| LinkConstants.isLinkConstants(attrName.toUpperCase())) {
			return true;
		} else {
			return false;
		}
	}

	private String getUpdateLOSql(LinkObject lo, String tableName,
			Map<String, String> attrMap) {
		String sql = "";
		// Example: one matching value named Name on table T gives "UPDATE T set LASTMODIFIER = ?,
		// LASTMODIFYTIME = ?, Name=? ,TS = ? WHERE OID = ? and TS = ?".
		StringBuffer sbSql = new StringBuffer().append("UPDATE ")
				.append(tableName).append(" set ")
				.append("LASTMODIFIER = ?, LASTMODIFYTIME = ?");
		for (int i = 0; i < lo.newAttrValList.length; i++) {
			if (isLOAttribute(lo.newAttrValList[i].attrName, attrMap)) {
				sbSql.append(", ");
				sbSql.append(lo.newAttrValList[i].attrName).append("=?");
			}
		}

		sbSql.append(" ,TS = ?");
		sbSql.append(" WHERE OID = ? and TS = ?");

		sql = sbSql.toString();
		return sql;
	}

	private void prepareUpdateLOPsmt(SQLQuery query, LinkObject lo,
			Map<String, String> attrMap) throws SQLException {
		// Binding must follow getUpdateLOSql exactly: modifier, time, each matching value in list
		// order, new TS, OID, then the old TS.
		int index = 0;
		long curTime = System.currentTimeMillis();
		Timestamp ts = new Timestamp(curTime);

		String userName = HibernateSessionFactory.getVciSessionInfo().userName;
		if (!StringUtils.isBlank(userName)) {
			lo.creator = userName;
			lo.modifier = userName;
		}

		// LASTMODIFIER receives lo.creator, which equals the session user when one is set.
		query.setString(index++, lo.creator);
		query.setTimestamp(index++, ts);
		for (int i = 0; i < lo.newAttrValList.length; i++) {
			if (isLOAttribute(lo.newAttrValList[i].attrName, attrMap)) {
				// Attribute values are bound as plain strings, with no conversion by data type as
				// on the create paths.
				query.setString(index++, lo.newAttrValList[i].attrVal);
			}
		}

		query.setTimestamp(index++, ts);
		query.setString(index++, lo.oid);
		// The old TS read from lo goes into the WHERE clause. Only after that is lo.ts moved to
		// the new time.
		query.setTimestamp(index++, new Timestamp(lo.ts));

		lo.ts = curTime;
		lo.modifyTime = curTime;
	}

	/**
	 * @Function: deleteLinkObject
	 * @Description: 删除链接对象记录
	 * 
	 * @param lo
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean deleteLinkObject(LinkObject lo) throws SQLException {
		// Matches on OID and TS, so a link changed since it was read is not deleted. The method
		// returns true whatever the row count.
		String tableName = OmdHelper.getLTTableName(lo.ltName);

		Session session = HibernateSessionFactory.getSession();
		String sql = getDeleteLOSql(lo, tableName);

		SQLQuery query = session.createSQLQuery(sql);
		prepareDeleteLOPsmt(query, lo);

		query.executeUpdate();
		return true;
	}

	/**
	 * @Function: batchDeleteLinkObject
	 * @Description: 删除链接对象记录
	 * 
	 * @param los
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean batchDeleteLinkObject(LinkObject[] los) throws SQLException {
		// Deletes run one by one. The first SQLException stops the loop, and earlier deletes stay
		// pending in the session.
		for (LinkObject lo : los) {
			deleteLinkObject(lo);
		}
		return true;
	}

	// 根据BO删除Links
	public void deleteLinksByFromObj(String[] linkTypeNames, BusinessObject bo,
			int type) {
		// type selects the from-end column: 1 uses F_OID with bo.oid, 2 uses F_REVISIONOID with
		// bo.revisionid, 3 uses F_NAMEOID with bo.nameoid.
		for (int i = 0; i < linkTypeNames.length; i++) {
			deleteSingleLinkByFromObj(linkTypeNames[i], bo, type);
		}
	}

	// 生成按FROM对象删除links的SQL，加入sqlList中供批量执行
	public void getBatchDeleteLinksByFromObj(String[] linkTypeNames,
			BusinessObject bo, int type, List<String> sqlList,
			Map<String, String> tableMap) {
		// tableMap is owned by the caller and carries table names across calls, so each link type
		// is resolved once. Statements are appended to sqlList and not executed.
		for (int i = 0; i < linkTypeNames.length; i++) {
			String tableName;
			if (tableMap.get(linkTypeNames[i]) != null) {
				tableName = tableMap.get(linkTypeNames[i]);
			} else {
				tableName = OmdHelper.getLTTableName(linkTypeNames[i]);
				tableMap.put(linkTypeNames[i], tableName);
			}
			// The value is written as a quoted literal with single quotes doubled by
			// escapeLiteral, for example oid O'1 becomes 'O''1'.
			sqlList.add(getDeleteSingleLinkSqlByFromObj(tableName, bo, type));
		}
	}

	// 删除指定间关联对象的关系
	public void deleteSingleLinkByFromObj(String linkTypeName,
			BusinessObject bo, int type) {
		// Executes at once on the session, unlike getBatchDeleteLinksByFromObj, which only builds
		// text.
		String tableName = OmdHelper.getLTTableName(linkTypeName);
		String sql = "";
		String value = null;
		StringBuffer sbSql = new StringBuffer().append("DELETE FROM ")
				.append(tableName).append(" WHERE ");
		if (type == 1) {
			sbSql.append("F_OID = ?");
			value = bo.oid;
		} else if (type == 2) {
			sbSql.append("F_REVISIONOID = ?");
			value = bo.revisionid;
		} else if (type == 3) {
			sbSql.append("F_NAMEOID = ?");
			value = bo.nameoid;
		}
		sql = sbSql.toString();

		SQLQuery query = HibernateSessionFactory.getSession().createSQLQuery(
				sql);
		query.setString(0, value);
		query.executeUpdate();
	}

	private String getDeleteSingleLinkSqlByFromObj(String tableName,
			BusinessObject bo, int type) {
		String sql = "";
		StringBuffer sbSql = new StringBuffer().append("DELETE FROM ")
				.append(tableName).append(" WHERE ");
		if (type == 1) {
			sbSql.append("F_OID = '").append(escapeLiteral(bo.oid));
		} else if (type == 2) {
			sbSql.append("F_REVISIONOID = '").append(escapeLiteral(bo.revisionid));
		} else if (type == 3) {
			sbSql.append("F_NAMEOID = '").append(escapeLiteral(bo.nameoid));
		}
		sbSql.append("'");
		sql = sbSql.toString();
		return sql;
	}

	// 根据TO对象删除links
	public void deleteLinksbyToObj(String[] linkTypeNames, BusinessObject bo,
			int type) {
		// Same type codes as the from-end delete, applied to T_OID, T_REVISIONOID and T_NAMEOID.
		for (int i = 0; i < linkTypeNames.length; i++) {
			deleteSingleLinkbyToObj(linkTypeNames[i], bo, type);
		}
	}

	// 生成按TO对象删除links的SQL，加入sqlList中供批量执行
	public void getBatchDeleteLinksByToObj(String[] linkTypeNames,
			BusinessObject bo, int type, List<String> sqlList,
			Map<String, String> tableMap) {
		// Mirror of getBatchDeleteLinksByFromObj for the to end, sharing the caller's tableMap
		// cache.
		for (int i = 0; i < linkTypeNames.length; i++) {
			String tableName;
			if (tableMap.get(linkTypeNames[i]) != null) {
				tableName = tableMap.get(linkTypeNames[i]);
			} else {
				tableName = OmdHelper.getLTTableName(linkTypeNames[i]);
				tableMap.put(linkTypeNames[i], tableName);
			}
			sqlList.add(getDeleteSingleLinkSqlbyToObj(tableName, bo, type));
		}
	}

	// 删除指定间关联对象的关系
	public void deleteSingleLinkbyToObj(String linkTypeName,
			BusinessObject bo, int type) {
		// Executes at once on the session with the chosen to-end value bound as the single
		// parameter.
		String tableName = OmdHelper.getLTTableName(linkTypeName);
		String sql = "";
		String value = null;
		StringBuffer sbSql = new StringBuffer().append("DELETE FROM ")
				.append(tableName).append(" WHERE ");
		if (type == 1) {
			sbSql.append("T_OID = ?");
			value = bo.oid;
		} else if (type == 2) {
			sbSql.append("T_REVISIONOID = ?");
			value = bo.revisionid;
		} else if (type == 3) {
			sbSql.append("T_NAMEOID = ?");
			value = bo.nameoid;
		}
		sql = sbSql.toString();

		SQLQuery query = HibernateSessionFactory.getSession().createSQLQuery(
				sql);
		query.setString(0, value);
		query.executeUpdate();
	}

	private String getDeleteSingleLinkSqlbyToObj(String tableName,
			BusinessObject bo, int type) {
		String sql = "";
		StringBuffer sbSql = new StringBuffer().append("DELETE FROM ")
				.append(tableName).append(" WHERE ");
		if (type == 1) {
			sbSql.append("T_OID = '").append(escapeLiteral(bo.oid));
		} else if (type == 2) {
			sbSql.append("T_REVISIONOID = '").append(escapeLiteral(bo.revisionid));
		} else if (type == 3) {
			sbSql.append("T_NAMEOID = '").append(escapeLiteral(bo.nameoid));
		}
		sbSql.append("'");
		sql = sbSql.toString();
		return sql;
	}

	// 将值中的单引号加倍，用于拼入SQL字符串常量
	private String escapeLiteral(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL string, for example
		// a'b becomes a''b. null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private String getDeleteLOSql(LinkObject lo, String tableName) {
		String sql = "";
		StringBuffer sbSql = new StringBuffer().append("DELETE FROM ")
				.append(tableName).append(" WHERE OID = ?");
		sql = sbSql.append(" and TS =? ").toString();
		return sql;
	}

	private void prepareDeleteLOPsmt(SQLQuery query, LinkObject lo)
			throws SQLException {
		int index = 0;

		query.setString(index++, lo.oid);
		// lo.ts is stored as milliseconds and converted back to a Timestamp for comparison with
		// the TS column.
		query.setTimestamp(index++, new Timestamp(lo.ts));
	}

	/**
	 * @Function: getLinkObjectByBO
	 * @Description: 读取指定bo的link object列表
	 * 
	 * @param bo
	 * @param linkTypeName
	 * @return LinkObject
	 * @throws Throwable
	 */
	public LinkObject[] getLinkObjectByBO(BusinessObject bo,
			String linkTypeName, boolean isFrom) throws Exception, Throwable {
		// isFrom chooses whether bo.oid is matched against F_OID or T_OID. The attribute columns
		// follow getLOAttributeItem's order, which createLOByRS relies on.
		String tableName = OmdHelper.getLTTableName(linkTypeName);
		AttributeDef[] loAttributes = getLOAttributeItem(linkTypeName);

		String sql = getSelectLOSql(bo.oid, tableName, loAttributes, isFrom);

		Session session = HibernateSessionFactory.getSession();
		// Raw JDBC statement, so the single parameter is at index 1.
		PreparedStatement stmt = session.connection().prepareStatement(sql);
		stmt.setString(1, bo.oid);
		ResultSet rs = stmt.executeQuery();

		ArrayList<LinkObject> los = new ArrayList<LinkObject>();
		LinkObject lo = null;
		// Each row becomes a LinkObject. ltName is not stored in the table, so it is set from the
		// argument.
		while (rs.next()) {
			lo = createLOByRS(rs, loAttributes);
			lo.ltName = linkTypeName;
			los.add(lo);
		}

		close(rs);
		close(stmt);
		return los.toArray(new LinkObject[0]);
	}

	/**
	 * 
	 * @Function: createLOByRS
	 * @Description:以ResultSet的返回结果 和属性集合创建LinkObject对象
	 * 
	 * @param rs
	 * @param loAttributes
	 * @return LinkObject
	 * @throws SQLException
	 */
	private LinkObject createLOByRS(ResultSet rs, AttributeDef[] loAttributes)
			throws SQLException {
		// Reads the 14 system columns by position, then one column per attribute in loAttributes
		// order. CREATETIME, LASTMODIFYTIME and TS must be non-null, or getTime throws.
		LinkObject lo = new LinkObject();
		int index = 1;

		lo.oid = rs.getString(index++);
		lo.creator = rs.getString(index++);
		lo.createTime = rs.getTimestamp(index++).getTime();
		lo.modifier = rs.getString(index++);
		lo.modifyTime = rs.getTimestamp(index++).getTime();
		lo.fromOid = rs.getString(index++);
		lo.fromRevOid = rs.getString(index++);
		lo.fromNameOid = rs.getString(index++);
		lo.fromBTName = rs.getString(index++);
		lo.toOid = rs.getString(index++);
		lo.toRevOid = rs.getString(index++);
		lo.toNameOid = rs.getString(index++);
		lo.toBTName = rs.getString(index++);
		lo.ts = rs.getTimestamp(index++).getTime();

		ArrayList<AttributeValue> list = new ArrayList<>();
		for (int i = 0; i < loAttributes.length; i++) {
			AttributeValue attrVal = new AttributeValue();
			attrVal.attrName = loAttributes[i].name;
			attrVal.attrVal = rs.getString(index++);
			list.add(attrVal);
		}
		// Stored values go into hisAttrValList and newAttrValList is empty, so a read object
		// carries no pending changes.
		lo.newAttrValList = new AttributeValue[0];
		lo.hisAttrValList = list.toArray(new AttributeValue[list.size()]);
		return lo;
	}

	public LinkObject readLinkObjectById(String oid, String linkTypeName)
			throws Exception, Throwable {
		String tableName = OmdHelper.getLTTableName(linkTypeName);
		AttributeDef[] loAttributes = getLOAttributeItem(linkTypeName);

		String sql = getSelectLOByIdSql(oid, tableName, loAttributes);

		Session session = HibernateSessionFactory.getSession();
		PreparedStatement stmt = session.connection().prepareStatement(sql);
		stmt.setString(1, oid);
		ResultSet rs = stmt.executeQuery();

		// When no row matches, a new empty LinkObject is returned rather than null. When several
		// match, only the first is read.
		LinkObject lo = new LinkObject();
		if (rs.next()) {
			lo = createLOByRS(rs, loAttributes);
			lo.ltName = linkTypeName;
		}

		close(rs);
		close(stmt);
		return lo;
	}

	private String getSelectLOSql(String fromOId, String tableName,
			AttributeDef[] queryColumns, boolean isFrom) {
		String sql = "";
		// Column order here must match createLOByRS. Attribute columns are appended by definition
		// name.
		StringBuffer sbFields = new StringBuffer(
				"SELECT OID,CREATOR,CREATETIME,LASTMODIFIER,LASTMODIFYTIME,F_OID,F_REVISIONOID,F_NAMEOID,F_BTWNAME,T_OID,T_REVISIONOID,T_NAMEOID,T_BTWNAME,TS");

		for (int i = 0; i < queryColumns.length; i++) {
			sbFields.append(",");
			sbFields.append(queryColumns[i].name);
		}
		sbFields.append(" FROM ").append(tableName).append(" p where ");
		if (isFrom) {
			sbFields.append("p.F_OID");
		} else {
			sbFields.append("p.T_OID");
		}
		sbFields.append(" = ?");
		sql = sbFields.toString();
		return sql;
	}

	private String getSelectLOByIdSql(String oid, String tableName,
			AttributeDef[] queryColumns) {
		String sql = "";
		// Same column order as getSelectLOSql, filtered by OID so at most the first matching row
		// is used by the caller.
		StringBuffer sbFields = new StringBuffer(
				"SELECT OID,CREATOR,CREATETIME,LASTMODIFIER,LASTMODIFYTIME,F_OID,F_REVISIONOID,F_NAMEOID,F_BTWNAME,T_OID,T_REVISIONOID,T_NAMEOID,T_BTWNAME,TS");

		for (int i = 0; i < queryColumns.length; i++) {
			sbFields.append(",");
			sbFields.append(queryColumns[i].name);
		}
		sbFields.append(" FROM ").append(tableName)
				.append(" p where p.OID = ?");
		sql = sbFields.toString();
		return sql;
	}
}
