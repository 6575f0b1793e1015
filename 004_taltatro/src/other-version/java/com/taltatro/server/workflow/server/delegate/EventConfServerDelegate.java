package com.taltatro.server.workflow.server.delegate;

import com.taltatro.corba.common.PLException;
import com.taltatro.server.workflow.common.resouce.EventProperties;

public class EventConfServerDelegate{

	/**
	 * @description 功能描述：获取属性字符串
	 * @param 参数包括
	 *            strKey KEY值，String类型
	 * @return String 数据类型 当前配置的值
	 * @throws PLException
	 */
	public String getStringProperty(String strKey) throws PLException {
		EventProperties proper = new EventProperties();
		// The value comes from the static lookup, so every instance returns the same value for a
		// key.
		return EventProperties.getStringProperty(strKey);
	}

}
