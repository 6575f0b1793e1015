/*
 * Keeps page buttons in one Redis hash. Each button is stored as JSON under its plOId, and one
 * index field per table ("MAP-" plus plTableOId) holds that table's button ids joined by ';'.
 * setObject and delObject update a button entry and its index entry together. initPLTabButton
 * rebuilds all entries from the entity service in one pipeline, guarded by a field in the
 * CACHELOCK hash so that one caller builds at a time. getButtons builds the cache when the hash is
 * absent, then turns a table's index into button objects.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.portal.data.PLTabButton;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLTabButtonEntity;
import com.taltatro.server.portal.service.PLTabButtonEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

/**
 * @ClassName: ComponentBtnCacheUtil
 * @Description: 页面组件按钮缓存内容处理
 * 
 */
public class ComponentBtnCacheUtil extends UICacheBaseUtil<PLTabButton> {
	/**
	 * volatile makes a fully built instance visible to threads that read it outside the
	 * synchronized block in getInstance.
	 */
	private static volatile ComponentBtnCacheUtil instance = null;

	// 构造函数
	private ComponentBtnCacheUtil() {
		super("PAGEBUTTON", PLTabButton.class);
	}

	/**
	 * 获取唯一实例
	 */
	public static ComponentBtnCacheUtil getInstance() {
		if (instance == null) {
			synchronized (ComponentBtnCacheUtil.class) {
				if (instance == null) {
					instance = new ComponentBtnCacheUtil();
				}
			}
		}

		return instance;
	}

