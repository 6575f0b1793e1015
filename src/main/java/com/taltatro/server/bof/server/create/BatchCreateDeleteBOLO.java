/*
 * Deletes and then creates business objects and link objects in one request, in a fixed order:
 * link deletes, business object deletes, then the combined create. Each stage runs only when its
 * array is non-null and non-empty. A false result ends the call with false before any later stage
 * runs. The business object stages log success or failure through LogRecordUtil, but the link
 * delete stage does not. Creates are logged under a different action label than BatchCUDBOLO uses,
 * and nothing is updated.
 */
package com.taltatro.server.bof.server.create;

import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;
import com.taltatro.server.bof.service.LOFactoryService;

import javax.xml.rpc.holders.LongHolder;

/**
 * 批量创建业务对象和关系对象,批量删除关系对象和关联的业务对象
 */
public class BatchCreateDeleteBOLO  extends ServiceFacadeExecuteHelper
{

	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance()
	{
		if (instance == null)
			instance = new BatchCreateDeleteBOLO();
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable
	{
		BusinessObject[] deleteBOs = super.params.getDeleteBos();
		BusinessObject[] createBOs = super.params.getCreateBos();
		LinkObject[] deleteLOs = super.params.getDeleteLos();
		LinkObject[] createLOs = super.params.getCreateLos();
		// Returned as false when all four arrays are null or empty.
		boolean rs = false;

		if (deleteLOs != null && deleteLOs.length > 0) {
			LOFactoryService services = LOFactoryService.getInstance();
			rs = services.batchDeleteLinkObject(deleteLOs);
			
			// Link deletes run before business object deletes, so a failure here returns before
			// any business object is touched or logged.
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
		if ((createBOs != null && createBOs.length > 0) || (createLOs != null && createLOs.length > 0)) {

			LongHolder ts = new LongHolder();
			BOFactoryServices services = BOFactoryServices.getInstance();
			
			rs = services.batchCreateBusinessObjectWithLink(createBOs, createLOs, ts);
			
			if(!rs){
				LogRecordUtil.batchWriteLog(createBOs, "增加", "操作失败");
				return rs;
			}
			else{
				LogRecordUtil.batchWriteLog(createBOs, "增加");
			}
		}
		
		return rs;
	}

}
