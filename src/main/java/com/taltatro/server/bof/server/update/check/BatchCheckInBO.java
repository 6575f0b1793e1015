/*
 * Checks in a batch of business objects from the request. If the service returns true, it writes a
 * batch log under the check-in label.
 */
package com.taltatro.server.bof.server.update.check;

import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

public class BatchCheckInBO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null) {
			instance = new BatchCheckInBO();
		}
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable {
		boolean rs = false;
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();
			rs = services.batchCheckInBusinessObject(params.getBos());
			// A false result skips the log and is returned to the caller as it is.
			if(!rs) return rs;
			// 写修改对象所属的日志
			LogRecordUtil.batchWriteLog(params.getBos(), "检入");

		} catch (Exception e) {
			// Nothing is printed here; the failure goes straight into localized error
			// P0010SOF-00005, including one raised by the log write.
			throw getLocalString("P0010SOF-00005", e);
		} catch (Throwable e) {
			throw getLocalString("P0010SOF-00005", e);
		}
		return rs;
	}

}
