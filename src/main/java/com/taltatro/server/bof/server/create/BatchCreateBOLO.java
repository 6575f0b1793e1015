/*
 * Creates business objects together with link objects in one service call, logs the business
 * objects as created and returns true. Failures are converted through getLocalString, and failures
 * other than VCIError are first written to the server log.
 */
package com.taltatro.server.bof.server.create;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

import javax.xml.rpc.holders.LongHolder;

/*
 * 批量创建业务对象和关系对象
 */
public class BatchCreateBOLO extends ServiceFacadeExecuteHelper
{
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance()
	{
		if (instance == null)
			instance = new BatchCreateBOLO();
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable
	{
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();

			// A fresh holder is supplied for the service's out-parameter.
			LongHolder ts = new LongHolder();

			services.batchCreateBusinessObjectWithLink(params.getBos(), params.getLos(), ts);

			VCIInvocationInfo info = HibernateSessionFactory.getVciSessionInfo();
			String ip = "127.0.0.1";
			if (info != null) {
				if (info.clientIPInfo != null && !"".equals(info.clientIPInfo))
					ip = info.clientIPInfo;
			}

			LogRecordUtil.batchWriteLog(params.getBos(),"创建");

			// Only a thrown error reports failure here; reaching this line always yields true.
			return true;
		}
		catch (VCIError e) {
			throw this.getLocalString(e.code, e);
		}
		catch (Exception e) {

			// Logged before conversion so the original exception reaches the server log.
			ServerWithLog4j.logger.error(e);

			throw this.getLocalString("P0010SOF-00001", e);
		}
		catch (Throwable t) {

			ServerWithLog4j.logger.error(t);
			throw this.getLocalString("P0010SOF-00001", t);
		}
	}

}
