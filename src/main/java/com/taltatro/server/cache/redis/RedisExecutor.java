package com.taltatro.server.cache.redis;

import redis.clients.jedis.Jedis;

/** Redis 执行器接口 */
public interface RedisExecutor<T> {
    /**
     * 需要执行的redis操作
     * @param jedis jedis对象
     * @return 返回的结果
     */
    T execute(Jedis jedis);
}
