/*
 * Base for persisted entities. It holds an identifier and the acting user, which travels with the
 * entity but is not serialized, and builds log text by reflection from annotated fields.
 */
package com.taltatro.common.objects;

import com.taltatro.common.annotaion.CustomAnnotaion;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 持久化实体的基类：实体标识
 */
public abstract class AbstractEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	/** 操作该实体的用户，不持久化；未设置时为空用户 */
	private transient UserEntity userEntity = new UserEntity();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The field is transient, so after deserialization it is null rather than an empty user: field
	 * initializers do not run when a Serializable class is read back.
	 */
	public UserEntity getUserEntity() {
		return userEntity;
	}

	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
	}

	/**
	 * 日志报文：实体中 InToString 的属性，按“显示名:值;”拼接
	 */
	public String getLogInfo() {
		StringBuilder sb = new StringBuilder();
		// getDeclaredFields covers only the runtime class itself, so fields declared in
		// superclasses, such as id, are never included.
		for (Field f : getClass().getDeclaredFields()) {
			CustomAnnotaion an = f.getAnnotation(CustomAnnotaion.class);
			if (an == null || !an.InToString()) {
				continue;
			}
			try {
				f.setAccessible(true);
				// A field described as "Name" that holds "abc" adds "Name:abc;". A null value
				// prints as "null".
				sb.append(an.CustomDescription()).append(":").append(f.get(this)).append(";");
			} catch (IllegalAccessException e) {
				// On failure the label is still written, with an empty value.
				sb.append(an.CustomDescription()).append(":;");
			}
		}
		return sb.toString();
	}
}
