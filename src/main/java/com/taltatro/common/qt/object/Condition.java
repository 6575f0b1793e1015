/*
 * Holds a condition tree flattened into a map from item name to item, with the root's name stored
 * separately. Non-leaf items refer to their children by name.
 */
package com.taltatro.common.qt.object;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 查询条件：按名称存放的条件项和根条件项的名称
 */
public class Condition {
	private Map<String, ConditionItem> ciMap = new HashMap<String, ConditionItem>();
	private String rootCIName;

	public Map<String, ConditionItem> getCIMap() {
		return ciMap;
	}

	public void setCIMap(Map<String, ConditionItem> ciMap) {
		this.ciMap = ciMap;
	}

	public String getRootCIName() {
		return rootCIName;
	}

	public void setRootCIName(String rootCIName) {
		this.rootCIName = rootCIName;
	}

	/**
	 * 根条件项：不是任何条件项孩子的那一项
	 */
	public String getRootCINameByCIMap(Map<String, ConditionItem> ciMap) {
		// Works on the map passed in, not on this object's own map, and does not set rootCIName.
		// It collects every name that appears as a child, then returns the first key not in that
		// set. For example, with leaves A and B and an item C joining them, the children are {A,
		// B} and the root is C.
		Set<String> children = new HashSet<String>();
		for (ConditionItem ci : ciMap.values()) {
			if (!ci.isLeaf() && ci.getChildrenInfo() != null) {
				children.add(ci.getChildrenInfo().getLeftCIName());
				children.add(ci.getChildrenInfo().getRightCIName());
			}
		}
		// When several keys are not children, the one returned depends on the map's iteration
		// order.
		for (String name : ciMap.keySet()) {
			if (!children.contains(name)) {
				return name;
			}
		}
		// Reached for an empty map, or when every item appears as some item's child.
		return null;
	}
}
