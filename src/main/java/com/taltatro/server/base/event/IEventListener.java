/*
 * Contract for event classes that are instantiated by name and notified with parameters.
 */
package com.taltatro.server.base.event;

import java.util.Map;

/**
 * 事件执行接口
 *
 */
public interface IEventListener {
	public void notify(Map<String, Object> parameterMap) throws Exception ;
}
