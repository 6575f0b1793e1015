/*
 * Supplies Hibernate's current session from HibernateSessionFactory, so JBPM work runs in the same
 * session as the rest of the call. The factory passed in by Hibernate is kept but not consulted.
 */
package com.taltatro.server.mw;

import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

import org.hibernate.HibernateException;
import org.hibernate.classic.Session;
import org.hibernate.context.CurrentSessionContext;
import org.hibernate.engine.SessionFactoryImplementor;

/*
 * 供JBPM使用的hibernate当前会话上下文，
 * 当前会话统一从 HibernateSessionFactory 获取。
 */
public class SessionContext4JBPM  implements CurrentSessionContext {
	private static final long serialVersionUID = 1L;
	private final SessionFactoryImplementor factory;

	public SessionContext4JBPM(final SessionFactoryImplementor factory) {
		this.factory = factory;
	}

	/**
	 * 返回 HibernateSessionFactory 中的当前会话。
	 * 
	 * @return The current session.
	 * @throws HibernateException
	 */
	public Session currentSession() throws HibernateException {
		
		// The cast needs getSession to return an org.hibernate.classic.Session; otherwise it
		// throws ClassCastException.
		return (org.hibernate.classic.Session) HibernateSessionFactory.getSession();
 
	}
}
