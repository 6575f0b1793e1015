/*
 * Sample listener that prints to standard output how many parameters it received.
 */
package com.taltatro.server.base.event;

import java.util.Map;

public class TestEvent implements IEventListener {

	@Override
	public void notify(Map<String, Object> parameterMap) throws Exception {
		System.out.println(parameterMap.size());
	}

}
