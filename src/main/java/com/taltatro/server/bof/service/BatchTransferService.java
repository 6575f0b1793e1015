/*
 * Gathers create, update and delete arrays of business and link objects under a random key across
 * several calls, then passes the gathered arrays to BOFactoryServerDelegate in one batchCUDBOLO
 * call. beginTransaction only returns a new UUID string, and the map entry appears on the first
 * batchCUDBOLO call for that key. commitTransaction removes the entry before delegating, so each
 * key's data is sent once, and committing an unknown key sends six empty arrays. All pending data
 * lives in a ConcurrentHashMap held by the shared instance.
 */
package com.taltatro.server.bof.service;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.server.bof.delegate.BOFactoryServerDelegate;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类描述:批量处理传递对象 <br>
 */
public class BatchTransferService
{
    /**
     * Holds the six gathered arrays for one key; every array starts empty, so merging never meets
     * null here.
     */
    private class TransactionData
    {
        BusinessObject[] createBOs = new BusinessObject[0];

        LinkObject[] createLOs = new LinkObject[0];

        BusinessObject[] updateBOs = new BusinessObject[0];

        LinkObject[] updateLOs = new LinkObject[0];

        BusinessObject[] deleteBOs = new BusinessObject[0];

        LinkObject[] deleteLOs = new LinkObject[0];
    }

    /**
     * Maps a session key to its gathered data; an entry exists only from the first batchCUDBOLO
     * call for a key until commitTransaction for that key.
     */
    private Map<String, TransactionData> _mapTransactionData = new ConcurrentHashMap<String, TransactionData>();

    private static BatchTransferService _instance = null;

    public static synchronized BatchTransferService getInstance()
    {
        if (_instance == null)
        {
            _instance = new BatchTransferService();
        }

        return _instance;
    }

    // 开始事务
    public String beginTransaction()
    {
        // Nothing is stored yet, so a key never passed to batchCUDBOLO leaves no entry behind.
        String sessionKey = UUID.randomUUID().toString();

        return sessionKey;
    }

    // 事务传递
    public boolean batchCUDBOLO(String sessionKey, BusinessObject[] createBOs, LinkObject[] createLOs,
            BusinessObject[] updateBOs, LinkObject[] updateLOs, BusinessObject[] deleteBOs, LinkObject[] deleteLOs)
            throws VCIError
    {
        TransactionData trData = getInnerDataFromSession(sessionKey);

        // New objects go ahead of earlier ones: after calls with [A] and then [B], createBOs is
        // [B, A]; a null argument array throws NullPointerException in the merge.
        trData.createBOs = getMergedBusinessObjects(createBOs, trData.createBOs);
        trData.createLOs = getMergedLinkObjects(createLOs, trData.createLOs);

        trData.updateBOs = getMergedBusinessObjects(updateBOs, trData.updateBOs);
        trData.updateLOs = getMergedLinkObjects(updateLOs, trData.updateLOs);

        trData.deleteBOs = getMergedBusinessObjects(deleteBOs, trData.deleteBOs);
        trData.deleteLOs = getMergedLinkObjects(deleteLOs, trData.deleteLOs);

        // Needed because a new key gets a fresh TransactionData that is not in the map yet; for a
        // known key it puts back the same object.
        _mapTransactionData.put(sessionKey, trData);

        return false;
    }

    // 提交事务
    public boolean commitTransaction(String sessionKey) throws VCIError
    {
        boolean res = false;

        TransactionData trData = getInnerDataFromSession(sessionKey);
        // The entry is dropped before the delegate runs, so the gathered data is gone even if the
        // delegate throws VCIError.
        _mapTransactionData.remove(sessionKey);

        BOFactoryServerDelegate bofDelegate = BOFactoryServerDelegate.getInstance();

        return bofDelegate.batchCUDBOLO(trData.createBOs, trData.createLOs, trData.updateBOs, trData.updateLOs,
                trData.deleteBOs, trData.deleteLOs);
    }

    private BusinessObject[] getMergedBusinessObjects(BusinessObject[] bos1, BusinessObject[] bos2)
    {
        // bos1 fills the front and bos2 follows it: with lengths 2 and 3 the result has 5 slots,
        // and bos2 starts at index 2.
        BusinessObject[] bos = new BusinessObject[bos1.length + bos2.length];

        System.arraycopy(bos1, 0, bos, 0, bos1.length);
        System.arraycopy(bos2, 0, bos, bos1.length, bos2.length);

        return bos;
    }

    private LinkObject[] getMergedLinkObjects(LinkObject[] los1, LinkObject[] los2)
    {
        LinkObject[] bos = new LinkObject[los1.length + los2.length];

        System.arraycopy(los1, 0, bos, 0, los1.length);
        System.arraycopy(los2, 0, bos, los1.length, los2.length);

        return bos;
    }


    protected TransactionData getInnerDataFromSession(String sessionKey)
    {
        // A missing key falls through to a new empty TransactionData, which is not put into the
        // map here.
        Object obj = _mapTransactionData.get(sessionKey);

        if (obj != null && obj instanceof TransactionData)
        {
            return (TransactionData) obj;
        }

        return new TransactionData();
    }

}
