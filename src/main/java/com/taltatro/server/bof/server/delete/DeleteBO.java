/*
 * Deletes one business object of the requested type and writes a general success log for it when
 * the factory service reports success. Exceptions and errors are both rethrown through
 * getLocalString with the same message key, so callers see one form of failure.
 */
package com.taltatro.server.bof.server.delete;

import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

public class DeleteBO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null) {
			instance = new DeleteBO();
		}
		return instance;
	}

	protected Object doAction() throws Throwable {
		// The object is read once and used both for the delete and for the success log.
		BusinessObject bo = params.getBo();
		boolean rs = false;
		try {

			BOFactoryServices services = BOFactoryServices.getInstance();
			rs = services.deleteBusinessObject(bo, params.getType());
			// On false the method returns at once, and no success log is written.
			if (!rs)
				return rs;

			VCIInvocationInfo info = HibernateSessionFactory.getVciSessionInfo();
			String ip = "127.0.0.1";
			if (info != null) {
				ip = info.clientIPInfo;
				if (info.clientIPInfo == null || "".equals(info.clientIPInfo))
					ip = "127.0.0.1";
			}
			LogRecordUtil.writeGeneralSuccessLog(bo, "删除");
		} catch (Exception e) {
			throw getLocalString("P0010SOF-00003", e);
		} catch (Throwable e) {
			throw getLocalString("P0010SOF-00003", e);
		}
		return rs;
	}
}
