package com.taltatro.server.omd.attribpool.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.attribpool.cache.APServerCacheUtil;
import com.taltatro.server.omd.attribpool.service.AttrPoolService;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description:[属性格式定义的服务代理，用于分发和本地化]
 * </p>
 */
public class AttributeDelegate implements IAPServerDelegate {

	private static AttributeDelegate instance;

	public static AttributeDelegate getInstance() {
		// Created lazily on first call; every later call gets the same instance.
		if (instance == null)
			instance = new AttributeDelegate();
		return instance;
	}

	/**
	 * <p>
	 * Description: 处理异常信息，并进行本地化处理
	 * </p>
	 * 
	 * @param key
	 * @param e
	 * @return
	 */
	protected PLException getLocalVciError(String key, Throwable e) {
		// The key selects the localized message; the exception text and its detail are passed as
		// the two message arguments.
		PLException error = new PLException(key,
				new String[] { VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e) });
		PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMAP");
		return rsError;
	}

	/**
	 * <p>
	 * Description: 新增指定的属性数据
	 * </p>
	 * 
	 * @param attributeDef
	 * @return
	 * @throws PLException
	 */
	@Override
	public boolean addAttribItem(AttributeDef attributeDef) throws PLException {
		// 增加对应的数据
		try {
			// The cache is written only after the service reports success, so a failed or rejected
			// insert leaves the cache unchanged.
			boolean success = AttrPoolService.getInstance().addAttribItem(attributeDef);
			// 对属性池进行缓存操作
			if (success)
				APServerCacheUtil.setAttribute(attributeDef);
			return success;
		} catch (Throwable e) {
			ServerWithLog4j.logger.error(e);
			// Every Throwable is logged, then rethrown as a localized PLException, so callers only
			// ever see PLException.
			throw getLocalVciError("P0010PLMAP-00001", e);
		}
	}

	/**
	 * <p>
	 * Description: 修改指定的属性数据
	 * </p>
	 * 
	 * @param attributeDef
	 * @return
	 * @throws PLException
	 */
	public boolean modifyAbItem(AttributeDef attributeDef) throws PLException {
		try {
			AttributeDef old = AttrPoolService.getInstance().getAttribItemByOid(attributeDef.oid);
			boolean success = AttrPoolService.getInstance().modifyAbItem(attributeDef);
			// 更新缓存数据，改名的属性去掉旧名
			if (success) {
				if (!old.name.equalsIgnoreCase(attributeDef.name))
					APServerCacheUtil.delAttribute(old.name);
				APServerCacheUtil.setAttribute(attributeDef);
			}
			return success;
		} catch (Throwable e) {
			ServerWithLog4j.logger.error(e);
			throw getLocalVciError("P0010PLMAP-00004", e);
		}
	}

	/**
	 * <p>
	 * Description: 根据指定数组删除所有属性对应数据
	 * </p>
	 * 
	 * @param abItems
	 * @return
	 * @throws PLException
	 */
	public boolean deleteAbItems(AttributeDef abItems[]) throws PLException {
		try {
			boolean success = AttrPoolService.getInstance().deleteAbItems(abItems);
			// 清除缓存数据
			if (success) {
				// Cache entries are removed only after the service succeeds for the whole array;
				// on failure none are touched.
				for (AttributeDef ai : abItems) {
					APServerCacheUtil.delAttribute(ai.name);
				}
			}
			return success;
		} catch (Throwable e) {
			ServerWithLog4j.logger.error(e);
			throw getLocalVciError("P0010PLMAP-00005", e);
		}
	}

	/**
	 * <p>
	 * Description: 删除指定的属性数据
	 * </p>
	 * 
	 * @param att
	 * @return
	 * @throws PLException
	 */
	public boolean deleteAbItem(AttributeDef att) throws PLException {
		try {
			// The cache entry is removed only when the delete succeeds; any exception leaves it in
			// place.
			boolean success = AttrPoolService.getInstance().deleteAbItem(att);
			// 清除对应的缓存数据
			if (success)
				APServerCacheUtil.delAttribute(att.name);
			return success;
		} catch (Throwable e) {
			ServerWithLog4j.logger.error(e);
			throw getLocalVciError("P0010BTM-00003", e);
		}
	}

	/**
	 * <p>
	 * Description: 获取名称包含过滤条件的属性池对象，过滤条件为空时返回全部（start与rows未使用）
	 * </p>
	 * 
	 * @param filter
	 * @param start
	 * @param rows
	 * @return
	 * @throws PLException
	 */
	public AttributeDef[] getAttribItems(String filter, int start, int rows) throws PLException {
		List<AttributeDef> attrList = new ArrayList<AttributeDef>();
		// Reads come from the cache provider, not the store. Start and rows are never used, so
		// there is no paging.
		AttributeDef[] cAttributes = OMCacheProvider.getAttributes();
		// A null or empty filter returns every cached attribute. Otherwise the match is a
		// case-sensitive substring of the name, e.g. "ab" matches "tab" but not "TAB".
		if (filter != null && !filter.equals("")) {
			for (AttributeDef attr : cAttributes) {
				if (attr.name.indexOf(filter) >= 0) {
					attrList.add(attr);
				}
			}
			cAttributes = attrList.toArray(new AttributeDef[attrList.size()]);
			return cAttributes;
		} else {
			return cAttributes;
		}

	}

	/**
	 * <p>
	 * Description:根据属性池的名称检测是否存在属性池
	 * </p>
	 * 
	 * @param abName
	 * @return
	 * @throws PLException
	 */
	public boolean checkRowIsExists(String abName) throws PLException {
		// Existence is decided by the cache provider alone.
		return OMCacheProvider.existAttribute(abName);
	}

	/**
	 * <p>
	 * Description:[根据属性名称数组，获取对象的数据集合]
	 * </p>
	 * 
	 * @param attNames
	 * @return
	 * @throws PLException
	 */
	public AttributeDef[] getAttribItemsByNames(String[] attNames) throws PLException {
		return OMCacheProvider.getAttributes(attNames);
	}

	/**
	 * <p>
	 * Description:[根据属性名称，获取属性对应的数据信息]
	 * </p>
	 * 
	 * @param abName
	 * @return
	 * @throws PLException
	 */
	public AttributeDef getAttribItemByName(String abName) throws PLException {
		return OMCacheProvider.getAttribute(abName);
	}

	/**
	 * <p>
	 * Description:获取对应的属性的类型字符串,如果为空，默认认为是VTString
	 * </p>
	 * 
	 * @param abName
	 * @return
	 * @throws PLException
	 */
	public String getAttribItemDataType(String abName) throws PLException {
		AttributeDef attr = OMCacheProvider.getAttribute(abName);
		if (attr == null) {
			// An unknown name falls back to "VTString" instead of returning null.
			return "VTString";
		}
		return attr.vtDataType;
	}

	/**
	 * <p>
	 * Description:[获取对应的属性的xml数据，当前始终返回空字符串]
	 * </p>
	 * 
	 * @return
	 * @throws PLException
	 * 
	 */
	public String getAPData() throws PLException {
		return "";
	}

	/**
	 * <p>
	 * Description:[获取与指定元模型匹配的模型属性]
	 * </p>
	 * 
	 * @param emName
	 * @return
	 * @throws PLException
	 * 
	 */
	public String[] getAPNamesByEMName(String emName) throws PLException {
		List<String> attrNameList = new ArrayList<String>();
		AttributeDef[] items = OMCacheProvider.getAttributes();
		for (AttributeDef attr : items) {
			// emName only has to appear somewhere inside the other field; it does not need to
			// equal it.
			if (attr.other.indexOf(emName) >= 0) {
				attrNameList.add(attr.name);
			}
		}
		return attrNameList.toArray(new String[attrNameList.size()]);
	}

	/**
	 * <p>
	 * Description:[获取排除指定值后的属性]
	 * </p>
	 * 
	 * @param abNameArray
	 * @param text
	 * @return
	 * @throws PLException
	 * 
	 */
	public AttributeDef[] getAttribItemsOutNames(String[] abNameArray, String text) throws PLException {
		List<String> abNameList = new ArrayList<String>();
		for (String ab : abNameArray) {
			abNameList.add(ab);
		}
		AttributeDef[] items = OMCacheProvider.getAttributes();
		List<AttributeDef> attrList = new ArrayList<AttributeDef>();
		for (AttributeDef attr : items) {
			// Same filter as APServerCacheUtil.getAttribItemsOutNames: an empty text keeps every
			// name not in abNameArray.
			if (attr.name.indexOf(text) >= 0 && !abNameList.contains(attr.name)) {
				attrList.add(attr);
			}
		}
		return attrList.toArray(new AttributeDef[attrList.size()]);
	}

	/**
	 * <p>
	 * Description:[把xml数据转换成数据库数据]
	 * </p>
	 * 
	 * @param userName
	 * @return
	 * @throws PLException
	 * 
	 */
	@Override
	public boolean xml2DB(String userName) throws PLException {
		return AttrPoolService.getInstance().xml2DB(userName);
	}
}
