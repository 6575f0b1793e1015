/*
 * Singleton behind the version rule servant that serves reads from OMCacheProvider and sends
 * writes to VRService. Each successful write is then mirrored into the Redis hash through
 * VRServerCacheUtil. A write that returns false leaves the cache untouched, and any Throwable is
 * printed and rethrown as a localised PLException with an operation code, so the cache only
 * changes after storage reports success.
 */
package com.taltatro.server.omd.versionrule.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.vrm.VersionRule;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.versionrule.cache.VRServerCacheUtil;
import com.taltatro.server.omd.versionrule.service.VRService;

public class VRServerDelegate implements IVRServerDelegate {
    private static VRServerDelegate instance = null;

    private VRServerDelegate() {
    }

    public static VRServerDelegate getInstance() {
        if (instance == null)
            instance = new VRServerDelegate();
        return instance;
    }

    /**
     * Wraps the cause's short text and detail into a PLException, then passes it through
     * ExceptionLocalHandler with the PLMVERSION group to get the localised message.
     */
    protected PLException getLocalVciError(String errorCode, Throwable e) {
        PLException rsError = new PLException(errorCode, new String[]{VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e)});
        rsError = ExceptionLocalHandler.getInstance().getLocalString(rsError, "PLMVERSION");
        return rsError;
    }

    public VersionRule[] getVersionRules() throws PLException {
        return OMCacheProvider.getVersionRules();
    }

    public VersionRule getVersionRule(String name) throws PLException {
        return OMCacheProvider.getVersionRule(name);
    }

    public boolean addVersionRule(VersionRule vr) throws PLException {
        try {
            boolean success = VRService.getInstance().addVersionRule(vr);
            if (success) {
                VRServerCacheUtil.setVersionRule(vr);
            }
            return success;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010VERSION-00001", e);
        }
    }

    public boolean modifyVersionRule(VersionRule vr) throws PLException {
        try {
            // The stored copy must be read before the update, because afterwards its old name is
            // gone. Renaming "Alpha" to "Beta" deletes the field "alpha" and sets "beta". Renaming
            // "Alpha" to "ALPHA" skips the delete, since the lower-cased field "alpha" is simply
            // overwritten.
            VersionRule old = VRService.getInstance().getVersionRuleByOid(vr.oid);
            boolean success = VRService.getInstance().modifyVersionRule(vr);
            if (success) {
                // a renamed rule leaves its old name
                if (old != null && !old.name.equalsIgnoreCase(vr.name)) {
                    VRServerCacheUtil.delVersionRule(old.name);
                }
                VRServerCacheUtil.setVersionRule(vr);
            }
            return success;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010VERSION-00002", e);
        }
    }

    public boolean deleteVersionRule(VersionRule vr) throws PLException {
        try {
            boolean success = VRService.getInstance().deleteVersionRule(vr);
            if (success) {
                VRServerCacheUtil.delVersionRule(vr.name);
            }
            return success;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010VERSION-00003", e);
        }
    }

    public boolean deleteVersionRules(VersionRule[] vrs) throws PLException {
        try {
            // Cache fields are removed only when the whole batch reports success; on false none
            // are touched.
            boolean success = VRService.getInstance().deleteVersionRules(vrs);
            if (success) {
                for (VersionRule vr : vrs) {
                    VRServerCacheUtil.delVersionRule(vr.name);
                }
            }
            return success;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010VERSION-00003", e);
        }
    }

    public boolean xml2DB(String userName) throws PLException {
        // Passes straight to VRService without refreshing the cache or wrapping errors.
        return VRService.getInstance().xml2DB(userName);
    }
}
