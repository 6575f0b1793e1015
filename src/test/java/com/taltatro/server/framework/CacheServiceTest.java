package com.taltatro.server.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.cache.CacheServicePrx;
import com.taltatro.server.ProgramRunner;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** The cache service: every cache filled at start, reset as a whole or by type. */
public class CacheServiceTest extends FrameworkTestBase {
	/**
	 * Type names are passed to `resetTypeCache` exactly as written here, since the match is
	 * case-sensitive.
	 */
	private static final String[] TYPES = { "Volume", "EnumType", "Attribute", "State", "LifeCycle", "VerRule", "BizType",
			"LinkType", "UIContext", "ActionCls", "Action", "ActionParam", "Comonent", "ComponentBtn", "BtnParam", "User",
			"Dept", "Role", "AppConfig", "PortalVI", "TabPage" };
	private static CacheServicePrx cache;

	@BeforeClass
	public static void start() throws Exception {
		cache = CacheServicePrx.uncheckedCast(ProgramRunner.program().proxy("CacheService", "PLUSER-ADMIN", "admin"));
	}

	@Test
	public void cachesLoadedAndReset() throws Exception {
		// The keys must exist before any reset, so the caches were filled when the program
		// started.
		try (Jedis redis = new Jedis("127.0.0.1", 6379)) {
			assertTrue(redis.exists("USERS") && redis.exists("APPCONFIGS"));
			redis.del("USERS", "APPCONFIGS");
			cache.resetTypeCache("user"); // the keys are case-sensitive: this one resets nothing
			assertTrue(!redis.exists("USERS"));
			cache.resetTypeCache("User");
			cache.resetTypeCache("AppConfig");
			// Login as admin still answers the admin id after the user cache was reset by type.
			assertEquals("PLUSER-ADMIN", fw.checkLogin("admin", "admin123").id);
			redis.del("USERS");
			// `resetCache` refills every cache, so the "USERS" key deleted just before is back.
			assertTrue(cache.resetCache());
			assertTrue(redis.exists("USERS"));
		}
		for (String type : TYPES) {
			cache.resetTypeCache(type);
		}
		assertEquals("admin", fw.getConfigValue("user.admin"));
	}

	@Test
	public void iceBoxHostsTheCacheService() throws Exception {
		// A separate IceBox program on port 10010 hosting only the cache service; `finally` stops
		// it even when the assertion fails.
		ProgramRunner box = ProgramRunner.iceBox("properties/icebox.properties", "tcp -h 127.0.0.1 -p 10010", "CacheService");
		try {
			assertTrue(CacheServicePrx.checkedCast(box.proxy("CacheService")).resetCache());
		} finally {
			box.stop();
		}
	}
}
