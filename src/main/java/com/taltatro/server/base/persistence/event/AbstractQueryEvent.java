/*
 * Holds the Hibernate session and acting user that every query event carries; both are fixed at
 * construction, and listeners read the user to attribute history entries and to skip privileged
 * accounts.
 */
package com.taltatro.server.base.persistence.event;

import com.taltatro.common.objects.UserEntity;

import org.hibernate.Session;

public abstract class AbstractQueryEvent {

	private Session session = null;
	
	private UserEntity userEntity = null;
	
	public AbstractQueryEvent(Session session,UserEntity userEntity){
		this.session = session;
		this.userEntity = userEntity;
	}

	public Session getSession() {
		return session;
	}


	public UserEntity getUserEntity() {
		return userEntity;
	}
	
}
