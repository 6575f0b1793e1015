/*
 * Stores user sessions in Redis by token and clears the "SESSION" key. On each store it records a
 * JSON InvocationInfo carrying the token as the current server context, so the session's token
 * becomes the context for what follows. initCache only deletes "SESSION" and loads nothing.
 */
package com.taltatro.server.framework.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.data.InvocationInfo;
import com.taltatro.server.base.object.SessionInfo;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.cache.redis.RedisUtil;

import org.apache.commons.lang3.StringUtils;

public final class SessionCacheUtil {

    private static SessionCacheUtil _instance = null;

    private SessionCacheUtil() {

    }

    public static SessionCacheUtil getInstance() {
        if (_instance == null) {
            _instance = new SessionCacheUtil();
        }
        return _instance;
    }

    public static void initCache() {
        SessionCacheUtil.getInstance().initUserCache();
    }

    public void clearCache() {
        RedisUtil.getInstance().del("SESSION");
    }

    public void setObject(String token, SessionInfo session) {
        if (session == null) {
            return;
        }
        // The session is stored before the context is set, so the context never points to a token
        // that has no stored session.
        RedisUtil.getInstance().setSession(token, session);
        // Only the token field of the InvocationInfo is filled.
        InvocationInfo vcii = new InvocationInfo();
        vcii.token = token;
        String tokenInfo = com.alibaba.fastjson.JSONObject.toJSONString(vcii);
        ServerServiceProvider.setCurrentCTX(tokenInfo);
    }

    public void delObject(String token) {
        if (StringUtils.isBlank(token)) {
            return;
        }
        RedisUtil.getInstance().delSession(token);
    }

    private void initUserCache() {
        // Does the same deletion as clearCache, so initialising empties the stored sessions
        // instead of loading any.
        RedisUtil.getInstance().del("SESSION");
    }

}
