/*
 * Base for the portal UI caches. Each subclass stores objects of one class as JSON fields of a
 * single Redis hash named by the cache name. This class reads those fields back with fastjson into
 * the class passed to the constructor.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.server.cache.redis.RedisUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class UICacheBaseUtil<T> {
	
	private String _cacheName = null;
	private Class<T> _classType = null;
	
	protected UICacheBaseUtil(String objType, Class<T> classType) {
		_cacheName = objType;
		_classType = classType;
	}
	
	protected String getName() {
		return _cacheName;
	}
	
	/**
	 * 获取对象集合
	 * @return
	 */
	protected List<T> getObjectList(){
		List<T> lstObj = new ArrayList<>();
		Map<String, String> map = RedisUtil.getInstance().hgetAll(getName());
		String[] keys = map.keySet().toArray(new String[0]);
		for(int i = 0; i < keys.length; i++ ) {
			// Index fields added by subclasses start with MAP- and hold id lists rather than JSON
			// objects, so they are skipped.
			if (keys[i].startsWith("MAP-"))
				continue;
			
			String json = map.get(keys[i]);
			if (StringUtils.isBlank(json))
				continue;
			
			// A record that fails to parse is printed and left out, so one bad entry does not
			// empty the whole list.
			try {
				T obj = (T)JSONObject.parseObject(json, this._classType);
				lstObj.add(obj);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return lstObj;
	}

	/**
	 * 根据OID获取对象
	 * @param oid OID
	 * @return
	 */
	public T getObject(String oid) {
		// A blank oid returns null without calling Redis.
		if (StringUtils.isBlank(oid))
			return null;
		
		String jsonObj = RedisUtil.getInstance().hget(this.getName(), oid);
		if (StringUtils.isBlank(jsonObj))
			return null;
		else
			return JSONObject.parseObject(jsonObj, this._classType);
	}
	
	
	/**
	 * 删除某项
	 * @param name
	 */
	public void delItem(String name) {
		if (StringUtils.isBlank(name))
			return;
		RedisUtil.getInstance().hdel(this.getName(), name.toLowerCase());
	}
	
	/**
	 * 获取缓存中的所有对象
	 */
	public abstract T[] getObjects();
	
	public abstract void delObject(T obj);
	
	/**
	 * 新增或修改一个对象
	 * @param obj
	 */
	public abstract void setObject(T obj);
	
}
