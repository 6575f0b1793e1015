/*
 * Carries an update of several properties on the object identified by id, together with the
 * session and user given to AbstractQueryEvent. Only getters are exposed, so the values are fixed
 * once the event is built.
 */
package com.taltatro.server.base.persistence.event;

import com.taltatro.common.objects.UserEntity;

import org.hibernate.Session;

/**
 * 按标识更新若干属性的事件
 */
public class PostUpdateQueryEvent extends AbstractQueryEvent {
	private String id = null;
	private String[] props = null;
	private String[] values = null;
	private Object obj = null;

	/**
	 * Stores the arrays passed in, so later changes the caller makes to props or values show
	 * through the getters.
	 */
	public PostUpdateQueryEvent(Session session, UserEntity userEntity, String id, String[] props, String[] values, Object obj) {
		super(session, userEntity);
		this.id = id;
		this.props = props;
		this.values = values;
		this.obj = obj;
	}

	public String getId() {
		return id;
	}

	public String[] getProps() {
		return props;
	}

	public String[] getValues() {
		return values;
	}

	public Object getObj() {
		return obj;
	}
}
