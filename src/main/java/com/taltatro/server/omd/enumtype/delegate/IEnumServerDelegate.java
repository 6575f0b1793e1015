/*
 * Contract behind EnumServiceImpl for creating, changing, deleting and reading enum types. Every
 * operation reports failure as PLException.
 */
package com.taltatro.server.omd.enumtype.delegate;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.etm.EnumType;

/**
 * 对象模型定义-枚举管理的服务端代理接口
 *  
 * 
 */
public interface IEnumServerDelegate {
	public boolean addEnumType(EnumType emItem) throws PLException;
	public boolean deleteEnumType(EnumType emItem) throws PLException;
	public boolean deleteEnumTypes(EnumType[] emItems) throws PLException;
	public boolean modifyEnumType(EnumType emItem) throws PLException;
	public boolean xml2DB(String userName) throws PLException;
	/**
	 * EnumTypeServerDelegate answers this from the cache by filter alone.
	 */
	public EnumType[] getEnumTypes(String filter, int start, int rows) throws PLException ;
	public boolean checkRowIsExists(String name) throws PLException;
	public EnumType getEnumTypeByName(String name) throws PLException;
	public EnumType[] getEnumTypesByType(String type) throws PLException;
}
