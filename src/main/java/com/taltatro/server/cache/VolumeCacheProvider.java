/*
 * Reads volume records from the Redis hash "VOLUMES" through the RedisUtil singleton and turns
 * each stored JSON value into a PvolumeInfo with fastjson. Lookups lowercase the name first, so
 * "Vol1" and "vol1" find the same field.
 */
package com.taltatro.server.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.framework.data.PvolumeInfo;
import com.taltatro.server.cache.redis.RedisUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class VolumeCacheProvider {
	
	//获取指定卷
	public static PvolumeInfo getVolume(String name){
		String attrObj=RedisUtil.getInstance().hget("VOLUMES", name.toLowerCase());
		// A missing field, an empty value or a whitespace-only value all give null.
		if(StringUtils.isBlank(attrObj))return null;
		return JSONObject.parseObject(attrObj, PvolumeInfo.class);	
	}
	
	//获取指定卷组
	public static PvolumeInfo[] getVolumes(String[] names){
		List<PvolumeInfo> lstAI = new ArrayList<PvolumeInfo>();
		String jsonObj;
		for (int i = 0; i < names.length; i++) {
			jsonObj = RedisUtil.getInstance().hget("VOLUMES", names[i].toLowerCase());
			// Names with no stored value are skipped, so the array can be shorter than names and
			// its indexes need not match.
			if(!StringUtils.isBlank(jsonObj)){
				lstAI.add(JSONObject.parseObject(jsonObj, PvolumeInfo.class));
			}
		}
		return lstAI.toArray(new PvolumeInfo[0]);
	}
	
	//获取所有卷信息
	public static PvolumeInfo[] getAllVolumes(){
		Map<String, String> allVols = RedisUtil.getInstance().hgetAll("VOLUMES");
		String items[];
		
		List<PvolumeInfo> lstAI = new ArrayList<PvolumeInfo>();
		// Every value in the hash is parsed, in whatever order the returned map yields them.
		items = allVols.values().toArray(new String[0]);
		for (int i = 0; i < items.length; i++) {
			lstAI.add(JSONObject.parseObject(items[i], PvolumeInfo.class));
		}
		
		return lstAI.toArray(new PvolumeInfo[0]);
	}

}
