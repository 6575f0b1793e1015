/*
 * Caches application configuration details in the Redis hash "APPCONFIGS". Each detail's JSON is
 * stored under its lower-cased key, and "MAP-" plus its lower-cased id holds the key in its
 * original case. initCache loads every detail through the DAO under a hsetnx lock field in
 * "CACHELOCK". refreshCache empties the hash and then reloads it, and the synchronized class lock
 * keeps the two steps together within one JVM.
 */
package com.taltatro.server.framework.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.framework.data.AppConfigDetailInfo;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.framework.appConfig.AppConfigDetail;
import com.taltatro.server.framework.appConfig.AppConfigDetailDaoImpl;
import com.taltatro.server.framework.appConfig.AppConfigUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;

public final class AppConfigCacheUtil {

   synchronized public static void refreshCache() {
       AppConfigCacheUtil.clearCache();
       // When another holder has the Redis lock, initCache returns without loading, and the hash
       // stays empty until that holder's load fills it.
       AppConfigCacheUtil.initCache();
   }

   synchronized public static void initCache() {
      // autolock
        if (RedisUtil.getInstance().hsetnx("CACHELOCK", "APPCONFIGS", "1") != 1L)
            return;
        try {
            List<AppConfigDetail> lstDetail = instalGetAppConfigDetails();
            for (AppConfigDetail item : lstDetail) {
                setAppConfig(AppConfigUtils.convertConfigToConfigInfo(item));
            }
        } finally {
            RedisUtil.getInstance().hdel("CACHELOCK", "APPCONFIGS");
        }
        System.currentTimeMillis();
    }

    private static List<AppConfigDetail> instalGetAppConfigDetails() {
        List<AppConfigDetail> lstDetail = (List<AppConfigDetail>) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
                AppConfigDetailDaoImpl appconfigImpl = new AppConfigDetailDaoImpl();
                return appconfigImpl.loadAll();
            }
        });

        return lstDetail;
    }

    synchronized public static void clearCache() {
        RedisUtil.getInstance().del("APPCONFIGS");
    }

    public static void setAppConfig(AppConfigDetailInfo item) {
        String jsonObj = JSONObject.toJSONString(item);
        RedisUtil.getInstance().hset("APPCONFIGS", item.key.toLowerCase(), jsonObj);
        // For example, id "C1" with key "Timeout" gives the fields "timeout" and "MAP-c1" =
        // "Timeout".
        RedisUtil.getInstance().hset("APPCONFIGS", "MAP-" + item.id.toLowerCase(), item.key);
    }

    public static void delConfig(String key) {
        if (StringUtils.isBlank(key)) {
            return;
        }
        // Removes only the key field. The "MAP-" entry for the same detail stays in the hash.
        RedisUtil.getInstance().hdel("APPCONFIGS", key.toLowerCase());
    }
    
    public static void delConfigById(String id) {
        if (StringUtils.isBlank(id)) {
            return;
        }
        // With the entry above, delConfigById("C1") reads "Timeout" from "MAP-c1", removes that
        // mapping, and then removes "timeout".
        String key = RedisUtil.getInstance().hget("APPCONFIGS", "MAP-" + id.toLowerCase());
        RedisUtil.getInstance().hdel("APPCONFIGS", "MAP-" + id.toLowerCase());
        // With no mapping, only the mapping removal runs, and no key field is removed.
        if(StringUtils.isBlank(key)){
            return;
        }
        RedisUtil.getInstance().hdel("APPCONFIGS", key.toLowerCase());
    }

}
