/*
 * Helpers shared by service facades: turning an exception into a localized VCIError, filling null
 * fields of a link object with empty values, and looking up the label of a business type in the
 * cache. The constructor is protected, so outside its package the class is only reachable through
 * subclasses.
 */
package com.taltatro.server.bof.server;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.cache.OMCacheProvider;

import org.apache.commons.lang3.StringUtils;

public class ServiceFacadeUtil 
{
    protected ServiceFacadeUtil() 
    {
    }
    
    private static UserEntityInfo userEntity = new UserEntityInfo();

    /**
     * <li>消息本地化</li>
     */
    protected VCIError getLocalString(String key, Throwable e)
    {
        VCIError error = null;
        // Three cases: no cause gives an error with only the key; a VCIError is passed on as it is
        // and the key is ignored; anything else carries its exception text and detail as
        // arguments.
        if (e == null)
        {
            error = new VCIError(key, new String[]
            {
            });
        }
        else if (e instanceof VCIError)
        {
            error = (VCIError) e;
        }
        else
        {
            error = new VCIError(key, new String[]
            {
                    VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e)
            });
        }
        // All three cases are localized by the handler with "PLMBOFactory" before returning.
        VCIError rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMBOFactory");
        return rsError;
    }
    protected void dealBusinessObjectNullValue(LinkObject lo)
    {
        lo.oid = lo.oid == null ? "" : lo.oid;
        lo.creator = lo.creator == null ? "" : lo.creator;
        lo.modifier = lo.modifier == null ? "" : lo.modifier;
        lo.ltName = lo.ltName == null ? "" : lo.ltName;

        lo.fromOid = lo.fromOid == null ? "" : lo.fromOid;
        lo.fromRevOid = lo.fromRevOid == null ? "" : lo.fromRevOid;
        lo.fromNameOid = lo.fromNameOid == null ? "" : lo.fromNameOid;
        lo.fromBTName = lo.fromBTName == null ? "" : lo.fromBTName;

        lo.toOid = lo.toOid == null ? "" : lo.toOid;
        lo.toRevOid = lo.toRevOid == null ? "" : lo.toRevOid;
        lo.toNameOid = lo.toNameOid == null ? "" : lo.toNameOid;
        lo.toBTName = lo.toBTName == null ? "" : lo.toBTName;

        // The new attribute list is reset to empty even if it held values; only the history list
        // is kept.
        lo.newAttrValList = new AttributeValue[0];
        if (lo.hisAttrValList == null)
        {
            lo.hisAttrValList = new AttributeValue[0];
        }

        for (int i = 0; i < lo.hisAttrValList.length; i++)
        {
            // Each entry must itself be non-null, or this line throws NullPointerException.
            if (lo.hisAttrValList[i].attrVal == null)
            {
                lo.hisAttrValList[i].attrVal = "";
            }
        }

    }

    protected synchronized String getBtmShowName(String btmName)
    {
        // Blank or unknown type names give an empty string rather than null.
        if (StringUtils.isBlank(btmName)) return "";
        BizType bt = OMCacheProvider.getBizType(btmName);
        if (bt == null)
        {
            return "";
        }
        return bt.label;
    }

    
    
    
}
