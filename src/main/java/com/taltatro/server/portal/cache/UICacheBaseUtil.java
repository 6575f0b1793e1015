/*
 * Base class for the portal UI caches: each subclass names one Redis hash and its element class
 * and supplies initCache to fill that hash. Shared reads check that the hash exists, call
 * initCache if it does not, then decode fastjson text back into the element class. Fields that
 * start with TYPEMAP hold id lists, not objects.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.server.cache.redis.RedisUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class UICacheBaseUtil<T> 
{
	/**
	 * Prefix of the index fields. Object ids must not start with it or getObjectList skips them,
	 * and must not contain ';', the separator the subclasses use in their lists.
	 */
	protected static String TYPEMAP = "MAP-";
	private String _cacheName = null;
	private Class<T> _classType = null;
	
	protected UICacheBaseUtil(String objType,Class<T> classType)
	{
		this._cacheName = objType;
		this._classType = classType;
	}

	protected String getName()
	{
		return _cacheName;
	}
	
	/**
	 * 取缓存的所有对象
	 * @return
	 */
	protected List<T> getObjectList()
	{
		if(!RedisUtil.getInstance().exists(this.getName()))
		{	
			this.initCache();
		}
		RedisUtil.getInstance().checkCacheLock(this.getName());

		List<T> lstObj = new ArrayList<T>();
		Map<String,String> map = RedisUtil.getInstance().hgetAll(this.getName());
		String[] keys = map.keySet().toArray(new String[0]);
		for(int i=0;i<keys.length;i++)
		{
			if(keys[i].startsWith(TYPEMAP))					//MapKEY的不处理
				continue;
			
			String json = map.get(keys[i]);
			if(StringUtils.isBlank(json))
				continue;
			try
			{
				// A record that fails to parse is printed and skipped, so the list can be shorter
				// than the number of records.
				T obj = JSONObject.parseObject(json,this._classType);
				lstObj.add(obj);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return lstObj;
	}
	
	public T getObject(String oid)
	{
		if(StringUtils.isBlank(oid))
			return null;
		if(!RedisUtil.getInstance().exists(this.getName()))
		{	
			this.initCache();
		}
		RedisUtil.getInstance().checkCacheLock(this.getName());

		String jsonObj = RedisUtil.getInstance().hget(this.getName(),oid);
		if(StringUtils.isBlank(jsonObj))
			return null;
		// Returns null for a blank oid or for a missing or blank field, so callers must check the
		// result.
		return JSONObject.parseObject(jsonObj,this._classType);
	}
	
	public void delItem(String name)
	{
		if(StringUtils.isBlank(name))
			return;
		if(!RedisUtil.getInstance().exists(this.getName()))
		{	
			this.initCache();
		}
		RedisUtil.getInstance().checkCacheLock(this.getName());
		// Removes the field stored under the name as given and under its lower-case form (the
		// action class cache keys its fields by lower-case name).
		RedisUtil.getInstance().hdel(this.getName(), name);
		RedisUtil.getInstance().hdel(this.getName(), name.toLowerCase());
	}
	
	public abstract void initCache();
	public abstract T[] getObjects();
	public abstract void delObject(T obj);
	public abstract void setObject(T obj);
}
