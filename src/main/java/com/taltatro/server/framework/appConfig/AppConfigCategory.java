/*
 * Holds one configuration category: an id, name and description that default to empty strings,
 * plus the set of AppConfigDetail items it groups. AppConfigCategoryService persists it, and its
 * user and history fields come from AbstractHistorizable.
 */
package com.taltatro.server.framework.appConfig;

import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 配置项分类，模块
 * 
 *
 */
public class AppConfigCategory extends AbstractHistorizable implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String id = "";
	private String name = "";
	private String desc = "";
	
	/**
	 * LinkedHashSet keeps details in the order they were added; setDetails replaces the whole set
	 * rather than adding to it.
	 */
	private Set<AppConfigDetail> details = new LinkedHashSet<AppConfigDetail>();
	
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
	public Set<AppConfigDetail> getDetails() {
		return details;
	}
	public void setDetails(Set<AppConfigDetail> details) {
		this.details = details;
	}
	
	
}
