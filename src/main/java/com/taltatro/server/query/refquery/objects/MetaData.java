/*
 * Describes one step of a reference path at a given level: the attribute definition, the
 * referenced business type or link type, a type flag and an integer query code, all held as plain
 * fields with accessors.
 */
package com.taltatro.server.query.refquery.objects;

import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.ltm.LinkType;

public class MetaData {
	private Integer level;
	private AttributeDef attribItem;
	private BizType refType;
	private LinkType refLink;
	private boolean isType;
	private int queryEnum;
	public int getQueryEnum() {
		return queryEnum;
	}

	public void setQueryEnum(int queryEnum) {
		this.queryEnum = queryEnum;
	}

	public boolean isType() {
		return isType;
	}

	public void setType(boolean isType) {
		this.isType = isType;
	}

	public LinkType getRefLink() {
		return refLink;
	}

	public void setRefLink(LinkType refLink) {
		this.refLink = refLink;
	}

	public void setRefType(BizType refType) {
		this.refType = refType;
	}

	public void setAttribItem(AttributeDef attribItem) {
		this.attribItem = attribItem;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public BizType getRefType() {
		return refType;
	}
	
	/**
	 * Returns the value stored by setAttribItem; the getter and setter names differ but share the
	 * attribItem field.
	 */
	public AttributeDef getAttributeDef(){
		return attribItem; 
	}

}
