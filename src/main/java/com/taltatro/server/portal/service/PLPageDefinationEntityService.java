/*
 * Persists and queries portal page definitions, which also cover menu-area configuration, through
 * PLPageDefinationEntityDaoImpl, with one DAO created per call and a single instance that
 * getInstance creates on first use. Writes return true or rethrow any failure, and list queries
 * sort by seq. getAllPLPageDefinationsWithNoConf builds entities from a projection, giving ids,
 * type, name and order without loading the stored definition content.
 */
package com.taltatro.server.portal.service;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.portal.dao.impl.PLPageDefinationEntityDaoImpl;
import com.taltatro.server.portal.entity.PLPageDefinationEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 门户可配置页面定义的服务对象
 */
public class PLPageDefinationEntityService extends BaseService
{

    private static PLPageDefinationEntityService instance = null;

    private PLPageDefinationEntityService()
    {
    }

    /**
     * Escapes a value for a single-quoted query literal by doubling each quote, e.g. a'b becomes
     * a''b; null stays null.
     */
    private static String quote(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public static PLPageDefinationEntityService getInstance()
    {
        if (instance == null)
        {
            instance = new PLPageDefinationEntityService();
        }
        return instance;
    }

    /**
     * <li>方法名:savePLPageDefinationEntity 门户可配置的页面定义，也包括菜单区域的配置
     */
    public boolean savePLPageDefinationEntity(PLPageDefinationEntity obj) throws Throwable
    {
        try
        {
            PLPageDefinationEntityDaoImpl daoImpl = new PLPageDefinationEntityDaoImpl();
            daoImpl.saveOrUpdate(obj);
            return true;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:batchSavePLPageDefinationEntity
     * 门户可配置的页面定义，也包括菜单区域的配置
     */
    public boolean batchSavePLPageDefinationEntity(PLPageDefinationEntity[] objs) throws Throwable
    {
        try
        {
            PLPageDefinationEntityDaoImpl daoImpl = new PLPageDefinationEntityDaoImpl();
            List<PLPageDefinationEntity> list = new ArrayList<PLPageDefinationEntity>();
            // 批量单步设置200条
            int batchNum = 200;
            // Saves each run of 200 entities as one batch and the rest after the loop; 201 objects
            // give a batch of 200 and then a batch of 1.
            for (int i = 0; i < objs.length; i++)
            {
                list.add(objs[i]);
                if ((i + 1) % batchNum == 0)
                {
                    daoImpl.saveOrUpdateAll(list);
                    list = new ArrayList<PLPageDefinationEntity>();
                }
            }
            daoImpl.saveOrUpdateAll(list);
            return true;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:updatePLPageDefinationEntity 门户可配置的页面定义，也包括菜单区域的配置
     */
    public boolean updatePLPageDefinationEntity(PLPageDefinationEntity obj) throws Throwable
    {
        try
        {
            PLPageDefinationEntityDaoImpl daoImpl = new PLPageDefinationEntityDaoImpl();
            // On an existing record only page OId, type, definition, description, name and seq are
            // copied before saving; otherwise the incoming object is saved whole.
            PLPageDefinationEntity objGet = daoImpl.getById(obj.getId());
            if (objGet == null)
            {
                daoImpl.saveOrUpdate(obj);
            }
            else
            {
                objGet.setPlTabPageOId(obj.getPlTabPageOId());
                objGet.setPlType(obj.getPlType());
                objGet.setPlDefination(obj.getPlDefination());
                objGet.setDesc(obj.getDesc());
                objGet.setName(obj.getName());
                objGet.setSeq(obj.getSeq());
                daoImpl.saveOrUpdate(objGet);
            }
            return true;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:deletePLPageDefinationEntity
     * 门户可配置的页面定义，也包括菜单区域的配置
     */
    public boolean deletePLPageDefinationEntity(PLPageDefinationEntity obj) throws Throwable
    {
        try
        {
            PLPageDefinationEntityDaoImpl daoImpl = new PLPageDefinationEntityDaoImpl();
            daoImpl.delete(obj);
            return true;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:deletePLPageDefinationEntityById
     * 按照ID删除门户可配置的页面定义，也包括菜单区域的配置
     */
    public boolean deletePLPageDefinationEntityById(String id) throws Throwable
    {
        try
        {
            PLPageDefinationEntityDaoImpl daoImpl = new PLPageDefinationEntityDaoImpl();
            // An id with no stored record deletes nothing and still returns true.
            PLPageDefinationEntity obj = daoImpl.getById(id);
            if (obj != null)
            {
                daoImpl.delete(obj);
            }
            return true;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:getPLPageDefinationEntityById
     * 按照Id获取门户可配置的页面定义，也包括菜单区域的配置
     */
    public PLPageDefinationEntity getPLPageDefinationEntityById(String plOId) throws Throwable
    {
        try
        {
            PLPageDefinationEntityDaoImpl daoImpl = new PLPageDefinationEntityDaoImpl();
            PLPageDefinationEntity obj = daoImpl.getById(plOId);
            return obj;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:getPLPageDefinationEntitysByPageContextOId
     * 门户可配置的页面定义，也包括菜单区域的配置
     */
    public List<PLPageDefinationEntity> getPLPageDefinationEntitysByPageContextOId(String plPageContextOId)
            throws Throwable
    {
        try
        {
            PLPageDefinationEntityDaoImpl daoImpl = new PLPageDefinationEntityDaoImpl();
            // Filters by plPageContextOId, with the id quoted into the query text, and sorts by
            // seq.
            List<PLPageDefinationEntity> list = daoImpl
                    .findEntities("from PLPageDefinationEntity where plPageContextOId = '" + quote(plPageContextOId)
                            + "' order by seq");
            return list;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名: getAllPLPageDefinations 描述: 获取所有页面定义
     */
    public List<PLPageDefinationEntity> getAllPLPageDefinations() throws Throwable
    {
        try
        {
            PLPageDefinationEntityDaoImpl daoImpl = new PLPageDefinationEntityDaoImpl();
            // Every definition, including its content, sorted by seq.
            List<PLPageDefinationEntity> list = daoImpl
                    .findEntities("from PLPageDefinationEntity order by seq");
            return list;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名: getAllPLPageDefinationsWithNoConf 描述: 获取所有页面定义(不包含定义内容)
     */
    public List<PLPageDefinationEntity> getAllPLPageDefinationsWithNoConf() throws Throwable
    {
        try
        {
            PLPageDefinationEntityDaoImpl daoImpl = new PLPageDefinationEntityDaoImpl();
            // Selecting five properties makes each row an Object[] in select order: plOId,
            // plTabPageOId, plType, name, seq. The definition content is not loaded and stays
            // unset on the returned entities.
            List list = daoImpl
                    .findEntities("select plOId, plTabPageOId, plType, name, seq from PLPageDefinationEntity order by seq");
            List<PLPageDefinationEntity> rList = new ArrayList<PLPageDefinationEntity>();
            // Each row is converted field by field through toString, so a null in any selected
            // column throws NullPointerException and aborts the whole call; plType and seq are
            // parsed as shorts, e.g. a stored 3 becomes the text "3" and then the short 3.
            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                Object obj = iterator.next();
                Object[] array = (Object[]) obj;
                PLPageDefinationEntity entity = new PLPageDefinationEntity();
                entity.setPlOId(array[0].toString());
                // Column 1 (plTabPageOId, column plPageContextOId) is stored through setPlTabPageOId.
                entity.setPlTabPageOId(array[1].toString());
                entity.setPlType(Short.parseShort(array[2].toString()));
                entity.setName(array[3].toString());
                entity.setSeq(Short.parseShort(array[4].toString()));
                rList.add(entity);

            }
            // The returned entities are created with new in this method, not the objects the DAO
            // returned.
            return rList;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }
}
