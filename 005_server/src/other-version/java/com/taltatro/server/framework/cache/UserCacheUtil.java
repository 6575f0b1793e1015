/*
 * Caches users in the Redis hash "USERS". Each user's JSON is stored under the lower-cased user
 * name, and "MAP-" plus the user id holds the user name in its original case. For example, user
 * "Alice" with id "u7" gives the fields "alice" and "MAP-u7" = "Alice". initCache loads all users
 * under a hsetnx lock field in "CACHELOCK", and it also writes a "DEP-" plus user id field from
 * the user-to-department map. The delete methods remove the name and MAP entries.
 */
package com.taltatro.server.framework.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.User;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.UserService;
import com.taltatro.server.framework.utils.ObjectConvert;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class UserCacheUtil {

    private static UserCacheUtil _instance = null;

    private UserCacheUtil() {

    }

    public static UserCacheUtil getInstance() {
        if (_instance == null) {
            _instance = new UserCacheUtil();
        }
        return _instance;
    }

    public static void initCache() {
        // autolock
        if (RedisUtil.getInstance().hsetnx("CACHELOCK", "USERS", "1") != 1L)
            return;
        try {
            UserCacheUtil.getInstance().initUserCache();
        } finally {
            RedisUtil.getInstance().hdelObj("CACHELOCK", "USERS");
        }
    }

    public void clearCache() {
        RedisUtil.getInstance().del("USERS");
    }

    public void setObject(User user) {
        if (user == null) {
            return;
        }
        setObject(ObjectConvert.changeUserToUserInfo(user));
    }

    public void setObject(UserInfo user) {
        if (user == null) {
            return;
        }
        String json = JSONObject.toJSONString(user);
        // The user name is lower-cased for the key, so lookups must lower-case as well. The
        // original case is kept in the MAP entry below.
        RedisUtil.getInstance().hset("USERS", user.userName.toLowerCase(), json);

        RedisUtil.getInstance().hset("USERS", "MAP-" + user.id, user.userName);
    }

    public void delObject(User user) {
        if (user == null || StringUtils.isBlank(user.getUserName())) {
            return;
        }
        RedisUtil.getInstance().hdel("USERS", "MAP-" + user.getId());
        delObject(user.getUserName());
    }

    public void delObject(UserInfo user) {
        if (user == null || StringUtils.isBlank(user.userName)) {
            return;
        }
        RedisUtil.getInstance().hdel("USERS", "MAP-" + user.id);
        delObject(user.userName);
    }

    public void delObjectById(String oid) {
        // The id is resolved to a user name through the MAP entry before that entry is removed. If
        // the lookup yields null, delObject(String) returns without deleting anything.
        String userName = RedisUtil.getInstance().hget("USERS", "MAP-" + oid);
        RedisUtil.getInstance().hdel("USERS", "MAP-" + oid);
        delObject(userName);
    }

    public void delObject(String user) {
        if (user == null) {
            return;
        }
        // The name is lower-cased here, so a name in its original case from the MAP entry, such as
        // "Alice", removes the "alice" field.
        RedisUtil.getInstance().hdel("USERS", user.toLowerCase());
    }

    private void initUserCache() {
        UserService service = new UserService();
        List<?> users = service.getAllUser();
        // Users whose id is missing from this map get no "DEP-" field. setObject and the delete
        // methods never write or remove "DEP-" fields.
        Map map = service.fetchUserDept();

        for (int i = 0; i < users.size(); i++) {
            User user = (User) users.get(i);
            setObject(user);
            String userId = user.getId();
            if (map.containsKey(userId)) {
                // The map value is cast to String and stored as is.
                RedisUtil.getInstance().hset("USERS", "DEP-" + userId, (String) map.get(userId));
            }
        }
    }

}
