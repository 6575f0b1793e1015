/*
 * Caches PLUILayout records in a Redis hash as JSON keyed by plOId, plus one "MAP-" index field
 * per plRelatedType holding the layout ids joined by semicolons. initCache rebuilds everything
 * from the layout entity service, converting each entity with ServerTool and skipping conversions
 * that return null. getContext reads a type's index field, loads each listed layout and filters
 * the layouts by code.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.portal.data.PLUILayout;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLUILayoutEntity;
import com.taltatro.server.portal.service.PLUILayoutEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UIContextCacheUtil extends UICacheBaseUtil<PLUILayout> {

	/**
	 * Lazily created singleton; volatile lets the double-checked lock in getInstance safely
	 * publish the instance to other threads.
	 */
	private static volatile UIContextCacheUtil instance = null;

	public static void initCache() {
		try {
			// Exceptions are only printed; a failure after the delete leaves the hash empty or
			// incomplete.
			getInstance().initPLUILayout();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private UIContextCacheUtil() {
		super(UICacheNames.UICONTEXT, PLUILayout.class);
	}
	
	/**
	 * 获取单实例
	 * @return
	 */
	public static UIContextCacheUtil getInstance() {
		if (instance == null) {
			synchronized(UIContextCacheUtil.class) {
				if (instance == null)
					instance = new UIContextCacheUtil();
			}
		}
		return instance;
	}
	
	@Override
	public void setObject(PLUILayout obj) {
		if (obj == null)
			return;

		String jsonObj= JSONObject.toJSONString(obj);
		RedisUtil.getInstance().hset(this.getName(), obj.plOId, jsonObj);
	}
	
	@Override
	public PLUILayout[] getObjects() {
		List<PLUILayout> list = getObjectList();
		return list.toArray(new PLUILayout[0]);
	}

	@Override
	public void delObject(PLUILayout obj) {
		if (obj == null || StringUtils.isBlank(obj.plOId))
			return;
		// Only the object field is removed; its id remains in the related type's index, and
		// getContext skips it because getObject returns null.
		RedisUtil.getInstance().hdel(this.getName(), obj.plOId);		
	}

	/**
	 * 初始化所有的PLUILayout
	 * 
	 * @throws Throwable
	 */
	private void initPLUILayout() throws Throwable {
		// Deleting first ensures that layouts missing from the service's result are no longer
		// served.
		RedisUtil.getInstance().del(this.getName());

		List<PLUILayoutEntity> list = PLUILayoutEntityService.getInstance().getAllPLUILayoutEntitys();
		Map<String, List<String>> mapTemp = new HashMap<>();
		for (PLUILayoutEntity uiEnt : list) {
			PLUILayout uiLayout = ServerTool.getPLUILayout(uiEnt);
			if (uiLayout == null)
				continue;
			setObject(uiLayout);
			// Ids are collected per related type so that each index field is written once after
			// the loop.
			List<String> lstTemp = mapTemp.get(uiLayout.plRelatedType);
			if (lstTemp == null) {
				lstTemp = new ArrayList<>();
				mapTemp.put(uiLayout.plRelatedType, lstTemp);
			}

			lstTemp.add(uiLayout.plOId);
		}

		//设置分类反向获取信息
		for (String key : mapTemp.keySet()) {
			List<String> lstTemp = mapTemp.get(key);

			RedisUtil.getInstance().hset(this.getName(), "MAP-"+key, String.join(";", lstTemp));
		}


	}
	
	/**
	 * 根据分类和代码获取上下文信息
	 * @param objType
	 * @param code
	 * @return
	 * @throws VCIError
	 */
	public PLUILayout[] getContext(String objType, String code) throws VCIError {
		List<PLUILayout> lstObj = new ArrayList<>();
		String temp = RedisUtil.getInstance().hget(this.getName(),"MAP-"+objType);
		if(StringUtils.isBlank(temp))
			return new PLUILayout[0];
		String[] oids = temp.split(";");
		
		// A blank code turns the code filter off, so every layout of the type is returned;
		// otherwise plCode must equal code exactly.
		final boolean eqCode = !StringUtils.isBlank(code);
		
		for(String oid: oids) {
			PLUILayout ui = this.getObject(oid);
			if (ui == null)
				continue;
			if (!eqCode || eqCode && ui.plCode.equals(code))
				lstObj.add(ui);
		}
		
		return lstObj.toArray(new PLUILayout[0]);
	}

}
