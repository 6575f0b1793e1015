/*
 * Pairs the thread's Hibernate session with its invocation info, so HibernateSessionFactory keeps
 * both in one ThreadLocal entry and drops them together.
 */
package com.taltatro.server.base.persistence.dao;

import com.taltatro.corba.common.data.VCIInvocationInfo;

import org.hibernate.Session;

public class VciSession {
	private Session session = null;
	private VCIInvocationInfo vciInfo = null;
	
	public Session getSession() {
		return session;
	}
	public void setSession(Session session) {
		this.session = session;
	}
	public VCIInvocationInfo getVciInfo() {
		return vciInfo;
	}
	public void setVciInfo(VCIInvocationInfo vciInfo) {
		this.vciInfo = vciInfo;
	}
	
}
