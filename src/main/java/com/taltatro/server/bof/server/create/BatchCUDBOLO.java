/*
 * Applies one mixed batch of deletes, creates and updates of business objects and link objects in
 * a fixed order: link deletes, business object deletes, the combined create, business object
 * updates, then link updates. Each stage runs only when its array is non-null and non-empty. A
 * false result from any stage before the link updates ends the call with false and skips the later
 * stages. The business object stages write a success or failure log entry through LogRecordUtil,
 * but the link stages write none.
 */
package com.taltatro.server.bof.server.create;

import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;
import com.taltatro.server.bof.service.LOFactoryService;

import javax.xml.rpc.holders.LongHolder;

public class BatchCUDBOLO extends ServiceFacadeExecuteHelper
{

	/**
	 * Shared instance, built on the first getInstance call and returned on every later call.
	 */
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance()
	{
		if (instance == null)
			instance = new BatchCUDBOLO();
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable
	{
		BusinessObject[] deleteBOs = super.params.getDeleteBos();
		BusinessObject[] createBOs = super.params.getCreateBos();
		BusinessObject[] updateBOs = super.params.getUpdateBos();
		LinkObject[] deleteLOs = super.params.getDeleteLos();
		LinkObject[] createLOs = super.params.getCreateLos();
		LinkObject[] updateLOs = super.params.getUpdateLos();
		// Stays false when every array is null or empty, so an empty request returns false.
		boolean rs = false;

		if (deleteLOs != null && deleteLOs.length > 0) {
			LOFactoryService services = LOFactoryService.getInstance();
			rs = services.batchDeleteLinkObject(deleteLOs);
			
			if(!rs) return rs;
		}
		if (deleteBOs != null && deleteBOs.length > 0) {
			BOFactoryServices services = BOFactoryServices.getInstance();
			rs = services.batchDeleteBusinessObject(deleteBOs,1);
			
			if(!rs){
				LogRecordUtil.batchWriteLog(deleteBOs, "删除", "操作失败");
				return rs;
			}
			else{
				LogRecordUtil.batchWriteLog(deleteBOs, "删除");
			}
		}
		// Runs when either create array has entries; the other array may then be null or empty and
		// is passed through as it is.
		if ((createBOs != null && createBOs.length > 0) || (createLOs != null && createLOs.length > 0)) {

			LongHolder ts = new LongHolder();
			BOFactoryServices services = BOFactoryServices.getInstance();
			
			rs = services.batchCreateBusinessObjectWithLink(createBOs, createLOs, ts);
			
			if(!rs){
				LogRecordUtil.batchWriteLog(createBOs, "创建", "操作失败");
				return rs;
			}
			else{
				LogRecordUtil.batchWriteLog(createBOs, "创建");
			}
		}
		if (updateBOs != null && updateBOs.length > 0) {
			BOFactoryServices services = BOFactoryServices.getInstance();
			rs = services.batchUpdateBusinessObject(updateBOs);
			
			if(!rs){
				LogRecordUtil.batchWriteLog(updateBOs, "更新", "操作失败");
				return rs;
			}
			else{
				LogRecordUtil.batchWriteLog(updateBOs, "更新");
			}
		}
		
		if(updateLOs!=null&&updateLOs.length>0)
		{
			LOFactoryService services = LOFactoryService.getInstance();
			rs = services.batchUpdateLinkObject(updateLOs);
		}
		
		return rs;
	}

}
