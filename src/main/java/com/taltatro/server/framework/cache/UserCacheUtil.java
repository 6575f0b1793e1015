/*
 * Caches users in the Redis hash USERS. Each user's JSON sits under the lowercased user name, and
 * "MAP-" plus the user id maps back to the name, so a user can be removed knowing only the id.
 * Entities are converted to UserInfo first, and every delete path ends in delObject(String), which
 * lowercases the name before removing it. initCache writes all users from UserService without
 * clearing the hash first.
 */
package com.taltatro.server.framework.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.User;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.UserService;
import com.taltatro.server.framework.utils.ObjectConvert;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户信息缓冲管理
 **/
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
        getInstance().initUserCache();
    }


    /**
     * 清除用户的详细缓存
     */
    public void clearCache() {
        RedisUtil.getInstance().del("USERS");
    }


    /**
     * 设置用户信息
     *
     * @param user
     */
    public void setObject(User user) {
        if (user == null) {
            return;
        }
        setObject(ObjectConvert.changeUserToUserInfo(user));
    }

    /**
     * 设置用户信息
     *
     * @param user
     */
    public void setObject(UserInfo user) {
        if (user == null) {
            return;
        }
        String json = JSONObject.toJSONString(user);
        RedisUtil.getInstance().hset("USERS", user.userName.toLowerCase(), json);
        // The mapped value keeps its original case; for user "JSmith" with id "42", the fields are
        // "jsmith" and "MAP-42", the latter holding "JSmith".
        RedisUtil.getInstance().hset("USERS", "MAP-" + user.id, user.userName);
    }

    /**
     * 删除用户
     *
     * @param user
     */
    public void delObject(User user) {
        // Returns early on a blank user name, so in that case the id mapping is left in place.
        if (user == null || StringUtils.isBlank(user.getUserName())) {
            return;
        }
        RedisUtil.getInstance().hdel("USERS", "MAP-" + user.getId());
        delObject(user.getUserName());
    }

    /**
     * 删除用户
     *
     * @param user
     */
    public void delObject(UserInfo user) {
        if (user == null || StringUtils.isBlank(user.userName)) {
            return;
        }
        RedisUtil.getInstance().hdel("USERS", "MAP-" + user.id);
        delObject(user.userName);
    }

    /**
     * 删除用户
     *
     * @param oid
     */
    public void delObjectById(String oid) {
        // Reads the name before removing the mapping; if the lookup yields null, delObject(String)
        // does nothing further.
        String userName = RedisUtil.getInstance().hget("USERS", "MAP-" + oid);
        RedisUtil.getInstance().hdel("USERS", "MAP-" + oid);
        delObject(userName);
    }


    /**
     * 删除用户
     *
     * @param user
     */
    public void delObject(String user) {
        // Only null is rejected here; a blank name still reaches hdel.
        if (user == null) {
            return;
        }
        RedisUtil.getInstance().hdel("USERS", user.toLowerCase());
    }

    private void initUserCache() {
        List users = new UserService().getAllUser();
        for (int i = 0; i < users.size(); i++) {
            setObject((User) users.get(i));
        }
    }

}
