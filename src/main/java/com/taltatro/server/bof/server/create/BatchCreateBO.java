/*
 * Creates a batch of business objects in one service call, logs them as created and returns the
 * array the service gives back.
 */
package com.taltatro.server.bof.server.create;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

/*
 * 批量创建业务对象
 */
public class BatchCreateBO extends ServiceFacadeExecuteHelper
{
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance()
	{
		if (instance == null)
			instance = new BatchCreateBO();
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable
	{
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();
			// The revision and new-version flags from the request are passed straight through to
			// the service.
			BusinessObject[] currentBOs = services.batchCreateBusinessObject(super.params.getBos(), super.params.isRevision(),super.params.isNewVersion());
			
			LogRecordUtil.batchWriteLog(currentBOs,"创建");
			
			return currentBOs;
		}
		catch (VCIError e) {
			// A VCIError keeps its own code; any other exception or throwable is mapped to the
			// generic code P0010SOF-00001.
			throw super.getLocalString(e.code, e);
		}
		catch (Exception e) {
			throw this.getLocalString("P0010SOF-00001", e);
		}
		catch (Throwable t) {
			throw this.getLocalString("P0010SOF-00001", t);
		}
	}

}
