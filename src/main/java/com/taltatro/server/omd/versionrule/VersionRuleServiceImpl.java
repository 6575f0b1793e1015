/*
 * Ice servant for version rules that hands each call, without its Current context, to the delegate
 * and returns the result unchanged. Reads therefore come from the delegate's cache, while add,
 * modify and delete go to storage and then refresh the cache. The delegate's xml2DB is not reached
 * from here.
 */
package com.taltatro.server.omd.versionrule;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.vrm.VersionRule;
import com.taltatro.corba.omd.vrm.VersionRuleService;
import com.taltatro.server.omd.versionrule.delegate.IVRServerDelegate;
import com.taltatro.server.omd.versionrule.delegate.VRServerDelegate;
import com.zeroc.Ice.Current;

public class VersionRuleServiceImpl implements VersionRuleService {
    /**
     * Looked up on every call, so all operations share the one VRServerDelegate singleton, seen
     * only through IVRServerDelegate.
     */
    private IVRServerDelegate getVRServerDelegate() {
        IVRServerDelegate vrDelegate = null;
        vrDelegate = VRServerDelegate.getInstance();
        return vrDelegate;
    }

    public boolean addVersionRule(VersionRule vr, Current ctx) throws PLException {
        return getVRServerDelegate().addVersionRule(vr);
    }

    public boolean modifyVersionRule(VersionRule vr, Current ctx) throws PLException {
        return getVRServerDelegate().modifyVersionRule(vr);
    }

    public boolean deleteVersionRule(VersionRule vr, Current ctx) throws PLException {
        return getVRServerDelegate().deleteVersionRule(vr);
    }

    public boolean deleteVersionRules(VersionRule[] vrs, Current ctx) throws PLException {
        return getVRServerDelegate().deleteVersionRules(vrs);
    }

    public VersionRule[] getVersionRules(Current ctx) throws PLException {
        return getVRServerDelegate().getVersionRules();
    }

    public VersionRule getVersionRule(String name, Current ctx) throws PLException {
        return getVRServerDelegate().getVersionRule(name);
    }
}
