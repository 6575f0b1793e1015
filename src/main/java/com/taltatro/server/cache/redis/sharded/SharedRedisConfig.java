/*
 * Reads the "shardedRedis" resource bundle from the classpath once, at class initialisation;
 * getString throws MissingResourceException for an absent key.
 */
package com.taltatro.server.cache.redis.sharded;

import java.util.ResourceBundle;

/** Redis配置 */
public class SharedRedisConfig {
    /**
     * 默认的Redis配置文件
     */
    private static final String DEFAULT_REDIS_PROPERTIES = "shardedRedis";
    /**
     * shardedRedis.properties配置文件
     */
    private static ResourceBundle REDIS_CONFIG = ResourceBundle.getBundle(DEFAULT_REDIS_PROPERTIES);
    /** 获取配置文件值 */
    public static String getConfigProperty(String key){
        return REDIS_CONFIG.getString(key);
    }
}
