/*
 * Caches PLUILayout objects in the Redis hash UICONTEXT under their plOId, with index fields
 * "MAP-"+plRelatedType that list the layout ids of one related type, separated by ';'.
 * initPLUILayout fills the hash from PLUILayoutEntityService under a CACHELOCK field. getContext
 * reads the index for a type, fetches each layout and can filter the result by code. setObject and
 * delObject update the record first and then its index entry.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.portal.data.PLUILayout;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLUILayoutEntity;
import com.taltatro.server.portal.service.PLUILayoutEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

public class UIContextCacheUtil extends UICacheBaseUtil<PLUILayout>
{
	/**
	 * Single shared instance, created on first getInstance with double-checked locking; volatile
	 * publishes it fully built.
	 */
	private static volatile UIContextCacheUtil instance = null; 
	
	private UIContextCacheUtil()
	{
		super("UICONTEXT",PLUILayout.class);
	}
	public static UIContextCacheUtil getInstance() 
	{
        if (instance == null) 
        {
            synchronized (UIContextCacheUtil.class) 
            {
                if (instance == null) 
                {
                	instance = new UIContextCacheUtil();
                }
            }
        }
        return instance;
    }

	/**
	 * Loading errors are printed and swallowed, so the calling read continues with whatever the
	 * hash holds.
	 */
	@Override
	public void initCache()
	{
		try
		{
			this.initPLUILayout();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void setObject(PLUILayout obj)
	{
		if(obj == null)
			return;
		String jsonObj = JSONObject.toJSONString(obj);
		RedisUtil.getInstance().hset(this.getName(), obj.plOId, jsonObj);
		
		// A blank plRelatedType leaves the layout stored but absent from every index list.
		this.setObjectMap(obj.plRelatedType, obj.plOId);
	}

	/**
	 * Appends plOId to the type's list only if absent: "u1;u2" plus u3 becomes "u1;u2;u3", while
	 * adding u2 again writes nothing.
	 */
	public void setObjectMap(String plRelatedType, String plOId)
	{
		if (StringUtils.isBlank(plRelatedType) || StringUtils.isBlank(plOId)) 
		{
			return;
		}
		String temp = RedisUtil.getInstance().hget(this.getName(), "MAP-" + plRelatedType);
		List<String> lstOid = new ArrayList<String>();
		if (StringUtils.isNotBlank(temp)) 
		{
			String oids[] = temp.split(";");
			lstOid = new ArrayList<String>(Arrays.asList(oids));
		}
		if (!lstOid.contains(plOId))
		{
			lstOid.add(plOId);
			RedisUtil.getInstance().hset(this.getName(), "MAP-" + plRelatedType, String.join(";", lstOid));
		}

	}

	@Override
	public PLUILayout[] getObjects() 
	{
		List<PLUILayout> list = this.getObjectList();
		return list.toArray(new PLUILayout[0]);
	}
	
	@Override
	public void delObject(PLUILayout obj)
	{
		if (obj == null || StringUtils.isBlank(obj.plOId)) 
		{
			return;
		}

		RedisUtil.getInstance().hdel(this.getName(), obj.plOId);

		this.delObjectMap(obj.plRelatedType, obj.plOId);
	}

	/**
	 * Rewrites the list without plOId, e.g. "u1;u2" minus u1 gives "u2"; removing the last id
	 * stores an empty string.
	 */
	public void delObjectMap(String plRelatedType, String plOId) 
	{
		if (StringUtils.isBlank(plRelatedType) || StringUtils.isBlank(plOId))
		{
			return;
		}

		String temp = RedisUtil.getInstance().hget(this.getName(), TYPEMAP + plRelatedType);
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
		RedisUtil.getInstance().hset(this.getName(), TYPEMAP + plRelatedType, String.join(";", lastOids));
	}
	
	private void initPLUILayout() throws Throwable
	{
		// HSETNX yields 1 only to the caller that creates this cache's CACHELOCK field; any other
		// caller skips loading.
		long result = RedisUtil.getInstance().hsetnx("CACHELOCK", this.getName(), "1");
		if (result != 1)
			return;
		Jedis jedis = null;
		try
		{
			List<PLUILayoutEntity> list = PLUILayoutEntityService.getInstance().getAllPLUILayoutEntitys();
			jedis = RedisUtil.getInstance().getJedis(this.getName());
			Pipeline pipeline = jedis.pipelined();
			for (PLUILayoutEntity uiEnt : list)
			{
				// 转换界面信息
				PLUILayout uiLayout = ServerTool.getPLUILayout(uiEnt);
				if (uiLayout != null)
					pipeline.hset(this.getName(), uiLayout.plOId, JSONObject.toJSONString(uiLayout));
			}
			// Index lists come from all entities, including those whose conversion returned null,
			// so an index can name ids with no record. groupingBy throws NullPointerException on a
			// null plRelatedType, which goes to the catch below.
			Map<String, List<String>> mapTemp = list.stream()
					.collect(Collectors.groupingBy(PLUILayoutEntity::getPlRelatedType,
							Collectors.mapping(PLUILayoutEntity::getPlOId, Collectors.toList())));

			for (String key : mapTemp.keySet()) {
				List<String> lstTemp = mapTemp.get(key);
				pipeline.hset(this.getName(), "MAP-" + key, String.join(";", lstTemp));
			}
			// Queued last so the lock clears only after sync has sent every record and index
			// write.
			pipeline.hdel("CACHELOCK", this.getName());
			pipeline.sync();
		}
		catch (Throwable e)
		{
			// Clears the lock directly, since the queued removal may not have run, and rethrows to
			// initCache.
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
	 * 根据类型获取上下文数据，如果code不为空，则根据code过滤
	 * @param objType 类型
	 * @param code 上下文的编码-可以为空，如果为空，则找到这个类型的所有Context
	 * @return
	 * @throws PLException 
	 */
	public PLUILayout[] getContext(String objType,String code) throws PLException
	{
		if (!RedisUtil.getInstance().exists(this.getName()))
		{
			this.initCache();
		}
		RedisUtil.getInstance().checkCacheLock(this.getName());

		List<PLUILayout> lstObj = new ArrayList<PLUILayout>();
		String temp = RedisUtil.getInstance().hget(this.getName(), "MAP-" + objType);
		if (StringUtils.isBlank(temp)) 
		{
			return new PLUILayout[0];
		}
		String[] oids = temp.split(";");
		// A blank code turns filtering off; otherwise only layouts whose plCode equals code
		// exactly are kept, so code "c1" skips a layout coded "C1".
		boolean eqCode = !StringUtils.isBlank(code);
		for (String oid : oids) 
		{
			PLUILayout ui = this.getObject(oid);
			if (ui == null)
			{
				continue;
			}
			else if (!eqCode || (eqCode && ui.plCode.equals(code)))
			{
				lstObj.add(ui);
			}
		}
		return lstObj.toArray(new PLUILayout[0]);
	}
	
	public void clearCache()
	{
		// Deletes records and index fields together; the next read finds the hash missing and
		// reloads it.
		RedisUtil.getInstance().del(this.getName());
	}

}
