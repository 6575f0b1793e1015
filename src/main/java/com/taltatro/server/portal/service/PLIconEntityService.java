/*
 * Wraps a PLIconEntityDaoImpl so callers can store, change, remove and look up icon records. Each
 * method makes a new DAO, runs one operation, rethrows any Throwable unchanged and returns true
 * once the call finishes. Lookups that take text build HQL with single quotes doubled. The paging
 * and counting queries build the same filter from a sample entity's non-blank name (substring
 * match), type and groups, so a count matches the rows the pages can return.
 */
package com.taltatro.server.portal.service;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.portal.dao.impl.PLIconEntityDaoImpl;
import com.taltatro.server.portal.entity.PLIconEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 功能描述：图标实体服务
 *
 */
public class PLIconEntityService extends BaseService {
	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static PLIconEntityService instance = null;

	private PLIconEntityService() {
	}

	/**
	 * The first call creates the instance and later calls return that same object.
	 */
	public static PLIconEntityService getInstance() {
		if (instance == null) {
			instance = new PLIconEntityService();
		}
		return instance;
	}

	/**
	 * saveOrUpdate lets one method both insert new icons and overwrite stored ones.
	 */
	public boolean savePLIcon(PLIconEntity entity) {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			daoImpl.saveOrUpdate(entity);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * batchSavePLIcon(批量保存图标数据)
	 * 
	 * @param entityList
	 * @return boolean
	 */
	public boolean batchSavePLIcon(List<PLIconEntity> entityList) {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			daoImpl.saveOrUpdateAll(entityList);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	public boolean updatePLIcon(PLIconEntity entity) {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			daoImpl.update(entity);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * batchUpdatePLIcon(批量更新图标)
	 * 
	 * @param entityList
	 * @return boolean
	 */
	public boolean batchUpdatePLIcon(List<PLIconEntity> entityList) {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			// Uses saveOrUpdateAll like batchSavePLIcon, so a batch update can also insert
			// entities that are not yet stored.
			daoImpl.saveOrUpdateAll(entityList);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	public boolean deletePLIcon(PLIconEntity entity) {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			daoImpl.delete(entity);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * batchDeletePLIcon(批量删除图标)
	 * 
	 * @param entityList
	 * @return boolean
	 */
	public boolean batchDeletePLIcon(List<PLIconEntity> entityList) {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			daoImpl.deleteAll(entityList);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * deletePLIcon(根据图标名称删除数据)
	 * 
	 * @param name
	 * @return boolean
	 */
	public boolean deletePLIcon(String name) {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			// The name is bound to the placeholder rather than placed in the SQL text.
			String sql = "delete from plicon where name = ?";
			daoImpl.createSQLQuery(sql, new String[] { name });
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * deletePlIconByNames(根据图标名称批量删除数据)
	 * 
	 * @param names
	 * @return boolean
	 */
	public boolean deletePlIconByNames(String[] names) {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			List<String> charList = new ArrayList<>();
			// Adds one placeholder per name, so three names give "name in (?,?,?)", bound from the
			// array in order.
			for (String name : names) {
				charList.add("?");
			}
			String sql = "delete from plicon where name in (" + String.join(",", charList) + ")";
			daoImpl.createSQLQuery(sql, names);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	public List<PLIconEntity> getAllPLIcon() {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			List<PLIconEntity> entityList = daoImpl.loadAll();
			return entityList;
		} catch (Throwable e) {
			throw e;
		}
	}

	public List<PLIconEntity> getPLIcon(String iconName) {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			// Doubling single quotes keeps the value inside the literal, so O'Neil is matched as
			// O''Neil.
			String hsql = "from PLIconEntity where name = '" + StringUtils.replace(iconName, "'", "''") + "'";
			return daoImpl.findEntities(hsql);
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * 
	 * getPagePLIcon(分页获取图标数据)
	 * 
	 * @param entity
	 * @param pageNo
	 * @param pageSize
	 * @return List<PLIconEntity>
	 */
	public List<PLIconEntity> getPagePLIcon(PLIconEntity entity, int pageNo, int pageSize) {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			String hsql = "from PLIconEntity";
			String where = "";
			// Each non-blank field adds its own " and ..." clause, and the name clause matches any
			// icon whose name contains the given text.
			if (StringUtils.isNotBlank(entity.getName())) {
				where += " and name like '%" + StringUtils.replace(entity.getName(), "'", "''") + "%'";
			}
			if (StringUtils.isNotBlank(entity.getType())) {
				where += " and type = '" + StringUtils.replace(entity.getType(), "'", "''") + "'";
			}
			if (StringUtils.isNotBlank(entity.getGroups())) {
				where += " and groups = '" + StringUtils.replace(entity.getGroups(), "'", "''") + "'";
			}
			// "1=1" lets every clause start with " and". With no filter, no where clause is added
			// and all icons match.
			if (StringUtils.isNotBlank(where)) {
				hsql += " where 1=1" + where;
			}
			// The offset is (pageNo - 1) * pageSize, so pages start at 1, and page 3 of size 20
			// starts at row 40.
			return daoImpl.findEntites(hsql, (pageNo - 1) * pageSize, pageSize);
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * 
	 * getCountPLIcon(获取图标数量)
	 * 
	 * @param entity
	 * @return long
	 */
	public long getCountPLIcon(PLIconEntity entity) {
		try {
			PLIconEntityDaoImpl daoImpl = new PLIconEntityDaoImpl();
			String hsql = "from PLIconEntity";
			String where = "";
			if (StringUtils.isNotBlank(entity.getName())) {
				where += " and name like '%" + StringUtils.replace(entity.getName(), "'", "''") + "%'";
			}
			if (StringUtils.isNotBlank(entity.getType())) {
				where += " and type = '" + StringUtils.replace(entity.getType(), "'", "''") + "'";
			}
			if (StringUtils.isNotBlank(entity.getGroups())) {
				where += " and groups = '" + StringUtils.replace(entity.getGroups(), "'", "''") + "'";
			}
			if (StringUtils.isNotBlank(where)) {
				hsql += " where 1=1" + where;
			}
			// The count comes from loading every matching entity and taking the list size, using
			// the same filter as getPagePLIcon.
			return daoImpl.findEntities(hsql).size();
		} catch (Throwable e) {
			throw e;
		}

	}
}
