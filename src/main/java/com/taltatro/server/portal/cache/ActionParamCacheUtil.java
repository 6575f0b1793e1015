/*
 * Keeps PLActionParam records as JSON in a Redis hash, one field per oid. "MAP-<action>" fields
 * list the parameter oids of each action, joined with ';'. A single shared instance bulk-loads
 * records and maps in one pipeline under the CACHELOCK field. setObject keeps the map current as
 * single parameters are added. getAParamByAction reads one map and resolves its oids through the
 * inherited getObject.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.portal.data.PLActionParam;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLActionParamEntity;
import com.taltatro.server.portal.service.PLActionEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

public class ActionParamCacheUtil extends UICacheBaseUtil<PLActionParam> {

	private volatile static ActionParamCacheUtil instance = null;

	private ActionParamCacheUtil() {
		super("ACTIONPARAM", PLActionParam.class);
	}

	public static ActionParamCacheUtil getInstance() {
		if (instance == null) {
			synchronized (ActionParamCacheUtil.class) {
				if (instance == null) {
					instance = new ActionParamCacheUtil();
				}
			}
		}
		return instance;
	}

	@Override
	public void initCache() {
		try {
			initActionParam();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setObject(PLActionParam obj) {
		if (obj == null)
			return;
		String jsonObj = JSONObject.toJSONString(obj);
		// The map entry is written before the record itself.
		setObjectMap(obj.action,obj.oid);
		RedisUtil.getInstance().hset(getName(), obj.oid, jsonObj);
	}

	/**
	 * The action id is used as-is in the field name, with no lowercasing, which matches what
	 * getAParamByAction reads.
	 */
	public void setObjectMap(String action,String oid){
		if(StringUtils.isBlank(action) || StringUtils.isBlank(oid))return;
		String temp = RedisUtil.getInstance().hget(getName(),"MAP-" + action);
		List<String> lstOid = new ArrayList<>();
		if(StringUtils.isNotBlank(temp)){
			lstOid = new ArrayList<String>(Arrays.asList(temp.split(";")));
		}
		// Duplicates are ignored; for example, "p1;p2" plus "p2" stays "p1;p2" and nothing is
		// written.
		if(!lstOid.contains(oid)){
			lstOid.add(oid);
			RedisUtil.getInstance().hset(getName(), "MAP-" + action, String.join(";",lstOid));
		}
	}

	@Override
	public PLActionParam[] getObjects() {
		List<PLActionParam> list = getObjectList();
		return list.toArray(new PLActionParam[0]);
	}

	@Override
	public void delObject(PLActionParam obj) {
		if (obj == null || StringUtils.isBlank(obj.oid))
			return;
		// MAP lists still name this oid afterwards; getAParamByAction skips it because getObject
		// finds no record.
		RedisUtil.getInstance().hdel(getName(), obj.oid);
	}

	private void initActionParam() throws PLException {
		// Only the caller whose hsetnx creates the lock field performs the load.
		if(RedisUtil.getInstance().hsetnx("CACHELOCK",getName(),"1") != 1){
			return;
		}
		Jedis jedis = null;
		try {
			List<PLActionParamEntity> paramList = PLActionEntityService.getInstance().getActionParams();
			jedis = RedisUtil.getInstance().getJedis(getName());
			Pipeline pipeline = jedis.pipelined();
			for(int i = 0;i < paramList.size();i++){
				PLActionParam actParam = ServerTool.getPLActionParam(paramList.get(i));
				pipeline.hset(getName(),actParam.oid,JSONObject.toJSONString(actParam));
			}
			// Groups parameter oids by action id; for example, p1 and p2 of action A1 give
			// "MAP-A1" = "p1;p2". groupingBy throws a NullPointerException if any action id is
			// null, which ends in the catch below.
			Map<String, List<String>> mapAct2Param = paramList.stream().collect(Collectors.groupingBy(PLActionParamEntity::getAction, Collectors.mapping(PLActionParamEntity::getOid, Collectors.toList())));
			for(String key:mapAct2Param.keySet()){
				List<String> lstParam = mapAct2Param.get(key);
				pipeline.hset(getName(),"MAP-"+ key, String.join(";",lstParam));
			}
			// The lock release is queued last, so it follows the record and map writes.
			pipeline.hdel("CACHELOCK",getName());
			pipeline.sync();
		} catch (Throwable e) {
			// The lock is cleared directly on failure so a later initCache can retry.
			RedisUtil.getInstance().hdel("CACHELOCK", getName());
			throw e;
		} finally {
			if (jedis != null)
				jedis.close();
		}
	}

	/**
	 * Reads the map without checking whether the hash exists, so an unloaded cache simply gives an
	 * empty array.
	 */
	public PLActionParam[] getAParamByAction(String actionId) throws PLException{
		String temp = RedisUtil.getInstance().hget(getName(),"MAP-" + actionId);
		if(StringUtils.isBlank(temp)){
			return new PLActionParam[0];
		}
		String[] items = temp.split(";");
		List<PLActionParam> lstParam = new ArrayList<PLActionParam>();
		for(String item:items){
			PLActionParam ap = getObject(item);
			if(ap != null)
				lstParam.add(ap);
		}
		return lstParam.toArray(new PLActionParam[0]);
	}

	/**
	 * Deleting the hash removes both the records and the MAP lists.
	 */
	public void clearCache(){
		RedisUtil.getInstance().del(getName());
	}

}
