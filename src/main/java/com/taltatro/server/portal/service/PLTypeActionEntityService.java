/*
 * Keeps the links between a page type name and actions, stored as PLTYPEACTION rows. Each method
 * makes a new DAO, rethrows any Throwable unchanged, and returns true or the rows it finds. Links
 * can be saved, deleted one at a time or by type and action, and listed. Action entities are
 * fetched by joining PLAction to the link table.
 */
package com.taltatro.server.portal.service;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.portal.dao.impl.PLActionEntityDaoImpl;
import com.taltatro.server.portal.dao.impl.PLTypeActionEntityDaoImpl;
import com.taltatro.server.portal.entity.PLActionEntity;
import com.taltatro.server.portal.entity.PLTypeActionEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 功能描述：页面功能关联信息实体服务
 *
 */
public class PLTypeActionEntityService extends BaseService {
	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static PLTypeActionEntityService instance = null;

	private DateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");

	private PLTypeActionEntityService() {
	}

	public static PLTypeActionEntityService getInstance() {
		if (instance == null) {
			instance = new PLTypeActionEntityService();
		}
		return instance;
	}

	/**
	 * 
	 * savePLTypeActionEntity(保存页面功能关联信息)
	 * 
	 * @param obj
	 * @return
	 * @throws Throwable boolean
	 */
	public boolean savePLTypeActionEntity(PLTypeActionEntity obj) throws Throwable {
		try {
			PLTypeActionEntityDaoImpl daoImpl = new PLTypeActionEntityDaoImpl();
			// saveOrUpdate means saving an already stored link overwrites it.
			daoImpl.saveOrUpdate(obj);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * deletePLActionEntity(删除页面功能关联信息)
	 * 
	 * @param obj
	 * @return
	 * @throws Throwable boolean
	 */
	public boolean deletePLActionEntity(PLTypeActionEntity obj) throws Throwable {
		try {
			PLTypeActionEntityDaoImpl daoImpl = new PLTypeActionEntityDaoImpl();
			daoImpl.delete(obj);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * getAllTypeAction(获取所有的页面功能关联信息)
	 * 
	 * @return
	 * @throws Throwable List<PLTypeActionEntity>
	 */
	public List<PLTypeActionEntity> getAllTypeAction() throws Throwable {
		try {
			PLTypeActionEntityDaoImpl daoImpl = new PLTypeActionEntityDaoImpl();
			return daoImpl.loadAll();
		} catch (Throwable e) {
			throw e;
		}
	}
	
	/**
	 * 
	 * deletePLTypeActionEntityByTypeAndAction(通过类型和功能OID删除关联的功能/页面)
	 * @param type
	 * @param actionoId
	 * @return
	 * @throws Throwable
	 * boolean
	 */
	public boolean deletePLTypeActionEntityByTypeAndAction(String type,String actionoId) throws Throwable {
		try {
			PLTypeActionEntityDaoImpl daoImpl = new PLTypeActionEntityDaoImpl();
			StringBuilder sql=new StringBuilder();
			sql.append("select t.* from PLTYPEACTION t");
			sql.append(" where t.typeName=? and t.actionoid=?");
			// All rows for this type and action are loaded and then deleted one by one. With none
			// found, the method still returns true.
			List<PLTypeActionEntity> loadAll = daoImpl.findEntitesBySQL(sql.toString(),new Object[]{type,actionoId},"", PLTypeActionEntity.class);
			if(loadAll!=null && loadAll.size()>0){
				for(PLTypeActionEntity action:loadAll){
					daoImpl.delete(action);
				}
			}
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}
	
	
	/**
	 * 
	 * getAllPLActionEntityByType(根据页面获取绑定的功能)
	 * @param type
	 * @return
	 * @throws Throwable
	 * List<PLActionEntity>
	 */
	public List<PLActionEntity> getAllPLActionEntityByType(String type) throws Throwable {
		try {
			PLActionEntityDaoImpl daoImpl = new PLActionEntityDaoImpl();
			StringBuilder sql=new StringBuilder();
			sql.append("select p.* from PLAction p, PLTYPEACTION t");
			// Joins on the action OID and sorts by plCode. An action linked twice to the same type
			// appears twice.
			sql.append(" where p.ploid=t.actionoId and t.typeName=? order by p.plCode");
			List<PLActionEntity> loadAll = daoImpl.findEntitesBySQL(sql.toString(),new Object[]{type},"", PLActionEntity.class);
			return loadAll;
		} catch (Throwable e) {
			throw e;
		}
	}
}
