/*
 * Dispatches query-level update and delete notifications to a listener. Each constructor sets only
 * one listener kind and leaves the other null, so an instance built with an update listener
 * silently ignores every delete call, and the reverse. Each method builds the matching event first
 * and then hands it to the listener only when one is present.
 */
package com.taltatro.server.base.persistence.event;

import com.taltatro.common.objects.UserEntity;

import org.hibernate.Session;

public class QueryImpl {

	PostUpdateQueryListener updateListener = null;
	PostDeleteQueryListener deleteListener = null;
	
	
	public QueryImpl(PostUpdateQueryListener updateListener){
		this.updateListener = updateListener;
	}
	public QueryImpl(PostDeleteQueryListener deleteListener){
		this.deleteListener = deleteListener;
	}
	
	/**
	 * props and values are passed through unchanged; the listener pairs them by index.
	 */
	public void updateQueryById(Session session,UserEntity userEntity,String id,String[] props,String[] values,Object obj){
		PostUpdateQueryEvent event = new PostUpdateQueryEvent(session, userEntity, id, props, values, obj);
		if(updateListener!=null){
			updateListener.onPostUpdateById(event);
		}
		
	}
	
	/**
	 * Forwards a single-object delete; with no delete listener set, the event is built and
	 * discarded.
	 */
	public void deletQueryById(Session session,String id,String value,Object obj,UserEntity userEntity){
		PostDeleteQueryEvent event = new PostDeleteQueryEvent(session,id,value,obj,userEntity);
		if(deleteListener!=null)
			deleteListener.onPostDeleteById(event);
	}
	
	/**
	 * Forwards a multi-object delete; values and objs should line up by index for the listener.
	 */
	public void deleteQueryByIds(Session session,String id,String[] values,Object[] objs,UserEntity userEntity){
		PostDeleteQueryEvent event = new PostDeleteQueryEvent(session,id,values,objs,userEntity);
		if(deleteListener!=null){
			deleteListener.onPostDeleteByIds(event);
		}
	}
	
	/**
	 * Forwards a delete by property match, where className stands in for an entity instance.
	 */
	public void deleteQueryByProps(Session session,String[] props,String[] values,String className,UserEntity userEntity){
		PostDeleteQueryEvent event = new PostDeleteQueryEvent(session, props, values, className,userEntity);
		if(deleteListener!=null){
			deleteListener.onPostDeleteByProperties(event);
		}
	}
	
	
}
