/*
 * Updates a batch of link objects through the link-object service and returns the service's result
 * as it is, without writing a log.
 */
package com.taltatro.server.bof.server.update;

import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.LOFactoryService;

public class BatchUpdateLO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null) {
			instance = new BatchUpdateLO();
		}
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable {
		try {
			LOFactoryService services = LOFactoryService.getInstance();
			return services.batchUpdateLinkObject(params.getLos());
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions and errors both end as localized error P0010LOL-00002, with the original
			// handed to getLocalString.
			throw getLocalString("P0010LOL-00002", e);
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010LOL-00002", e);
		}
	}

}
