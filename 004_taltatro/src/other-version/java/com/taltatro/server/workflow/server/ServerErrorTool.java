/*
 * Turns any throwable into a PLException under the given code, passing an existing PLException
 * through unchanged, then localizes it via ExceptionLocalHandler for the RMIPWorkflow resource.
 */
package com.taltatro.server.workflow.server;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.PLException;
import com.taltatro.server.base.exception.ExceptionLocalHandler;

public class ServerErrorTool {

	public static PLException getPLException(String key, Throwable e) {
		PLException error = null;
		// A null cause produces an exception with no message arguments.
		if (e == null) {
			error = new PLException(key, new String[0]);
		} else if (e instanceof PLException) {
			error = (PLException) e;
		} else {
			error = new PLException(key, new String[] { VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e) });
		}
		PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "RMIPWorkflow");
		return rsError;
	}
}
