/*
 * Reads users, departments and roles from the USERS, DEPTS and ROLES Redis hashes and parses their
 * JSON with fastjson. Users are stored under their lowercased name, with extra "MAP-" + id fields
 * holding the user name. Roles are stored under their id, with "MAP-" + name fields holding the
 * role id. Departments are stored under their id only. So the full user and role listings skip
 * MAP- fields, while the department listing takes every value. Batch lookups skip blank keys and
 * missing entries, so a result can be shorter than its input; no method sorts.
 */
package com.taltatro.server.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.server.cache.redis.RedisUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class OrgCacheProvider {
	public static UserInfo getUser(String name) {
		// User fields are lowercased names, so "Alice" and "alice" find the same entry. A null
		// name throws NullPointerException.
		String json=RedisUtil.getInstance().hget(CacheNames.USERS, name.toLowerCase());
		if(StringUtils.isBlank(json)) return null;
		return JSONObject.parseObject(json, UserInfo.class);
	}
	/**
	 * Takes two lookups: the "MAP-" + userId field yields a user name, which is lowercased to find the
	 * JSON. A blank result at either step returns null.
	 */
	public static UserInfo getUserByID(String userId) {
		String userName=RedisUtil.getInstance().hget(CacheNames.USERS, "MAP-" + userId);
		if(StringUtils.isBlank(userName)) return null;
		String json=RedisUtil.getInstance().hget(CacheNames.USERS, userName.toLowerCase());
		if(StringUtils.isBlank(json)) return null;
		return JSONObject.parseObject(json, UserInfo.class);
	}
	public static UserInfo[] getUsers(String[] names) {
		List<UserInfo> lstObj = new ArrayList<UserInfo>();
		for (int i=0; i<names.length; i++) {
			// Blank names are skipped before lowercasing, which also keeps null elements from
			// throwing.
			if(StringUtils.isBlank(names[i])) continue;
			String json=RedisUtil.getInstance().hget(CacheNames.USERS, names[i].toLowerCase());
			if(StringUtils.isBlank(json)) continue;
			lstObj.add(JSONObject.parseObject(json, UserInfo.class));
		}
		return lstObj.toArray(new UserInfo[0]);
	}
	
	public static UserInfo[] getUsers() {
		List<UserInfo> lstAI = new ArrayList<UserInfo>();
		Map<String, String> map = RedisUtil.getInstance().hgetAll(CacheNames.USERS);
		String[] keys=map.keySet().toArray(new String[0]);
		for (String key : keys) {
			// MAP- fields hold user names rather than JSON and must not be parsed as users.
			if(key.startsWith("MAP-")) continue;
			String json=map.get(key);
			if (StringUtils.isBlank(json)) continue;
			lstAI.add(JSONObject.parseObject(json, UserInfo.class));
		}
		
		return lstAI.toArray(new UserInfo[0]);
	}
	
	public static DeptInfo getDepartment(String id) {
		// Department ids are used exactly as passed, with no lowercasing.
		String json=RedisUtil.getInstance().hget(CacheNames.DEPTS, id);
		if (StringUtils.isBlank(json)) return null;
		return JSONObject.parseObject(json, DeptInfo.class);
	}
	public static DeptInfo[] getDepts(String[] ids) {
		List<DeptInfo> lstObj = new ArrayList<DeptInfo>();
		for (int i=0; i<ids.length; i++) {
			if(StringUtils.isBlank(ids[i])) continue;
			String json=RedisUtil.getInstance().hget(CacheNames.DEPTS, ids[i]);
			if (StringUtils.isBlank(json)) continue;
			lstObj.add(JSONObject.parseObject(json, DeptInfo.class));
		}
		
		return lstObj.toArray(new DeptInfo[0]);
	}
	
	public static DeptInfo[] getDepts() {
		List<DeptInfo> lstAI = new ArrayList<DeptInfo>();
		Map<String, String> map = RedisUtil.getInstance().hgetAll(CacheNames.DEPTS);
		String[] jsons = map.values().toArray(new String[0]);
		for (int i=0; i < jsons.length; i++) {
			if (StringUtils.isBlank(jsons[i])) continue;
			lstAI.add(JSONObject.parseObject(jsons[i],DeptInfo.class));
		}
		
		return lstAI.toArray(new DeptInfo[0]);
	}
	
	public static RoleInfo getRole(String id) {
		String json=RedisUtil.getInstance().hget(CacheNames.ROLES, id);
		if (StringUtils.isBlank(json)) return null;
		return JSONObject.parseObject(json, RoleInfo.class);
	}
	public static RoleInfo getRoleByName(String name) {
		// The MAP- field holds the role id, not JSON. The name is used as passed, so its case must
		// match the stored field.
		String json=RedisUtil.getInstance().hget(CacheNames.ROLES, "MAP-" + name);
		if(StringUtils.isBlank(json)) return null;
		// The second read goes through getRole, so a MAP- entry pointing at a removed role yields
		// null.
		return getRole(json);
	}
	public static RoleInfo[] getRoles(String[] ids) {
		List<RoleInfo> lstObj = new ArrayList<RoleInfo>();
		for (int i=0; i<ids.length; i++) {
			// Blank ids are skipped, so a null element does not reach hget.
			if (StringUtils.isBlank(ids[i])) continue;
			String json=RedisUtil.getInstance().hget(CacheNames.ROLES, ids[i]);
			if (StringUtils.isBlank(json)) continue;
			lstObj.add(JSONObject.parseObject(json,RoleInfo.class));
		}
		return lstObj.toArray(new RoleInfo[0]);
	}
	public static RoleInfo[] getRoles() {
		List<RoleInfo> lstObj=new ArrayList<RoleInfo>();
		Map<String, String> map=RedisUtil.getInstance().hgetAll(CacheNames.ROLES);
		String[] keys=map.keySet().toArray(new String[0]);
		for(String key : keys) {
			// MAP- fields map names to ids and would not parse as roles, so they are skipped.
			if (key.startsWith("MAP-")) continue;
			String json=map.get(key);
			if (StringUtils.isBlank(json)) continue;
			lstObj.add(JSONObject.parseObject(json,RoleInfo.class));
		}
		return lstObj.toArray(new RoleInfo[0]);
	}
}
