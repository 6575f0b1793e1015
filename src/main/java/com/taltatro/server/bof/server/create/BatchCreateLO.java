/*
 * Creates a batch of link objects through the link object service and returns whatever that
 * service call returns, without writing an operation log.
 */
package com.taltatro.server.bof.server.create;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.VCIError;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.LOFactoryService;

public class BatchCreateLO extends ServiceFacadeExecuteHelper
{

	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance()
	{
		if (instance == null)
			instance = new BatchCreateLO();
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable
	{
		try {
			LOFactoryService services = LOFactoryService.getInstance();
			
			return services.batchCreateLinkObject(super.params.getLos());
		}
		catch (VCIError e) {
			throw this.getLocalString(e.code, e);
		}
		catch (Exception e) {
			// Failures other than VCIError are written to the server log and then mapped to the
			// link object code P0010LOL-00001, not the business object code used by the other
			// creators.
			ServerWithLog4j.logger.error(e);
			throw this.getLocalString("P0010LOL-00001", e);
		}
		catch (Throwable t) {
			ServerWithLog4j.logger.error(t);
			throw this.getLocalString("P0010LOL-00001", t);
		}
	}

}
