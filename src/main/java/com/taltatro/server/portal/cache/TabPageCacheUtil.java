/*
 * Caches PLTabPage objects in the Redis hash TABPAGE, each as fastjson text under its plOId, with
 * index fields "MAP-"+plContextOId listing the page ids of one context joined by ';'.
 * initPLTabPage loads every PLTabPageEntity, converts each one through ServerTool and writes the
 * records and the index in one pipeline, guarded by a CACHELOCK field. getTabPages and
 * getAreaTabPages read the index for a context and fetch each page through the base class
 * getObject. setObject and delObject keep each record and its index entry in step.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.portal.data.PLTabPage;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLTabPageEntity;
import com.taltatro.server.portal.service.PLTabPageEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

public class TabPageCacheUtil extends UICacheBaseUtil<PLTabPage>
{
	/**
	 * Single shared instance, built lazily with double-checked locking; volatile makes the
	 * finished object visible to all threads.
	 */
	private static volatile TabPageCacheUtil instance = null; 
	
	private TabPageCacheUtil()
	{
		super("TABPAGE",PLTabPage.class);
	}
	public static TabPageCacheUtil getInstance() 
	{
        if (instance == null) 
        {
            synchronized (TabPageCacheUtil.class) 
            {
                if (instance == null) 
                {
                	instance = new TabPageCacheUtil();
                }
            }
        }
        return instance;
    }
	
	/**
	 * Loading errors are printed and swallowed, so the calling read goes on against whatever the
	 * hash holds.
	 */
	@Override
	public void initCache()
	{
		try
		{
			getInstance().initPLTabPage();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void setObject(PLTabPage obj)
	{
		if (obj == null) 
		{
			return;
		}
		String jsonObj = JSONObject.toJSONString(obj);
		RedisUtil.getInstance().hset(this.getName(), obj.plOId, jsonObj);

		// With a blank context id the record is stored but no index entry is written.
		this.setObjectMap(obj.plContextOId, obj.plOId);
	}

	/**
	 * Appends plOId to the context's list only when absent, e.g. "p1" plus p2 becomes "p1;p2"; the
	 * literal "MAP-" has the same value as TYPEMAP, which delObjectMap uses.
	 */
	public void setObjectMap(String plContextOId, String plOId) 
	{
		if (StringUtils.isBlank(plContextOId) || StringUtils.isBlank(plOId))	
		{
			return;
		}
		String temp = RedisUtil.getInstance().hget(this.getName(), "MAP-" + plContextOId);
		List<String> lstOid = new ArrayList<String>();
		if (StringUtils.isNotBlank(temp))
		{
			String oids[] = temp.split(";");
			lstOid = new ArrayList<String>(Arrays.asList(oids));
		}
		if (!lstOid.contains(plOId)) 
		{
			lstOid.add(plOId);
			RedisUtil.getInstance().hset(this.getName(), "MAP-" + plContextOId,
					String.join(";", lstOid));
		}

	}

	@Override
	public PLTabPage[] getObjects() 
	{
		List<PLTabPage> list = this.getObjectList();
		return list.toArray(new PLTabPage[0]);
	}
	
	@Override
	public void delObject(PLTabPage obj)
	{
		if (obj == null || StringUtils.isBlank(obj.plOId)) 
		{
			return;
		}

		RedisUtil.getInstance().hdel(this.getName(), obj.plOId);

		this.delObjectMap(obj.plContextOId, obj.plOId);

	}

	/**
	 * Drops every occurrence of plOId from the context's list; an emptied list is stored as an
	 * empty string, which readers treat as no pages.
	 */
	public void delObjectMap(String plContextOId, String plOId) 
	{
		if (StringUtils.isBlank(plContextOId) || StringUtils.isBlank(plOId)) 
		{
			return;
		}

		String temp = RedisUtil.getInstance().hget(this.getName(), TYPEMAP + plContextOId);
		if (StringUtils.isBlank(temp)) 
		{
			return;
		}
		String oids[] = temp.split(";");
		List<String> lastOids = new ArrayList<String>();
		for (int i = 0; i < oids.length; i++) 
		{
			if (!oids[i].equals(plOId))
			{
				lastOids.add(oids[i]);
			}
		}
		RedisUtil.getInstance().hset(this.getName(), TYPEMAP + plContextOId, String.join(";", lastOids));
	}
	
	private void initPLTabPage() throws Throwable
	{
		// Only the caller whose HSETNX creates this cache's CACHELOCK field (result 1) loads; any
		// other caller returns without loading.
		long result = RedisUtil.getInstance().hsetnx("CACHELOCK", this.getName(), "1");
		if (result != 1)
			return;
		Jedis jedis = null;
		try
		{
			List<PLTabPageEntity> list = PLTabPageEntityService.getInstance().getAllTabPages();
			jedis = RedisUtil.getInstance().getJedis(this.getName());
			Pipeline pipeline = jedis.pipelined();
			for (PLTabPageEntity pageEnt : list) 
			{
				// 转换界面信息
				PLTabPage tabPage = ServerTool.getPLTabPage(pageEnt);
				if (tabPage != null) 
				{
					String jsonObj = JSONObject.toJSONString(tabPage);
					pipeline.hset(this.getName(), tabPage.plOId, jsonObj);
				}
			}
			// Index lists are built from all entities, including ones whose conversion returned
			// null, so an index can name an id that has no stored record. groupingBy throws
			// NullPointerException for a null context id, which is handled by the catch below.
			Map<String, List<String>> mapTemp = list.stream()
					.collect(Collectors.groupingBy(PLTabPageEntity::getPlContextOId,
							Collectors.mapping(PLTabPageEntity::getPlOId, Collectors.toList())));

			for (String key : mapTemp.keySet()) {
				List<String> lstTemp = mapTemp.get(key);
				pipeline.hset(this.getName(), "MAP-" + key, String.join(";", lstTemp));
			}
			// Queued after all writes so the lock clears only once sync has sent the data.
			pipeline.hdel("CACHELOCK", this.getName());
			pipeline.sync();
		}
		catch (Throwable e)
		{
			// Removes the lock directly because the queued removal may not have run, then rethrows
			// to initCache.
			RedisUtil.getInstance().hdel("CACHELOCK", this.getName());
			throw e;
		}
		finally
		{
			if (jedis != null)
			{
				jedis.close();
			}
		}
	}

	/**
	 * 取界面类型的所有界面对象
	 * @param contextId 界面类型
	 * @return
	 * @throws PLException 
	 */
	public PLTabPage[] getTabPages(String contextId) throws PLException 
	{
		if (!RedisUtil.getInstance().exists(this.getName())) 
		{
			this.initCache();
		}
		RedisUtil.getInstance().checkCacheLock(this.getName());
		String temp = RedisUtil.getInstance().hget(this.getName(), "MAP-" + contextId);
		if (StringUtils.isBlank(temp))
			return new PLTabPage[0];
		String oids[] = temp.split(";");
		List<PLTabPage> lstObj = new ArrayList<PLTabPage>();
		for (String oid : oids) {
			// A missing record yields null and is still added, so the array can hold null
			// elements; getAreaTabPages leaves them out.
			PLTabPage ap = this.getObject(oid);
			lstObj.add(ap);
		}
		return lstObj.toArray(new PLTabPage[0]);
	}
	

	/**
	 * 获取区域数据
	 * @param contextId 界面类型id
	 * @param areaType 区域类型
	 * @return 
	 * @throws PLException 
	 */
	public PLTabPage[] getAreaTabPages(String contextId,int areaType) throws PLException
	{
		if(!RedisUtil.getInstance().exists(this.getName()))
		{
			this.initCache();
		}
		RedisUtil.getInstance().checkCacheLock(this.getName());
		String temp = RedisUtil.getInstance().hget(this.getName(), "MAP-" + contextId);
		if(StringUtils.isBlank(temp))
			return new PLTabPage[0];
		String oids[] = temp.split(";");
		List<PLTabPage> lstObj = new ArrayList<PLTabPage>();
		for(String oid : oids)
		{
			PLTabPage ap = this.getObject(oid);
			// A negative areaType returns pages of every area; otherwise plAreaType must match
			// exactly.
			if(ap != null && (areaType < 0 || areaType == ap.plAreaType))
			{
				lstObj.add(ap);
			}
		}
		return lstObj.toArray(new PLTabPage[0]);
	}
	
	public void clearCache()
	{
		// Removes records and index fields together; the next read sees the hash missing and
		// reloads it.
		RedisUtil.getInstance().del(this.getName());
	}
}
