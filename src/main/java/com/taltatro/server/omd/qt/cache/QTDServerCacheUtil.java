/*
 * Keeps query templates (QTInfo) and template definitions (QTD) in two Redis hashes, QTCACHE and
 * QTDCACHE, each entry a fastjson string stored under the lowercased name, so lookups by name
 * ignore case. initCache empties both hashes, then fills QTDCACHE from rows of PL_QTEMPLATEDEF
 * read by plain SQL and QTCACHE from QTEntity rows loaded through QTDaoImpl. The set and del
 * methods keep single entries in step with later changes, and the list methods read a whole hash
 * and parse every entry. The private singleton instance only serves to run the two loaders.
 */
package com.taltatro.server.omd.qt.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.omd.qtm.QTD;
import com.taltatro.corba.omd.qtm.QTInfo;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.omd.qt.dao.impl.QTDaoImpl;
import com.taltatro.server.omd.qt.entity.QTEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class QTDServerCacheUtil {

	private DateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");

	// 单例对象实例
	private static volatile QTDServerCacheUtil instance = null;

	/**
	 * Clearing first drops entries for names no longer in the database; between the delete and the
	 * reload, readers find no templates.
	 */
	public static void initCache() {
		clearCache();
		QTDServerCacheUtil.getInstance().initQTD();
		QTDServerCacheUtil.getInstance().initQt();
	}

	public static void clearCache() {
		RedisUtil.getInstance().del("QTCACHE");
		RedisUtil.getInstance().del("QTDCACHE");
	}

	/**
	 * A null template is ignored; a template named MyQT and one named myqt share the field myqt,
	 * so the later call overwrites the earlier one.
	 */
	public static void setQTemplate(QTInfo qt) {
		if (qt == null) {
			return;
		}
		String jsonObj = JSONObject.toJSONString(qt);
		RedisUtil.getInstance().hset("QTCACHE", qt.qtName.toLowerCase(), jsonObj);
	}

	public static void setQTD(QTD qtd) {
		if (qtd == null) {
			return;
		}
		String jsonObj = JSONObject.toJSONString(qtd);
		RedisUtil.getInstance().hset("QTDCACHE", qtd.name.toLowerCase(), jsonObj);
	}

	/**
	 * Blank or null names are ignored rather than sent to Redis.
	 */
	public static void delQTemplate(String name) {
		if (StringUtils.isBlank(name)) {
			return;
		}
		RedisUtil.getInstance().hdel("QTCACHE", name.toLowerCase());
	}

	public static void delQTD(String name) {
		if (StringUtils.isBlank(name)) {
			return;
		}
		RedisUtil.getInstance().hdel("QTDCACHE", name.toLowerCase());
	}

	/**
	 * Returns null when the field is absent or blank; name must not be null, since it is
	 * lowercased before the lookup.
	 */
	public static QTD getQTD(String name) {
		String attrObj = RedisUtil.getInstance().hget("QTDCACHE", name.toLowerCase());
		if (StringUtils.isBlank(attrObj)) {
			return null;
		}
		return JSONObject.parseObject(attrObj, QTD.class);
	}

	public static boolean isExistsQTD(String name) {
		String json = RedisUtil.getInstance().hget("QTDCACHE", name.toLowerCase());
		if (StringUtils.isBlank(json)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Every entry in the hash is parsed to test btmName, ignoring case; rows loaded by initQTD
	 * hold "" rather than null there. Result order follows the hash's iteration order.
	 */
	public static QTD[] getBizTypeQTDs(String name) {
		Map<String, String> map = RedisUtil.getInstance().hgetAll("QTDCACHE");
		List<QTD> lstItem = new ArrayList<QTD>();
		String[] items = map.values().toArray(new String[0]);
		for (int i = 0; i < items.length; i++) {
			QTD qtd = JSONObject.parseObject(items[i], QTD.class);
			if (qtd.btmName.equalsIgnoreCase(name)) {
				lstItem.add(qtd);
			}
		}
		return lstItem.toArray(new QTD[0]);
	}

	/**
	 * Same scan as getBizTypeQTDs, matched on linkTypeName instead.
	 */
	public static QTD[] getLinkTypeQTDs(String name) {
		Map<String, String> map = RedisUtil.getInstance().hgetAll("QTDCACHE");
		List<QTD> lstItem = new ArrayList<QTD>();
		String[] items = map.values().toArray(new String[0]);
		for (int i = 0; i < items.length; i++) {
			QTD qtd = JSONObject.parseObject(items[i], QTD.class);
			if (qtd.linkTypeName.equalsIgnoreCase(name)) {
				lstItem.add(qtd);
			}
		}
		return lstItem.toArray(new QTD[0]);
	}

	public static QTD[] getAllQTD() {
		Map<String, String> map = RedisUtil.getInstance().hgetAll("QTDCACHE");
		List<QTD> lstItem = new ArrayList<QTD>();
		String[] items = map.values().toArray(new String[0]);
		for (int i = 0; i < items.length; i++) {
			lstItem.add(JSONObject.parseObject(items[i], QTD.class));
		}
		return lstItem.toArray(new QTD[0]);
	}

	public static QTInfo getQTemplate(String name) {
		String attrObj = RedisUtil.getInstance().hget("QTCACHE", name.toLowerCase());
		if (StringUtils.isBlank(attrObj)) {
			return null;
		}
		return JSONObject.parseObject(attrObj, QTInfo.class);
	}

	/**
	 * Unlike the QTD filters this compare is case-sensitive, and a template whose btmName is null
	 * never matches.
	 */
	public static QTInfo[] getObjTypeQTs(String name) {
		Map<String, String> map = RedisUtil.getInstance().hgetAll("QTCACHE");
		List<QTInfo> lstItem = new ArrayList<QTInfo>();
		String[] items = map.values().toArray(new String[0]);
		for (int i = 0; i < items.length; i++) {
			QTInfo qt = JSONObject.parseObject(items[i], QTInfo.class);
			if (name.equals(qt.btmName)) {
				lstItem.add(qt);
			}
		}
		return lstItem.toArray(new QTInfo[0]);
	}

	public static QTInfo[] getAllQTemplate() {
		Map<String, String> allVols = RedisUtil.getInstance().hgetAll("QTCACHE");
		List<QTInfo> lstItem = new ArrayList<QTInfo>();
		String[] items = allVols.values().toArray(new String[0]);
		for (int i = 0; i < items.length; i++) {
			lstItem.add(JSONObject.parseObject(items[i], QTInfo.class));
		}
		return lstItem.toArray(new QTInfo[0]);
	}

	public static boolean isExistsQT(String name) {
		String json = RedisUtil.getInstance().hget("QTCACHE", name.toLowerCase());
		if (StringUtils.isBlank(json)) {
			return false;
		} else {
			return true;
		}
	}

	private QTDServerCacheUtil() {
	}

	/**
	 * 获取单例对象实例
	 */
	private static QTDServerCacheUtil getInstance() {
		if (instance == null) {
			synchronized (QTDServerCacheUtil.class) {
				if (instance == null) {
					instance = new QTDServerCacheUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 读取全部查询模板 并初始化缓存
	 *
	 */
	private void initQTD() {
		// Columns are read by position, so obj[0] to obj[5] must follow the table's column order:
		// name, creator, create time, business type, comma list, link type.
		String sql = "select * from PL_QTEMPLATEDEF t where 1=1";
		Object[] obj = null;
		QTD qtd = null;
		try {
			Session session = HibernateSessionFactory.getSession();
			SQLQuery query = session.createSQLQuery(sql);
			List<?> list = query.list();

			for (int i = 0; i < list.size(); i++) {
				// Each row has its own catch, so one bad row is printed and skipped while the rest
				// are still cached.
				try {
				qtd = new QTD();
				obj = (Object[]) list.get(i);
				qtd.name = (String) obj[0];
				qtd.creator = (String) obj[1];
				// The time is stored as epoch milliseconds. A null date throws, which skips that
				// row.
				qtd.createTime = ((Date) obj[2]).getTime();
				qtd.btmName = (String) obj[3] == null ? "" : (String) obj[3];
				String abNames = (String) obj[4];
				// abNames "a,b" becomes {"a","b"}; null or "" gives an empty array instead of
				// split's single empty element.
				if (abNames == null || abNames.equals("")) {
					qtd.abNames = new String[0];
				} else {
					qtd.abNames = ((String) obj[4]).split(",");
				}
				qtd.linkTypeName = (String) obj[5] == null ? "" : (String) obj[5];
				QTDServerCacheUtil.setQTD(qtd);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			// A failure of the query is only printed, and the templates are absent until the next
			// reload.
			e.printStackTrace();
		}
	}

	/**
	 * 初始化查询对象的缓存
	 */
	private void initQt() {
		String hsql = "from QTEntity";
		QTDaoImpl qtDao = new QTDaoImpl();
		List<QTEntity> qtEntityList = qtDao.findEntities(hsql);
		QTInfo wapper;
		for (int i = 0; i < qtEntityList.size(); i++) {
			// getQTWrapper returns null only for a null entity, and setQTemplate skips a null, so
			// such rows are left out.
			wapper = this.getQTWrapper(qtEntityList.get(i));
			QTDServerCacheUtil.setQTemplate(wapper);
		}
	}

	/**
	 *  根据查询实体获取查询包装体
	 * @param qtEntity
	 * @return
	 */
	private QTInfo getQTWrapper(QTEntity qtEntity) {
		if (qtEntity == null) {
			return null;
		}
		QTInfo qtWrapper = new QTInfo();
		qtWrapper.qtName = qtEntity.getQtName();
		qtWrapper.btmName = qtEntity.getBtmName();
		qtWrapper.creator =  qtEntity.getCreator();
		qtWrapper.createTime = qtEntity.getCreateTime().getTime();
		qtWrapper.levelFlag = qtEntity.getLevelFlag();
		String qtUIText = qtEntity.getQtUIText();
		// Missing text fields become "", while btmName is copied as is and may stay null.
		qtWrapper.qtUIText = qtUIText == null ? "" : qtUIText;
		String qtText = qtEntity.getQtText();
		qtWrapper.qtText = qtText == null ? "" : qtText;
		return qtWrapper;
	}

}
