/*
 * Converts between UserEntityInfo and UserEntity in both directions, copying user name, IP and
 * module. The entity-to-info direction turns null fields into empty strings.
 * setUserEntityToService converts an info and hands the resulting entity to a service before it
 * works with the database.
 */
package com.taltatro.server.base.delegate;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.server.base.persistence.dao.BaseService;

public class UserEntityDelegate {
	public static UserEntity changeUserEntityInfoToEntity(UserEntityInfo info)
	{
		// Null fields in the info are copied as they are, and a null info throws a
		// NullPointerException.
		UserEntity obj = new UserEntity();
		obj.setUserName(info.userName);
		obj.setIp(info.ip);
		obj.setModule(info.modules);
		return obj;
	}
	
	public static UserEntityInfo changeUserEntityToInfo(UserEntity obj)
	{
		UserEntityInfo info = new UserEntityInfo();
		info.userName = obj.getUserName() == null ? "" : obj.getUserName();
		info.modules = obj.getModule() == null ? "" : obj.getModule();
		info.ip = obj.getIp() == null ? "" : obj.getIp();
		return info;
	}
	
	/**
	 * 
	 * service在调用db交互前 UserEntityInfo转为UserEntity
	 * @param service
	 * @param userEntityInfo
	 */
	public static void setUserEntityToService(BaseService service, UserEntityInfo userEntityInfo)
	{
		UserEntity userEntity = UserEntityDelegate.changeUserEntityInfoToEntity(userEntityInfo);
		service.setUserEntity(userEntity);
	}
}
