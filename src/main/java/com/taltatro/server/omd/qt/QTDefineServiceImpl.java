/*
 * Serves the Ice operations for QTD and QTInfo objects under the name held in
 * ServiceNames.QTDSERVICE. Building the servant fills the QTD server cache first. Every operation
 * after that is a direct pass-through to the delegate singleton. The only logic here is which
 * delegate method each operation reaches, and several of those names differ from the Ice operation
 * names.
 */
package com.taltatro.server.omd.qt;

import com.taltatro.common.ServiceNames;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.qtm.QTD;
import com.taltatro.corba.omd.qtm.QTDService;
import com.taltatro.corba.omd.qtm.QTInfo;
import com.taltatro.server.BaseService;
import com.taltatro.server.omd.qt.cache.QTDServerCacheUtil;
import com.taltatro.server.omd.qt.delegate.QTDServiceDelegate;
import com.zeroc.Ice.Current;

/**
 * Ice servant for QTDService. Each operation forwards to the shared QTDServiceDelegate, and the
 * Ice Current argument is not used.
 */
public class QTDefineServiceImpl extends BaseService implements QTDService {
    public  QTDefineServiceImpl() {
        // The cache is loaded when the servant is built, because the exists and get operations
        // read only from the cache.
        QTDServerCacheUtil.initCache();
    }

    @Override
    public String getServiceName() {
        return ServiceNames.QTDSERVICE;
    }

    @Override
    public boolean isExistsQTD(String name, Current current) throws PLException {
        return QTDServiceDelegate.getInstance().isExistsQTD(name);
    }

    @Override
    public boolean addQTD(QTD qtd, Current current) throws PLException {
        // Adding is routed to saveQTD, so whatever separates creating a definition from saving one
        // lives in the delegate and not here.
        return QTDServiceDelegate.getInstance().saveQTD(qtd);
    }

    @Override
    public QTD[] getBizTypeQTDs(String btName, Current current) throws PLException {
        // Lookups by business-type name and by link-type name reach separate delegate methods, and
        // their arrays are returned as the delegate gives them.
        return QTDServiceDelegate.getInstance().getQTDsByBizType(btName);
    }

    @Override
    public QTD[] getLinkTypeQTDs(String ltName, Current current) throws PLException {
        return QTDServiceDelegate.getInstance().getQTDsByLinkType(ltName);
    }

    @Override
    public QTD getQTDByName(String name, Current current) throws PLException {
        return QTDServiceDelegate.getInstance().getQTDByName(name);
    }

    @Override
    public boolean modifyQTD(QTD qtd, Current current) throws PLException {
        // Modification is routed to updateQTD, another case where the Ice and delegate names
        // differ, as with addQTD.
        return QTDServiceDelegate.getInstance().updateQTD(qtd);
    }

    @Override
    public boolean deleteQTD(String qtdName, Current current) throws PLException {
        return QTDServiceDelegate.getInstance().deleteQTD(qtdName);
    }

    @Override
    public QTD[] getAllQTDs(Current current) throws PLException {
        return QTDServiceDelegate.getInstance().getAllQTD();
    }

    @Override
    public QTD[] getAllBizTypeQTDs(Current current) throws PLException {
        // The two getAll operations call getAllBTMQTDS and getAllLinkQTDS, whose names do not
        // follow the Ice names or getAllQTD.
        return QTDServiceDelegate.getInstance().getAllBTMQTDS();
    }

    @Override
    public QTD[] getAllLinkTypeQTDs(Current current) throws PLException {
        return QTDServiceDelegate.getInstance().getAllLinkQTDS();
    }

    @Override
    public boolean saveQT(QTInfo qtWrapper, Current current) throws PLException {
        // Saving a QTInfo goes through saveQT, which is distinct from the saveQTD that addQTD uses
        // for QTD objects.
        return QTDServiceDelegate.getInstance().saveQT(qtWrapper);
    }

    @Override
    public QTInfo[] getObjTypeQTs(String btmName, Current current) throws PLException {
        return QTDServiceDelegate.getInstance().getObjTypeQTs(btmName);
    }

    @Override
    public boolean isExistsQT(String name, Current current) throws PLException {
        return QTDServiceDelegate.getInstance().isExistsQT(name);
    }

    /**
     * Success comes back as true. A failure arrives as a PLException rather than as false.
     */
    @Override
    public boolean deleteQTs(String[] qtNames, Current current) throws PLException {
        return QTDServiceDelegate.getInstance().deleteQTS(qtNames);
    }

    @Override
    public QTInfo getQT(String qtName, Current current) throws PLException {
        return QTDServiceDelegate.getInstance().getQT(qtName);
    }

    /**
     * Takes no arguments. It reads every PL_QTEMPLATE row and puts each one into the cache through
     * the delegate.
     */
    @Override
    public boolean updateQT(Current current) throws PLException {
        return QTDServiceDelegate.getInstance().updateQT();
    }

    @Override
    public QTInfo[] getAllQTs(Current current) throws PLException {
        return QTDServiceDelegate.getInstance().getAllQTS();
    }


}
