/*
 * A single comparison in a condition tree: a field clause, an operator, and a value that LeafValue
 * renders as SQL, either directly or as a subquery.
 */
package com.taltatro.common.qt.object;

/**
 * 叶子条件：字段、操作符和比较值
 */
public class LeafInfo {
	private String clause;
	private String operator;
	private LeafValue value;

	public String getClause() {
		return clause;
	}

	public void setClause(String clause) {
		this.clause = clause;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public LeafValue getValue() {
		return value;
	}

	public void setValue(LeafValue value) {
		this.value = value;
	}
}
