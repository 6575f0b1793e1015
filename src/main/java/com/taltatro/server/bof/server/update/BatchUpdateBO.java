/*
 * Saves updated values for a batch of business objects taken from the request. On success it
 * writes a batch log under the modify label; any failure surfaces as localized error
 * P0010SOF-00002.
 */
package com.taltatro.server.bof.server.update;

import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

/**
 * 批量更新对象
 */
public class BatchUpdateBO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null) {
			instance = new BatchUpdateBO();
		}
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable {
		boolean rs = false;
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();
			rs = services.batchUpdateBusinessObject(params.getBos());
			// Only a true result from the service leads to the log write; false is returned
			// unchanged.
			if(!rs) return rs;
			//写修改对象所属的日志
			LogRecordUtil.batchWriteLog(params.getBos(),"修改");
		} catch (Exception e) {
			e.printStackTrace();
			// Checked exceptions and errors alike are printed, then replaced by the localized
			// error built from this key.
			throw getLocalString("P0010SOF-00002", e);
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-00002", e);
		}
		return rs;
	}

}
