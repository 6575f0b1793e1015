/*
 * Server-side enum delegate where reads are served from OMCacheProvider and writes go through
 * EnumService. After a write, the Redis mirror is updated via EnumServerCacheUtil only when the
 * service reports success. Any exception from a write or the by-type lookup is printed and
 * rethrown as a localized PLException built by getLocalVciError, with one error code per
 * operation.
 */
package com.taltatro.server.omd.enumtype.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.etm.EnumType;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.enumtype.cache.EnumServerCacheUtil;
import com.taltatro.server.omd.enumtype.service.EnumService;

import java.util.ArrayList;
import java.util.List;

/**
 * 枚举服务端代理
 * 
 */
public class EnumTypeServerDelegate implements IEnumServerDelegate {
	private static EnumTypeServerDelegate instance;

	/**
	 * 获得代理实例
	 * 
	 * @return
	 */
	public static EnumTypeServerDelegate getInstance() {
		if (instance == null) {
			instance = new EnumTypeServerDelegate();
		}
		return instance;
	}

	/**
	 * 枚举的本地异常处理方法
	 * 
	 * @param key
	 * @param e
	 * @return
	 */
	protected PLException getLocalVciError(String key, Throwable e) {
		// Builds a PLException carrying either no arguments or the exception summary and detail,
		// then localizes it under the "PLMENUM" resource group.
		PLException error = null;
		if (e == null) {
			error = new PLException(key, new String[] {});
		} else {
			error = new PLException(key,
					new String[] { VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e) });
		}

		PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error,
				"PLMENUM");
		return rsError;
	}

	/**
	 * 从缓存中按过滤条件获取枚举
	 * 
	 * @param filter 过滤条件
	 * @return 枚举
	 */
	@Override
	public EnumType[] getEnumTypes(String filter, int start, int rows) throws PLException {
		// start and rows do not influence the result.
		return OMCacheProvider.getEnumTypeByFilter(filter);
	}

	/**
	 * 判断记录是否存在
	 * 
	 * @param name
	 * @return
	 */
	@Override
	public boolean checkRowIsExists(String name) throws PLException {
		return OMCacheProvider.existEnumType(name);
	}

	/**
	 * 根据枚举类型拿到枚举
	 * 
	 * @param type
	 * @return
	 */
	@Override
	public EnumType[] getEnumTypesByType(String type) throws PLException {
		// Scans every cached enum type, keeping those whose type equals the argument
		// case-sensitively, each passed through FilterSecretGrade. When any enum type is cached, a
		// null type fails inside the loop and surfaces as P0010PLMENUM-00006.
		EnumType[] eis = OMCacheProvider.getEnumTypeByFilter("");
		EnumService es = new EnumService();
		List<EnumType> emItemList = new ArrayList<>();
		try {
			for (EnumType em : eis) {
				if (type.equals(em.type)) {
					EnumType eiRes = es.FilterSecretGrade(em);
					emItemList.add(eiRes);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010PLMENUM-00006", e);
		}

		return emItemList.toArray(new EnumType[emItemList.size()]);
	}

	@Override
	public EnumType getEnumTypeByName(String name) throws PLException {
		return OMCacheProvider.getEnumType(name);
	}

	/**
	 * 新增枚举
	 * 
	 * @param emItem 对象
	 * @throws PLException
	 */
	@Override
	public boolean addEnumType(EnumType emItem) throws PLException {
		try {
			// The cache entry is written only after a successful insert; a false result leaves the
			// cache untouched.
			boolean success = EnumService.getInstance().addEmItem(emItem);
			if (success) {
				EnumServerCacheUtil.setEnumType(emItem);
			}

			return success;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010PLMENUM-00001", e);
		}

	}

	/**
	 * 删除枚举
	 * 
	 * @param em 对象
	 * @throws PLException
	 */
	@Override
	public boolean deleteEnumType(EnumType em) throws PLException {
		try {
			// The cache entry is removed only when the service reports the row deleted.
			boolean success = EnumService.getInstance().deleteEmItem(em);
			if (success) {
				EnumServerCacheUtil.delEnumType(em.name);
			}
			return success;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010PLMENUM-00003", e);
		}
	}

	/**
	 * 批量删除枚举
	 */
	@Override
	public boolean deleteEnumTypes(EnumType[] emItems) throws PLException {
		try {
			// Cache entries are removed only if the whole batch reports success; on false, none
			// are touched.
			boolean success = EnumService.getInstance().deleteEmItems(emItems);
			if (success == false) {
				return success;
			}

			for (int i = 0; i < emItems.length; i++) {
				EnumServerCacheUtil.delEnumType(emItems[i].name);
			}

			return success;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010PLMENUM-00003", e);
		}
	}

	/**
	 * 更新枚举
	 */
	@Override
	public boolean modifyEnumType(EnumType emItem) throws PLException {
		try {
			// The stored copy is read before the update so a rename can be detected. For example,
			// "Color" renamed to "Shade" drops field "color" and writes "shade". Renaming "Color"
			// to "COLOR" keeps the same key, so setEnumType simply overwrites it.
			EnumType old = EnumService.getInstance().getEnumTypeByOid(emItem.oid);
			boolean success = EnumService.getInstance().modifyEmItem(emItem);
			if (success) {
				// a renamed enumeration leaves its old name
				if (old != null && !old.name.equalsIgnoreCase(emItem.name)) {
					EnumServerCacheUtil.delEnumType(old.name);
				}
				EnumServerCacheUtil.setEnumType(emItem);
			}
			return success;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010PLMENUM-00002", e);
		}
	}

	/**
	 * 将配置数据保存到数据库
	 * 
	 * @param userName 用户名
	 * @return 操作成功，返回true；否则，返回false。
	 * @throws PLException VCI服务端逻辑异常对象，包括异常信息。
	 */
	@Override
	public boolean xml2DB(String userName) throws PLException {
		// Passes straight to EnumService; the Redis mirror is not refreshed here.
		return EnumService.getInstance().xml2DB(userName);
	}
}
