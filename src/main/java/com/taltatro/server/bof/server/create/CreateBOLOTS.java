/*
 * Creates several business objects joined by one link object, as CreateBOLO does, but passes the
 * holder carried in the request instead of a new one. Blank IDs are generated first, the service
 * is called once, the business objects are logged as created and true is returned.
 */
package com.taltatro.server.bof.server.create;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

/**
 * 创建业务对象和关系对象
 */
public class CreateBOLOTS extends ServiceFacadeExecuteHelper
{
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance()
	{
		if (instance == null)
			instance = new CreateBOLOTS();
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable
	{

		BusinessObject[] bos = super.params.getBos();
		LinkObject lo = super.params.getLo();
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();
			for (int i = 0; i < bos.length; i++) {
				// The trimmed comparison means IDs made only of spaces count as blank. A null ID
				// field throws NullPointerException, which is mapped to P0010SOF-00001.
				if (bos[i].oid.trim().equals(""))
					bos[i].oid = ObjectUtility.getNewObjectID36();
				if (bos[i].revisionid.trim().equals(""))
					bos[i].revisionid = ObjectUtility.getNewObjectID36();
				if (bos[i].nameoid.trim().equals(""))
					bos[i].nameoid = ObjectUtility.getNewObjectID36();
				// Checked on each pass but filled at most once; an empty bos array leaves the
				// link's oid untouched.
				if (lo.oid.trim().equals(""))
					lo.oid = ObjectUtility.getNewObjectID36();
			}

			services.createBusinessObject(bos, lo, super.params.getTs());

			VCIInvocationInfo info = HibernateSessionFactory.getVciSessionInfo();
			String ip = "127.0.0.1";
			if (info != null) {
				if (info.clientIPInfo != null && !"".equals(info.clientIPInfo))
					ip = info.clientIPInfo;
			}

			LogRecordUtil.batchWriteLog(bos,"创建");

			return true;
		}
		catch (VCIError e) {
			// A VCIError keeps its own code, and no catch block here writes to the server log.
			throw this.getLocalString(e.code, e);
		}
		catch (Exception e) {
			throw this.getLocalString("P0010SOF-00001", e);
		}
		catch (Throwable t) {
			throw this.getLocalString("P0010SOF-00001", t);
		}
	}

}
