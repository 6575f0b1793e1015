/*
 * Caches icons in one Redis hash as JSON keyed by icon name, with no index fields. initCache fills
 * the hash from the entity service through one pipeline, behind a field in the CACHELOCK hash, and
 * the set and delete methods write or remove single entries.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.portal.data.PLIcon;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLIconEntity;
import com.taltatro.server.portal.service.PLIconEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

/**
 * ICON缓存
 * 
 *
 */
public class PLIconCacheUtil extends UICacheBaseUtil<PLIcon> {

	private static volatile PLIconCacheUtil instance = null;

	protected PLIconCacheUtil() {
		super("ICON", PLIcon.class);
	}

	/**
	 * 获取唯一实例
	 */
	public static PLIconCacheUtil getInstance() {
		if (instance == null) {
			synchronized (PLIconCacheUtil.class) {
				if (instance == null) {
					instance = new PLIconCacheUtil();
				}
			}
		}
		return instance;
	}

	@Override
	public void initCache() {
		// locked records whether this call created the lock field, so the catch removes only a
		// lock that this call owns.
		boolean locked = false;
		Jedis jedis = null;
		try {
			if (RedisUtil.getInstance().hsetnx("CACHELOCK", this.getName(), "1") != 1) {
				return;
			}
			locked = true;
			jedis = RedisUtil.getInstance().getJedis(getName());
			Pipeline pipeline = jedis.pipelined();

			Map<String, String> datas = new HashMap<>();
			List<PLIconEntity> listEnt = PLIconEntityService.getInstance().getAllPLIcon();
			for (PLIconEntity entity : listEnt) {
				PLIcon icon = ServerTool.getPLIcon(entity);
				if (icon != null) {
					// Icons sharing a name overwrite one another; the last one in the list wins.
					pipeline.hset(getName(), icon.name, JSONObject.toJSONString(icon));
				}
			}
			pipeline.hdel("CACHELOCK", getName());
			pipeline.sync();
			locked = false;
		} catch (Throwable e) {
			// Errors are printed and not rethrown, so callers get a partly filled or empty hash
			// rather than an exception.
			e.printStackTrace();
			if (locked) {
				try {
					RedisUtil.getInstance().hdel("CACHELOCK", getName());
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} finally {
			if (jedis != null)
				jedis.close();
		}
	}

	@Override
	public PLIcon[] getObjects() {
		List<PLIcon> list = getObjectList();
		return list.toArray(new PLIcon[] {});
	}

	@Override
	public void delObject(PLIcon obj) {
		// A blank name returns without touching Redis, since it cannot address an entry.
		if (obj == null || StringUtils.isBlank(obj.name)) {
			return;
		}
		RedisUtil.getInstance().hdel(getName(), obj.name);
	}

	@Override
	public void setObject(PLIcon obj) {
		if (obj == null) {
			return;
		}
		String jsonObj = JSONObject.toJSONString(obj);
		RedisUtil.getInstance().hset(getName(), obj.name, jsonObj);
	}

	/**
	 * 批量设置
	 * 
	 * @param objArr
	 */
	public void batchSetObject(PLIcon[] objArr) {
		// A null array throws NullPointerException; null elements are skipped by setObject.
		for (PLIcon icon : objArr) {
			setObject(icon);
		}
	}

	/**
	 * 批量删除
	 * 
	 * @param objArr
	 */
	public void batchDelObject(PLIcon[] objArr) {
		// Null elements and icons with blank names are skipped by delObject.
		for (PLIcon icon : objArr) {
			delObject(icon);
		}
	}

	/**
	 * 根据名称删除缓存数据
	 * 
	 * @param name
	 */
	public void delObject(String name) {
		delItem(name);
	}

	/**
	 * 批量删除缓存
	 * 
	 * @param names
	 */
	public void batchDelObject(String[] names) {
		for (String name : names) {
			delItem(name);
		}
	}

}
