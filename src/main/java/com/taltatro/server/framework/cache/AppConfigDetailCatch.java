/*
 * Mirrors every app configuration row into one Redis hash named APPCONFIGS so that lookups skip
 * the database. Rows are loaded through a Hibernate callback and converted to info objects. Each
 * is written as JSON under its lowercased config key, with a second field, "MAP-" plus the
 * lowercased id, pointing back to the key so that an entry can be removed by id.
 */
package com.taltatro.server.framework.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.framework.data.AppConfigDetailInfo;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.framework.appConfig.AppConfigDetail;
import com.taltatro.server.framework.appConfig.AppConfigDetailDaoImpl;
import com.taltatro.server.framework.appConfig.AppConfigUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;

public final class AppConfigDetailCatch {
	/**
	 * Has the same effect as InitCatch, which clears the hash itself before reloading; both lock
	 * on the class, so two rebuilds cannot interleave.
	 */
	public static synchronized void refreshCache() {
		clearCatch();
		InitCatch();
	}

	public static synchronized void InitCatch() {
		clearCatch();
		List<AppConfigDetail> lstDetail = instalGetAppConfigDetails();
		for (AppConfigDetail item : lstDetail) {
			setAppConfig(AppConfigUtils.convertConfigToConfigInfo(item));
		}
	}

	/**
	 * Runs loadAll inside HibernateTemplate.run and casts the returned Object to the list type.
	 */
	private static List<AppConfigDetail> instalGetAppConfigDetails() {
		return (List<AppConfigDetail>) new HibernateTemplate()
				.run(new HibernateCallback() {
					@Override
					public Object execute() throws HibernateException {
						AppConfigDetailDaoImpl impl = new AppConfigDetailDaoImpl();
						return impl.loadAll();
					}
				});
	}

	/**
	 * 清空缓冲中存储所有Config数据
	 */
	public static synchronized void clearCatch() {
		RedisUtil.getInstance().del("APPCONFIGS");
	}

	/**
	 * 设置Config信息，并记录配置项ID到KEY的映射
	 *
	 * @param item
	 */
	public static void setAppConfig(AppConfigDetailInfo item) {
		String jsonObj = JSONObject.toJSONString(item);
		// For key "MaxSize" and id "A1", field "maxsize" holds the JSON and field "MAP-a1" holds
		// "MaxSize".
		RedisUtil.getInstance().hset("APPCONFIGS", item.key.toLowerCase(), jsonObj);
		RedisUtil.getInstance().hset("APPCONFIGS", "MAP-" + item.id.toLowerCase(), item.key);
	}

	/**
	 * 从缓存删除配置选项
	 *
	 * @param key 配置选项的KEY
	 */
	public static void delConfig(String key) {
		if (StringUtils.isBlank(key)) {
			return;
		}
		RedisUtil.getInstance().hdel("APPCONFIGS", key.toLowerCase());
	}

	public static void delConfigById(String id) {
		if (StringUtils.isBlank(id)) {
			return;
		}
		// Reads the stored key before dropping the mapping field; a blank result means there is no
		// config entry to remove, so only the mapping is deleted.
		String key = RedisUtil.getInstance().hget("APPCONFIGS", "MAP-" + id.toLowerCase());
		RedisUtil.getInstance().hdel("APPCONFIGS", "MAP-" + id.toLowerCase());
		if (StringUtils.isBlank(key)) {
			return;
		}
		RedisUtil.getInstance().hdel("APPCONFIGS", key.toLowerCase());
	}
}
