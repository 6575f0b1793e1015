/*
 * Deletes a single link object through the link factory service, returning the service result
 * directly and converting any exception or error into one localised failure.
 */
package com.taltatro.server.bof.server.delete;

import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.LOFactoryService;

public class DeleteLO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null)
			instance = new DeleteLO();
		return instance;
	}

	protected Object doAction() throws Throwable {
		try {
			LOFactoryService services = LOFactoryService.getInstance();
			// Nothing is logged after this delete.
			return services.deleteLinkObject(params.getLo());
		} catch (Exception e) {
			throw getLocalString("P0010LOL-00003", e);
		} catch (Throwable e) {
			throw getLocalString("P0010LOL-00003", e);
		}
	}
}
