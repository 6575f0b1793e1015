/*
 * Runs a batch revision as a service-facade action. It takes the object ids and business type from
 * the inherited params and has BOFactoryBatchServices create a new revision of each object under
 * the session user's name. It then logs the resulting objects and reports success as true. Any
 * failure becomes a localized error: a VCIError keeps its own code, and everything else gets one
 * fixed code.
 */
package com.taltatro.server.bof.server.update.revision;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryBatchServices;

/**
 * @description 业务对象升版服务类
 *
 */
public class BatchRevisionBO extends ServiceFacadeExecuteHelper{

	private static ServiceFacadeExecuteHelper instance=null;
	public BatchRevisionBO() {
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static ServiceFacadeExecuteHelper getInstance() {
		if(instance==null){
			instance = new BatchRevisionBO();
		}
		return instance;
	}
	
	@Override
	protected Object doAction() throws Throwable {
		try
		{
			VCIInvocationInfo loVciSessionInfo = HibernateSessionFactory
					.getVciSessionInfo();
			String lsClientIPInfo = "127.0.0.1";
			if (loVciSessionInfo != null) {
				lsClientIPInfo = (loVciSessionInfo.clientIPInfo != null
						&& !("".equals(loVciSessionInfo.clientIPInfo))) ? loVciSessionInfo.clientIPInfo
						: "127.0.0.1";
			}
			
			
			BOFactoryBatchServices boService = BOFactoryBatchServices.getInstance();
			// The session user becomes both creator and modifier of every new revision.
			BusinessObject[] bos = boService.batchRevisionBusinessObject(params.getOids(), params.getBtmName(), loVciSessionInfo.userName);
			//记录日志
			LogRecordUtil.batchWriteLog(bos, "升版本");
			return true;
		}catch(VCIError ce) {
			// Passes the error's own code on, so the localized message matches the specific
			// failure rather than the generic code below.
			throw getLocalString(ce.code, ce);
		}catch(Exception e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-00001", e);
		}catch(Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-00001", e);
		}
	}
}
