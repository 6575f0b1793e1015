/*
 * Checks in one business object from the request. Only when the service reports success does it
 * write a general success log for that object under the check-in label.
 */
package com.taltatro.server.bof.server.update.check;

import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

public class CheckInBO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null) {
			instance = new CheckInBO();
		}
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable {
		boolean rs = false;
		// This is read before the try, so a failure in getBo is not turned into P0010SOF-00005.
		BusinessObject bo = params.getBo();
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();
			rs = services.checkInBusinessObject(bo);
			if(!rs) return rs;

			VCIInvocationInfo info = HibernateSessionFactory.getVciSessionInfo();
			// The client address defaults to loopback when the session info is absent or its
			// client IP is null or empty.
			String ip = "127.0.0.1";
			if (info != null) {
				ip = info.clientIPInfo != null && !"".equals(info.clientIPInfo)?info.clientIPInfo:"127.0.0.1";
			}

			//写修改对象所属的日志
			LogRecordUtil.writeGeneralSuccessLog(bo,"检入");
		} catch (Exception e) {
			e.printStackTrace();
			// A failure in the log write also ends here, so a completed check-in can still be
			// reported as localized error P0010SOF-00005.
			throw getLocalString("P0010SOF-00005", e);
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-00005", e);
		}
		return rs;
	}

}
