/*
 * Caches roles in the Redis hash "ROLES" with two fields per role: the role id maps to the role's
 * JSON, and "MAP-" plus the role name maps back to the id. For example, role "r1" named "admin"
 * gives the fields "r1" and "MAP-admin" = "r1". initCache loads every role under a hsetnx lock
 * field in "CACHELOCK", and the finally block releases the lock. The set and delete overloads add
 * or remove both fields.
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
        // autolock
        if (RedisUtil.getInstance().hsetnx("CACHELOCK", "ROLES", "1") != 1L)
            return;
        try {
            RoleCacheUtil.getInstance().initRoleCache();
        } finally {
            RedisUtil.getInstance().hdelObj("CACHELOCK", "ROLES");
        }
    }
    
    public static void initNoLockCache() {
        RoleCacheUtil.getInstance().initRoleCache();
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
        // This reverse entry lets a role be found by name. Names are used exactly as given,
        // without case folding.
        RedisUtil.getInstance().hset("ROLES", "MAP-" + role.name, role.id);
    }

    public void delObject(Role obj) {
        if (obj == null || StringUtils.isBlank(obj.getId())) {
            return;
        }
        // The name entry is removed here, because delObject(String) removes only the field keyed
        // by the id.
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

    public void delObject(String dept) {
        if (StringUtils.isBlank(dept)) {
            return;
        }
        // Removes only the field named by the argument. A name mapping that points to this id
        // stays in the hash.
        RedisUtil.getInstance().hdel("ROLES", dept);
    }

    private void initRoleCache() {
        RoleService service = new RoleService();
        // Roles are written over their existing fields one by one. The hash is not emptied first.
        List<?> objs = service.getRoleList();

        for (int i = 0; i < objs.size(); i++) {
            Role obj = (Role) objs.get(i);
            setObject(obj);
        }
    }
}
