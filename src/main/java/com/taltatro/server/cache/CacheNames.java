/*
 * Constants naming the Redis hashes that the cache providers read their JSON entries from; the
 * providers pass one of them as the hash key on each RedisUtil call. ATTRITEMS names the hash
 * "ATTRIBUTES", so a constant's name and the hash it names can differ.
 */
package com.taltatro.server.cache;

public class CacheNames {
	public static final String APPCONFIGS = "APPCONFIGS";
	public static final String USERS = "USERS";
	public static final String DEPTS = "DEPTS";
	public static final String ROLES = "ROLES";
	public static final String USERROLES = "USERROLES";
	public static final String ATTRITEMS = "ATTRIBUTES";
	public static final String ENUMTYPES = "ENUMTYPES";
	public static final String LIFESTATES = "LIFESTATES";
	public static final String LIFECYCLES = "LIFECYCLES";
	public static final String LCEVENTS = "LCEVENTS";
	public static final String VERRULES = "VERRULES";
	public static final String BIZTYPES = "BIZTYPES";
	public static final String LINKTYPES = "LINKTYPES";
	public static final String VOLUMES = "VOLUMES";
	public static final String QTCACHE = "QTCACHE";
	public static final String QTDCACHE = "QTDCACHE";
}
