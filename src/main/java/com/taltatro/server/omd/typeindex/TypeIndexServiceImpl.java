/*
 * Ice servant for type index definitions. Each operation ignores the Ice Current context, passes
 * its arguments straight to the TypeIndexDelegate singleton and returns whatever it returns.
 * Errors reach the caller as the PLException the delegate builds, so logging and error codes are
 * handled there, not here.
 */
package com.taltatro.server.omd.typeindex;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.tim.TypeIndexDef;
import com.taltatro.corba.omd.tim.TypeIndexService;
import com.taltatro.server.omd.typeindex.delegate.TypeIndexDelegate;
import com.zeroc.Ice.Current;

public class TypeIndexServiceImpl implements TypeIndexService {
    @Override
    public TypeIndexDef[] getBTIndexDefs(String btName, Current current) throws PLException {
        return TypeIndexDelegate.getInstance().getBTIndexDefs(btName);
    }

    @Override
    public TypeIndexDef[] getLTIndexDefs(String ltName, Current current) throws PLException {
        return TypeIndexDelegate.getInstance().getLTIndexDefs(ltName);
    }

    @Override
    public void saveIndexDef(TypeIndexDef def, Current current) throws PLException {
        TypeIndexDelegate.getInstance().saveIndexDef(def);
    }

    @Override
    public void saveIndexDefs(TypeIndexDef[] defs, Current current) throws PLException {
        // Batch save and update go through the delegate's loops, so an array is not applied as a
        // unit: items before a failing one are already stored when the exception arrives.
        TypeIndexDelegate.getInstance().saveIndexDefs(defs);
    }

    @Override
    public void updateIndexDef(TypeIndexDef def, Current current) throws PLException {
        TypeIndexDelegate.getInstance().updateIndexDef(def);
    }

    @Override
    public void updateIndexDefs(TypeIndexDef[] defs, Current current) throws PLException {
        TypeIndexDelegate.getInstance().updateIndexDefs(defs);
    }

    @Override
    public void delIndexDef(String defOID, Current current) throws PLException {
        TypeIndexDelegate.getInstance().delIndexDef(defOID);
    }

    @Override
    public void delIndexDefs(String[] defOIDs, Current current) throws PLException {
        TypeIndexDelegate.getInstance().delIndexDefs(defOIDs);
    }
}
