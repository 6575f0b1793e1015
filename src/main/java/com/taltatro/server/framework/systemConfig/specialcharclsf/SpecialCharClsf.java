/*
 * Names and describes one special-character category, keyed by a string id, with no creation or
 * update audit fields, unlike the role, department and rule entities.
 */
package com.taltatro.server.framework.systemConfig.specialcharclsf;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import java.io.Serializable;

/**
 * 特定字符类别实体 (PLSPECCHARCLSF)。
 */
@CustomAnnotaion(CustomDescription = "特定字符类别")
public class SpecialCharClsf extends AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@CustomAnnotaion(CustomDescription = "对象ID", InToString = false)
	private String id;
	@CustomAnnotaion(CustomDescription = "名称")
	private String name;
	/**
	 * desc is free text and, like name, stays in the annotated text form, while the id does not.
	 */
	@CustomAnnotaion(CustomDescription = "描述")
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
