/*
 * Describes one query as plain data: the target type, the selected fields, a condition tree, sort
 * keys, paging, and options for versions, link depth, direction and flags. Templates nest through
 * LeafValue, so a template's condition can contain templates that are rendered as subqueries.
 * Nothing here validates combinations of fields. For example, btmType and linkType can both be set
 * at once, and version defaults to 0.
 */
package com.taltatro.common.qt.object;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询模板：查询的类型（btm业务类型/link链接类型）、字段、条件、排序、分页及版本、层次等查询方式
 */
public class QueryTemplate {
	private String id;
	/** btm：业务类型查询；link：链接类型查询 */
	private String type;
	/**
	 * Both type names are null until set. Which one is relevant follows the type field.
	 */
	private String btmType;
	private String linkType;
	/**
	 * Starts as an empty list rather than null, so callers can add fields to it directly. The
	 * setter replaces the list and stores whatever it is given, null included.
	 */
	private List<String> clauseList = new ArrayList<String>();
	private Condition condition;
	/**
	 * Unlike clauseList, this is null until set. ComparatorOrderInfo can sort its entries by
	 * level.
	 */
	private List<OrderInfo> orderInfoList;
	/**
	 * Null until set.
	 */
	private PageInfo pageInfo;
	/** 版本方式：0全部，2最新版次，3最新版本的最新版次，7已发布 */
	private int version;
	/** 链接查询的层数，1为一层（按一层的解析器解析），小于0为不限 */
	private int level = -1;
	/** positive：正向（from到to）；opposite：反向 */
	private String direction = "positive";
	/** 多层链接的返回方式，2时只返回最新版本的对象 */
	private int recReturnMode = 1;
	private boolean queryChildren;
	private boolean queryISLeaf;
	/**
	 * These two flags default to true while the other boolean options default to false, so a fresh
	 * template has them on unless a caller clears them.
	 */
	private boolean rightFlag = true;
	private boolean secretFlag = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBtmType() {
		return btmType;
	}

	public void setBtmType(String btmType) {
		this.btmType = btmType;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public List<String> getClauseList() {
		return clauseList;
	}

	public void setClauseList(List<String> clauseList) {
		this.clauseList = clauseList;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public List<OrderInfo> getOrderInfoList() {
		return orderInfoList;
	}

	public void setOrderInfoList(List<OrderInfo> orderInfoList) {
		this.orderInfoList = orderInfoList;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getRecReturnMode() {
		return recReturnMode;
	}

	public void setRecReturnMode(int recReturnMode) {
		this.recReturnMode = recReturnMode;
	}

	public boolean isQueryChildren() {
		return queryChildren;
	}

	/**
	 * The setter's name ends in Flag while the getter is isQueryChildren, so callers must use this
	 * exact name to set the value.
	 */
	public void setQueryChildrenFlag(boolean queryChildren) {
		this.queryChildren = queryChildren;
	}

	public boolean isQueryISLeaf() {
		return queryISLeaf;
	}

	public void setQueryISLeaf(boolean queryISLeaf) {
		this.queryISLeaf = queryISLeaf;
	}

	public boolean isRightFlag() {
		return rightFlag;
	}

	public void setRightFlag(boolean rightFlag) {
		this.rightFlag = rightFlag;
	}

	public boolean isSecretFlag() {
		return secretFlag;
	}

	public void setSecretFlag(boolean secretFlag) {
		this.secretFlag = secretFlag;
	}
}
