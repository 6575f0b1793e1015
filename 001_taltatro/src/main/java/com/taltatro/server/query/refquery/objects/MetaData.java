package com.taltatro.server.query.refquery.objects;

import com.taltatro.corba.omd.atm.AttribItem;
import com.taltatro.corba.omd.btm.BtmItem;
import com.taltatro.corba.omd.ltm.LinkType;

public class MetaData {
	private Integer level;
	private AttribItem attribItem;
	private BtmItem refType;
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

	public void setRefType(BtmItem refType) {
		this.refType = refType;
	}

	public void setAttribItem(AttribItem attribItem) {
		this.attribItem = attribItem;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public BtmItem getRefType() {
		return refType;
	}
	
	public AttribItem getAttributeDef(){
		return attribItem; 
	}

}
