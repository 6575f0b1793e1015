/*
 * A serializable holder for one operation record: six private fields, each with a getter and
 * setter that store and return the value unchanged, with no checks or derived state. Each field
 * carries a CustomAnnotaion description.
 */
package com.taltatro.server.framework.funcmng.operate;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import java.io.Serializable;

/**
 * 操作类型实体 (PLOPERATION)。
 */
@CustomAnnotaion(CustomDescription = "操作")
public class Operate extends AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setId is called; nothing here generates or validates it.
	 */
	@CustomAnnotaion(CustomDescription = "对象ID", InToString = false)
	private String id;
	@CustomAnnotaion(CustomDescription = "名称")
	private String name;
	@CustomAnnotaion(CustomDescription = "标识")
	private String identify;
	@CustomAnnotaion(CustomDescription = "别名")
	private String alias;
	@CustomAnnotaion(CustomDescription = "描述")
	private String desc;
	/**
	 * A primitive int, so an entity that was never given a sequence reads 0, not null.
	 */
	@CustomAnnotaion(CustomDescription = "序号")
	private int sequence;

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

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
