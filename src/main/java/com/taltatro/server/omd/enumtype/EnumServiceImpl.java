/*
 * Ice servant for enum management that forwards every operation to the EnumTypeServerDelegate
 * singleton. The Ice Current argument is dropped at each call. Errors reach the client as the
 * PLException the delegate throws.
 */
package com.taltatro.server.omd.enumtype;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.etm.EnumService;
import com.taltatro.corba.omd.etm.EnumType;
import com.taltatro.server.omd.enumtype.delegate.EnumTypeServerDelegate;
import com.taltatro.server.omd.enumtype.delegate.IEnumServerDelegate;
import com.zeroc.Ice.Current;

/**
 * 对象模型定义-枚举管理的服务端接口实现
 * 
 * 
 */
public class EnumServiceImpl implements EnumService {
	/**
	 * Every operation gets the delegate here, so swapping the implementation only needs this
	 * method changed.
	 */
	private IEnumServerDelegate getEnumServerDelegate() {
		IEnumServerDelegate eDelegate = null;
		eDelegate = EnumTypeServerDelegate.getInstance();
		return eDelegate;
	}

	/**
	 * 新增枚举
	 */
	@Override
	public boolean addEnumType(EnumType emItem, Current current) throws PLException {
		return getEnumServerDelegate().addEnumType(emItem);
	}

	/**
	 * 修改枚举
	 */
	@Override
	public boolean modifyEnumType(EnumType emItem, Current current) throws PLException {
		return getEnumServerDelegate().modifyEnumType(emItem);
	}

	/**
	 * 删除枚举
	 */
	@Override
	public boolean deleteEnumTypes(EnumType[] emItems, Current current) throws PLException {
		return getEnumServerDelegate().deleteEnumTypes(emItems);
	}

	@Override
	public boolean deleteEnumType(EnumType emItem, Current current) throws PLException {
		return getEnumServerDelegate().deleteEnumType(emItem);
	}

	/**
	 * 获取枚举
	 */
	@Override
	public EnumType[] getEnumTypes(String filter, long start, long rows, Current current) throws PLException {
		// Narrowing to int keeps only the low 32 bits, so start 4294967297L arrives as 1.
		return getEnumServerDelegate().getEnumTypes(filter, (int) start, (int) rows);
	}

	@Override
	public boolean isExists(String name, Current current) throws PLException {
		// Existence is answered by the delegate from OMCacheProvider, not by a database query.
		return getEnumServerDelegate().checkRowIsExists(name);
	}

	@Override
	public EnumType[] getEnumTypesByType(String type, Current current) throws PLException {
		return getEnumServerDelegate().getEnumTypesByType(type);
	}

	@Override
	public EnumType getEnumTypeByName(String name, Current current) throws PLException {
		return getEnumServerDelegate().getEnumTypeByName(name);
	}
}
