/*
 * Holds one value that belongs to a combination rule, linked to it by storing the rule's id in
 * parentId. A rule with several values has one such row per value.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.combination;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import java.io.Serializable;

/**
 * 组合规则的值 (PLCOMBINATIONVALUE)。
 */
@CustomAnnotaion(CustomDescription = "组合规则值")
public class CombinationValue extends AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@CustomAnnotaion(CustomDescription = "对象ID", InToString = false)
	private String id;
	/**
	 * Only value appears in the annotated text form, because both ids are excluded.
	 */
	@CustomAnnotaion(CustomDescription = "组合规则ID", InToString = false)
	private String parentId;
	@CustomAnnotaion(CustomDescription = "值")
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
