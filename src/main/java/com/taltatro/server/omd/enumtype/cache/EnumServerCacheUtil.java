/*
 * Mirrors enum types into the Redis hash "ENUMTYPES", keyed by lowercased name with the fastjson
 * form of each EnumType as value. initCache empties the hash and reloads it from EnumService.
 * setEnumType and delEnumType keep single entries in step after database writes.
 */
package com.taltatro.server.omd.enumtype.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.etm.EnumType;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.omd.enumtype.service.EnumService;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;

public class EnumServerCacheUtil {
	/**
	 * Volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile EnumServerCacheUtil instance = null;

	private static EnumServerCacheUtil getInstance() {
		if (instance == null) {
			synchronized (EnumServerCacheUtil.class) {
				if (instance == null) {
					instance = new EnumServerCacheUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Failures are only logged, so after an error the hash holds just the entries written before
	 * it.
	 */
	public static void initCache() {
		try {
			clearCache();
			getInstance().initAttribute();
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
		}
	}

	public static void clearCache() {
		RedisUtil.getInstance().del("ENUMTYPES");
	}

	private void initAttribute() throws PLException, SQLException, IOException, DocumentException {
		EnumType[] enumTypes = EnumService.getInstance().getEmItems("", 1, 1);
		for (int i = 0; i < enumTypes.length; i++) {
			setEnumType(enumTypes[i]);
		}
	}

	public static void setEnumType(EnumType item) {
		if (item == null) {
			return;
		}
		String jsonObj = JSONObject.toJSONString(item);
		// Lowercasing the field makes names differing only in case share one entry, with the last
		// write winning.
		RedisUtil.getInstance().hset("ENUMTYPES", item.name.toLowerCase(), jsonObj);
	}

	public static void delEnumType(String name) {
		if (StringUtils.isBlank(name)) {
			return;
		}
		RedisUtil.getInstance().hdel("ENUMTYPES", name.toLowerCase());
	}
}
