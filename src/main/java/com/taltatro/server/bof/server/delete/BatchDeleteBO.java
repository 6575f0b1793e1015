/*
 * Deletes a batch of business objects through the shared factory service and, only when that
 * reports success, writes a batch log entry for the same objects; any exception or error is
 * rethrown through getLocalString with one message key.
 */
package com.taltatro.server.bof.server.delete;

import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

public class BatchDeleteBO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	/**
	 * Creates the instance on the first call and returns that same instance on later calls.
	 */
	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null)
			instance = new BatchDeleteBO();
		return instance;
	}

	protected Object doAction() throws Throwable {

		boolean rs = false;
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();
			rs = services.batchDeleteBusinessObject(params.getBos(), params.getType());
			// A false result ends the action before logging, so a failed batch delete leaves no
			// log entry.
			if (!rs)
				return rs;

			VCIInvocationInfo info = HibernateSessionFactory.getVciSessionInfo();
			String ip = "127.0.0.1";
			if (info != null) {
				ip = info.clientIPInfo;
				if (info.clientIPInfo == null || "".equals(info.clientIPInfo))
					ip = "127.0.0.1";
			}
			LogRecordUtil.batchWriteLog(params.getBos(), "删除");
		} catch (Exception e) {
			throw getLocalString("P0010SOF-00003", e);
		} catch (Throwable e) {
			throw getLocalString("P0010SOF-00003", e);
		}
		return rs;
	}

}
