/*
 * Creates several business objects joined by a single link object. Blank IDs on each business
 * object and on the link are generated first. All of them then go to the service in one call, the
 * business objects are logged as created and true is returned.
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

import javax.xml.rpc.holders.LongHolder;

/*
 * 创建业务对象和关系对象
 */
public class CreateBOLO extends ServiceFacadeExecuteHelper
{
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance()
	{
		if (instance == null)
			instance = new CreateBOLO();
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable
	{

		BusinessObject[] bos = super.params.getBos();
		LinkObject lo = super.params.getLo();
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();
			// A null bos array throws NullPointerException here, which maps to P0010SOF-00001
			// below.
			for (int i = 0; i < bos.length; i++) {
				if (bos[i].oid.trim().equals(""))
					bos[i].oid = ObjectUtility.getNewObjectID36();
				if (bos[i].revisionid.trim().equals(""))
					bos[i].revisionid = ObjectUtility.getNewObjectID36();
				if (bos[i].nameoid.trim().equals(""))
					bos[i].nameoid = ObjectUtility.getNewObjectID36();
				// The link's oid is checked inside the loop, so it is filled at most once, on the
				// first pass. With an empty bos array the loop never runs and the link keeps its
				// oid as given, even if blank.
				if (lo.oid.trim().equals(""))
					lo.oid = ObjectUtility.getNewObjectID36();
			}

			LongHolder ts = new LongHolder();
			// A fresh holder is supplied for the service's out-parameter.
			services.createBusinessObject(bos, lo, ts);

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
