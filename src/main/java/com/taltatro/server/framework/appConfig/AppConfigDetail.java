/*
 * Holds one configuration item: an id, name, description, a key/value pair and the id of its
 * category, all defaulting to empty strings. AppConfigDetailService persists it, and
 * AppConfigUtils copies it to and from AppConfigDetailInfo.
 */
package com.taltatro.server.framework.appConfig;

import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;

/**
 * 配置项
 * 
 *
 */
public class AppConfigDetail extends AbstractHistorizable implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String id = "";
	private String name = "";
	private String desc = "";
	private String key = "";
	private String value = "";
	
	/**
	 * categoryId is the field AppConfigDetailService queries and copies on update. The category
	 * object below is set separately and is not kept in step with it.
	 */
	private String categoryId = "";
	
	private AppConfigCategory category = new AppConfigCategory();
	
	public String getId() {
		return id;
	}
	public void setId(String val) {
		this.id = val;
	}
	public String getName() {
		return name;
	}
	public void setName(String val) {
		this.name = val;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String val) {
		this.desc = val;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String val) {
		this.key = val;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String val) {
		this.value = val;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String val) {
		this.categoryId = val;
	}
	public AppConfigCategory getCategory() {
		return category;
	}
	public void setCategory(AppConfigCategory category) {
		this.category = category;
	}
	
	
}
