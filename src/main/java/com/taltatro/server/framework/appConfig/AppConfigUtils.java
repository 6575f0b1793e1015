/*
 * Converts configuration items between the persisted AppConfigDetail and the AppConfigDetailInfo
 * data holder, copying the six scalar fields one by one.
 */
package com.taltatro.server.framework.appConfig;

import com.taltatro.corba.framework.data.AppConfigDetailInfo;

public final class AppConfigUtils {

	public static AppConfigDetailInfo convertConfigToConfigInfo(AppConfigDetail object){
		AppConfigDetailInfo info = new AppConfigDetailInfo();
		// Null fields become empty strings, so none of the six info fields is left null.
		info.id = (object.getId() == null)? "" : object.getId();
		info.name = (object.getName() == null)? "" : object.getName();
		info.desc = (object.getDesc() == null)? "" : object.getDesc();
		info.key = (object.getKey() == null)? "" : object.getKey();
		info.value = (object.getValue() == null)? "" : object.getValue();
		info.categoryId = (object.getCategoryId() == null)? "" : object.getCategoryId();
		return info;
	}

	public static AppConfigDetail convertConfigInfoToConfig(AppConfigDetailInfo info){
		// The reverse copy keeps nulls as they are, and category stays the new empty
		// AppConfigCategory the constructor creates.
		AppConfigDetail object = new AppConfigDetail();
		object.setId(info.id);
		object.setName(info.name);
		object.setDesc(info.desc);
		object.setKey(info.key);
		object.setValue(info.value);
		object.setCategoryId(info.categoryId);
		return object;
	}
}
