/*
 * Keeps button command parameters (PLCommandParameter) as JSON in a Redis hash, one field per
 * plOId. "MAP-<plCommandOId>" fields list each button's parameter oids, joined with ';'. A single
 * shared instance bulk-loads records and maps in one pipeline under the CACHELOCK field.
 * setObject, delObject and delObjByButtonId keep records and lists in step one by one.
 * getCommandParameters builds the cache itself if the hash is missing, then resolves a button's
 * oids through the inherited getObject.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.portal.data.PLCommandParameter;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLCommandParameterEntity;
import com.taltatro.server.portal.service.PLCommandParameterEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

public class ButtonParamCacheUtil extends UICacheBaseUtil<PLCommandParameter> {
	private volatile static ButtonParamCacheUtil instance = null;

	private ButtonParamCacheUtil() {
		super("BUTTONPARAM", PLCommandParameter.class);
	}

	public static ButtonParamCacheUtil getInstance() {
		if (instance == null) {
			synchronized (ButtonParamCacheUtil.class) {
				if (instance == null) {
					instance = new ButtonParamCacheUtil();
				}
			}
		}
		return instance;
	}

	@Override
	public void initCache() {
		try {
			this.initPLCommandParams();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setObject(PLCommandParameter obj) {
		if (obj == null)
			return;
		String jsonObj = JSONObject.toJSONString(obj);
		// The record is written first and the button's list second.
		RedisUtil.getInstance().hset(getName(), obj.plOId, jsonObj);
		setObjectMap(obj.plCommandOId,obj.plOId);
	}
	/**
	 * Adds plOId to the button's list only when it is absent; for example, "c1" plus "c2" becomes
	 * "c1;c2".
	 */
	public void setObjectMap(String plCommandOId,String plOId){
	if(StringUtils.isBlank(plCommandOId) || StringUtils.isBlank(plOId))return;
		String temp = RedisUtil.getInstance().hget(getName(),"MAP-" + plCommandOId);
		List<String> lstOid = new ArrayList<String>();
		if(StringUtils.isNotBlank(temp)){
			lstOid = new ArrayList<String>(Arrays.asList(temp.split(";")));
		}
		if(!lstOid.contains(plOId))	{
			lstOid.add(plOId);
			RedisUtil.getInstance().hset(getName(), "MAP-" + plCommandOId, String.join(";",lstOid));
		}
	}

	@Override
	public PLCommandParameter[] getObjects() {
		List<PLCommandParameter> list = getObjectList();
		return list.toArray(new PLCommandParameter[0]);
	}

	/**
	 * Removes every parameter listed for the button, then the list field itself. Each hdel is a
	 * separate call, not a pipeline.
	 */
	public void delObjByButtonId(String buttonId){
		if(StringUtils.isBlank(buttonId))return;

		String temp = RedisUtil.getInstance().hget(getName(), "MAP-" + buttonId);
		if(StringUtils.isBlank(temp))return;
		String[] oids = temp.split(";");
		for(String oid:oids){
			RedisUtil.getInstance().hdel(getName(),oid);
		}
		RedisUtil.getInstance().hdel(getName(),"MAP-"+buttonId);
	}

	@Override
	public void delObject(PLCommandParameter obj) {
		if(obj == null || StringUtils.isBlank(obj.plOId))return;
		RedisUtil.getInstance().hdel(getName(),obj.plOId);
		// The record goes first, then its oid is filtered out of the button's list.
		delObjectMap(obj.plCommandOId,obj.plOId);
	}
	public void delObjectMap(String plCommandOId,String plOId){
		if(StringUtils.isBlank(plCommandOId) || StringUtils.isBlank(plOId))return;
		String temp = RedisUtil.getInstance().hget(getName(),TYPEMAP + plCommandOId);
		if(StringUtils.isBlank(temp))return;;
		String[] oids = temp.split(";");
		List<String> lastOids = new ArrayList<String>();
		// Every oid other than plOId is kept. An emptied list is stored as an empty string, which
		// readers treat as no parameters.
		for(int i = 0;i < oids.length;i++){
			if(!oids[i].equals(plOId)){
				lastOids.add(oids[i]);
			}
		}
		RedisUtil.getInstance().hset(getName(),TYPEMAP+plCommandOId,String.join(";",lastOids));
	}

	private void initPLCommandParams()throws Throwable{
		// Only the caller whose hsetnx creates the lock field performs the load.
		if(RedisUtil.getInstance().hsetnx("CACHELOCK",getName(),"1") != 1){
			return;
		}
		Jedis jedis = null;
		try {
			List<PLCommandParameterEntity> list = PLCommandParameterEntityService.getInstance().getAllPLCommandParameterEntitys();
			jedis = RedisUtil.getInstance().getJedis(getName());
			Pipeline pipeline = jedis.pipelined();
			for (int i = 0; i < list.size(); i++) {
				PLCommandParameterEntity obj = list.get(i);
				PLCommandParameter cmdParam = ServerTool.getPLCommandParameter(obj);
				// Entities that ServerTool cannot convert produce no record field.
				if(cmdParam != null){
					pipeline.hset(getName(), cmdParam.plOId, JSONObject.toJSONString(obj));
				}
			}

			// Groups parameter oids by command oid, so c1 and c2 of button B1 give "MAP-B1" =
			// "c1;c2". It uses every entity in the list, including those skipped above, and a null
			// command oid makes groupingBy throw.
			Map<String, List<String>> mapTemp = list.stream().collect(Collectors.groupingBy(PLCommandParameterEntity::getPlCommandOId, Collectors.mapping(PLCommandParameterEntity::getPlOId, Collectors.toList())));
			for(String key:mapTemp.keySet()){
				List<String> lstTemp = mapTemp.get(key);
				pipeline.hset(getName(),"MAP-"+ key, String.join(";",lstTemp));
			}
			// The lock release is queued after all writes and sent with them at sync.
			pipeline.hdel("CACHELOCK",getName());
			pipeline.sync();
		} catch (Throwable e) {
			// The lock is removed directly on failure, so a later load can retry.
			RedisUtil.getInstance().hdel("CACHELOCK",getName());
			throw e;
		} finally {
			if (jedis != null)
				jedis.close();
		}
	}

	public PLCommandParameter[] getCommandParameters(String buttonId)throws PLException {
		if(RedisUtil.getInstance().exists(getName()) == false){
			// initCache swallows its own errors, so a failed load still continues to the read
			// below and usually returns an empty array.
			this.initCache();
		}
		RedisUtil.getInstance().checkCacheLock(getName());

		List<PLCommandParameter> lstObj = new ArrayList<PLCommandParameter>();
		// A button with no list gives an empty array, and oids whose record is gone are skipped.
		String temp = RedisUtil.getInstance().hget(getName(),"MAP-" + buttonId);
		if(StringUtils.isBlank(temp)){
			return new PLCommandParameter[0];
		}
		String[] oids = temp.split(";");
		for (String oid : oids){
			PLCommandParameter ap = getObject(oid);
			if(ap != null)
				lstObj.add(ap);
		}
		return lstObj.toArray(new PLCommandParameter[0]);
	}

	/**
	 * Deleting the hash clears records and lists together; getCommandParameters rebuilds it on the
	 * next call.
	 */
	public void clearCache(){
		RedisUtil.getInstance().del(getName());
	}
}
