/*
 * Singleton service that saves, lists and deletes template person settings, each through a fresh
 * DAO. Failures are printed and rethrown as VCIError 411116 for save, 411117 for query and 411118
 * for delete.
 */
package com.taltatro.server.workflow.server.service;

import com.taltatro.corba.common.VCIError;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.workflow.dao.PlwfpersonsetDaoImpl;
import com.taltatro.server.workflow.objects.Plwfpersonset;

import java.util.List;

public class PlwfpersonsetService extends BaseService {
		
	private static PlwfpersonsetService instance = null;
	
	private PlwfpersonsetService() {
    }
	
	/**
	 * Lazily creates the single instance on first call and returns it thereafter.
	 */
	public static PlwfpersonsetService getInstance(){
		if(instance == null){
			instance = new PlwfpersonsetService();
		}
		return instance;
	}
	
	public boolean savePlwfpersonset(Plwfpersonset obj) throws VCIError {  
		try
		{
			PlwfpersonsetDaoImpl daoImpl = new PlwfpersonsetDaoImpl();
			daoImpl.saveOrUpdate(obj);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw new VCIError("411116", new String[]{});
		}
	} 
	
	/**
	 * 通过id查看模板人员
	 * @param tid
	 * @return
	 */
	public List<Plwfpersonset> getPlwfpersonset(String tid) throws VCIError {
		try
		{
			PlwfpersonsetDaoImpl daoImpl = new PlwfpersonsetDaoImpl();
			// Rows are returned in ascending plnodeorder, so callers receive the nodes in
			// sequence.
			String sql = "from Plwfpersonset where pltempid= ? order by plnodeorder asc";
			return daoImpl.createQueryList(sql, new Object[]{tid});
		}catch(Exception e){
			e.printStackTrace();
			throw new VCIError("411117", new String[]{});
		}
	} 
	
	public boolean deletePlwfpersonset(Plwfpersonset obj) throws VCIError {  
		try
		{
			PlwfpersonsetDaoImpl daoImpl = new PlwfpersonsetDaoImpl();
			daoImpl.delete(obj);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw new VCIError("411118", new String[]{});
		}
	}

}
