/*
 * Turns any throwable into a VCIError localized through ExceptionLocalHandler, so every delegate
 * reports failures the same way.
 */
package com.taltatro.server.bof.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.VCIError;
import com.taltatro.server.base.exception.ExceptionLocalHandler;

public class FactoryBaseDelegate
{

    public VCIError getLocalString(String key, Throwable e)
    {
        VCIError error = null;
        // A null cause gives an error with the key and no parameters; an existing VCIError is
        // reused and the key is ignored; anything else carries its message and detail as two
        // parameters.
        if (e == null)
        {
            error = new VCIError(key, new String[]
            {});
        }
        else if (e instanceof VCIError)
        {
            error = (VCIError) e;
        }
        else
        {
            error = new VCIError(key, new String[]
            { VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e) });
        }
        VCIError rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMBOFactory");
        return rsError;
    }
}
