/*
 * Carries the data for one of three delete forms, chosen by constructor: a single id and object,
 * several ids with their objects, or property/value pairs with a class name. Fields not set by the
 * chosen constructor stay null, so a listener must call the getters that match the form it was
 * notified for.
 */
package com.taltatro.server.base.persistence.event;

import com.taltatro.common.objects.UserEntity;

import org.hibernate.Session;

public class PostDeleteQueryEvent extends AbstractQueryEvent {

	//id
	private String id = null;
	
	/**
	 * Set only by the single-object constructor; the history listener stores it as the deleted
	 * entity's id.
	 */
	private String value = null;
	
	private String[] props = null;
	/**
	 * Holds either the ids paired index-by-index with objs, or the values paired index-by-index
	 * with props, depending on the constructor used.
	 */
	private String[] values = null;
	private String className = null;
	
	
	private Object obj = null;
	private Object[] objs = null;
	
	public PostDeleteQueryEvent(Session session,String id,String value,Object obj,UserEntity userEntity) {
		super(session, userEntity);
		this.id = id;
		this.value = value;
		this.obj = obj;
	}
	
	public PostDeleteQueryEvent(Session session,String id,String[] values,Object[] objs,UserEntity userEntity){
		super(session, userEntity);
		this.id = id;
		this.values = values;
		this.objs = objs;
	}

	public PostDeleteQueryEvent(Session session,String[] props,String[] values,String className,UserEntity userEntity){
		super(session,userEntity);
		this.props =props; this.values = values; this.className = className;
	}
	
	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
	public String getClassName() {
		return className;
	}
	public String[] getValues() {
		return values;
	}

	public String[] getProps() {
		return props;
	}

	public Object getObj() {
		return obj;
	}

	public Object[] getObjs() {
		return objs;
	}


	
}
