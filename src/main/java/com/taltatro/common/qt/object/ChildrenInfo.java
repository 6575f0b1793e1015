/*
 * Links a non-leaf condition item to its two operands by name, together with the connector that
 * joins them.
 */
package com.taltatro.common.qt.object;

/**
 * 非叶子条件项的孩子：左右条件项的名称和连接符（and/or，并且/或者）
 */
public class ChildrenInfo {
	/**
	 * These are names, not objects. Condition compares them against the keys of its item map.
	 */
	private String leftCIName;
	private String rightCIName;
	private String connector;

	public ChildrenInfo() {
	}

	/**
	 * Arguments come in reading order: left, connector, right. For example ("A", "and", "B")
	 * stands for A and B, even though the fields are declared in a different order.
	 */
	public ChildrenInfo(String leftCIName, String connector, String rightCIName) {
		this.leftCIName = leftCIName;
		this.connector = connector;
		this.rightCIName = rightCIName;
	}

	public String getLeftCIName() {
		return leftCIName;
	}

	public void setLeftCIName(String leftCIName) {
		this.leftCIName = leftCIName;
	}

	public String getRightCIName() {
		return rightCIName;
	}

	public void setRightCIName(String rightCIName) {
		this.rightCIName = rightCIName;
	}

	public String getConnector() {
		return connector;
	}

	public void setConnector(String connector) {
		this.connector = connector;
	}
}
