/*
 * Creates business objects and link objects in one service call, using the holder supplied in the
 * request, then logs the business objects as created and returns true.
 */
package com.taltatro.server.bof.server.create;

import com.taltatro.corba.common.VCIError;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

public class BatchCreateBOLOTS extends ServiceFacadeExecuteHelper
{

	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance()
	{
		if (instance == null)
			instance = new BatchCreateBOLOTS();
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable
	{
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();

			// Unlike BatchCreateBOLO, the holder comes from the request through getTs instead of
			// being created here.
			services.batchCreateBusinessObjectWithLink(super.params.getBos(), super.params.getLos(), super.params.getTs());

			LogRecordUtil.batchWriteLog(super.params.getBos(),"创建");
			
			return true;
		}
		catch (VCIError e) {
			// A VCIError keeps its code; other failures map to P0010SOF-00001 with no server log
			// entry.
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
