/*
 * Lazily created singleton around one Jedis connection pool, configured from RedisConfig
 * properties with fallback defaults. Every operation borrows a connection through execute, which
 * returns it to the pool when the lambda finishes or throws. On top of plain hash commands, it
 * stores sessions as Java-serialized bytes in the SESSION hash keyed by token. It also coordinates
 * cache loading through the CACHELOCK hash: a loader takes its field with hsetnx and deletes it
 * when done, while others wait in checkCacheLock until the field is gone or 30 000 ms have passed.
 */
package com.taltatro.server.cache.redis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis访问工具：properties/redis.properties 配置的连接池上的哈希操作。
 * 会话对象以Java序列化后的字节保存在 SESSION 哈希中，以 token 为字段。
 */
public final class RedisUtil {
	private static final String SESSION = "SESSION";
	private static final String CACHELOCK = "CACHELOCK";
	private static final long CACHE_LOCK_WAIT = 30000;

	private static RedisUtil instance = null;

	private final JedisPool pool;

	private RedisUtil() {
		JedisPoolConfig config = new JedisPoolConfig();
		// Blank or missing settings fall back to the defaults shown. A non-numeric maxTotal, port
		// or timeout throws NumberFormatException, and no instance is stored.
		config.setMaxTotal(Integer.parseInt(property("redis.maxTotal", "64")));
		String password = property("redis.password", "");
		// A blank password is passed as null instead of an empty string.
		pool = new JedisPool(config, property("redis.host", "127.0.0.1"),
				Integer.parseInt(property("redis.port", "6379")),
				Integer.parseInt(property("redis.timeout", "2000")),
				StringUtils.isBlank(password) ? null : password);
	}

	private static String property(String key, String defaultValue) {
		String value = RedisConfig.getConfigProperty(key);
		return StringUtils.isBlank(value) ? defaultValue : value.trim();
	}

	/**
	 * synchronized makes the null check and the creation one step, so concurrent first callers
	 * share one pool.
	 */
	public static synchronized RedisUtil getInstance() {
		if (instance == null) {
			instance = new RedisUtil();
		}
		return instance;
	}

	public <T> T execute(RedisExecutor<T> executor) {
		// try-with-resources closes the Jedis, which hands it back to the pool, even when the
		// executor throws.
		try (Jedis jedis = pool.getResource()) {
			return executor.execute(jedis);
		}
	}

	public String hget(String key, String field) {
		return execute(jedis -> jedis.hget(key, field));
	}

	public Map<String, String> hgetAll(String key) {
		return execute(jedis -> jedis.hgetAll(key));
	}

	public Long hset(String key, String field, String value) {
		return execute(jedis -> jedis.hset(key, field, value));
	}

	/**
	 * 字段不存在时才写入：写入返回1，字段已存在返回0（缓存加载锁 CACHELOCK 即以此取得）
	 */
	public long hsetnx(String key, String field, String value) {
		return execute(jedis -> {
			long set = jedis.hsetnx(key, field, value);
			// 加载者中途退出时不会删除它的缓存加载锁：锁在 CACHE_LOCK_WAIT 后过期
			if (set == 1 && CACHELOCK.equals(key)) {
				jedis.pexpire(key, CACHE_LOCK_WAIT);
			}
			return set;
		});
	}

	public Long hdel(String key, String field) {
		return execute(jedis -> jedis.hdel(key, field));
	}

	public boolean exists(String key) {
		return execute(jedis -> jedis.exists(key));
	}

	public Long del(String key) {
		return execute(jedis -> jedis.del(key));
	}

	/**
	 * 取存放 key 的连接（用于管道批量写入），用完由调用者 close 归还连接池
	 */
	public Jedis getJedis(String key) {
		// The caller owns the returned connection and must close it. Until then it counts against
		// maxTotal.
		return pool.getResource();
	}

	/**
	 * 等待缓存 name 加载完成：加载者持有 CACHELOCK 哈希中的 name 字段，加载结束时删除；
	 * 最多等待 CACHE_LOCK_WAIT 毫秒
	 */
	public void checkCacheLock(String name) {
		// Polls every 50 ms, so within the 30 000 ms limit that is at most about 600 checks. On
		// timeout it simply returns, so a caller cannot tell a timeout from a finished load.
		long end = System.currentTimeMillis() + CACHE_LOCK_WAIT;
		while (execute(jedis -> jedis.hexists(CACHELOCK, name)) && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting at once, without an exception.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * 读取 token 对应的会话对象，不存在或无法还原时返回 null
	 */
	public Object getSession(String token) {
		if (StringUtils.isBlank(token)) {
			return null;
		}
		// Uses the byte-array form of hget, so the serialized bytes come back without any text
		// decoding.
		byte[] data = execute(jedis -> jedis.hget(SESSION.getBytes(StandardCharsets.UTF_8), token.getBytes(StandardCharsets.UTF_8)));
		if (data == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public void setSession(String token, Object session) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Serialization is done before Redis is contacted. A session that cannot be serialized
		// throws IllegalArgumentException, and nothing is written.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(session);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		execute(jedis -> jedis.hset(SESSION.getBytes(StandardCharsets.UTF_8), token.getBytes(StandardCharsets.UTF_8), bytes.toByteArray()));
	}

	public void delSession(String token) {
		execute(jedis -> jedis.hdel(SESSION.getBytes(StandardCharsets.UTF_8), token.getBytes(StandardCharsets.UTF_8)));
	}
}
