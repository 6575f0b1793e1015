/*
 * Implements the query template service as a thin forwarder. Every operation fetches
 * QTDServiceDelegate through getInstance and returns the delegate's result for the same argument,
 * never reading the Ice Current. Nothing here catches exceptions, so a VCIError from the delegate
 * reaches the client unchanged. Two kinds of records pass through: QTD definitions, looked up per
 * business type or link type, and QTInfo templates, looked up per object type or name.
 */
package com.taltatro.server.omd.qt;

import com.taltatro.common.ServiceNames;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.qtm.QTD;
import com.taltatro.corba.omd.qtm.QTDService;
import com.taltatro.corba.omd.qtm.QTInfo;
import com.taltatro.server.BaseService;
import com.taltatro.server.omd.qt.cache.QTDServerCacheUtil;
import com.taltatro.server.omd.qt.delegate.QTDServiceDelegate;
import com.zeroc.Ice.Current;

public class QTDefineServiceImpl extends BaseService implements QTDService {

    /**
     * Each construction calls initCache. Both QTDefineBoxService.start and the first
     * OMDServiceImpl.getQTDService build an instance, so initCache can run more than once in one
     * process.
     */
    public QTDefineServiceImpl() {
        QTDServerCacheUtil.initCache();
    }

    @Override
    public String getServiceName() {
        return ServiceNames.QTDSERVICE;
    }

    @Override
    public boolean isExistsQTD(String qtdeName, Current __current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.isExistsQTD(qtdeName);
    }

    @Override
    public boolean addQTD(QTD qtd , Current current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.saveQTD(qtd);
    }

    @Override
    public QTD[] getBizTypeQTDs(String qtdeBoType, Current current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.getQTDsByBizType(qtdeBoType);
    }

    @Override
    public QTD[] getLinkTypeQTDs(String qtdeBoType, Current current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.getQTDsByLinkType(qtdeBoType);
    }

    @Override
    public QTD getQTDByName(String qtdeBoType, Current current) throws VCIError {
        // The qtdeBoType argument is forwarded as the name to look up. The same holds for
        // deleteQTD below.
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.getQTDByName(qtdeBoType);
    }

    @Override
    public boolean modifyQTD(QTD qtd, Current current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.updateQTD(qtd);
    }

    @Override
    public boolean deleteQTD(String qtdeBoType, Current current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.deleteQTD(qtdeBoType);
    }

    @Override
    public QTD[] getAllQTDs(Current __current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.getAllQTD();
    }

    @Override
    public QTD[] getAllBizTypeQTDs(Current __current) throws VCIError {
        // Returns the definitions for all business types, whereas getBizTypeQTDs narrows the
        // result to a single type. getAllLinkTypeQTDs and getLinkTypeQTDs pair up the same way.
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.getAllBTMQTDS();
    }

    @Override
    public QTD[] getAllLinkTypeQTDs(Current __current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.getAllLinkQTDS();
    }

    @Override
    public boolean saveQT(QTInfo qtWrapper, Current current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.saveQT(qtWrapper);
    }

    @Override
    public QTInfo[] getObjTypeQTs(String btmName, Current current) throws VCIError {
        // The btmName value selects the templates belonging to one object type.
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.getObjTypeQTs(btmName);
    }

    @Override
    public boolean isExistsQT(String qtName, Current __current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.isExistsQT(qtName);
    }

    @Override
    public boolean deleteQTs(String[] qtNames, Current __current) throws VCIError {
        // The whole name array goes to deleteQTS in a single delegate call, not one call per name.
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.deleteQTS(qtNames);
    }

    @Override
    public QTInfo getQT(String qtName, Current __current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.getQT(qtName);
    }

    @Override
    public boolean updateQT(Current __current) throws VCIError {
        // Takes no template argument, so the delegate's updateQT is called with nothing from the
        // client.
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.updateQT();
    }

    @Override
    public QTInfo[] getAllQTs(Current __current) throws VCIError {
        QTDServiceDelegate sd = QTDServiceDelegate.getInstance();
        return sd.getAllQTS();
    }

}
