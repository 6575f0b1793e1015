/*
 * Keeps the Redis hash "ATTRIBUTES" in step with attribute definitions, one field per attribute
 * keyed by its lowercased name and holding the definition as JSON. initCache empties the hash and
 * refills it from AttrPoolService. setAttribute and delAttribute change single fields after an
 * edit. getAttribItemsOutNames reads OMCacheProvider rather than the hash.
 */
package com.taltatro.server.omd.attribpool.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.omd.attribpool.service.AttrPoolService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;

/**
 * <p>
 * Description:[用于将对应的内存数据写入缓存的数据结构]
 * </p>
 */
public class APServerCacheUtil {
	/**
	 * <p>
	 * Description:[初始化缓存数据]
	 * </p>
	 * 
	 */
	public static void initCache() {
		try {
			clearCache();
			initAttribute();
		} catch (Exception e) {
			// Failures are only logged, so initCache never throws, and the hash may be left empty
			// or partly filled.
			ServerWithLog4j.logger.error(e);
		}
	}

	/**
	 * <p>
	 * Description:[清除对应的缓存]
	 * </p>
	 * 
	 */
	public static void clearCache() {
		RedisUtil.getInstance().del("ATTRIBUTES");
	}

	/**
	 * <p>
	 * Description:[初始化属性池的数据]
	 * </p>
	 * 
	 * @throws PLException
	 * @throws DocumentException
	 * @throws IOException
	 * @throws SQLException
	 * 
	 */
	private static void initAttribute() throws PLException, SQLException, IOException, DocumentException {

		RedisUtil.getInstance().del("ATTRIBUTES");
		AttributeDef[] attrs = AttrPoolService.getInstance().getAttribItems("", 1, 1);
		for (int i = 0; i < attrs.length; i++) {
			// The first null entry ends the load, so entries after it are not cached.
			if (attrs[i] == null)
				return;
			String jsonObj = JSONObject.toJSONString(attrs[i]);
			// Names differing only in case share one field, and the later entry overwrites the
			// earlier.
			RedisUtil.getInstance().hset("ATTRIBUTES", attrs[i].name.toLowerCase(), jsonObj);
		}
	}

	/**
	 * <p>
	 * Description:以hashset的方式删除对应的值
	 * </p>
	 * 
	 * @param name
	 * 
	 */
	public static void delAttribute(String name) {
		if (StringUtils.isBlank(name))
			return;
		// Blank names are ignored; lowercasing matches the field name written by setAttribute and
		// initAttribute.
		RedisUtil.getInstance().hdel("ATTRIBUTES", name.toLowerCase());
	}

	/**
	 * <p>
	 * Description:[以hashset的方式更新对应的值]
	 * </p>
	 * 
	 * @param item
	 * 
	 */
	public static void setAttribute(AttributeDef item) {
		if (item == null)
			return;
		String jsonObj = JSONObject.toJSONString(item);
		// hset replaces any field with the same lowercased name, so this both adds and updates.
		RedisUtil.getInstance().hset("ATTRIBUTES", item.name.toLowerCase(), jsonObj);
	}

	/**
	 * <p>
	 * Description:[获取排除指定值后的属性]
	 * </p>
	 * 
	 * @param abNameArray
	 * @param text
	 * @return
	 * @throws PLException
	 * 
	 */
	public static AttributeDef[] getAttribItemsOutNames(String[] abNameArray, String text) throws PLException {
		List<String> abNameList = new ArrayList<String>();
		for (String ab : abNameArray) {
			abNameList.add(ab);
		}
		AttributeDef[] items = OMCacheProvider.getAttributes();
		List<AttributeDef> attrList = new ArrayList<AttributeDef>();
		for (AttributeDef attr : items) {
			// Both tests are case-sensitive: with text "no", "partno" is kept but "PartNo" is not.
			// An empty text matches every name.
			if (attr.name.indexOf(text) >= 0 && !abNameList.contains(attr.name)) {
				attrList.add(attr);
			}
		}
		return attrList.toArray(new AttributeDef[attrList.size()]);
	}

}
