/*
 * Creates one link object, generating an oid when it is empty, and returns the service's result
 * after passing it through dealBusinessObjectNullValue.
 */
package com.taltatro.server.bof.server.create;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.LOFactoryService;

public class CreateLO extends ServiceFacadeExecuteHelper
{

	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance()
	{
		if (instance == null)
			instance = new CreateLO();
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable
	{
		LinkObject lo = super.params.getLo();
		
		try {
			// Compared without trim, so an oid made of spaces is kept, unlike in the business
			// object creators. A null oid throws and maps to P0010LOL-00001.
			if(lo.oid.equals(""))
			{
				lo.oid =ObjectUtility.getNewObjectID36();
			}

			LOFactoryService services = LOFactoryService.getInstance();
			LinkObject rs =services.createLinkObject(lo);			
			// Applied to the returned link object, not the request object, before it is sent back.
			this.dealBusinessObjectNullValue(rs);
			return rs;
		}
		catch (VCIError e) {
			throw this.getLocalString(e.code, e);
		}
		catch (Exception e) {
			throw this.getLocalString("P0010LOL-00001", e);
		}
		catch (Throwable t) {
			throw this.getLocalString("P0010LOL-00001", t);
		}
	}

}
