/*
 * Persists and reads workflow template records, and the per-node person-set rows that hang off
 * each template, through DAO objects created fresh on every call. Every method except the by-id
 * lookup and the person-set query catches failures, prints the stack trace and rethrows a
 * PLException carrying a fixed code, so callers only see that type. Deleting a template first
 * removes its person-set rows, which are found through the template's ploid, and only then removes
 * the template itself.
 */
package com.taltatro.server.workflow.server.service;

import com.taltatro.corba.common.PLException;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.workflow.dao.PlwfinstancetemplateDaoImpl;
import com.taltatro.server.workflow.dao.PlwfpersonsetDaoImpl;
import com.taltatro.server.workflow.objects.Plwfinstancetemplate;
import com.taltatro.server.workflow.objects.Plwfpersonset;

import java.util.List;

import org.hibernate.HibernateException;

public class PlwfinstancetemplateService extends BaseService
{
    private static PlwfinstancetemplateService instance = null;

    private PlwfinstancetemplateService()
    {
        
    }

    public static PlwfinstancetemplateService getInstance()
    {
        // Lazily creates the one shared instance on first call; later calls return that same
        // object.
        if (instance == null)
            instance = new PlwfinstancetemplateService();
        return instance;
    }

    /**
     * 保存/更新流程模板信息
     * @param obj
     * @return
     * @throws PLException
     */
    public boolean savePlwfinstancetemplate(Plwfinstancetemplate obj) throws PLException
    {
        try
        {
            PlwfinstancetemplateDaoImpl daoImpl = new PlwfinstancetemplateDaoImpl();
            // saveOrUpdate covers both new and existing records, so this method is used for insert
            // and edit alike and returns true on success.
            daoImpl.saveOrUpdate(obj);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new PLException("411116", new String[0]);
        }
    }
    
    /**
     * 根据Id获取信息
     * @param plOId  节点
     */
    public Plwfinstancetemplate getPlwfinstancetemplateById(String plOId) throws Throwable {
        try
        {
            PlwfinstancetemplateDaoImpl daoImpl = new PlwfinstancetemplateDaoImpl();
            return (Plwfinstancetemplate) daoImpl.getById(plOId);
        } catch (Throwable e)
        {
            // The Throwable is rethrown unchanged rather than wrapped, so callers of this method
            // must handle Throwable, not just PLException.
            throw e;
        }
    }

    /**
     * 根据class和plisdefault(是否是默认模板)获取流程模板信息
     * 
     * @param plclass
     * @param plisdefault
     * @return
     * @throws PLException
     */
    public List<Plwfinstancetemplate> getPlwfinstancetemplateByClassAndDefault(String plclass, String plisdefault) throws PLException
    {
        try
        {
            PlwfinstancetemplateDaoImpl daoImpl = new PlwfinstancetemplateDaoImpl();
            
            String hql = "from Plwfinstancetemplate where plclass= ?";
            Object[] obj = new Object[]  {plclass};
            // Only the exact empty string drops the default filter; a null plisdefault takes the
            // two-condition branch and is bound as a parameter. For example ("A", "") binds one
            // value, while ("A", "1") binds two.
            if (!"".equals(plisdefault))
            {
                hql = "from Plwfinstancetemplate where plclass= ? and plisdefault= ?";
                obj = new Object[]  {plclass,plisdefault};
            }
            return daoImpl.createQueryList(hql, obj);
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new PLException("411117", new String[0]);
        }
    }

    /**
     * 获取所有的流程模板信息
     * @return
     * @throws PLException
     */
    public List<Plwfinstancetemplate> getPlwfinstancetemplate() throws PLException
    {
        try
        {
            PlwfinstancetemplateDaoImpl daoImpl = new PlwfinstancetemplateDaoImpl();
            return daoImpl.loadAll();
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new PLException("411117", new String[0]);
        }
    }

    
    /**
     * 选择流程模板配置信息明细
     * @param name
     *            流程模板Id
     * @return
     */
    public List<Plwfpersonset> getPlwfpersonset(final String name)
    {
        // Runs inside a HibernateTemplate callback and, unlike the ordered query in
        // PlwfpersonsetService, returns the rows in no set order; the name argument is matched
        // against pltempid, the owning template's id.
        return (List<Plwfpersonset>)new HibernateTemplate().run(new HibernateCallback(){

            @Override
            public Object execute() throws HibernateException
            {
                PlwfpersonsetDaoImpl daoImpl = new PlwfpersonsetDaoImpl();
                String hql =  "from Plwfpersonset where pltempid= ?";
                
                return daoImpl.createQueryList(hql, new Object[]{name});
            }
            
        });
    }

    public boolean deletePlwfinstancetemplate(Plwfinstancetemplate obj) throws PLException
    {
        try
        {
            PlwfinstancetemplateDaoImpl daoImpl = new PlwfinstancetemplateDaoImpl();
            // The detail rows are looked up by the template's ploid, which is what their pltempid
            // holds.
            List<Plwfpersonset> list = getPlwfpersonset(obj.getPloid());
            PlwfpersonsetDaoImpl pdaoImpl = new PlwfpersonsetDaoImpl();
            String sql = "";
            // Each detail row is removed one by one by its own ploid through a native SQL delete;
            // with no detail rows the loop does nothing and only the template is deleted.
            for(Plwfpersonset plwfpersonset : list )
            {
                sql = "delete from Plwfpersonset t where t.ploid = '" + plwfpersonset.getPloid() + "'";
                pdaoImpl.createSQLQuery(sql);
            }
            
            // The template is deleted last, after its detail rows, so no person-set row is left
            // pointing at a template that no longer exists.
            daoImpl.delete(obj);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new PLException("411118", new String[0]);
        }
    }

    
}
