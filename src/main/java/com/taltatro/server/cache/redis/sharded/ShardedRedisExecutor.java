package com.taltatro.server.cache.redis.sharded;

import redis.clients.jedis.ShardedJedis;

/** ShardedRedis 执行器接口 */
public interface ShardedRedisExecutor<T> {
    /**
     * 需要执行的Redis操作
     * @param shardedJedis shardedJedis对象
     * @return 返回的结果
     */
    T execute(ShardedJedis shardedJedis);
}
