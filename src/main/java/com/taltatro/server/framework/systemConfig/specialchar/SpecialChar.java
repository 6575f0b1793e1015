/*
 * Holds one special-character string and the id of the category it belongs to. Both ids are plain
 * strings, and nothing in the class checks that the category exists.
 */
package com.taltatro.server.framework.systemConfig.specialchar;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import java.io.Serializable;

/**
 * 特定字符实体 (PLSPECIALCHAR)。
 */
@CustomAnnotaion(CustomDescription = "特定字符")
public class SpecialChar extends AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@CustomAnnotaion(CustomDescription = "对象ID", InToString = false)
	private String id;
	/**
	 * Only value stays in the annotated text form, because both ids are marked InToString = false.
	 */
	@CustomAnnotaion(CustomDescription = "类别ID", InToString = false)
	private String parentId;
	@CustomAnnotaion(CustomDescription = "字符")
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
