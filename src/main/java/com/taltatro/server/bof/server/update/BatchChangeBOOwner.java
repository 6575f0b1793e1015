/*
 * Changes the owner of every business object in the request's batch to the given user list. When
 * the service reports success, it writes one batch log under the ownership-change label.
 */
package com.taltatro.server.bof.server.update;

import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

/**
 * 批量修改对象的所有者
 */
public class BatchChangeBOOwner extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null) {
			instance = new BatchChangeBOOwner();
		}
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable {
		boolean rs = false;
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();
			rs = services.batchChangeBusinessObjectOwner(params.getBos(), params.getUserList());
			// A false result returns at once, so no log is written for a change the service did
			// not make.
			if(!rs) return rs;
			//写修改对象所属的日志
			LogRecordUtil.batchWriteLog(params.getBos(),"变更所有者");
		} catch (Exception e) {
			e.printStackTrace();
			// A failure in the log write also ends here, so a completed change can still be
			// reported as localized error P0010SOF-00009.
			throw getLocalString("P0010SOF-00009", e);
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-00009", e);
		}
		return rs;
	}

}
