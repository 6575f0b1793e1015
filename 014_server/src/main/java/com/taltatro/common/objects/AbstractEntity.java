package com.taltatro.common.objects;

import java.io.Serializable;

/**
 * 持久化实体的基类：实体标识
 */
public abstract class AbstractEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
