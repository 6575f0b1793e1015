/*
 * Creates one business object. Blank identifiers are first filled with IDs newly generated by
 * ObjectUtility. The object then goes to the service with the request's revision and new-version
 * flags. A success log entry is written, and the object the service returns is sent back.
 */
package com.taltatro.server.bof.server.create;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;

public class CreateBO extends ServiceFacadeExecuteHelper
{
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance()
	{
		if (instance == null)
			instance = new CreateBO();
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable
	{
		BusinessObject bo = super.params.getBo();
		
		try {
			BOFactoryServices services = BOFactoryServices.getInstance();
			// Values are trimmed first, so an ID made only of spaces counts as blank and is
			// replaced. A null oid, revisionid or nameoid throws NullPointerException, which is
			// caught below and mapped to P0010SOF-00001.
			if (bo.oid.trim().equals(""))
				bo.oid = ObjectUtility.getNewObjectID36();
			if (bo.revisionid.trim().equals(""))
				bo.revisionid = ObjectUtility.getNewObjectID36();
			if (bo.nameoid.trim().equals(""))
				bo.nameoid = ObjectUtility.getNewObjectID36();
			BusinessObject currentBO = services.createBusinessObject(bo, super.params.isRevision(),super.params.isNewVersion());
			
			// The log entry is written for the request object bo, which now carries any generated
			// IDs, rather than for the returned object.
			LogRecordUtil.writeGeneralSuccessLog(bo,"创建");
			
			return currentBO;
		}
		catch (VCIError e) {
			throw this.getLocalString(e.code, e);
		}
		catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw this.getLocalString("P0010SOF-00001", e);
		}
		catch (Throwable t) {

			ServerWithLog4j.logger.error(t);
			throw this.getLocalString("P0010SOF-00001", t);
		}
	}

}
