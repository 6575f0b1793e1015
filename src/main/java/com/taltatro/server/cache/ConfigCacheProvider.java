/*
 * Reads application configuration items from the APPCONFIGS Redis hash and parses their JSON into
 * AppConfigDetailInfo objects. Items are stored under their lowercased name. Fields prefixed
 * "MAP-" map an item ID to its name, so a lookup by ID takes two reads and the full listing has to
 * skip those fields. The three switch checks read fixed items and return true only when the item's
 * value is exactly "on"; a missing item counts as off.
 */
package com.taltatro.server.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.framework.data.AppConfigDetailInfo;
import com.taltatro.server.cache.redis.RedisUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class ConfigCacheProvider {
	/**
	 * 获取应用配置项值
	 * @param itemName 配置项名称
	 * @return 配置项
	 */
	public static AppConfigDetailInfo getAppConfig(String itemName) {
		// The name is lowercased, so callers may pass any case. A null itemName throws
		// NullPointerException from toLowerCase.
		String jsonObj = RedisUtil.getInstance().hget(CacheNames.APPCONFIGS, itemName.toLowerCase());
		if (StringUtils.isBlank(jsonObj)) return null;
		return JSONObject.parseObject(jsonObj, AppConfigDetailInfo.class);
	}

	/**
	 * 通过ID获取应用配置项值
	 * @param itemId 配置项ID
	 * @return 配置项
	 */
	public static AppConfigDetailInfo getAppConfigById(String itemId) {
		// ID 先映射到配置项名称，再按名称取配置项
		String key= RedisUtil.getInstance().hget(CacheNames.APPCONFIGS, "MAP-" + itemId.toLowerCase());
		if (StringUtils.isBlank(key)) return null;
		// The mapped name is lowercased again, so the MAP- entry may store the name in any case.
		String jsonObj = RedisUtil.getInstance().hget(CacheNames.APPCONFIGS, key.toLowerCase());
		if (StringUtils.isBlank(jsonObj)) return null;
		return JSONObject.parseObject(jsonObj, AppConfigDetailInfo.class);
	}
	public static AppConfigDetailInfo[] getAllConfig() {
		Map<String, String> map = RedisUtil.getInstance().hgetAll(CacheNames.APPCONFIGS);
		List<AppConfigDetailInfo> lstCfg = new ArrayList<>();
		String[] keys= map.keySet().toArray(new String[0]);
		for(int i=0; i<keys.length; i++) {
			// MAP- fields hold item names rather than JSON, so parsing them as config items would
			// be wrong. The result follows the map's key order and is not sorted.
			if(!keys[i].startsWith("MAP-")) {
				String json=map.get(keys[i]);
				lstCfg.add(JSONObject.parseObject(json,AppConfigDetailInfo.class));
			}
		}
		return lstCfg.toArray(new AppConfigDetailInfo[0]);
	}
	public static boolean isUserSecurity() {
		// The field read is the lowercase form of the literal, "usersecurityswith".
		String jsonObj = RedisUtil.getInstance().hget(CacheNames.APPCONFIGS, "userSecuritySwith".toLowerCase());
		if (StringUtils.isBlank(jsonObj)) return false;
		AppConfigDetailInfo item = JSONObject.parseObject(jsonObj, AppConfigDetailInfo.class);
		// The comparison is case-sensitive: a value of "ON" or "true" leaves the switch off.
		if (item != null && "on".equals(item.value))
			return true;
		else
			return false;
	}
	public static boolean isIpSecurity() {
		String jsonObj = RedisUtil.getInstance().hget(CacheNames.APPCONFIGS, "ipSecuritySwitch".toLowerCase());
		if (StringUtils.isBlank(jsonObj)) return false;
		AppConfigDetailInfo item = JSONObject.parseObject(jsonObj, AppConfigDetailInfo.class);
		if (item != null && "on".equals(item.value))
			return true;
		else
			return false;
	}

	public static boolean defaultHasRight() {
		String jsonObj = RedisUtil.getInstance().hget(CacheNames.APPCONFIGS, "defaultHasRight".toLowerCase());
		if (StringUtils.isBlank(jsonObj)) return false;
		AppConfigDetailInfo item = JSONObject.parseObject(jsonObj, AppConfigDetailInfo.class);
		if (item != null && "on".equals(item.value))
			return true;
		else
			return false;
	}

}
