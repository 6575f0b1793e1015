package com.taltatro.server.base.persistence.dao;

/**
 * Both callback forms together, plus flags for whether the connection is closed and the
 * transaction committed.
 */
public interface HibernateCallbackExtV5 extends HibernateCallback,
		HibernateCallbackExt {

	/**
	 * 是否关闭此次连接
	 * 
	 * @param closeSession
	 *            true 关闭connection
	 */
	public void setCloseSession(boolean closeSession);

	public boolean isCloseSession();

	/**
	 * 是否提交事务
	 * 
	 * @param commitSession
	 *            true提交事务
	 */
	public void setCommitSession(boolean commitSession);

	public boolean isCommitSession();
}
