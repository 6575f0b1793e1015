/*
 * Creates event listeners by class name through reflection and calls each one with its own
 * parameter map, pairing names and maps by index. The single shared instance is created lazily
 * without locking.
 */
package com.taltatro.server.base.event;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventUtility {
	private static EventUtility eventUtility = null;
	
	public static EventUtility getInstance()
	{
		if (eventUtility == null)
			eventUtility = new EventUtility();
		return eventUtility;
	}
	
	/**
	 * 
	 * @param className 需要执行的事件类名称数组
	 * @param parameterLits 需要执行事件的参数列表，每个事件的参数都放在一个Map里面
	 * 
	 * @throws Exception
	 * @see
	 */
	@SuppressWarnings("unchecked")
	public void invokeEventListener(String [] className, List<Map<String, Object>> parameterLits) throws Exception
	{
		// The parameter list needs at least as many maps as there are class names, because index i
		// of both is used together.
		for (int i = 0; i < className.length; i++)
		{
			Class cls = Class.forName(className[i]);	
			// Each class needs a public no-argument constructor and must implement IEventListener.
			// A new instance is made on every call, and any exception stops the loop after the
			// earlier listeners have already been notified.
			IEventListener eventListener = (IEventListener)cls.getConstructor().newInstance();
			eventListener.notify((Map)parameterLits.get(i));
		}
	}
	
	public static void main(String [] args) throws Exception
	{
		// Runs one listener with a one-entry map.
		String [] className = new String[1];
		className[0] = "com.taltatro.event.TestEvent";
		
		LinkedList<Map<String, Object>>parmaterList = new LinkedList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "eddie");
		parmaterList.add(map);
		EventUtility.getInstance().invokeEventListener(className, parmaterList);
	}
}
