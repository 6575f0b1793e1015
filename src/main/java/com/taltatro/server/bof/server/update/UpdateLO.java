/*
 * Saves one link object from the request together with the attribute default values for its link
 * type, and returns the service's result directly without writing a log.
 */
package com.taltatro.server.bof.server.update;

import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.LOFactoryService;

public class UpdateLO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null) {
			instance = new UpdateLO();
		}
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable {
		LinkObject lo = params.getLo();
		try {
			LOFactoryService services = LOFactoryService.getInstance();

			// The default map is looked up by lo.ltName before the update, so a null link object
			// fails inside the try and is rethrown as P0010LOL-00002.
			return services.updateLinkObject(lo,services.getLOAttributeItemDefaultValMap(lo.ltName));
		} catch (Exception e) {
			e.printStackTrace();
			throw getLocalString("P0010LOL-00002", e);
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010LOL-00002", e);
		}
	}

}
