/*
 * Checks out a batch of business objects from the request. If the service returns true, it writes
 * a batch log under the check-out label.
 */
package com.taltatro.server.bof.server.update.check;

import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

public class BatchCheckOutBO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null) {
			instance = new BatchCheckOutBO();
		}
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable {
		boolean rs = false;
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();
			rs = services.batchCheckoutBusinessObject(params.getBos());
			// A false result skips the log and is returned to the caller unchanged.
			if(!rs) return rs;
			//写修改对象所属的日志
			LogRecordUtil.batchWriteLog(params.getBos(),"检出");

		} catch (Exception e) {
			// No stack trace is printed; any failure, including one from the log write, becomes
			// localized error P0010SOF-00006.
			throw getLocalString("P0010SOF-00006", e);
		} catch (Throwable e) {
			throw getLocalString("P0010SOF-00006", e);
		}
		return rs;
	}

}
