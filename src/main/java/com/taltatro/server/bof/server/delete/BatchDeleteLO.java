/*
 * Deletes a batch of link objects through the link factory service and returns its result
 * unchanged, wrapping any exception or error with one message key.
 */
package com.taltatro.server.bof.server.delete;

import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.LOFactoryService;

public class BatchDeleteLO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null)
			instance = new BatchDeleteLO();
		return instance;
	}

	protected Object doAction() throws Throwable {
		try {
			LOFactoryService services = LOFactoryService.getInstance();
			// The service result is returned as is, and no log entry is written on this path.
			return services.batchDeleteLinkObject(params.getLos());
		} catch (Exception e) {
			throw getLocalString("P0010LOL-00003", e);
		} catch (Throwable e) {
			throw getLocalString("P0010LOL-00003", e);
		}
	}
}
