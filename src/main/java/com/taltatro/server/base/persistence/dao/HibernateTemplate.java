/*
 * Runs work against the calling thread's Hibernate session from HibernateSessionFactory: a
 * callback, a JDBC Work, or a callback given the session's connection. Every failure,
 * HibernateException included, is logged and rethrown wrapped in a RuntimeException. None of these
 * methods closes the session, commits or rolls back.
 */
package com.taltatro.server.base.persistence.dao;

import com.taltatro.common.log.ServerWithLog4j;

import java.sql.Connection;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.impl.SessionImpl;
import org.hibernate.jdbc.JDBCContext;
import org.hibernate.jdbc.Work;

/**
 * Hibernate执行模板类
 */
public class HibernateTemplate {
	public Object run(HibernateCallback callback) throws HibernateException {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// The callback gets no arguments; the flush afterwards writes its pending changes in
			// this thread's session to the database.
			Object result = callback.execute();
			session.flush();
			
			return result;
		} catch (Exception e) {
			ServerWithLog4j.logger.error("HibernateTemplate.run", e);
			throw new RuntimeException(e);
		}
	}
	public boolean runSql(Work work) throws HibernateException {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			session.doWork(work);
			// Returns true on success; failures throw, so false is never returned.
			return true;
		} catch (Exception e) {
			ServerWithLog4j.logger.error("=====HibernateTemplate.runSql=====");
			ServerWithLog4j.logger.error(e);
			ServerWithLog4j.logger.error("=====HibernateTemplate.runSql=====");
			throw new RuntimeException(e);
		}
	} 
	public Object runExt(HibernateCallbackExt callback) throws HibernateException {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// getSessionConnection resolves to the same thread session, so the connection belongs
			// to the session that is flushed next.
			Object result = callback.execute(getSessionConnection());
			session.flush();
			
			return result;
		} catch (Exception e) {
			ServerWithLog4j.logger.error("=====HibernateTemplate.runExt=====");
			ServerWithLog4j.logger.error(e);
			ServerWithLog4j.logger.error("=====HibernateTemplate.runExt=====");
			throw new RuntimeException(e);
		}
	}
	public Object runExtV5(HibernateCallbackExtV5 callback) throws HibernateException {
		try {
			// Unlike runExt, no flush follows the callback.
			Object result = callback.execute(getSessionConnection());
			
			return result;
		} catch (Exception e) {
			ServerWithLog4j.logger.error("=====HibernateTemplate.runExtV5=====");
			ServerWithLog4j.logger.error(e);
			ServerWithLog4j.logger.error("=====HibernateTemplate.runExtV5=====");
			throw new RuntimeException(e);
		}
	}
	
	public Connection getSessionConnection() {
		Session session = HibernateSessionFactory.getSession();
		SessionImpl sessionImpl = (SessionImpl) session;
		JDBCContext jDBCContext = sessionImpl.getJDBCContext();
		Connection con = jDBCContext.getConnectionManager().getConnection();
		return con;
	}
}
