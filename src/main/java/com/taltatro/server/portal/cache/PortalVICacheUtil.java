/*
 * Keeps PortalVI records in one Redis hash named PORTALVI, each stored as fastjson text under its
 * id, next to index fields "MAP-"+typeName whose values list the ids of that type joined by ';'.
 * setObject and delObject change the record first and then its index entry. Each query first
 * checks that the hash exists and, if not, fills it from PortalVIEntityService through
 * initPortalVI, which uses a CACHELOCK field so that only the caller who sets that field loads the
 * data. Queries by type read the index entry, split it on ';' and load each id through the base
 * class getObject.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.portal.data.PortalVI;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.service.PortalVIEntityService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

public class PortalVICacheUtil extends UICacheBaseUtil<PortalVI>
{
	/**
	 * Single shared instance, created lazily by getInstance; volatile so the double-checked
	 * locking there publishes a fully built object to other threads.
	 */
	private static volatile PortalVICacheUtil instance = null; 
	
	private PortalVICacheUtil()
	{
		super("PORTALVI",PortalVI.class);
	}
	public static PortalVICacheUtil getInstance() 
	{
        if (instance == null) 
        {
            synchronized (PortalVICacheUtil.class) 
            {
                if (instance == null) 
                {
                	instance = new PortalVICacheUtil();
                }
            }
        }
        return instance;
    }
	
	/**
	 * Loading errors are printed and swallowed, so the calling query goes on and reads whatever
	 * the hash holds.
	 */
	@Override
	public void initCache()
	{
		try
		{
			getInstance().initPortalVI();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void setObject(PortalVI obj)
	{
		if(obj == null)
			return;
		String jsonObj = JSONObject.toJSONString(obj);
		RedisUtil.getInstance().hset(this.getName(), obj.id, jsonObj);
		
		// The record is stored even when typeName is blank, in which case setObjectMap returns
		// without touching any index entry.
		this.setObjectMap(obj.typeName, obj.id);
	}
	
	/**
	 * Reads the type's id list, appends id only if absent and writes the list back: "a;b" plus c
	 * gives "a;b;c", while adding b again writes nothing.
	 */
	public void setObjectMap(String typeName,String id)
	{
		if(StringUtils.isBlank(typeName) || StringUtils.isBlank(id))
			return;
		
		String temp = RedisUtil.getInstance().hget(this.getName(), TYPEMAP + typeName);
		List<String> lstOid = new ArrayList<String>();
		if(StringUtils.isNotBlank(temp))
		{
			String oids[] = temp.split(";");
			lstOid = new ArrayList<String>(Arrays.asList(oids));
		}
		if(!lstOid.contains(id))
		{
			lstOid.add(id);
			RedisUtil.getInstance().hset(this.getName(), TYPEMAP + typeName, String.join(";", lstOid));
		}
	}
	
	@Override
	public PortalVI[] getObjects() 
	{
		List<PortalVI> list = this.getObjectList();
		return list.toArray(new PortalVI[0]);
	}
	
	@Override
	public void delObject(PortalVI obj)
	{
		if(obj == null || StringUtils.isBlank(obj.id))
			return;
		
		RedisUtil.getInstance().hdel(this.getName(), obj.id);
		
		this.delObjectMap(obj.typeName, obj.id);
	}

	/**
	 * Rewrites the list without any copy of id: "a;b;c" minus b gives "a;c"; removing the last id
	 * stores an empty string, which readers treat like a missing entry.
	 */
	public void delObjectMap(String typeName,String id)
	{
		if(StringUtils.isBlank(typeName) || StringUtils.isBlank(id))
			return;
		
		String temp = RedisUtil.getInstance().hget(this.getName(), TYPEMAP + typeName);
		if(StringUtils.isBlank(temp))
			return;
		String oids[] = temp.split(";");
		List<String> lastOids = new ArrayList<String>();
		for(int i=0;i<oids.length;i++)
		{
			if(!oids[i].equals(id))
			{
				lastOids.add(oids[i]);
			}
		}
		RedisUtil.getInstance().hset(this.getName(), TYPEMAP + typeName, String.join(";", lastOids));
	}
	
	private void initPortalVI() throws Throwable
	{
		// HSETNX returns 1 only to the caller that creates this cache's CACHELOCK field; any other
		// caller returns at once without loading.
		long result = RedisUtil.getInstance().hsetnx("CACHELOCK", this.getName(), "1");
		if(result != 1)
			return ;
		
		Jedis jedis = null;
		try
		{
		PortalVI[] pvis = PortalVIEntityService.getInstance().getAllPortalVI();
        jedis = RedisUtil.getInstance().getJedis(this.getName());
        Pipeline pipeline = jedis.pipelined();
        // Ids are grouped by typeName while records are queued, so each index field is written
        // once with its full list.
        Map<String,List<String>> mapTemp = new HashMap<String,List<String>>();
		for (PortalVI pvi : pvis) 
		{
			if(pvi==null)
				continue;
			pipeline.hset(this.getName(), pvi.id, JSONObject.toJSONString(pvi));
			
			List<String> lstTemp = mapTemp.get(pvi.typeName);
			if(lstTemp == null)
			{
				lstTemp = new ArrayList<String>();
				mapTemp.put(pvi.typeName, lstTemp);
			}
			lstTemp.add(pvi.id);
		}
		for(String key : mapTemp.keySet())
		{
			List<String> lstTemp = mapTemp.get(key);
			pipeline.hset(this.getName(), TYPEMAP + key, String.join(";", lstTemp));
		}
		// The lock release is queued after every data write, so it takes effect only when sync
		// sends the whole batch.
		pipeline.hdel("CACHELOCK", this.getName());
        pipeline.sync();
		}
		catch (Throwable e)
		{
			// On failure the lock field is removed directly, because the queued removal may never
			// have been sent, and the error is rethrown to initCache.
			RedisUtil.getInstance().hdel("CACHELOCK", this.getName());
			throw e;
		}
		finally
		{
			if (jedis != null)
				jedis.close();
		}
	}

	/**
	 * 获取和type相关的可视化组件，如果没有。则进行初始化
	 * @param typeName
	 * @return
	 * @throws PLException 
	 */
	public PortalVI[] getPortalVIArrayByTypeName(String typeName) throws PLException
	{
		if(!RedisUtil.getInstance().exists(this.getName()))
		{
			this.initCache();
		}

		// An id whose record is missing comes back null from getObject and is dropped, so the
		// array can be shorter than the id list.
		String temp = RedisUtil.getInstance().hget(this.getName(), TYPEMAP + typeName);
		if(StringUtils.isBlank(temp))
			return new PortalVI[0];
		String oids[] = temp.split(";");
		List<PortalVI> lstObj = new ArrayList<PortalVI>();
		for(String oid : oids)
		{
			PortalVI ap = this.getObject(oid);
			if(ap != null)
			{
				lstObj.add(ap);
			}
		}
		return lstObj.toArray(new PortalVI[0]);
	}

	public PortalVI getObjectByName(String name) throws PLException {
		return null;
	}

	/**
	 * 获取和业务对象类型相关的可视化对象的数量
	 * @param typeName
	 * @return
	 * @throws PLException 
	 */
	public int getPortalVICountByTypeName(String typeName) throws PLException 
	{
		if(!RedisUtil.getInstance().exists(this.getName()))
		{
			this.initCache();
		}
		String temp = RedisUtil.getInstance().hget(this.getName(), TYPEMAP + typeName);
		if(StringUtils.isBlank(temp))
			return 0;
		String oids[] = temp.split(";");
		// Counts the ids in the index entry without loading records, so it can exceed the length
		// returned by getPortalVIArrayByTypeName when records are missing.
		return oids.length;
	}
	/**
	 * 根据在类型下按照名称查找对应的可视化组件
	 * @param typeName 类型名称
	 * @param viName 组件名称
	 * @return
	 * @throws PLException
	 */
	public PortalVI[] getPortalVIByObjTypeAndLikeName(String typeName,String viName) throws PLException
	{
		if(!RedisUtil.getInstance().exists(this.getName()))
		{
			this.initCache();
		}
		String temp = RedisUtil.getInstance().hget(this.getName(), TYPEMAP + typeName);
		if(StringUtils.isBlank(temp))
			return new PortalVI[0];
		String oids[] = temp.split(";");
		List<PortalVI> lstObj = new ArrayList<PortalVI>();
		for(String oid : oids)
		{
			PortalVI vi = this.getObject(oid);
			// The name matches by substring: a record is kept when its viName contains viName.
			if(vi != null && vi.viName.contains(viName))
			{
				lstObj.add(vi);
			}
		}
		return lstObj.toArray(new PortalVI[0]);
	}
	
	/**
	 * 根据类型以及界面类型精确查找
	 * @param logicType 使用的业务类型  不能为空
	 * @param viType 查找视图的类型 -1代表全部查询
	 * @param viName 视图的名字 精确
	 * @return
	 * @throws PLException
	 */
    public PortalVI getPortalVIByCondition(String logicType,int viType,String viName) throws PLException
	{
		if(!RedisUtil.getInstance().exists(this.getName())){
			this.initCache();
		}

		//取得所有跟这个类型相关的可视化组件
		String temp = RedisUtil.getInstance().hget(this.getName(), TYPEMAP + logicType);
		if(StringUtils.isBlank(temp)){
			return null;
		}

		String[] oids = temp.split(";");
		for(String oid : oids){
			PortalVI vi = this.getObject(oid);
			// viType -1 accepts any view type; the first id in list order whose record matches
			// exactly is returned.
			if(vi != null && (viType == -1 || vi.viType == viType) && vi.viName.equals(viName)){
				return vi;
			}
		}
		return null;
	}

	public int getPortalVICountByCondition(String logicType,int viType,String viName) throws PLException{
		if(!RedisUtil.getInstance().exists(this.getName())){
			this.initCache();
		}

		String temp = RedisUtil.getInstance().hget(this.getName(), TYPEMAP + logicType);
		if(StringUtils.isBlank(temp)){
			return 0;
		}

		int count = 0;
		String[] oids = temp.split(";");
		for(String oid : oids){
			PortalVI vi = this.getObject(oid);
			if (vi != null) {
				// Unlike getPortalVIByCondition, the name matches by substring here, so the count
				// can exceed one.
				if ((viType == -1 || vi.viType == viType) && vi.viName.contains(viName)){
					count++;
				}
			}
		}
		return count;
	}
	
	public void clearCache()
	{
		// Deletes the whole hash, records and index fields alike; the next query finds it missing
		// and reloads it.
		RedisUtil.getInstance().del(this.getName());
	}
}
