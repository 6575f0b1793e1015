/*
 * Process-wide singleton that forwards type index reads and writes to the TIService singleton and
 * turns any exception into a PLException tagged with a per-operation code. Each method follows one
 * pattern: it calls TIService inside a try, and on failure logs the exception through
 * ServerWithLog4j and then throws the wrapped error. Batch methods loop over their arrays inside a
 * single try.
 */
package com.taltatro.server.omd.typeindex.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.tim.TypeIndexDef;
import com.taltatro.server.omd.typeindex.service.TIService;

public class TypeIndexDelegate {
    private static TypeIndexDelegate instance = null;

    private TypeIndexDelegate() {
    }

    /**
     * Creates the instance lazily on first call; it holds no state, so callers only ever get a
     * stateless forwarder.
     */
    public static TypeIndexDelegate getInstance() {
        if (instance == null) {
            instance = new TypeIndexDelegate();
        }
        return instance;
    }

    /**
     * The PLException carries the code plus two strings taken from the cause, its short text first
     * and its detail second; every catch block here throws this form.
     */
    protected PLException getLocalVciError(String errorCode, Throwable e) {
        PLException rsError = new PLException(errorCode, new String[]{VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e)});
        return rsError;
    }

    public TypeIndexDef[] getBTIndexDefs(String btName) throws PLException {
        try {
            return TIService.getInstance().getTypeIndexs(btName);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw getLocalVciError("TID_0001", e);
        }
    }

    public TypeIndexDef[] getLTIndexDefs(String ltName) throws PLException {
        try {
            // Reads through the same getTypeIndexs lookup as getBTIndexDefs; only the failure code
            // differs, TID_0002 instead of TID_0001.
            return TIService.getInstance().getTypeIndexs(ltName);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw getLocalVciError("TID_0002", e);
        }
    }

    public void saveIndexDef(TypeIndexDef def) throws PLException {
        try {
            TIService.getInstance().addTypeIndex(def);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw getLocalVciError("TID_0003", e);
        }
    }

    public void saveIndexDefs(TypeIndexDef[] defs) throws PLException {
        try {
            // An empty array stores nothing and returns normally, while a null array fails at the
            // loop and becomes TID_0004. If the third of five items fails, the first two stay
            // added and the last two are never tried.
            for (TypeIndexDef def : defs) {
                TIService.getInstance().addTypeIndex(def);
            }
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw getLocalVciError("TID_0004", e);
        }
    }

    public void updateIndexDef(TypeIndexDef def) throws PLException {
        try {
            TIService.getInstance().modifyTypeIndex(def);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw getLocalVciError("TID_0003", e);
        }
    }

    public void updateIndexDefs(TypeIndexDef[] defs) throws PLException {
        try {
            for (TypeIndexDef def : defs) {
                TIService.getInstance().modifyTypeIndex(def);
            }
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw getLocalVciError("TID_0004", e);
        }
    }

    public void delIndexDef(String defOID) throws PLException {
        try {
            TIService.getInstance().deleteTypeIndex(defOID);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw getLocalVciError("TID_0005", e);
        }
    }

    public void delIndexDefs(String[] defOIDs) throws PLException {
        try {
            for (String defOID : defOIDs) {
                TIService.getInstance().deleteTypeIndex(defOID);
            }
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw getLocalVciError("TID_0006", e);
        }
    }
}
