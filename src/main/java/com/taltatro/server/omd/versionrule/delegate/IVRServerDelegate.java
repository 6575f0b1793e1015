/*
 * Contract between the version rule servant and its delegate: writes that return a boolean, reads
 * of all rules or of one by name, and xml2DB, which takes a user name. Every method may throw
 * PLException.
 */
package com.taltatro.server.omd.versionrule.delegate;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.vrm.VersionRule;

public interface IVRServerDelegate {
    public boolean addVersionRule(VersionRule vr) throws PLException;

    public boolean modifyVersionRule(VersionRule vr) throws PLException;

    public boolean deleteVersionRule(VersionRule vr) throws PLException;

    public boolean deleteVersionRules(VersionRule[] vrs) throws PLException;

    public VersionRule[] getVersionRules() throws PLException;

    public VersionRule getVersionRule(String name) throws PLException;

    public boolean xml2DB(String userName) throws PLException;
}
