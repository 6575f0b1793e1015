/*
 * Manages portal action records, their action categories and their parameters through three DAO
 * classes, each created fresh inside the method that uses it. Callers reach it through the
 * instance that getInstance creates on first use and then reuses. Action record methods rethrow
 * any failure, while category and parameter writes return a status string instead: "1" on success,
 * a two- or three-character code when a duplicate or missing-key check fails, or "0" followed by
 * the exception message. Category and parameter writes are synchronized on the instance so that
 * their check-then-write sequences run one at a time on it. Search and cleanup statements are
 * built as SQL text, with columnName checking identifiers and quote escaping literals.
 */
package com.taltatro.server.portal.service;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.portal.data.Constraint;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.portal.dao.impl.PLActionClsEntityDaoImp;
import com.taltatro.server.portal.dao.impl.PLActionEntityDaoImpl;
import com.taltatro.server.portal.dao.impl.PLActionParamEntityDaoImp;
import com.taltatro.server.portal.entity.PLActionClsEntity;
import com.taltatro.server.portal.entity.PLActionEntity;
import com.taltatro.server.portal.entity.PLActionParamEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务对象的服务对象
 */
public class PLActionEntityService extends BaseService
{

    private static PLActionEntityService instance = null;
    /**
     * Pattern used to turn plCreateTime and plModifyTime search values into dates; this one
     * formatter is shared by every call made through the single instance.
     */
    private DateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");

    private PLActionEntityService()
    {
    }

