/*
 * Cancels the check-out of one business object from the request. Only when the service reports
 * success does it write a general success log for that object under the undo-check-out label.
 */
package com.taltatro.server.bof.server.update.check;

import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

public class UndoCheckOutBO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null) {
			instance = new UndoCheckOutBO();
		}
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable {
		boolean rs = false;
		// This is taken before the try, so a failure in getBo is not wrapped as P0010SOF-00007.
		BusinessObject bo = params.getBo();
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();
			rs = services.undoCheckoutBusinessObject(bo);
			if(!rs) return rs;

			VCIInvocationInfo info = HibernateSessionFactory.getVciSessionInfo();
			// The address stays loopback when the session info is missing or its client IP is null
			// or the empty string.
			String ip = "127.0.0.1";
			if (info != null) {
				ip = info.clientIPInfo != null && !"".equals(info.clientIPInfo)?info.clientIPInfo:"127.0.0.1";
			}

			//写修改对象所属的日志
			LogRecordUtil.writeGeneralSuccessLog(bo,"取消检出");
		} catch (Exception e) {
			e.printStackTrace();
			// A log-write failure after a successful undo is also reported as localized error
			// P0010SOF-00007.
			throw getLocalString("P0010SOF-00007", e);
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-00007", e);
		}
		return rs;
	}

}
