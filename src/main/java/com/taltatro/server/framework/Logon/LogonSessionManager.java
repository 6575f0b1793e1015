/*
 * Keeps logged-on users in a static, thread-safe map from a caller-chosen key to a LogonSession,
 * and drops entries idle for more than three minutes. A Timer started when the class loads calls
 * refresh every minute to sweep out expired keys. Between sweeps, get already treats an expired
 * entry as absent. All state is static, so constructing an instance adds nothing.
 */
package com.taltatro.server.framework.Logon;

import com.taltatro.corba.framework.data.UserInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存管理器，负责缓存的存、取、删除和失效检查
 * 
 */
public class LogonSessionManager
{
	//缓存列表
	private static ConcurrentHashMap<String, LogonSession> mapSession;

	//缓存失效时间
	private static long _timeExpire;
	
	static {
		// 1000*60*3 = 180000 ms, i.e. three minutes of idleness.
		_timeExpire=1000*60*3;
		mapSession = new ConcurrentHashMap<String, LogonSession>();
		//定义定时启动的刷新线程（每隔1分钟检查一次）
		Timer timer = new Timer();
		// The first sweep runs with no delay, then every 60000 ms, so an expired entry can stay in
		// the map for up to a minute before it is removed.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				LogonSessionManager.refresh();
			}
		}, 0, 1*60*1000);
	}
	
	/**
	 * 构造函数
	 */
	public LogonSessionManager()
	{
		
	}
	
	/**
	 * 从缓存中移除失效的LogonSession
	 */
	public static void refresh(){
		// ConcurrentHashMap allows removing keys while iterating its key set. The iteration is
		// weakly consistent and does not throw ConcurrentModificationException.
		for(String key : mapSession.keySet()){
			if(isExpire(key)){
				remove(key);
			}
		}
	}
	
	/**
	 * 将key以及用户数据一起存入缓存列表中
	 * @param key 
	 * @param value 用户详细对象
	 * @return 如果key值为空，则返回false，否则返回true
	 */
	public static boolean put(String key, UserInfo value){
		boolean success = false;
		// A null key throws NullPointerException here; only an empty string gets the false result.
		if (key.isEmpty()){
			return success;
		}
		
		LogonSession cacheEntity = new LogonSession(value);
		// Putting an existing key replaces its session with a new one, which resets both
		// timestamps.
		mapSession.put(key, cacheEntity);
		success = true;
		return success;
	}
	
	/**
	 * 将key对应的一条键值对从缓存中移除
	 * @param key 
	 * @return 如果key值为空，则返回false，否则返回true
	 */
	public static boolean remove(String key)
	{
		boolean success = false;
		if (key.isEmpty()){
			return success;
		}
		//不存在则认为删除成功
		if (!mapSession.containsKey(key)) {
			success = true;
			return success;
		}
		
		mapSession.remove(key);
		success = true;
		return success;
	}
	
	/**
	 * 将key对应的数据取出  
	 * @param key 
	 * @return 如果缓存的数据已经过期，或者key值为空，或者key对应的值不存在，则返回null，否则返回缓存中此key对应的用户对象
	 */
	public static Object get(String key){
		// Reading does not refresh the access time. An entry therefore expires 180000 ms after
		// put, or after its last updateAccessTime, however often get is called. The UserInfo is
		// returned typed as Object, so callers must cast it.
		if (key.isEmpty() || isExpire(key)){
			return null;
		}
		LogonSession cacheEntity = mapSession.get(key);
		if(cacheEntity==null){
			return null;
		}else{
			return cacheEntity.getValue();
		}
	}
	
	/**
	 * 判断缓存是否失效
	 * @param key 
	 * @return 如果key值为空，或者未缓存此key，则返回false(未过期)；否则根据当前时间和上次访问时间的差值判断，超过过期时间则认为已过期，返回true
	 */
	private static boolean isExpire(String key){
		boolean success = false;
		if (key.isEmpty()){
			return success;
		}
		//如果未缓存则直接返回false
		if (mapSession.containsKey(key)) {
			//获取缓存数据
			LogonSession cacheEntity = mapSession.get(key);
			long currentTime= System.currentTimeMillis();
			long accTime = cacheEntity.getAccessTime();
			//计算时间差是否已经过期
			if (currentTime-accTime>_timeExpire){
				success = true;
				return success;
			}
		}
		return success;
	}


	/**
	 * 获取缓存中的条目数量
	 * @return 缓存中的条目数量
	 */
	public static int getCacheSize(){
		// The count includes expired entries that the timer has not yet swept.
		return mapSession.size();
	}

}
