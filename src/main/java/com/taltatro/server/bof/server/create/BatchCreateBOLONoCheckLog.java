/*
 * Creates business objects and link objects through the service's no-check batch variant, logs the
 * business objects as created and returns true once the call completes without throwing.
 */
package com.taltatro.server.bof.server.create;

import com.taltatro.corba.common.VCIError;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

import org.omg.CORBA.StringHolder;

public class BatchCreateBOLONoCheckLog extends ServiceFacadeExecuteHelper
{

	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance()
	{
		if (instance == null)
			instance = new BatchCreateBOLONoCheckLog();
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable
	{
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();

			// Unlike the checked variant, this service call takes a StringHolder as its
			// out-parameter, and a new empty one is supplied.
			StringHolder ts = new StringHolder();
			services.batchCreateBusinessObjectWithLinkNoCheck(super.params.getBos(),super.params.getLos(), ts);

			LogRecordUtil.batchWriteLog(params.getBos(),"创建");
			
			return true;
		}
		catch (VCIError e) {
			throw this.getLocalString(e.code, e);
		}
		catch (Exception e) {
			// Failures other than VCIError map to P0010SOF-00001 without being written to the
			// server log.
			throw this.getLocalString("P0010SOF-00001", e);
		}
		catch (Throwable t) {
			throw this.getLocalString("P0010SOF-00001", t);
		}
	}

}
