/*
 * Stores and looks up the extension key/value parameters attached to a command, identified by
 * plCommandOId, through PLCommandParameterEntityDaoImpl. Each method creates its own DAO, and
 * callers share the instance that getInstance creates on first use. Every method rethrows failures
 * unchanged, and writes return true on success. Lookups by command id and by key embed the value
 * in the query text after quote has doubled its single quotes.
 */
package com.taltatro.server.portal.service;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.portal.dao.impl.PLCommandParameterEntityDaoImpl;
import com.taltatro.server.portal.entity.PLCommandParameterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务对象或工作流方法的扩展参数的服务对象
 */
public class PLCommandParameterEntityService extends BaseService
{

    private static PLCommandParameterEntityService instance = null;

    private PLCommandParameterEntityService()
    {
    }

    /**
     * Doubles single quotes for use inside a '...' literal; null comes back as null, which string
     * concatenation then writes as the text null.
     */
    private static String quote(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public static PLCommandParameterEntityService getInstance()
    {
        if (instance == null)
        {
            instance = new PLCommandParameterEntityService();
        }
        return instance;
    }

    /**
     * <li>方法名:savePLCommandParameterEntity
     * 业务对象或工作流方法配置过程中或运行时根据需要传递的扩展的参数的存储单个对象
     */
    public boolean savePLCommandParameterEntity(PLCommandParameterEntity obj) throws Throwable
    {
        try
        {
            PLCommandParameterEntityDaoImpl daoImpl = new PLCommandParameterEntityDaoImpl();
            daoImpl.saveOrUpdate(obj);
            return true;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:batchSavePLCommandParameterEntity
     * 业务对象或工作流方法配置过程中或运行时根据需要传递的扩展的参数的批量保存对象
     */
    public boolean batchSavePLCommandParameterEntity(PLCommandParameterEntity[] objs) throws Throwable
    {
        try
        {
            PLCommandParameterEntityDaoImpl daoImpl = new PLCommandParameterEntityDaoImpl();
            List<PLCommandParameterEntity> list = new ArrayList<PLCommandParameterEntity>();
            // 批量单步设置200条
            int batchNum = 200;
            // Entities are flushed in groups of 200: a group is saved and a new list started
            // whenever i + 1 is a multiple of 200, and the remainder is saved after the loop. For
            // 450 objects that gives saves of 200, 200 and 50; for exactly 400 the final call gets
            // an empty list, as does the only call made for an empty array.
            for (int i = 0; i < objs.length; i++)
            {
                list.add(objs[i]);
                if ((i + 1) % batchNum == 0)
                {
                    daoImpl.saveOrUpdateAll(list);
                    list = new ArrayList<PLCommandParameterEntity>();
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
     * <li>方法名:updatePLCommandParameterEntity
     * 业务对象或工作流方法配置过程中或运行时根据需要传递的扩展的参数的存储修改对象
     */
    public boolean updatePLCommandParameterEntity(PLCommandParameterEntity obj) throws Throwable
    {
        try
        {
            PLCommandParameterEntityDaoImpl daoImpl = new PLCommandParameterEntityDaoImpl();
            // A found record gets only the command id, key, value, user, modify-time and licensor
            // fields copied onto it; a missing id saves the incoming object as given.
            PLCommandParameterEntity objGet = daoImpl.getById(obj.getId());
            if (objGet == null)
            {
                daoImpl.saveOrUpdate(obj);
            }
            else
            {
                objGet.setPlCommandOId(obj.getPlCommandOId());
                objGet.setPlKey(obj.getPlKey());
                objGet.setPlValue(obj.getPlValue());
                objGet.setPlCreateUser(obj.getPlCreateUser());
                objGet.setPlModifyTime(obj.getPlModifyTime());
                objGet.setPlModifyUser(obj.getPlModifyUser());
                objGet.setPlLicensOrs(obj.getPlLicensOrs());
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
     * <li>方法名:deletePLCommandParameterEntity
     * 业务对象或工作流方法配置过程中或运行时根据需要传递的扩展的参数的删除单个对象
     */
    public boolean deletePLCommandParameterEntity(PLCommandParameterEntity obj) throws Throwable
    {
        try
        {
            PLCommandParameterEntityDaoImpl daoImpl = new PLCommandParameterEntityDaoImpl();
            daoImpl.delete(obj);
            return true;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:deletePLCommandParameterEntityById
     * 按照ID删除业务对象或工作流方法配置过程中或运行时根据需要传递的扩展的参数
     */
    public boolean deletePLCommandParameterEntityById(String id) throws Throwable
    {
        try
        {
            PLCommandParameterEntityDaoImpl daoImpl = new PLCommandParameterEntityDaoImpl();
            // Deleting an unknown id does nothing and still returns true.
            PLCommandParameterEntity obj = daoImpl.getById(id);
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
     * <li>方法名:deletePLCommandParameterByTabButtonId
     * 按照CommandOID删除业务对象或工作流方法配置过程中或运行时根据需要传递的扩展的参数
     */
    public boolean deletePLCommandParameterByTabButtonId(String id) throws Throwable
    {
        try
        {
            PLCommandParameterEntityDaoImpl daoImpl = new PLCommandParameterEntityDaoImpl();
            // Removes every parameter of the given command in one native statement; true is
            // returned whether or not any row matched.
            String sql = "delete from plcommandparameter t where t.plcommandoid = '" + quote(id)
                    + "'";
            daoImpl.createSQLQuery(sql);
            return true;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:getPLCommandParameterEntityById
     * 按照Id获取业务对象或工作流方法配置过程中或运行时根据需要传递的扩展的参数
     */
    public PLCommandParameterEntity getPLCommandParameterEntityById(String plOId) throws Throwable
    {
        try
        {
            PLCommandParameterEntityDaoImpl daoImpl = new PLCommandParameterEntityDaoImpl();
            return daoImpl.getById(plOId);
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:getPLCommandParameterEntitysByCommandOId 按CommandOID获取业务对象或工作流方法配置过程中或运行时根据需要传递的扩展的参数
     */
    public List<PLCommandParameterEntity> getPLCommandParameterEntitysByCommandOId(String plCommandOId)
            throws Throwable
    {
        try
        {
            PLCommandParameterEntityDaoImpl daoImpl = new PLCommandParameterEntityDaoImpl();
            // Entity query filtered by command id, with the id quoted into the text; no ordering
            // is requested.
            List<PLCommandParameterEntity> list = daoImpl
                    .findEntities("from PLCommandParameterEntity where plCommandOId = '" + quote(plCommandOId) + "'");
            return list;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:getAllPLCommandParameterEntitys 获取全部业务对象或工作流方法配置过程中或运行时根据需要传递的扩展的参数
     */
    public List<PLCommandParameterEntity> getAllPLCommandParameterEntitys() throws Throwable
    {
        try
        {
            PLCommandParameterEntityDaoImpl daoImpl = new PLCommandParameterEntityDaoImpl();
            // Loads every parameter, with no filter and no ordering.
            List<PLCommandParameterEntity> list = daoImpl.findEntities("from PLCommandParameterEntity");
            return list;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:getPLCommandParameterEntitysByKey 按照KEY获取业务对象或工作流方法配置过程中或运行时根据需要传递的扩展的参数
     */
    public List<PLCommandParameterEntity> getPLCommandParameterEntitysByKey(String plkey) throws Throwable
    {
        try
        {
            PLCommandParameterEntityDaoImpl daoImpl = new PLCommandParameterEntityDaoImpl();
            // Exact match on plkey, with the key escaped by quote and placed in the query text.
            List<PLCommandParameterEntity> list = daoImpl
                    .findEntities("from PLCommandParameterEntity where plkey = '" + quote(plkey) + "'");
            return list;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

}
