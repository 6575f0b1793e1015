/*
 * Builds a localized VCIError for the workflow module from an error key and an optional cause.
 */
package com.taltatro.server.workflow.server;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.VCIError;
import com.taltatro.server.base.exception.ExceptionLocalHandler;

public class ServerErrorTool {
	public static VCIError getVCIError(String key, Throwable e) {
		VCIError error = null;
		// With no cause, the error has the key and no arguments. An existing VCIError is passed
		// through with its own key, and the given key is ignored. Any other throwable becomes the
		// key plus two arguments: its exception string and its detail.
		if (e == null) {
			error = new VCIError(key, new String[] {});
		} else if (e instanceof VCIError) {
			error = (VCIError) e;
		} else {
			error = new VCIError(key, new String[] { VciExceptionTool.getExceptionStr(e),
					VciExceptionTool.getExceptionDetail(e) });
		}
		// Every branch is localized using the "RMIPWorkflow" resource name.
		VCIError rsError = ExceptionLocalHandler.getInstance().getLocalString(error,
				"RMIPWorkflow");
		return rsError;
	}
}
