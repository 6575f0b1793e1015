/*
 * Keeps PLActionCls records as JSON in a Redis hash, one field per lowercased name. A single
 * shared instance fills the hash from PLActionEntityService in one pipeline while it holds a field
 * in the CACHELOCK hash. setObject and delObject then keep single fields in step with changes.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.portal.data.PLActionCls;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLActionClsEntity;
import com.taltatro.server.portal.service.PLActionEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

public class ActionClsCacheUtil extends UICacheBaseUtil<PLActionCls> {
	private volatile static ActionClsCacheUtil instance = null;
	private ActionClsCacheUtil(){
		super("ACTIONCLS", PLActionCls.class);
	}

	@Override
	public void initCache() {
		try {
			initActionCls();
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	public static ActionClsCacheUtil getInstance(){
		if (instance == null) {
			synchronized (ActionClsCacheUtil.class) {
				if (instance == null) {
					instance = new ActionClsCacheUtil();
				}
			}
		}
		return instance;
	}
	@Override
	public void setObject(PLActionCls obj) {
		if(obj == null)return;
		String jsonObj = JSONObject.toJSONString(obj);
		// The field is the lowercased name, so "Export" is stored under "export"; delObject
		// lowercases the same way to find it.
		RedisUtil.getInstance().hset(getName(),obj.name.toLowerCase(), jsonObj);
	}

	@Override
	public PLActionCls[] getObjects() {
		List<PLActionCls> list = getObjectList();
		return list.toArray(new PLActionCls[0]);
	}

	@Override
	public void delObject(PLActionCls obj) {
		if(obj == null || StringUtils.isBlank(obj.name))return;
		RedisUtil.getInstance().hdel(getName(),obj.name.toLowerCase());
	}

	private void initActionCls() throws PLException {
		// Only the caller whose hsetnx creates the lock field loads; any other caller returns at
		// once.
		if(RedisUtil.getInstance().hsetnx("CACHELOCK",getName(),"1") != 1){
			return;
		}
		Jedis jedis = null;
		try {
			jedis = RedisUtil.getInstance().getJedis(getName());
			Pipeline pipeline = jedis.pipelined();
			List<PLActionClsEntity> clsList = PLActionEntityService.getInstance().getAllActionCls();
			for(int i = 0;i < clsList.size();i++){
				PLActionCls pLActionCls = ServerTool.getPLActionCls(clsList.get(i));
				// Each converted record must have a non-null name, since the name is lowercased to
				// form the field.
				pipeline.hset(getName(),pLActionCls.name.toLowerCase(),JSONObject.toJSONString(pLActionCls));
			}
			// The lock release is queued after every record write, so other callers see the lock
			// until the data is written.
			pipeline.hdel("CACHELOCK",getName());
			pipeline.sync();
		} catch (Throwable e) {
			// On failure the lock is removed directly so a later initCache can retry.
			RedisUtil.getInstance().hdel("CACHELOCK",getName());
			throw e;
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
	}

	/**
	 * Drops every cached class at once by deleting the whole hash.
	 */
	public void clearCache(){
		RedisUtil.getInstance().del(getName());
	}
}
