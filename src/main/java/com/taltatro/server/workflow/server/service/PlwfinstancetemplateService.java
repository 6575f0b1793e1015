/*
 * Singleton service that stores workflow instantiation templates and reads the person settings
 * attached to them. Each method builds its own DAO. Save, query and delete failures are printed
 * and rethrown as VCIError codes, while the id lookup rethrows the original Throwable. Deleting a
 * template first removes every person-set row whose pltempid equals the template's ploid, and only
 * then deletes the template.
 */
package com.taltatro.server.workflow.server.service;

import com.taltatro.corba.common.VCIError;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.workflow.dao.PlwfinstancetemplateDaoImpl;
import com.taltatro.server.workflow.dao.PlwfpersonsetDaoImpl;
import com.taltatro.server.workflow.objects.Plwfinstancetemplate;
import com.taltatro.server.workflow.objects.Plwfpersonset;

import java.util.List;

import org.hibernate.HibernateException;

public class PlwfinstancetemplateService  extends BaseService {
	
	/**
	 * Created lazily by getInstance, because the private constructor blocks direct construction.
	 */
	private static PlwfinstancetemplateService instance = null;
	
	private PlwfinstancetemplateService() {
    }
	
	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static PlwfinstancetemplateService getInstance(){
		if(instance == null){
			instance = new PlwfinstancetemplateService();
		}
		return instance;
	}
	
	public boolean savePlwfinstancetemplate(Plwfinstancetemplate obj) throws VCIError {  
		try
		{
			PlwfinstancetemplateDaoImpl daoImpl = new PlwfinstancetemplateDaoImpl();
			// saveOrUpdate either inserts or updates the object. Success returns true, and any
			// exception becomes error 411116.
			daoImpl.saveOrUpdate(obj);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw new VCIError("411116", new String[]{});
		}
	} 
	
	public Plwfinstancetemplate getPlwfinstancetemplateById(String plOId) throws Throwable {  
		try
		{
			PlwfinstancetemplateDaoImpl daoImpl = new PlwfinstancetemplateDaoImpl();
			return  daoImpl.getById(plOId);
		}catch(Throwable e){
			throw e;
		}
	} 
	
	/**
	 * 通过流程类型和默认模板标志查询模板
	 * @param plclass  流程类型
	 * @param plisdefault 是否默认(为空不参与比对)
	 * @return
	 * @throws VCIError
	 */
	public List<Plwfinstancetemplate> getPlwfinstancetemplateByClassAndDefault(String plclass,String plisdefault) throws VCIError {
		try
		{
			PlwfinstancetemplateDaoImpl daoImpl = new PlwfinstancetemplateDaoImpl();
			String sql = "from Plwfinstancetemplate where plclass= ?";
			Object [] obj = new Object[]{plclass};
			// An empty plisdefault filters by class only. For example, ("X","") queries plclass
			// only, while ("X","1") also matches plisdefault. A null plisdefault is not equal to
			// "", so it takes the two-parameter query.
			if(!"".equals(plisdefault)){
				sql = "from Plwfinstancetemplate where plclass= ? and plisdefault= ?";
				obj = new Object[]{plclass,plisdefault};
			}
			return daoImpl.createQueryList(sql, obj);
		}catch(Exception e){
			e.printStackTrace();
			throw new VCIError("411117", new String[]{});
		}
	}
	
	/**
	 * 获得流程实例化模板
	 * @return
	 * @throws VCIError
	 */
	public List<Plwfinstancetemplate> getPlwfinstancetemplate() throws VCIError {
		try
		{
			PlwfinstancetemplateDaoImpl daoImpl = new PlwfinstancetemplateDaoImpl();
			return daoImpl.loadAll();
		}catch(Exception e){
			e.printStackTrace();
			throw new VCIError("411117", new String[]{});
		}
	} 
	
	/**
	 * 通过id查看模板人员
	 * @param name 模板id
	 * @return
	 */
	public List<Plwfpersonset> getPlwfpersonset(final String name){
		HibernateTemplate template = new HibernateTemplate();
		// The query runs inside a HibernateTemplate callback, and its result is cast to the
		// person-set list.
		return (List<Plwfpersonset>)template.run(new HibernateCallback()
		{
			public Object execute()
					throws HibernateException
					{
				PlwfpersonsetDaoImpl daoImpl = new PlwfpersonsetDaoImpl();
				String sql = "from Plwfpersonset where pltempid= ?";
				return daoImpl.createQueryList(sql, new Object[]{name});
					}
		});
	}
	
	public boolean deletePlwfinstancetemplate(Plwfinstancetemplate obj) throws VCIError {  
		try
		{
			PlwfinstancetemplateDaoImpl daoImpl = new PlwfinstancetemplateDaoImpl();
			
			//删除模板之前删除模板对应的人员信息
			List<Plwfpersonset> list = getPlwfpersonset(obj.getPloid());
			PlwfpersonsetDaoImpl pdaoImpl = new PlwfpersonsetDaoImpl();
			for(Plwfpersonset plwfpersonset:list)
			{
				// Each person row is removed by its own ploid through a native SQL delete.
				String sql = "delete from Plwfpersonset t where t.ploid = '"+plwfpersonset.getPloid()+"'";
				pdaoImpl.createSQLQuery(sql);
			}
			// The template is deleted only after its persons, and a failure at any step becomes
			// error 411118.
			daoImpl.delete(obj);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw new VCIError("411118", new String[]{});
		}
	}

}
