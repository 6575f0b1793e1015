/*
 * Holds one system configuration entry as an id, a name and a value. SystemCfgService saves,
 * updates and deletes it through SystemCfgDAOImpl and reads rows of plsystemconf into it.
 */
package com.taltatro.server.framework.systemConfig;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;

import java.io.Serializable;

@CustomAnnotaion(CustomDescription = "系统配置对象")
public class SystemCfg extends AbstractEntity implements Serializable {

	/**
	 * 序列
	 */
	@CustomAnnotaion(CustomDescription = "序列",InToString =false)
	private static final long serialVersionUID = -2773034103833060095L;
	/**
	 * 对象ID
	 */
	@CustomAnnotaion(CustomDescription = "对象ID",InToString =false)
	private String id;
	/**
	 * 对象名称
	 */
	@CustomAnnotaion(CustomDescription = "对象名称")
	private String name;
	/**
	 * 对象值
	 */
	@CustomAnnotaion(CustomDescription = "对象值")
	private String value;

	/**
	 * SystemCfgService uses name as a type key and filters on it, for example the literal
	 * 'isCheck' in getIsCheck.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Value is paired with name in lookups such as selectSystemCfgByTypeAndVal and is the sort key
	 * in selectSystemCfgByType.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
}
