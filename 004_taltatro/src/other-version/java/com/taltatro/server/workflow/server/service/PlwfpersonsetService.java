/*
 * Saves, lists and deletes workflow template person-set rows through a new DAO on every call,
 * wrapping any failure in a PLException with a fixed code after printing the stack trace. The list
 * method returns a template's rows sorted by node order.
 */
package com.taltatro.server.workflow.server.service;

import com.taltatro.corba.common.PLException;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.workflow.dao.PlwfpersonsetDaoImpl;
import com.taltatro.server.workflow.objects.Plwfpersonset;

import java.util.List;

public class PlwfpersonsetService extends BaseService
{
    private static PlwfpersonsetService instance = null;

    private PlwfpersonsetService()
    {

    }

    public static PlwfpersonsetService getInstance()
    {
        // Lazily builds the single shared instance on the first call and reuses it afterwards.
        if (instance == null)
            instance = new PlwfpersonsetService();
        return instance;
    }

    /**
     * 保存/更新流程模板配置信息明细
     * @param obj
     * @return
     * @throws PLException
     */
    public boolean savePlwfpersonset(Plwfpersonset obj) throws PLException
    {
        try
        {
            PlwfpersonsetDaoImpl daoImpl = new PlwfpersonsetDaoImpl();
            // saveOrUpdate handles both new and existing rows; true is returned only when no
            // exception was raised.
            daoImpl.saveOrUpdate(obj);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new PLException("411116", new String[0]);
        }
    }

    /**
     * 选择流程模板配置信息明细
     * @param tid
     *            流程模板Id
     * @return
     * @throws PLException
     */
    public List<Plwfpersonset> getPlwfpersonset(String tid) throws PLException
    {
        try
        {
            PlwfpersonsetDaoImpl daoImpl = new PlwfpersonsetDaoImpl();
            // Sorting by plnodeorder ascending gives the rows in the order of the template's
            // nodes, which is what callers walking the flow need.
            String hql = "from Plwfpersonset where pltempid= ? order by plnodeorder asc"; 
            return daoImpl.createQueryList(hql, new Object[]{tid});
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new PLException("411117", new String[0]);
        }
    }

    /**
     * 删除流程模板配置信息明细
     * @param obj
     *            流程模板配置信息明细
     * @return
     * @throws PLException
     */
    public boolean deletePlwfpersonset(Plwfpersonset obj) throws PLException
    {
        try
        {
            PlwfpersonsetDaoImpl daoImpl = new PlwfpersonsetDaoImpl();
            // Removes only this one row; the owning template is left untouched.
            daoImpl.delete(obj);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new PLException("411118", new String[0]);
        }
    }

}