    /**
     * Accepts a key only if it starts with a letter or underscore and continues with letters,
     * digits or underscores, so it can be appended as a column identifier; "plName" passes, while
     * null or "pl name" throws IllegalArgumentException.
     */
    private static String columnName(String key)
    {
        if (key == null || !key.matches("[A-Za-z_][A-Za-z0-9_]*"))
        {
            throw new IllegalArgumentException("Invalid column name: " + key);
        }
        return key;
    }

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. a'b becomes
     * a''b; null is returned as null.
     */
    private static String quote(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public static PLActionEntityService getInstance()
    {
        if (instance == null)
        {
            instance = new PLActionEntityService();
        }
        return instance;
    }

    /**
     * <li>方法名:savePLActionEntity 业务对象的存储单个对象
     */
    public boolean savePLActionEntity(PLActionEntity obj) throws Throwable
    {
        // Hands the object straight to saveOrUpdate; true comes back whenever no exception is
        // thrown.
        try
        {
            PLActionEntityDaoImpl daoImpl = new PLActionEntityDaoImpl();
            daoImpl.saveOrUpdate(obj);
            return true;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:updatePLActionEntity 业务对象的存储修改对象
     */
    public boolean updatePLActionEntity(PLActionEntity obj) throws Throwable
    {
        try
        {
            PLActionEntityDaoImpl daoImpl = new PLActionEntityDaoImpl();
            // Loads the stored record by id; if there is none, the incoming object is saved as
            // given, otherwise only the fields copied below overwrite the loaded entity, so its id
            // and any unlisted field such as plCreateTime keep their stored values.
            PLActionEntity objGet = daoImpl.getById(obj.getId());
            if (objGet == null)
            {
                daoImpl.saveOrUpdate(obj);
            }
            else
            {
                objGet.setPlCode(obj.getPlCode());
                objGet.setPlName(obj.getPlName());
                objGet.setPlBSUrl(obj.getPlBSUrl());
                objGet.setPlCSClass(obj.getPlCSClass());
                objGet.setPlDesc(obj.getPlDesc());
                objGet.setPlTypeType(obj.getPlTypeType());
                objGet.setPlCreateUser(obj.getPlCreateUser());
                objGet.setPlModifyTime(obj.getPlModifyTime());
                objGet.setPlModifyUser(obj.getPlModifyUser());
                objGet.setPlLicensOrs(obj.getPlLicensOrs());
                objGet.setPlActionCls(obj.getPlActionCls());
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
     * <li>方法名:deletePLActionEntity 业务对象的删除单个对象
     */
    public boolean deletePLActionEntity(PLActionEntity obj) throws Throwable
    {
        try
        {
            PLActionEntityDaoImpl daoImpl = new PLActionEntityDaoImpl();
            daoImpl.delete(obj);
            return true;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:deletePLActionEntityById 按照ID删除业务对象
     */
    public boolean deletePLActionEntityById(String id) throws Throwable
    {
        try
        {
            PLActionEntityDaoImpl daoImpl = new PLActionEntityDaoImpl();
            // A missing id is not an error: nothing is deleted and true is still returned.
            PLActionEntity obj = daoImpl.getById(id);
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
     * <li>方法名:getPLActionEntityById 按照Id获取业务对象
     */
    public PLActionEntity getPLActionEntityById(String plOId) throws Throwable
    {
        try
        {
            PLActionEntityDaoImpl daoImpl = new PLActionEntityDaoImpl();
            return daoImpl.getById(plOId);
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名: getAllPLActionEntity 描述:获取所有业务事务
     */
    public List<PLActionEntity> getAllPLActionEntity() throws Throwable
    {
        try
        {
            PLActionEntityDaoImpl daoImpl = new PLActionEntityDaoImpl();
            StringBuilder sql = new StringBuilder();
            // Native SQL over the PLAction table sorted by plCode; the empty parameter array
            // matches the lack of placeholders.
            sql.append("select * from PLAction p order by plCode");
            List<PLActionEntity> loadAll = daoImpl.findEntites(sql.toString(), new Object[]{}, "",
                    PLActionEntity.class);
            return loadAll;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:getPLActionEntitysByConsMap 按照搜索条件筛选业务对象
     */
    public List<PLActionEntity> getPLActionEntitysByConsMap(Constraint[] consArray) throws Throwable
    {
        try
        {
            PLActionEntityDaoImpl daoImpl = new PLActionEntityDaoImpl();
            StringBuilder sql = new StringBuilder();
            // The constant 1 = 1 condition lets every accepted constraint begin with " and ", and
            // when no constraint is accepted the query returns every row.
            sql.append("select * from PLAction p where 1 = 1 ");
            List<Object> params = new ArrayList<Object>();

            for (int i = 0; i < consArray.length; i++)
            {
                Constraint cons = consArray[i];

                // A constraint is used when its value is non-empty, or always when its key is
                // plactioncls (ignoring case); other keys with null or empty values are skipped.
                if ((cons.value != null && !cons.value.equals("") || cons.key.equalsIgnoreCase("plactioncls")))
                {
                    // Date keys are matched for exact equality with the value parsed as
                    // yyyy-MM-dd; text that does not fit the pattern makes parse throw, which
                    // aborts the whole search.
                    if ((cons.key.equalsIgnoreCase("plCreateTime")) || (cons.key.equalsIgnoreCase("plModifyTime")))
                    {
                        sql.append(" and p.");
                        sql.append(cons.key + " = ?");
                        params.add(dFormat.parse(cons.value));
                    }
                    else if (cons.key.equalsIgnoreCase("plactioncls") && cons.value.equals(""))
                    {
                        // An empty plactioncls value selects actions with no category, matching
                        // both SQL null and the empty string.
                        sql.append(" and (p.");
                        sql.append(cons.key + " is null or p." + cons.key + "= '') ");
                    }
                    else
                    {
                        // Any other key becomes a substring match: key plName with value abc
                        // appends " and p.plName like ?" and binds "%abc%".
                        sql.append(" and p.");
                        sql.append(columnName(cons.key) + " like ?");
                        params.add("%" + cons.value + "%");
                    }

                }
            }
            List<PLActionEntity> list = daoImpl.findEntites(sql.toString(), params.toArray(), "", PLActionEntity.class);
            return list;
        }
        catch (Throwable e)
        {
            // The stack trace is printed before rethrowing, so the failure is logged here and
            // still reaches the caller.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * <li>方法名:getAllActionCls 取得所有的业务操作类型列表
     */
    public List<PLActionClsEntity> getAllActionCls()
    {
        PLActionClsEntityDaoImp daoImp = new PLActionClsEntityDaoImp();
        return daoImp.loadAll();
    }

    /**
     * <li>方法名:createPLActionCls 创建业务事务类型
     */
    synchronized public String createPLActionCls(PLActionClsEntity entity)
    {
        // Return codes: "00" oid already used, "01" name already used, "02" serial number already
        // used under the same parent, "1" saved, "0" plus the message on an exception; the checks
        // run in that order and the first hit returns.
        try
        {
            PLActionClsEntityDaoImp daoImp = new PLActionClsEntityDaoImp();
            // 创建时，检查oid和name是否存在
            if (entity.getOid().trim().equals(""))
            {
                // A blank oid is replaced by a newly generated id from ObjectUtility, and the oid
                // uniqueness query is then skipped.
                entity.setOid(ObjectUtility.getNewObjectID36());
            }
            else
            {
                List<PLActionClsEntity> loadAll = daoImp.findEntites(
                        "select * from plactioncls t where t.oid = ?", new Object[]{entity.getOid()}, "",
                        PLActionClsEntity.class);
                if (loadAll != null && !loadAll.isEmpty())
                {
                    return "00"; // oid已存在
                }
            }
            List<PLActionClsEntity> loadAll = daoImp.findEntites(
                    "select * from plactioncls t where t.name = ?", new Object[]{entity.getName()}, "",
                    PLActionClsEntity.class);
            if (loadAll != null && !loadAll.isEmpty())
            {
                return "01"; // 名称已存在
            }
            // 检查顺序
            String condition = "";
            // An empty parent id also matches rows whose pid is null, so top-level categories
            // stored either way share one serial-number space; for pid "" and serialNo 3 the query
            // finds rows where (pid = '' or pid is null) and serialno = 3.
            if (entity.getPid().equals(""))
            {
                condition = " or t.pid is null";
            }
            List<PLActionClsEntity> queryList = daoImp.findEntites("select * from plactioncls t where (t.pid = ? "
                    + condition + ") and t.serialno = ?", new Object[]{entity.getPid(), entity.getSerialNo()},
                    "", PLActionClsEntity.class);
            if (queryList != null && !queryList.isEmpty())
            {
                return "02"; // 顺序已存在
            }
            daoImp.save(entity);
            return "1";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "0" + e.getMessage();
        }
    }

    /**
     * <li>方法名:editPLActionCls 编辑业务事务类型
     */
    synchronized public String editPLActionCls(PLActionClsEntity entity)
    {
        // Return codes follow createPLActionCls, plus "001" for a blank oid and "002" for an oid
        // with no stored row, since editing needs an existing record.
        try
        {
            PLActionClsEntityDaoImp daoImp = new PLActionClsEntityDaoImp();
            // 编辑时，检查oid和name是否存在 oid不存在，不能编辑
            if (entity.getOid().trim().equals(""))
            {
                return "001"; // oid不存在
            }
            else
            {
                List<PLActionClsEntity> loadAll = daoImp.findEntites(
                        "select * from plactioncls t where t.oid = ?", new Object[]{entity.getOid()}, "",
                        PLActionClsEntity.class);
                if (loadAll == null || loadAll.isEmpty())
                {
                    return "002"; // oid不存在
                }
            }
            // 名称重复检查
            List<PLActionClsEntity> loadAll = daoImp.findEntites(
                    "select * from plactioncls t where t.name = ? and t.oid != ?",
                    new Object[]{entity.getName(), entity.getOid()}, "", PLActionClsEntity.class);
            // The t.oid != ? filter here and in the order check below leaves out the category
            // being edited, so keeping its own name or serial number is not reported as a clash.
            if (loadAll != null && !loadAll.isEmpty())
            {
                return "01"; // 名称已存在
            }
            // 检查顺序
            String condition = "";
            if (entity.getPid().equals(""))
            {
                condition = " or t.pid is null";
            }
            List<PLActionClsEntity> queryList = daoImp.findEntites("select * from plactioncls t where (t.pid = ? "
                    + condition + ") and t.serialno = ? and t.oid != ?",
                    new Object[]{entity.getPid(), entity.getSerialNo(), entity.getOid()}, "", PLActionClsEntity.class);
            if (queryList != null && !queryList.isEmpty())
            {
                return "02"; // 顺序已存在
            }

            daoImp.merge(entity);
            return "1";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "0" + e.getMessage();
        }
    }

    /**
     * <li>方法名:deletePLActionCls 描述: 删除业务事务类型<br>
     * 删除类型时，将所有相关对象的类型改成空
     */
    synchronized public String deletePLActionCls(String id)
    {
        try
        {
            PLActionClsEntityDaoImp daoImpl = new PLActionClsEntityDaoImp();
            // The category row is removed first, then every action referring to that id has its
            // plactioncls cleared; an exception from either step returns "0" plus its message.
            daoImpl.deleteByKey(id);
            // 设置action 为空
            PLActionEntityDaoImpl actionDao = new PLActionEntityDaoImpl();
            // The id is written into the statement as a literal, which is why quote doubles any
            // single quote in it.
            String sql = "update plaction t set t.plactioncls = null where t.plactioncls = '" + quote(id) + "'";
            actionDao.createSQLQuery(sql);
            return "1";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "0" + e.getMessage();
        }
    }

    /**
     * <li>方法名:getActionParamsById 根据业务对象的ID取得业务对象的全部参数列表
     */
    public List<PLActionParamEntity> getActionParamsById(String actionId)
    {
        PLActionParamEntityDaoImp daoImp = new PLActionParamEntityDaoImp();
        return daoImp.loadByActionId(actionId);
    }

    /**
     * <li>方法名:getActionParams 取得全部业务对象参数列表
     */
    public List<PLActionParamEntity> getActionParams()
    {
        PLActionParamEntityDaoImp daoImp = new PLActionParamEntityDaoImp();
        return daoImp.loadAll();
    }

    /**
     * <li>方法名:createPLActionParam 描述: 创建业务对象参数
     */
    synchronized public String createPLActionParam(PLActionParamEntity entity)
    {
        try
        {
            PLActionParamEntityDaoImp daoImp = new PLActionParamEntityDaoImp();
            // 检查 对象类型，名称是否重复
            List<PLActionParamEntity> loadAll = daoImp.findEntites(
                    "select * from plactionparam t where t.name = ? and t.action = ?",
                    new Object[]{entity.getName(), entity.getAction()}, "",
                    PLActionParamEntity.class);
            // Names must be unique only within one action; the same name under a different action
            // is allowed.
            if (loadAll != null && !loadAll.isEmpty())
            {
                return "01"; // 名称已存在
            }
            // The oid is always generated here, so any oid the caller set is replaced.
            entity.setOid(ObjectUtility.getNewObjectID36());
            daoImp.save(entity);
            return "1";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "0" + e.getMessage();
        }
    }

    /**
     * <li>方法名:editPLActionParam 描述: 编辑业务对象参数
     */
    synchronized public String editPLActionParam(PLActionParamEntity entity)
    {
        try
        {
            PLActionParamEntityDaoImp daoImp = new PLActionParamEntityDaoImp();
            // 编辑时，检查是否名称重复
            List<PLActionParamEntity> loadAll = daoImp.findEntites(
                    "select * from plactionparam t where t.name = ? and t.oid != ? and t.action = ?",
                    new Object[]{entity.getName(), entity.getOid(), entity.getAction()}, "", PLActionClsEntity.class);
            // Leaves out the parameter's own oid so that saving it with an unchanged name does not
            // count as a duplicate within its action.
            if (loadAll != null && !loadAll.isEmpty())
            {
                return "01"; // 名称已存在
            }
            daoImp.update(entity);
            return "1";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "0" + e.getMessage();
        }
    }

    /**
     * <li>方法名:deletePLActionParam 描述: 删除业务对象参数
     */
    synchronized public String deletePLActionParam(String id)
    {
        try
        {
            PLActionParamEntityDaoImp daoImpl = new PLActionParamEntityDaoImp();
            // Returns "1" once deleteByKey completes; this method does not check whether the key
            // existed.
            daoImpl.deleteByKey(id);
            return "1";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "0" + e.getMessage();
        }
    }

    /**
     * <li>方法名:getPLActionCls 按照Id获取业务操作类型
     */
    public PLActionClsEntity getPLActionCls(String objId) throws Throwable
    {
        try
        {
            PLActionClsEntityDaoImp actionClsEntityDaoImp = new PLActionClsEntityDaoImp();
            return actionClsEntityDaoImp.getById(objId);
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * <li>方法名:getPLActionParam 按照Id获取业务操作参数
     */
    public PLActionParamEntity getPLActionParam(String objId) throws Throwable
    {
        try
        {
            PLActionParamEntityDaoImp plActionParamEntityDaoImp = new PLActionParamEntityDaoImp();
            return plActionParamEntityDaoImp.getById(objId);
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

}
