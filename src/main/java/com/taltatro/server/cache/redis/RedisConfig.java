/*
 * Loads Redis settings once, when the class is initialised, from properties/redis.properties
 * resolved against the working directory, and serves single values from them.
 */
package com.taltatro.server.cache.redis;

import com.taltatro.common.log.ServerWithLog4j;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public final class RedisConfig {
    /**
     * 默认的Redis配置文件
     */
    private static final String DEFAULT_REDIS_PROPERTIES = "properties/redis.properties";
    /**
     * redis.properties配置文件
     */
    private static Properties redisProperties = null;

    static {
    	try {
    		File file=new File(DEFAULT_REDIS_PROPERTIES);
        	
    		ServerWithLog4j.logger.debug("初始化Redis配置文件");
        	// When the file is absent, redisProperties stays null, so getConfigProperty can work
        	// only after a successful load.
        	if(file.exists()){
        		FileInputStream confPropertiesStream=new FileInputStream(DEFAULT_REDIS_PROPERTIES);
        		redisProperties = new Properties();
        		redisProperties.load(confPropertiesStream);
        	}
		} catch (Exception ee) {
			// Load errors are only logged, so class initialisation still completes.
			ee.printStackTrace();
			ServerWithLog4j.logger.info("初始化Redis配置文件出错，请检查文件后重新启动");
		}

    }
    /** 获取配置文件值 */
    public static String getConfigProperty(String key){
        return redisProperties.getProperty(key);
    }
}
