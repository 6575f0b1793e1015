/*
 * Keeps roles in the Redis hash ROLES with two fields per role: the id holds the role's JSON, and
 * "MAP-" plus the role name holds the id, so a role can be found by name. initCache empties the
 * hash and rewrites it from RoleService, so it is a full rebuild.
 */
package com.taltatro.server.framework.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.framework.systemConfig.stafforgmanage.role.Role;
import com.taltatro.server.framework.systemConfig.stafforgmanage.role.RoleService;
import com.taltatro.server.framework.utils.ObjectConvert;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RoleCacheUtil {
	private static RoleCacheUtil _instance = null;

	private RoleCacheUtil() {

	}

	public static RoleCacheUtil getInstance() {
		if (_instance == null) {
			_instance = new RoleCacheUtil();
		}
		return _instance;
	}

	public static void initCache() {
		getInstance().initRoleCache();
	}

	public void clearCache() {
		RedisUtil.getInstance().del("ROLES");
	}

	public void setObject(Role obj) {
		if (obj == null) {
			return;
		}
		setObject(ObjectConvert.changeRoleToRoleInfo(obj));
	}

	public void setObject(RoleInfo role) {
		if (role == null) {
			return;
		}
		String json = JSONObject.toJSONString(role);
		RedisUtil.getInstance().hset("ROLES", role.id, json);
		// The name mapping is stored case-sensitively; a role named "Admin" with id "7" gives
		// fields "7" and "MAP-Admin".
		RedisUtil.getInstance().hset("ROLES", "MAP-" + role.name, role.id);
	}

	public void delObject(Role obj) {
		if (obj == null || StringUtils.isBlank(obj.getId())) {
			return;
		}
		// Drops the name mapping before the entry, since delObject(String) only removes the id
		// field.
		RedisUtil.getInstance().hdel("ROLES", "MAP-" + obj.getName());
		delObject(obj.getId());
	}

	public void delObject(RoleInfo obj) {
		if (obj == null || StringUtils.isBlank(obj.id)) {
			return;
		}
		RedisUtil.getInstance().hdel("ROLES", "MAP-" + obj.name);
		delObject(obj.id);
	}

	/**
	 * Despite the parameter name, this value is a role id; the "MAP-" name field stays in place.
	 */
	public void delObject(String dept) {
		if (StringUtils.isBlank(dept)) {
			return;
		}
		RedisUtil.getInstance().hdel("ROLES", dept);
	}

	private void initRoleCache() {
		RedisUtil.getInstance().del("ROLES");
		List objs = new RoleService().getRoleList();
		for (int i = 0; i < objs.size(); i++) {
			Role obj = (Role) objs.get(i);
			setObject(obj);
		}
	}
}
