/*
 * Keeps page component definitions in one Redis hash. Each definition is stored as JSON under its
 * plOId, and one index field per tab page ("MAP-" plus plTabPageOId) holds that page's component
 * ids joined by ';'. setObject and delObject keep an entry and its index in step.
 * initPLPageDefination loads all definitions from the entity service and writes the entries and
 * indexes through one pipeline, guarded by a field in the CACHELOCK hash. getComopnent builds the
 * cache when the hash is absent, then turns a tab's index into definition objects.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.portal.data.PLPageDefination;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLPageDefinationEntity;
import com.taltatro.server.portal.service.PLPageDefinationEntityService;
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
 * @ClassName: ComponentCacheUtil
 * @Description: 组件缓存
 * 
 */
public class ComponentCacheUtil extends UICacheBaseUtil<PLPageDefination> {
	/**
	 * volatile makes a fully built instance visible to threads that read it outside the
	 * synchronized block in getInstance.
	 */
	private static volatile ComponentCacheUtil instance = null;

	// 构造函数
	private ComponentCacheUtil() {
		super("COMPONENT", PLPageDefination.class);
	}

	/**
	 * 获取唯一实例
	 */
	public static ComponentCacheUtil getInstance() {
		if (instance == null) {
			synchronized (ComponentCacheUtil.class) {
				if (instance == null) {
					instance = new ComponentCacheUtil();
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
			// A failed build is printed and swallowed here; the lock field was already removed
			// inside initPLPageDefination.
			initPLPageDefination();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param obj
	 * @Description:设置组件缓存 Void
	 */
	@Override
	public void setObject(PLPageDefination obj) {
		if (obj == null) {
			return;
		}
		String jsonObj = JSONObject.toJSONString(obj);
		RedisUtil.getInstance().hset(getName(), obj.plOId, jsonObj);
		setObjectMap(obj.plTabPageOId, obj.plOId);
	}

	/**
	 * 设置
	 *
	 * @param plTabPageOId
	 * @param plOId
	 */
	public void setObjectMap(String plTabPageOId, String plOId) {
		if (StringUtils.isBlank(plTabPageOId) || StringUtils.isBlank(plOId)) {
			return;
		}
		// Example: index "x;y" with plOId "z" becomes "x;y;z"; an id already listed causes no
		// write. Ids must not contain ';'.
		String temp = RedisUtil.getInstance().hget(getName(),String.format("%s%s", "MAP-", plTabPageOId));
		List<String> lstOid = new ArrayList<String>();
		if (StringUtils.isNotBlank(temp)) {
			lstOid = new ArrayList<String>(Arrays.asList(temp.split(";")));
		}

		if (!lstOid.contains(plOId)) {
			lstOid.add(plOId);
			RedisUtil.getInstance().hset(getName(),String.format("%s%s", "MAP-", plTabPageOId),String.join(";", lstOid));
		}
	}

	/**
	 * @Description:获取组件缓存
	 */
	@Override
	public PLPageDefination[] getObjects() {
		List<PLPageDefination> list = getObjectList();
		return list.toArray(new PLPageDefination[] {});
	}

	/**
	 * @param obj
	 * @Description:删除组件缓存 Void
	 */
	@Override
	public void delObject(PLPageDefination obj) {
		if (obj == null || StringUtils.isBlank(obj.plOId)) {
			return;
		}
		RedisUtil.getInstance().hdel(getName(), obj.plOId);
		delObjectMap(obj.plTabPageOId, obj.plOId);
	}

	/**
	 * 删除
	 *
	 * @param plTabPageOId
	 * @param plOId
	 */
	public void delObjectMap(String plTabPageOId, String plOId) {
		if (StringUtils.isBlank(plTabPageOId) || StringUtils.isBlank(plOId)) {
			return;
		}
		String temp = RedisUtil.getInstance().hget(getName(), String.format("%s%s", UICacheBaseUtil.TYPEMAP, plTabPageOId));
		if (StringUtils.isBlank(temp)) {
			return;
		}
		String[] oids = temp.split(";");
		List<String> lastOids = new ArrayList<String>();
		for (int i = 0; i < oids.length; i++) {
			// Example: removing "y" from "x;y;z" stores "x;z"; removing the only id stores an
			// empty string.
			if (!oids[i].equals(plOId)) {
				lastOids.add(oids[i]);
			}
		}
		RedisUtil.getInstance().hset(getName(),String.format("%s%s", UICacheBaseUtil.TYPEMAP, plTabPageOId),String.join(";", lastOids));
	}

	/**
	 * @Description:初始化组件缓存 Void
	 * @throws Throwable
	 */
	private void initPLPageDefination() throws Throwable {
		// Only the caller whose hsetnx creates the lock field builds; other callers return at
		// once.
		if (RedisUtil.getInstance().hsetnx("CACHELOCK", this.getName(), "1") != 1) {
			return;
		}
		Jedis jedis = null;
		try {
		// The definitions are loaded before a connection is taken, so a failure here leaves jedis
		// null and the finally block closes nothing.
		List<PLPageDefinationEntity> listEnt = PLPageDefinationEntityService.getInstance().getAllPLPageDefinations();
		jedis = RedisUtil.getInstance().getJedis(getName());
		Pipeline pipeline = jedis.pipelined();
		for (PLPageDefinationEntity btn : listEnt) {
			PLPageDefination pageDef = ServerTool.getPLPageDefination(btn);
			if (pageDef != null) {
				String jsonObj = JSONObject.toJSONString(pageDef);
				pipeline.hset(getName(), pageDef.plOId, jsonObj);
			}
		}

		// Each tab page's ids keep the order of the loaded list; a null plTabPageOId makes
		// groupingBy throw, and the catch then drops the lock and rethrows.
		Map<String, List<String>> mapTemp = listEnt.stream()
				.collect(Collectors.groupingBy(PLPageDefinationEntity::getPlTabPageOId, Collectors.mapping(PLPageDefinationEntity::getPlOId,
						Collectors.toList())));
		for (String key : mapTemp.keySet()) {
			List<String> lstTemp = mapTemp.get(key);
			pipeline.hset(getName(),String.format("%s%s", "MAP-", key),String.join(";", lstTemp));
		}
		// The lock removal is queued with the writes, so it reaches Redis only when sync sends
		// them all.
		pipeline.hdel("CACHELOCK", getName());
		pipeline.sync();
		} catch (Throwable e) {
			RedisUtil.getInstance().hdel("CACHELOCK", getName());
			throw e;
		} finally {
			if (jedis != null)
				jedis.close();
		}
	}
	/**
	 * 根据页签获取当前视图下的所有组件
	 * @param tabId
	 * @throws PLException
	 */
	public PLPageDefination[] getComopnent(String tabId) throws PLException {
		// The build runs only when the hash is missing entirely.
		if (!RedisUtil.getInstance().exists(getName())) {
			initCache();
		}
		// 根据缓存锁确定实例化状态
		RedisUtil.getInstance().checkCacheLock(getName());
		String temp = RedisUtil.getInstance().hget(getName(), String.format("%s%s", "MAP-", tabId));
		if (StringUtils.isBlank(temp)) {
			return new PLPageDefination[] {};
		}
		String[] oids = temp.split(";");
		List<PLPageDefination> lstObj = new ArrayList<PLPageDefination>();
		for (String oid : oids) {
			// Definitions missing from the hash are skipped.
			PLPageDefination ap = getObject(oid);
			if (ap != null) {
				lstObj.add(ap);
			}
		}
		return lstObj.toArray(new PLPageDefination[] {});
	}

	/**
	 * 清除全部组件所有缓存
	 */
	public void clearCache() {
		// Removes entries and index fields together, so the next getComopnent call rebuilds.
		RedisUtil.getInstance().del(getName());
	}
}