	/**
	 * 初始化缓存到REDIS中
	 */
	@Override
	public void initCache() {
		try {
			// Errors, including a failed build, are printed and swallowed, so callers carry on and
			// read whatever the hash holds.
			initPLTabButton();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param obj
	 * @Description:设置按钮缓存 Void
	 */
	@Override
	public void setObject(PLTabButton obj) {
		if (obj == null) {
			return;
		}

		String jsonObj = JSONObject.toJSONString(obj);
		RedisUtil.getInstance().hset(getName(), obj.plOId, jsonObj);
		// The index is updated after the JSON entry; a blank plTableOId or plOId leaves the button
		// stored but unindexed.
		setObjectMap(obj.plTableOId, obj.plOId);
	}

	/**
	 * 设置
	 *
	 * @param plTableOId
	 * @param plOId
	 */
	public void setObjectMap(String plTableOId, String plOId) {
		if (StringUtils.isBlank(plTableOId) || StringUtils.isBlank(plOId)) {
			return;
		}
		// Example: index "a;b" with plOId "c" becomes "a;b;c"; with plOId "b" nothing is written,
		// so ids stay unique. Ids must not contain ';', the separator.
		String temp = RedisUtil.getInstance().hget(getName(),String.format("%s%s", "MAP-", plTableOId));
		List<String> lstOid = new ArrayList<String>();
		if (StringUtils.isNotBlank(temp)) {
			lstOid = new ArrayList<String>(Arrays.asList(temp.split(";")));
		}

		if (!lstOid.contains(plOId)) {
			lstOid.add(plOId);
			RedisUtil.getInstance().hset(getName(),String.format("%s%s", "MAP-", plTableOId),String.join(";", lstOid));
		}
	}

	/**
	 * 设置按钮
	 *
	 * @param plTableOId
	 * @param plOId
	 * @param p
	 */
	public void setObjectMap(String plTableOId, String plOId, Pipeline p) {
		if (StringUtils.isBlank(plTableOId) || StringUtils.isBlank(plOId)) {
			return;
		}
		// The current list is read straight from Redis because queued pipeline replies are not
		// available before sync; the write lands only when the caller syncs p.
		String temp = RedisUtil.getInstance().hget(getName(),
				String.format("%s%s", "MAP-", plTableOId));
		List<String> lstOid = new ArrayList<String>();
		if (StringUtils.isNotBlank(temp)) {
			lstOid = new ArrayList<String>(Arrays.asList(temp.split(";")));
		}

		if (!lstOid.contains(plOId)) {
			lstOid.add(plOId);
			p.hset(getName(), String.format("%s%s", "MAP-", plTableOId),
					String.join(";", lstOid));
		}
	}

	/**
	 * @param obj
	 * @Description:设置按钮缓存 Void
	 */
	public void setObject(PLTabButtonEntity obj) {
		if (obj == null) {
			return;
		}
		// If the conversion gives null, the overload below returns without writing.
		PLTabButton btn = ServerTool.getPLTabButton(obj);
		setObject(btn);
	}

	/**
	 * @Description:获取按钮缓存
	 */
	@Override
	public PLTabButton[] getObjects() {
		List<PLTabButton> list = getObjectList();
		return list.toArray(new PLTabButton[] {});
	}

	/**
	 * @param obj
	 * @Description:删除按钮缓存 Void
	 */
	@Override
	public void delObject(PLTabButton obj) {
		if (obj == null || StringUtils.isBlank(obj.plOId)) {
			return;
		}
		RedisUtil.getInstance().hdel(getName(), obj.plOId);
		delObjectMap(obj.plTableOId, obj.plOId);
	}

	/**
	 * 删除
	 *
	 * @param plTableOId
	 * @param plOId
	 */
	public void delObjectMap(String plTableOId, String plOId) {
		if (StringUtils.isBlank(plTableOId) || StringUtils.isBlank(plOId)) {
			return;
		}
		String temp = RedisUtil.getInstance().hget(getName(), String.format("%s%s", UICacheBaseUtil.TYPEMAP, plTableOId));
		if (StringUtils.isBlank(temp)) {
			return;
		}
		String[] oids = temp.split(";");
		List<String> lastOids = new ArrayList<String>();
		for (int i = 0; i < oids.length; i++) {
			// Example: "a;b;c" without "b" is written back as "a;c"; removing the last id writes
			// an empty string, which getButtons treats as no buttons.
			if (!oids[i].equals(plOId)) {
				lastOids.add(oids[i]);
			}
		}
		RedisUtil.getInstance().hset(getName(),String.format("%s%s", UICacheBaseUtil.TYPEMAP, plTableOId),String.join(";", lastOids));
	}

	/**
	 * @Description:初始化按钮缓存 Void
	 * @throws Throwable
	 */
	private void initPLTabButton() throws Throwable {
		// hsetnx returns 1 only to the caller that created the lock field; any other caller
		// returns at once without waiting for the build.
		if (RedisUtil.getInstance().hsetnx("CACHELOCK", this.getName(), "1") != 1) {
			return;
		}
		Jedis jedis = null;
		try {
			jedis = RedisUtil.getInstance().getJedis(getName());
			Pipeline pipeline = jedis.pipelined();
			List<PLTabButtonEntity> listEnt = PLTabButtonEntityService.getInstance().getAllPLTabButtonEntitys();
			for (PLTabButtonEntity btn : listEnt) {
				PLTabButton plBtn = ServerTool.getPLTabButton(btn);
				if (plBtn != null) {
					String jsonObj = JSONObject.toJSONString(plBtn);
					pipeline.hset(getName(), plBtn.plOId, jsonObj);
				}
			}

			// Each table's ids keep the order of the service's list; a null plTableOId makes
			// groupingBy throw, and the catch then releases the lock and rethrows.
			Map<String, List<String>> mapTemp = listEnt.stream()
					.collect(Collectors.groupingBy(PLTabButtonEntity::getPlTableOId, Collectors.mapping(PLTabButtonEntity::getPlOId,
							Collectors.toList())));
			for (String key : mapTemp.keySet()) {
				List<String> lstTemp = mapTemp.get(key);
				pipeline.hset(getName(),String.format("%s%s", "MAP-", key),String.join(";", lstTemp));
			}
			// On success the lock is dropped in the same pipeline, so it is released only when sync
			// sends all the writes. On failure it is released in the catch below.
			pipeline.hdel("CACHELOCK", getName());
			pipeline.sync();
		} catch (Throwable e) {
			RedisUtil.getInstance().hdel("CACHELOCK", getName());
			throw e;
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
	}

	/**
	 * 获取页面按钮
	 */
	public PLTabButton[] getButtons(String componentId) throws PLException {
		// Building runs only when the whole hash is missing; a hash holding just some entries is
		// read as it is.
		if (!RedisUtil.getInstance().exists(getName())) {
			initCache();
		}

		// 根据缓存锁确定实例化状态
		RedisUtil.getInstance().checkCacheLock(getName());

		List<PLTabButton> lstObj = new ArrayList<PLTabButton>();
		String temp = RedisUtil.getInstance().hget(getName(), String.format("%s%s", "MAP-", componentId));
		if (StringUtils.isBlank(temp)) {
			return new PLTabButton[] {};
		}
		String[] oids = temp.split(";");
		for (String oid : oids) {
			// Ids whose JSON entry is gone are skipped, so the result can be shorter than the
			// index.
			PLTabButton ap = getObject(oid);
			if (ap != null) {
				lstObj.add(ap);
			}
		}
		return lstObj.toArray(new PLTabButton[] {});
	}


	/**
	 * 清除全部按钮缓存
	 */
	public void clearCache() {
		// Deleting the whole hash also drops every index field, so the next getButtons call
		// rebuilds everything.
		RedisUtil.getInstance().del(getName());
	}
}
