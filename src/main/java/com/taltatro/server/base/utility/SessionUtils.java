/*
 * Keeps the current call's InvocationInfo in a per-thread slot and resolves session data through
 * it. setInvocation stores or clears the slot, and getToken reads the token from it. Most getters
 * look that token up in the Redis-backed session store through RedisUtil, returning SessionInfo
 * fields or defaults ("", 0, null or an empty object) when no SessionInfo is found. setInvocation
 * must run on the same thread before any getter, and passing null removes the entry so it does not
 * stay on the thread. updateLastRequestTS reads a session by explicit token, refreshes its
 * timestamp and writes it back.
 */
package com.taltatro.server.base.utility;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.corba.common.data.InvocationInfo;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.server.base.object.SessionInfo;
import com.taltatro.server.cache.redis.RedisUtil;

import java.util.Map;

public class SessionUtils {
	/**
	 * Each thread sees only its own InvocationInfo, so a value set on one thread is invisible to
	 * others.
	 */
	private static final ThreadLocal<InvocationInfo> threadLocal = new ThreadLocal<InvocationInfo>();

	/**
	 * 设置当前调用信息，为空时清除
	 * @param invocation
	 */
	public static void setInvocation(InvocationInfo invocation) {
		// Null removes the entry instead of storing null; afterwards getInvocation returns null
		// and getToken returns "".
		if (invocation == null) {
			threadLocal.remove();
		} else
			threadLocal.set(invocation);

	}

	/**
	 * 获取token
	 * @return
	 */
	public static String getToken() {
		// With no invocation set, the empty token is what the session getters pass to the store
		// lookup.
		String token = "";
		InvocationInfo invocation = threadLocal.get();
		if (invocation != null)
			token = invocation.token;
		return token;
	}

	/**
	 * 获取调用信息
	 * @return
	 */
	public static InvocationInfo getInvocation() {
		return threadLocal.get();
	}

	/**
	 * 获取对应的会话信息
	 * @return
	 */
	public static SessionInfo getSession() {
		String token = getToken();

		Object obj = RedisUtil.getInstance().getSession(token);

		// A missing entry or any object that is not a SessionInfo both yield null.
		if (obj != null && obj instanceof SessionInfo) {
			return (SessionInfo) obj;
		}

		return null;
	}

	/**
	 * 获取Session扩展属性
	 * @return
	 */
	public static String getSessionExAttribute() {
		String token = getToken();

		Object obj = RedisUtil.getInstance().getSession(token);

		if (obj != null && obj instanceof SessionInfo) {
			SessionInfo session = (SessionInfo) obj;

			return session.getExAttribute();
		}

		return "";
	}

	/**
	 * 当前用户名称
	 * @return
	 */
	public static String getUserName() {
		String token = getToken();

		Object obj = RedisUtil.getInstance().getSession(token);

		if (obj != null && obj instanceof SessionInfo) {
			SessionInfo session = (SessionInfo) obj;
			return session.getUserName();
		}

		return "";
	}

	/**
	 * 当前机器级别
	 * @return
	 */
	public static int getMachineSecret() {
		String token = getToken();
		Object obj = RedisUtil.getInstance().getSession(token);
		if (obj != null && obj instanceof SessionInfo) {
			SessionInfo session = (SessionInfo) obj;
			return session.getIpSecret();
		}

		// 0 is returned when no session exists, which is the same value a session could hold.
		return 0;
	}

	/**
	 * 用户密级
	 * @return
	 */
	public static int getUserSecret() {
		String token = getToken();

		Object obj = RedisUtil.getInstance().getSession(token);

		if (obj != null && obj instanceof SessionInfo) {
			SessionInfo session = (SessionInfo) obj;
			return session.getUserSecret();
		}

		return 0;

	}

	/**
	 * 当前模块
	 * @return
	 */
	public static String getCurModules() {
		// Modules come from the invocation itself, not the stored session, so this works without
		// any session.
		InvocationInfo invocation = threadLocal.get();
		if (invocation != null) {

			return invocation.modules;
		}

		return "";
	}

	/**
	 * 获取扩展属性
	 * @return
	 */
	public static Map<String, String> getExtAttributes() {
		InvocationInfo invocation = threadLocal.get();
		// Null is returned both when no invocation is set and when it has no extAttribs map.
		if (invocation != null && invocation.extAttribs != null) {
			return invocation.extAttribs;
		}

		return null;
	}

	/**
	 * 移除指定的扩展属性
	 * @param key
	 * @return
	 */
	public static String removeExtAttribute(String key) {
		InvocationInfo invocation = threadLocal.get();
		if (invocation != null && invocation.extAttribs != null) {
			// This removes the key from the map held by the invocation itself; the set call below
			// re-stores that same object.
			String value = invocation.extAttribs.remove(key);

			threadLocal.set(invocation);

			return value;
		}
		// Callers can get "" when there is no map, or null from Map.remove when the key is absent.
		return "";
	}

	/**
	 * 获取用户信息
	 * @return
	 */
	public static UserEntityInfo getUserEntityInfo() {
		String token = getToken();
		Object obj = RedisUtil.getInstance().getSession(token);
		if (obj != null && obj instanceof SessionInfo) {
			SessionInfo session = (SessionInfo) obj;

			UserEntityInfo user = new UserEntityInfo();

			// Only userName and modules are filled, and modules come from the thread's invocation.
			user.userName = session.getUserName();

			user.modules = getCurModules();

			return user;
		}

		// Without a session an empty UserEntityInfo is returned rather than null.
		return new UserEntityInfo();
	}

	/**
	 * 获取用户实体类
	 * @return
	 */
	public static UserEntity getUserEntity() {
		String token = getToken();

		Object obj = RedisUtil.getInstance().getSession(token);

		if (obj != null && obj instanceof SessionInfo) {
			SessionInfo session = (SessionInfo) obj;

			UserEntity ue = new UserEntity();

			ue.setIp(session.getIp());
			ue.setUserName(session.getUserName());
			ue.setModule(getCurModules());

			return ue;
		}
		return new UserEntity();
	}

	/**
	 * 更新会话的最后请求时间
	 * @param token
	 */
	public static void updateLastRequestTS(String token) {

		// The token is taken as an argument, not from the thread's invocation.
		Object obj = RedisUtil.getInstance().getSession(token);

		if (obj != null && obj instanceof SessionInfo) {
			SessionInfo session = (SessionInfo) obj;
			session.updateTs();
			// The refreshed timestamp is stored by writing the whole session back under the same
			// token.
			RedisUtil.getInstance().setSession(token, session);
		}
	}
}
