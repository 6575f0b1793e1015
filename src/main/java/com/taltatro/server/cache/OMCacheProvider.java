/*
 * Serves object-model definitions (attributes, enum types, life states, life cycles, life-cycle
 * events, version rules, business types and link types) from their Redis hashes, parsing each JSON
 * value with fastjson. Single lookups read one hash field and return null, false or an empty array
 * when the value is blank. Listing methods read a whole hash with hgetAll, parse the values and
 * sort them by name, ignoring case. Business and link types carry attribute-name arrays, which are
 * resolved one field at a time against the ATTRITEMS hash. Most lookups lowercase the name first;
 * attribute fetches other than existAttribute use the name exactly as given.
 */
package com.taltatro.server.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.etm.EnumType;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.omd.stm.StatePool;
import com.taltatro.corba.omd.vrm.VersionRule;
import com.taltatro.server.cache.redis.RedisUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class OMCacheProvider {
	public static AttributeDef getAttribute(String name) {
		// The field is read exactly as passed, with no lowercasing, unlike existAttribute.
		String attrObj = RedisUtil.getInstance().hget(CacheNames.ATTRITEMS, name);
		if (StringUtils.isBlank(attrObj)) return null;
		return JSONObject.parseObject(attrObj, AttributeDef.class);
	}
	
	public static AttributeDef[] getAttributes(String[] names) {
		List<AttributeDef> lstAI = new ArrayList<AttributeDef>();
		// Costs one Redis round trip per name. Missing names are dropped, so the result can be
		// shorter than the input.
		for (int i = 0; i < names.length; i++) {
			String jsonObj = RedisUtil.getInstance().hget(CacheNames.ATTRITEMS, names[i]);
			if (StringUtils.isBlank(jsonObj)) continue;
			
			lstAI.add(JSONObject.parseObject(jsonObj, AttributeDef.class));
		}
		
		// Sorting ignores case by comparing lowercased names, e.g. "beta" and "Alpha" come out as
		// Alpha, beta. The input order is not kept.
		lstAI.sort(new Comparator<AttributeDef>() {

			@Override
			public int compare(AttributeDef o1, AttributeDef o2) {
				return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
			}
		});
		
		return lstAI.toArray(new AttributeDef[0]);
	}
	
	public static AttributeDef[] getAttributes() {
		List<AttributeDef> lstAI = new ArrayList<AttributeDef>();
		Map<String, String> map = RedisUtil.getInstance().hgetAll(CacheNames.ATTRITEMS);
		// Only the values are used; the hash field names play no part in the result.
		String[] jsons = map.values().toArray(new String[0]);
		for (int i=0; i < jsons.length; i++) {
			if (StringUtils.isBlank(jsons[i])) continue;
			lstAI.add(JSONObject.parseObject(jsons[i], AttributeDef.class));
		}
		
		lstAI.sort(new Comparator<AttributeDef>() {

			@Override
			public int compare(AttributeDef o1, AttributeDef o2) {
				return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
			}
		});
		
		return lstAI.toArray(new AttributeDef[0]);
	}
	
	public static boolean existAttribute(String name) {
		// Blank or null names return false before any Redis read, so toLowerCase is never reached
		// with null.
		if (StringUtils.isBlank(name)) return false;
		String jsonObj = RedisUtil.getInstance().hget(CacheNames.ATTRITEMS, name.toLowerCase());
		if (StringUtils.isBlank(jsonObj)) return false;
		return true;
	}
	
	public static EnumType getEnumType(String name) {
		String jsonObj = RedisUtil.getInstance().hget(CacheNames.ENUMTYPES, name.toLowerCase());
		if (StringUtils.isBlank(jsonObj)) return null;
		return JSONObject.parseObject(jsonObj, EnumType.class);
	}
	
	public static boolean existEnumType(String name) {
		if (StringUtils.isBlank(name)) return false;
		String jsonObj = RedisUtil.getInstance().hget(CacheNames.ENUMTYPES, name.toLowerCase());
		if (StringUtils.isBlank(jsonObj)) return false;
		return true;
	}
	
	public static EnumType[] getEnumTypeByFilter(String filter) {
		Map<String, String> map= RedisUtil.getInstance().hgetAll(CacheNames.ENUMTYPES);		
		// A blank or null filter means no filtering, and every enum type is returned.
		boolean isFilter = !StringUtils.isBlank(filter);

		List<EnumType> lstET = new ArrayList<EnumType>();
		for (String json : map.values().toArray(new String[0])) {
			if (StringUtils.isBlank(json)) continue;
			
			EnumType item = JSONObject.parseObject(json, EnumType.class);
			if (isFilter) {
				// The match is a case-sensitive substring test on the name: filter "Col" matches
				// "ColorType" but not "colorType".
				if (item.name.contains(filter))
					lstET.add(item);
			}
			else {
				lstET.add(item);
			}
		}
		
		lstET.sort(new Comparator<EnumType>() {

			@Override
			public int compare(EnumType o1, EnumType o2) {
				return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
			}
		});
		return lstET.toArray(new EnumType[0]);
	}
	
	public static StatePool getLifeState(String name) {
		String jsonObj = RedisUtil.getInstance().hget(CacheNames.LIFESTATES, name.toLowerCase());
		if (StringUtils.isBlank(jsonObj)) return null;
		return JSONObject.parseObject(jsonObj, StatePool.class);
	}

	public static StatePool[] getLifeStates() {
		List<StatePool> lstState = new ArrayList<StatePool>();
		Map<String, String> map = RedisUtil.getInstance().hgetAll(CacheNames.LIFESTATES);		
		String[] jsons = map.values().toArray(new String[0]);
		for (int i=0; i<jsons.length; i++) {
			// Blank values are skipped, so a field holding an empty string does not produce an
			// entry.
			if (StringUtils.isBlank(jsons[i])) continue;
			
			lstState.add(JSONObject.parseObject(jsons[i], StatePool.class));
		}
		lstState.sort(new Comparator<StatePool>() {

			@Override
			public int compare(StatePool o1, StatePool o2) {
				return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
			}
		});
		
		return lstState.toArray(new StatePool[0]);
	}

	public static LifeCycle getLifeCycle(String name) {
		String jsonObj = RedisUtil.getInstance().hget(CacheNames.LIFECYCLES, name.toLowerCase());
		if (StringUtils.isBlank(jsonObj)) return null;
		return JSONObject.parseObject(jsonObj, LifeCycle.class);
	}
	
	public static LifeCycle[] getLifeCycles() {
		List<LifeCycle> lstLC = new ArrayList<LifeCycle>();
		Map<String, String> map = RedisUtil.getInstance().hgetAll(CacheNames.LIFECYCLES);		
		String[] jsons = map.values().toArray(new String[0]);
		for (int i=0; i<jsons.length; i++) {
			if (StringUtils.isBlank(jsons[i])) continue;		
			lstLC.add(JSONObject.parseObject(jsons[i], LifeCycle.class));
		}
	
		lstLC.sort(new Comparator<LifeCycle>() {

			@Override
			public int compare(LifeCycle o1, LifeCycle o2) {
				return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
			}
		});
		
		return lstLC.toArray(new LifeCycle[0]);
	}
	
	/**
	 * Returns the event field names as Redis holds them, unsorted; the values are not parsed here.
	 */
	public static String[] getLCEventKeys() {
		Map<String, String> map = RedisUtil.getInstance().hgetAll(CacheNames.LCEVENTS);
		return map.keySet().toArray(new String[0]);
	}
	
	/**
	 * Returns the raw stored string for the key, with no lowercasing and no JSON parsing.
	 */
	public static String getLCEventValue(String key) throws Throwable {
		return RedisUtil.getInstance().hget(CacheNames.LCEVENTS, key);
	}

	public static VersionRule getVersionRule(String name) {
		String jsonObj = RedisUtil.getInstance().hget(CacheNames.VERRULES, name.toLowerCase());
		if (StringUtils.isBlank(jsonObj)) return null;
		return JSONObject.parseObject(jsonObj, VersionRule.class);
	}
	
	public static VersionRule[] getVersionRules() {
		List<VersionRule> lstVR = new ArrayList<VersionRule>();
		Map<String, String> map = RedisUtil.getInstance().hgetAll(CacheNames.VERRULES);		
		String[] jsons = map.values().toArray(new String[0]);
		for (int i=0; i<jsons.length; i++) {
			if (StringUtils.isBlank(jsons[i])) continue;			
			lstVR.add(JSONObject.parseObject(jsons[i], VersionRule.class));
		}
		
		lstVR.sort(new Comparator<VersionRule>() {

			@Override
			public int compare(VersionRule o1, VersionRule o2) {
				return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
			}
		});
		
		return lstVR.toArray(new VersionRule[0]);
	}
	
	public static BizType getBizType(String name) {
		String btObj=RedisUtil.getInstance().hget(CacheNames.BIZTYPES, name.toLowerCase());
		if(StringUtils.isBlank(btObj)) return null;
		return JSONObject.parseObject(btObj, BizType.class);
	}
	
	public static BizType[] getBizTypes() {
		Map<String, String> allBTs= RedisUtil.getInstance().hgetAll(CacheNames.BIZTYPES);
		List<BizType> lstObj = new ArrayList<BizType>();
		String[] items = allBTs.values().toArray(new String[0]);
		for (int i=0; i<items.length; i++) {
			// Unlike the other listings, values are parsed without a blank check.
			lstObj.add(JSONObject.parseObject(items[i],BizType.class));
		}
		
		lstObj.sort(new Comparator<BizType>() {

			@Override
			public int compare(BizType o1, BizType o2) {
				return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
			}
		});
		
		return lstObj.toArray(new BizType[0]);
	}
	
	public static BizType[] getChildrenBizTypes(String btName) {
		Map<String, String> allBTs= RedisUtil.getInstance().hgetAll(CacheNames.BIZTYPES);
		List<BizType> lstBT=new ArrayList<BizType>();
		String[] items=allBTs.values().toArray(new String[0]);
		for(int i=0;i<items.length;i++) {
			BizType bt=JSONObject.parseObject(items[i],BizType.class);
			// A business type is a child when its fName equals btName exactly, case included, so
			// the parent name must be passed in its stored case.
			if(bt.fName.equals(btName)) lstBT.add(bt);
		}
		
		lstBT.sort(new Comparator<BizType>() {
			@Override
			public int compare(BizType o1, BizType o2) {
				return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
			}
		});
		
		return lstBT.toArray(new BizType[0]);
	}
	
	public static String[] getBTAttributes(String name) {
		String btObj= RedisUtil.getInstance().hget(CacheNames.BIZTYPES, name.toLowerCase());
		if(StringUtils.isBlank(btObj)) return new String[0];
		BizType bt=JSONObject.parseObject(btObj, BizType.class);
		// Returns the stored array itself, which may be null if the JSON had no apNameArray.
		if(bt!=null) return bt.apNameArray;
		else return new String[0];
	}
	
	public static AttributeDef[] getAttribItemsByBizType(String name) {
		String btObj=RedisUtil.getInstance().hget(CacheNames.BIZTYPES, name.toLowerCase());
		if(StringUtils.isBlank(btObj)) return new AttributeDef[0];
		BizType bt=JSONObject.parseObject(btObj, BizType.class);
		if(bt==null) return new AttributeDef[0];
		
		List<AttributeDef> lstAI=new ArrayList<AttributeDef>();
		// Attribute names are looked up as stored, without lowercasing. Names with no ATTRITEMS
		// entry are skipped.
		for(int i=0;i<bt.apNameArray.length;i++) {
			String attrObj = RedisUtil.getInstance().hget(CacheNames.ATTRITEMS, bt.apNameArray[i]);
			if (StringUtils.isBlank(attrObj)) continue;
			lstAI.add(JSONObject.parseObject(attrObj, AttributeDef.class));
		}
		
		// The result keeps the business type's attribute order and is not sorted by name.
		return lstAI.toArray(new AttributeDef[0]);
	}
	
	public static LinkType getLinkType(String name) {
		String attrObj = RedisUtil.getInstance().hget(CacheNames.LINKTYPES, name.toLowerCase());
		if(StringUtils.isBlank(attrObj)) return null;
		return JSONObject.parseObject(attrObj, LinkType.class);
	}
	
	public static LinkType[] getLinkTypes() {
		Map<String, String> allLTs= RedisUtil.getInstance().hgetAll(CacheNames.LINKTYPES);
		List<LinkType> lstObj = new ArrayList<LinkType>();
		String[] items = allLTs.values().toArray(new String[0]);
		for (int i=0; i<items.length; i++) {
			// Values are parsed without a blank check, the same as in getBizTypes.
			lstObj.add(JSONObject.parseObject(items[i],LinkType.class));
		}
		
		lstObj.sort(new Comparator<LinkType>() {

			@Override
			public int compare(LinkType o1, LinkType o2) {
				return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
			}
		});
		
		return lstObj.toArray(new LinkType[0]);
	}
	
	public static String[] getLTAttributes(String name) {
		String jsonObj= RedisUtil.getInstance().hget(CacheNames.LINKTYPES, name.toLowerCase());
		if(StringUtils.isBlank(jsonObj)) return new String[0];
		LinkType lt=JSONObject.parseObject(jsonObj, LinkType.class);
		// Returns the link type's attributes array as parsed, which may be null if the JSON lacked
		// it.
		if(lt!=null) return lt.attributes;
		else return new String[0];
	}
	
	public static AttributeDef[] getAttribItemsByLinkType(String name) {
		String btObj = RedisUtil.getInstance().hget(CacheNames.LINKTYPES, name.toLowerCase());
		if(StringUtils.isBlank(btObj)) return new AttributeDef[0];
		LinkType lt = JSONObject.parseObject(btObj, LinkType.class);
		if(lt==null) return new AttributeDef[0];
		
		List<AttributeDef> lstAI = new ArrayList<AttributeDef>();
		// Each attribute name costs one Redis read. Missing entries are dropped, and the result
		// keeps the link type's order.
		for(int i = 0; i < lt.attributes.length; i++) {
			String attrObj= RedisUtil.getInstance().hget(CacheNames.ATTRITEMS, lt.attributes[i]);
			if(StringUtils.isBlank(attrObj)) continue;
			lstAI.add(JSONObject.parseObject(attrObj, AttributeDef.class));
		}
		
		return lstAI.toArray(new AttributeDef[0]);
	}
}
