/*
 * Caches PLTabPage records in a Redis hash as JSON keyed by plOId, plus one "MAP-" index field per
 * plContextOId listing that context's page ids separated by semicolons. initCache converts each
 * tab page entity through ServerTool, skips conversions that return null, and rebuilds the hash.
 * getTabPages reads a context's index field and loads each listed id.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.portal.data.PLTabPage;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLTabPageEntity;
import com.taltatro.server.portal.service.PLTabPageEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TabPageCacheUtil extends UICacheBaseUtil<PLTabPage> {
	
	/**
	 * Lazily created singleton; volatile makes the double-checked lock in getInstance publish a
	 * fully built instance.
	 */
	private static volatile TabPageCacheUtil instance = null;

	public static void initCache() {
		try {
			// Failures are printed and swallowed, which can leave the hash cleared or partly
			// rebuilt.
			getInstance().initPLTabPage();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private TabPageCacheUtil() {
		super(UICacheNames.TABPAGE, PLTabPage.class);
	}
	
	/**
	 * 获取单实例
	 * @return
	 */
	public static TabPageCacheUtil getInstance() {
		if (instance == null) {
			synchronized(TabPageCacheUtil.class) {
				if (instance == null)
					instance = new TabPageCacheUtil();
			}
		}
		return instance;
	}
	
	@Override
	public void setObject(PLTabPage obj) {
		if (obj == null)
			return;

		String jsonObj = JSONObject.toJSONString(obj);
		RedisUtil.getInstance().hset(this.getName(), obj.plOId, jsonObj);
	}
	
	@Override
	public PLTabPage[] getObjects() {
		List<PLTabPage> list = getObjectList();
		return list.toArray(new PLTabPage[0]);
	}

	@Override
	public void delObject(PLTabPage obj) {
		if (obj == null || StringUtils.isBlank(obj.plOId))
			return;
		// Only the object field is removed; its id remains in the context's index, and getTabPages
		// skips it because getObject returns null.
		RedisUtil.getInstance().hdel(this.getName(), obj.plOId);
	}
	
	/**
	 * 初始化所有的PLTabPage
	 * 
	 * @throws Throwable
	 */
	private void initPLTabPage() throws Throwable {
		// Clearing first drops entries for pages that the service no longer returns.
		RedisUtil.getInstance().del(this.getName());

		List<PLTabPageEntity> list = PLTabPageEntityService.getInstance().getAllTabPages();
		Map<String, List<String>> mapTemp = new HashMap<>();
		for (PLTabPageEntity pageEnt : list) {
			PLTabPage tabPage = ServerTool.getPLTabPage(pageEnt);
			if (tabPage == null)
				continue;
			setObject(tabPage);
			
			// Pages are grouped by context id so that each context's index is written with a
			// single hset.
			List<String> lstTemp = mapTemp.get(tabPage.plContextOId);
			if (lstTemp == null) {
				lstTemp = new ArrayList<>();
				mapTemp.put(tabPage.plContextOId, lstTemp);
			}
			lstTemp.add(tabPage.plOId);
		}

		//设置分类反向获取信息
		for (String key : mapTemp.keySet()) {
			List<String> lstTemp = mapTemp.get(key);
			RedisUtil.getInstance().hset(this.getName(), "MAP-" + key, String.join(";", lstTemp));
		}
	}
	
	/**
	 * 根据上下文ID和区域类型获取页签数据
	 * 
	 * @param contextId
	 * @param areaType
	 * @return
	 * @throws VCIError
	 */
	public PLTabPage[] getTabPages(String contextId, int areaType) throws VCIError {
		String temp = RedisUtil.getInstance().hget(this.getName(),"MAP-"+contextId);
		if(StringUtils.isBlank(temp))
			return new PLTabPage[0];
		String[] oids = temp.split(";");
		List<PLTabPage> lstObj = new ArrayList<>();
		for(String oid : oids) {
			PLTabPage ap = this.getObject(oid);
			// A negative areaType returns every page of the context; otherwise only pages whose
			// plAreaType equals it are kept. Ids with no stored object are skipped.
			if (ap != null && (areaType < 0 || areaType == ap.plAreaType))
				lstObj.add(ap);
		}
		
		return lstObj.toArray(new PLTabPage[0]);
	}
	

}
