/*
 * Condition checked against a parameter map; script-built expressions implement it.
 */
package com.taltatro.server.base.expression;

import java.util.Map;

public interface ExpressionIntf {
	public boolean expressionFunction(Map parameters);
}
