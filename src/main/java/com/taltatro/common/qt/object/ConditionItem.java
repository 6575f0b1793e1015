/*
 * One node of a condition tree. leafFlag decides whether leafInfo or childrenInfo is the
 * meaningful part.
 */
package com.taltatro.common.qt.object;

/**
 * 条件项：叶子（一个比较）或由连接符连起的左右两个条件项
 */
public class ConditionItem {
	private String id;
	private boolean leafFlag;
	private LeafInfo leafInfo;
	private ChildrenInfo childrenInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the flag as set. Nothing here checks that leafInfo or childrenInfo matches it, and
	 * Condition ignores childrenInfo on any item marked as a leaf.
	 */
	public boolean isLeaf() {
		return leafFlag;
	}

	public void setLeafFlag(boolean leafFlag) {
		this.leafFlag = leafFlag;
	}

	public LeafInfo getLeafInfo() {
		return leafInfo;
	}

	public void setLeafInfo(LeafInfo leafInfo) {
		this.leafInfo = leafInfo;
	}

	public ChildrenInfo getChildrenInfo() {
		return childrenInfo;
	}

	public void setChildrenInfo(ChildrenInfo childrenInfo) {
		this.childrenInfo = childrenInfo;
	}
}
