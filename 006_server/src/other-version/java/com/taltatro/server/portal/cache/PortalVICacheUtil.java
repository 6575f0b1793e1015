/*
 * Keeps PortalVI records in one Redis hash. Each record is stored as JSON under its id. The hash
 * also holds one index field per typeName, named "MAP-" plus the type, whose value is that type's
 * ids joined by semicolons. initCache rebuilds the whole hash from the entity service. The query
 * methods read a type's index field, split it, and load each id through getObject, skipping ids
 * that have no stored object. For example, typeName "A" holding ids "1" and "2" produces field
 * "MAP-A" with value "1;2".
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.portal.data.PortalVI;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.service.PortalVIEntityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PortalVICacheUtil extends UICacheBaseUtil<PortalVI> {

	/**
	 * Lazily created singleton; volatile lets the double-checked lock in getInstance hand other
	 * threads a fully constructed instance.
	 */
	private static volatile PortalVICacheUtil instance = null;
	
	/**
	 * Any failure, including one after the hash was cleared, is only printed, so the cache can be
	 * left empty or partly filled.
	 */
	public static void initCache() {
		try {
			getInstance().initPortalVI();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private PortalVICacheUtil() {
		super(UICacheNames.PORTALVI, PortalVI.class);
	}

	/**
	 * 获取单实例
	 *
	 * @return
	 */
	public static PortalVICacheUtil getInstance() {
		if (instance == null) {
			synchronized (PortalVICacheUtil.class) {
				if (instance == null) {
					instance = new PortalVICacheUtil();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void setObject(PortalVI obj) {
		if (obj == null)
			return;
		String jsonObj= JSONObject.toJSONString(obj);
		// This writes or replaces only the object field and never touches the MAP- index, so a new
		// id is found by type lookups only after the next initCache.
		RedisUtil.getInstance().hset(this.getName(), obj.id, jsonObj);
	}
	
	@Override
	public PortalVI[] getObjects() {
		List<PortalVI> list = getObjectList();
		return list.toArray(new PortalVI[0]);
	}

	@Override
	public void delObject(PortalVI obj) {
		if (obj == null || StringUtils.isBlank(obj.id))
			return;
		// Only the object field is removed; the id stays in its MAP- list, and the lookup methods
		// skip it because getObject then returns null.
		RedisUtil.getInstance().hdel(this.getName(), obj.id);
	}

	/**
	 * 初始化[可视化]
	 * 
	 * @throws Throwable
	 */
	private void initPortalVI() throws Throwable {
		// The hash is deleted first so that records no longer returned by the service do not
		// survive the rebuild.
		RedisUtil.getInstance().del(this.getName());

		PortalVI[] pvis = PortalVIEntityService.getInstance().getAllPortalVI();
		
		Map<String, List<String>> mapTemp = new HashMap<>();
		for(PortalVI pvi : pvis) {
			if (pvi == null)
				continue;
			setObject(pvi);
			// Ids are grouped by typeName in memory so that each index field is written once after
			// the loop rather than once per record.
			List<String> lstTemp = mapTemp.get(pvi.typeName);
			if (lstTemp == null) {
				lstTemp = new ArrayList<>();
				mapTemp.put(pvi.typeName, lstTemp);
			}
			lstTemp.add(pvi.id);
		}

		//设置分类反向获取信息
		for (String key : mapTemp.keySet()) {
			List<String> lstTemp = mapTemp.get(key);
			RedisUtil.getInstance().hset(this.getName(), "MAP-" + key, String.join(";", lstTemp));
		}
	}

	/***
	 * 根据类型名称获取可视化信息
	 * @param typeName
	 * @return
	 * @throws VCIError
	 */
	public PortalVI[] getPortalVIArrayByTypeName(String typeName) throws VCIError {
		String temp = RedisUtil.getInstance().hget(this.getName(),"MAP-"+typeName);
		if(StringUtils.isBlank(temp))
			return new PortalVI[0];
		String[] oids = temp.split(";");
		List<PortalVI> lstObj = new ArrayList<>();
		for(String oid : oids) {
			PortalVI ap = this.getObject(oid);
			if (ap != null)
				lstObj.add(ap);
		}

		return lstObj.toArray(new PortalVI[0]);
	}

	public PortalVI getObjectByName(String name) throws VCIError {
		return null;
	}

	/**
	 * 按分类型查询可视化的条数
	 * 
	 * @param typeName
	 * @return
	 */
	public int getPortalVICountByTypeName(String typeName) throws VCIError {
		// This counts the ids in the index string without loading them, so ids whose objects were
		// deleted are still counted; "1;2" gives 2.
		String temp = RedisUtil.getInstance().hget(this.getName(),"MAP-"+typeName);
		if(StringUtils.isBlank(temp))
			return 0;
		String[] oids = temp.split(";");
		return oids.length;
	}


	/**
	 * 按分类型和可视化名称like查询可视化实例
	 *
	 * @param viName
	 * @return
	 */
	public PortalVI[] getPortalVIByObjTypeAndLikeName(String typeName, String viName) throws VCIError {
		String temp = RedisUtil.getInstance().hget(this.getName(),"MAP-"+typeName);
		if(StringUtils.isBlank(temp))
			return new PortalVI[0];
		String[] oids = temp.split(";");
		List<PortalVI> lstObj = new ArrayList<>();
		for(String oid: oids) {
			PortalVI vi = this.getObject(oid);
			if (vi == null)
				continue;
			// Case-sensitive substring test; an empty viName matches every record of the type.
			if (vi.viName.contains(viName))
				lstObj.add(vi);
		}
		return lstObj.toArray(new PortalVI[0]);
	}

	public PortalVI getPortalVIByCondition(String typeName, int sheetType, String sheetName) throws VCIError {
		String temp = RedisUtil.getInstance().hget(this.getName(),"MAP-"+typeName);
		if(StringUtils.isBlank(temp))
			return null;
		String[] oids = temp.split(";");
		for(String oid : oids) {
			PortalVI vi = this.getObject(oid);
			if (vi == null)
				continue;
			// A sheetType of -1 matches any viType; the name must be equal, and the first hit in
			// index order is returned.
			if ((sheetType == -1 || vi.viType == sheetType) && vi.viName.equals(sheetName))
				return vi;
		}
		return null;
	}

	public int getPortalVICountByCondition(String typeName, int sheetType, String sheetName) throws VCIError {
		String temp = RedisUtil.getInstance().hget(this.getName(),"MAP-"+typeName);
		if(StringUtils.isBlank(temp))
			return 0;
		String[] oids = temp.split(";");
		int count = 0;
		for(String oid : oids) {
			PortalVI vi = this.getObject(oid);
			if (vi == null)
				continue;
			// Unlike getPortalVIByCondition, the name test here is a substring match, so this
			// count can exceed the single record that method returns.
			if ((sheetType == -1 || vi.viType == sheetType) && vi.viName.contains(sheetName))
				count++;
		}
		return count;
	}
}
