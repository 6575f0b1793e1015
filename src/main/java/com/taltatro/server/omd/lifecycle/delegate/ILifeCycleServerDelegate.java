/*
 * Declares the lifecycle operations the remote service calls: boolean-returning writes, lookups
 * and transition recording, each reporting failure as a `PLException`.
 */
package com.taltatro.server.omd.lifecycle.delegate;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.TransationHistoryRecord;

/**
 * `LifeCycleServerDelegate` answers the reads from `OMCacheProvider` and sends the writes to
 * `LifeCycleService`.
 */
public interface ILifeCycleServerDelegate {

	/**
	 * 添加生命周期
	 * 
	 * @param lc
	 * @return
	 * @throws PLException
	 */
	public boolean addLifeCyle(LifeCycle lc) throws PLException;

	/**
	 * In the implementation, a changed name also drops the cache entry stored under the old name.
	 */
	public boolean modifyLifeCyle(LifeCycle lc) throws PLException;

	public boolean deleteLifeCyle(LifeCycle lc) throws PLException;

	/**
	 * The implementation removes cache entries only when the whole batch reports success.
	 */
	public boolean deleteLifeCyles(LifeCycle[] lcs) throws PLException;

	/**
	 * 获得所有的生命周期（迁移策略）
	 * 
	 * @return
	 * @throws PLException
	 */
	public LifeCycle[] getLifeCyles() throws PLException;

	/**
	 * 获得生命周期事件处理类文件路径
	 * 
	 * @return
	 * @throws PLException
	 */
	public String getLifeCycleEventPath() throws PLException;


	public String getLifeCycleEventViewPath() throws PLException;


	public String getLifeCycleEventViewSavePath() throws PLException;

	/**
	 * Writes a transition record only; no cached lifecycle data is touched.
	 */
	public boolean recordTransitionHistory(TransationHistoryRecord transationHistoryRecord) throws PLException;

	/**
	 * 返回当前可用的事件策略的Keys
	 * @return
	 * @throws PLException
	 */
	String[] getLCEventKeys() throws PLException;

	/**
	 * 通过key获取值
	 * @param key
	 * @return
	 * @throws PLException
	 */
	String getLCEventValueByKey(String key) throws PLException, Throwable;

	
	/**
	 * The implementation returns the lifecycle with this name from `OMCacheProvider`.
	 */
	public LifeCycle getLifeCycle(String name) throws PLException;

	// 将xml生命周期导入到DB
	public boolean xml2DB(String userName) throws PLException;
	
	

}
