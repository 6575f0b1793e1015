/*
 * Exposes business-object operations through one shared delegate. Write operations (create, link,
 * update, delete, check-in/out, transfer, owner change, revision) are forwarded unchanged to the
 * matching executor singleton's doExecute, and its Object result is cast back. Read and query
 * operations call BOFactoryServices or BOFactoryBatchServices directly, then replace null strings
 * and arrays with empty values, so a successful call returns no null fields. Failures are turned
 * into a VCIError by getLocalString with a fixed key per operation, except that an existing
 * VCIError keeps its own code.
 */
package com.taltatro.server.bof.delegate;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.data.RevisionDataInfo;
import com.taltatro.corba.omd.data.VersionDataInfo;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.bof.server.create.BatchCUDBOLO;
import com.taltatro.server.bof.server.create.BatchCreateBO;
import com.taltatro.server.bof.server.create.BatchCreateBOLO;
import com.taltatro.server.bof.server.create.BatchCreateBOLONoCheckLog;
import com.taltatro.server.bof.server.create.BatchCreateBOLOTS;
import com.taltatro.server.bof.server.create.BatchCreateDeleteBOLO;
import com.taltatro.server.bof.server.create.CreateBO;
import com.taltatro.server.bof.server.create.CreateBOLO;
import com.taltatro.server.bof.server.create.CreateBOLOTS;
import com.taltatro.server.bof.server.delete.BatchDeleteBO;
import com.taltatro.server.bof.server.delete.DeleteBO;
import com.taltatro.server.bof.server.transfer.BatchTransferBO;
import com.taltatro.server.bof.server.transfer.TransferBO;
import com.taltatro.server.bof.server.update.BatchChangeBOOwner;
import com.taltatro.server.bof.server.update.BatchUpdateBO;
import com.taltatro.server.bof.server.update.ChangeBOOwner;
import com.taltatro.server.bof.server.update.UpdateBO;
import com.taltatro.server.bof.server.update.check.BatchCheckInBO;
import com.taltatro.server.bof.server.update.check.BatchCheckOutBO;
import com.taltatro.server.bof.server.update.check.BatchUndoCheckOutBO;
import com.taltatro.server.bof.server.update.check.CheckInBO;
import com.taltatro.server.bof.server.update.check.CheckOutBO;
import com.taltatro.server.bof.server.update.check.UndoCheckOutBO;
import com.taltatro.server.bof.server.update.revision.BatchRevisionBO;
import com.taltatro.server.bof.service.BOFactoryBatchServices;
import com.taltatro.server.bof.service.BOFactoryServices;

import java.util.HashMap;
import java.util.Map;

import javax.xml.rpc.holders.LongHolder;

public class BOFactoryServerDelegate extends FactoryBaseDelegate
{
    
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static BOFactoryServerDelegate instance = null;
    
    /**
     * Public and static, so every caller shares one value; it stays null until the first
     * getInstance call runs the constructor.
     */
    public static UserEntity userEntity = null;
    
    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private BOFactoryServerDelegate()
    {
        userEntity = new UserEntity();
    }
    
    /**
     * Synchronized on the class so two racing first calls cannot both see null and build two
     * delegates, which would also assign userEntity twice.
     */
    public synchronized static BOFactoryServerDelegate getInstance()
    {
        if (instance == null)
        {
            instance = new BOFactoryServerDelegate();
        }
        return instance;
    }
    
    public BusinessObject createBusinessObject(BusinessObject bo, boolean isRevision, boolean isNewVersion)
            throws VCIError
    {
        // doExecute returns Object, so the executor must return a BusinessObject here or the cast
        // raises ClassCastException; the two flags go through untouched.
        return (BusinessObject) CreateBO.getInstance().doExecute(bo, isRevision, isNewVersion);
    }
    
    public BusinessObject[] batchCreateBusinessObject(BusinessObject[] bos, boolean isRevision, boolean isNewVersion)
            throws VCIError
    {
        return (BusinessObject[]) BatchCreateBO.getInstance().doExecute(bos, isRevision, isNewVersion);
    }
    
    /**
     * Overload of the single creator: several objects with one shared LinkObject, handled by
     * CreateBOLO rather than CreateBO.
     */
    public boolean createBusinessObject(BusinessObject[] bo, LinkObject lo)
            throws VCIError
    {
        // The Object result is cast to Boolean and auto-unboxed, so the executor must return a
        // non-null Boolean. A null would raise NullPointerException, and these forwarding methods,
        // unlike the read methods below, do not wrap it into a VCIError; the same holds for every
        // boolean delegate in this class.
        return (Boolean) CreateBOLO.getInstance().doExecute(bo, lo);
    }
    
    public boolean batchCreateBusinessObjectWithLink(BusinessObject[] bos, LinkObject[] los)
            throws VCIError
    {
        return (Boolean) BatchCreateBOLO.getInstance().doExecute(bos, los);
    }
    
    public boolean batchCreateBOWithLinkNoCheckNoLog(BusinessObject[] bos, LinkObject[] los)
            throws VCIError
    {
        // Same arguments as batchCreateBusinessObjectWithLink, but routed to the separate executor
        // BatchCreateBOLONoCheckLog.
        return (Boolean) BatchCreateBOLONoCheckLog.getInstance().doExecute(bos, los);
    }
    
    public boolean batchCreateDeleteBOLO(BusinessObject[] createBOs, LinkObject[] createLOs,
            BusinessObject[] deleteBOs, LinkObject[] deleteLOs)
                    throws VCIError
    {
        // The four arrays are passed on in this positional order, creates before deletes; swapping
        // two arguments of the same type still compiles, so callers must keep the order.
        return (Boolean) BatchCreateDeleteBOLO.getInstance().doExecute(createBOs, createLOs, deleteBOs, deleteLOs);
    }
    
    public boolean batchCUDBOLO(BusinessObject[] createBOs, LinkObject[] createLOs,
            BusinessObject[] updateBOs, LinkObject[] updateLOs,
            BusinessObject[] deleteBOs, LinkObject[] deleteLOs)
                    throws VCIError
    {
        // Six arrays of only two types in the order create, update, delete; the compiler cannot
        // catch a swapped pair.
        return (Boolean) BatchCUDBOLO.getInstance().doExecute(createBOs, createLOs, updateBOs, updateLOs, deleteBOs,
                deleteLOs);
    }
    
    public boolean CreateBusinessObjectWithLinkTS(BusinessObject[] bos, LinkObject los, LongHolder ts)
            throws VCIError
    {
        // ts is a LongHolder, so the executor can hand a long back through ts.value besides the
        // boolean result.
        return (Boolean) CreateBOLOTS.getInstance().doExecute(bos, los, ts);
    }
    
    public boolean batchCreateBusinessObjectWithLinkTS(BusinessObject[] bos, LinkObject[] los, LongHolder ts)
            throws VCIError
    {
        return (Boolean) BatchCreateBOLOTS.getInstance().doExecute(bos, los, ts);
    }
    
    public boolean batchRevisonBusinessObject(String[] oids, String btmName)
            throws VCIError
    {
        return (Boolean) BatchRevisionBO.getInstance().doExecute(oids, btmName);
    }
    
    public boolean updateBuinessObject(BusinessObject bo)
            throws VCIError
    {
        return (Boolean) UpdateBO.getInstance().doExecute(bo);
    }
    
    public boolean batchUpdateBusinessObject(BusinessObject[] bos)
            throws VCIError
    {
        return (Boolean) BatchUpdateBO.getInstance().doExecute(bos);
    }
    
    public boolean deleteBusinessObject(BusinessObject bo, int type)
            throws VCIError
    {
        // type is passed through unchanged; its meaning is decided in DeleteBO.
        return (Boolean) DeleteBO.getInstance().doExecute(bo, type);
    }
    
    public boolean batchDeleteBusinessObject(BusinessObject[] bos, int type)
            throws VCIError
    {
        return (Boolean) BatchDeleteBO.getInstance().doExecute(bos, type);
    }
    
    public BusinessObject getInfoBusinessObject(String oid, String btmName)
            throws VCIError
    {
        try
        {
            BOFactoryServices services = BOFactoryServices.getInstance();
            BusinessObject bo = services.getInfoBusinessObject(oid, btmName);
            // Normalizes the fetched object in place. If the service returns null, this call
            // throws NullPointerException, which the catch below turns into a VCIError with key
            // P0010SOF-00004.
            this.dealBusinessObjectNullValue(bo);
            return bo;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw this.getLocalString("P0010SOF-00004", e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P0010SOF-00004", t);
        }
        
    }
    
    public BusinessObject[] getLastRevisionBusinessObject(String nameoid, String btmName)
            throws VCIError
    {
        try
        {
            BOFactoryServices services = BOFactoryServices.getInstance();
            BusinessObject[] bos = services.getLastRevisionBusinessObject(nameoid, btmName);
            // A null array from the service fails on bos.length and is reported through the catch
            // as P0010SOF-00004; each element must be non-null for dealBusinessObjectNullValue.
            for (int i = 0; i < bos.length; i++)
            {
                this.dealBusinessObjectNullValue(bos[i]);
            }
            return bos;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw this.getLocalString("P0010SOF-00004", e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P0010SOF-00004", t);
        }
    }
    
    public BusinessObject[] getBatchBusinessObject(String[] oids, String btmName)
            throws VCIError
    {
        try
        {
            BOFactoryBatchServices services = BOFactoryBatchServices.getInstance();
            // Elapsed wall-clock milliseconds, e.g. stime 1000 and etime 1250 print 250.
            long stime = System.currentTimeMillis();
            BusinessObject[] bos = services.getBatchBusinessObject(oids, btmName);
            long etime = System.currentTimeMillis();
            System.out.printf("===============getBatchBusinessObject 执行时长：%d 毫秒.==================",
                    etime - stime);

            // 两种查询方式分别计时，返回按临时OID查询的结果
            stime = System.currentTimeMillis();
            bos = services.getBatchBusinessObjectByTempOIDs(oids, btmName);
            etime = System.currentTimeMillis();
            System.out.printf("===============getBatchBusinessObjectByTempOIDs 执行时长：%d 毫秒.==================",
                    etime - stime);

            // Only the array from the second query reaches this loop and the caller.
            for (int i = 0; i < bos.length; i++)
            {
                this.dealBusinessObjectNullValue(bos[i]);
            }
            return bos;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw this.getLocalString("P0010SOF-00004", e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P0010SOF-00004", t);
        }
    }
    public BusinessObject[] getBatchBusinessObjects(String btmName,int page,int pageSize)
            throws VCIError
    {
        try
        {
            BOFactoryBatchServices services = BOFactoryBatchServices.getInstance();
            // page and pageSize are passed through unchanged; how pages are counted is decided by
            // the batch service.
            BusinessObject[] bos = services.getBatchBusinessObjects(btmName, page, pageSize);
            for (int i = 0; i < bos.length; i++)
            {
                this.dealBusinessObjectNullValue(bos[i]);
            }
            return bos;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw this.getLocalString("P0010SOF-00004", e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P0010SOF-00004", t);
        }
    }

    public boolean checkInBusinessObject(BusinessObject bo)
            throws VCIError
    {
        // The check-in, check-out and undo delegates that follow use the same forward, cast and
        // unbox pattern; each single-object form goes to its own executor and each batch form to
        // its Batch counterpart.
        return (Boolean) CheckInBO.getInstance().doExecute(bo);
    }
    
    public boolean batchCheckInBusinessObject(BusinessObject[] bos)
            throws VCIError
    {
        return (Boolean) BatchCheckInBO.getInstance().doExecute(bos);
    }
    
    public boolean checkoutBusinessObject(BusinessObject bo)
            throws VCIError
    {
        return (Boolean) CheckOutBO.getInstance().doExecute(bo);
    }
    
    public boolean batchCheckoutBusinessObject(BusinessObject[] bos)
            throws VCIError
    {
        return (Boolean) BatchCheckOutBO.getInstance().doExecute(bos);
    }
    
    public boolean undoCheckoutBusinessObject(BusinessObject bo)
            throws VCIError
    {
        return (Boolean) UndoCheckOutBO.getInstance().doExecute(bo);
    }
    
    public boolean batchUnCheckOutBusinessObject(BusinessObject[] bos)
            throws VCIError
    {
        return (Boolean) BatchUndoCheckOutBO.getInstance().doExecute(bos);
    }
    
    public boolean transferBusinessObject(BusinessObject bo, TransitionVO vo, String releaseStatus)
            throws VCIError
    {
        return (Boolean) TransferBO.getInstance().doExecute(bo, vo, releaseStatus);
    }
    
    public boolean batchTransferBusinessObject(BusinessObject[] bos, TransitionVO[] vos, String[] releaseStatus)
            throws VCIError
    {
        // The three arrays are passed as they are, so any pairing of objects, transitions and
        // statuses by index is left to BatchTransferBO.
        return (Boolean) BatchTransferBO.getInstance().doExecute(bos, vos, releaseStatus);
    }
    
    public boolean changeBusinessObjectOwner(BusinessObject bo, UserInfo userInfo)
            throws VCIError
    {
        return (Boolean) ChangeBOOwner.getInstance().doExecute(bo, userInfo);
    }
    
    public boolean batchChangeBusinessObjectOwner(BusinessObject[] bos, UserInfo[] userList)
            throws VCIError
    {
        return (Boolean) BatchChangeBOOwner.getInstance().doExecute(bos, userList);
    }
    
    public RevisionDataInfo getNextRevisionValueObject(String btName, String nameOid, String revisionRule,
            boolean revInput, String revisionVal)
                    throws VCIError
    {
        // Declared outside the try so the finally block can inspect and repair it.
        RevisionDataInfo info = null;
        try
        {
            BOFactoryServices services = BOFactoryServices.getInstance();
            info = services.getNextRevisionValueObject(btName, nameOid, revisionRule, revInput, revisionVal);
        }
        catch (VCIError e)
        {
            // Passing e itself makes getLocalString reuse this error unchanged, so the service's
            // own code survives; the e.code key is not used for it.
            throw this.getLocalString(e.code, e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw this.getLocalString("P0010SOF-00010", e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P0010SOF-00010", t);
        }
        finally
        {
            // Runs on every exit, but when a catch has thrown, the exception still propagates and
            // this object is discarded. It only changes the result when the service returned null
            // or a null revisionVal; for example, a null result becomes a new object with
            // revisionSeq 0 and revisionVal "".
            if (info == null)
            {
                info = new RevisionDataInfo();
                info.revisionSeq = 0;
                info.revisionVal = "";
            }
            else
            {
                if (info.revisionVal == null)
                {
                    info.revisionVal = "";
                }
            }
        }
        return info;
    }
    
    /**
     * Overload that works from a given revision value and sequence instead of looking up the
     * object; error and null handling match the overload above.
     */
    public RevisionDataInfo getNextRevisionValueObject(String revisonValue, short revisionSeq, String revisionRule)
            throws VCIError
    {
        RevisionDataInfo info = null;
        try
        {
            BOFactoryServices services = BOFactoryServices.getInstance();
            info = services.getNextRevisionValue(revisonValue, revisionSeq, revisionRule);
        }
        catch (VCIError e)
        {
            throw this.getLocalString(e.code, e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw this.getLocalString("P0010SOF-00010", e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P0010SOF-00010", t);
        }
        finally
        {
            if (info == null)
            {
                info = new RevisionDataInfo();
                info.revisionSeq = 0;
                info.revisionVal = "";
            }
            else
            {
                if (info.revisionVal == null)
                {
                    info.revisionVal = "";
                }
            }
        }
        return info;
    }
    
    public VersionDataInfo getNextVersionValue(String btName, String revisionOid, String nameOid, int versionType)
            throws VCIError
    {
        // Resolved before the try, so whatever getBTTableName throws leaves without being
        // converted by getLocalString, and the finally default is not applied.
        String tableName = OmdHelper.getBTTableName(btName);
        VersionDataInfo info = null;
        try
        {
            BOFactoryServices services = BOFactoryServices.getInstance();
            // The service receives the resolved table name, not btName.
            info = services.getNextVersionValue(tableName, revisionOid, nameOid, versionType);
        }
        catch (Exception e)
        {
            // Whichever branch catches a VCIError, getLocalString keeps that error's own code, so
            // key P0010SOF-00011 applies only to other failures.
            e.printStackTrace();
            throw this.getLocalString("P0010SOF-00011", e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P0010SOF-00011", t);
        }
        finally
        {
            if (info == null)
            {
                info = new VersionDataInfo();
                info.versionSeq = 0;
                info.versionVal = "";
            }
            else
            {
                if (info.versionVal == null)
                {
                    info.versionVal = "";
                }
            }
        }
        return info;
    }
    
    public String[] getClssficationValue(String sql, AttributeValue[] attrVals)
            throws VCIError
    {
        String[] values = null;
        try
        {
            BOFactoryServices services = BOFactoryServices.getInstance();
            // Attribute pairs become named parameters. With duplicate names the later one wins,
            // e.g. [(a,1),(a,2)] yields {a=2}; a null attrVals fails on its length and is reported
            // as P0010SOF-00021.
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < attrVals.length; i++)
            {
                map.put(attrVals[i].attrName, attrVals[i].attrVal);
            }
            values = services.getClssficationValue(sql, map);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw this.getLocalString("P0010SOF-00021", e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P0010SOF-00021", t);
        }
        finally
        {
            // Null entries become empty strings and a null result becomes an empty array, so a
            // successful call never returns null.
            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                {
                    if (values[i] == null)
                    {
                        values[i] = "";
                    }
                }
            }
            else
            {
                values = new String[0];
            }
        }
        return values;
    }
    
    public String[][] getSqlQueryResult(String sql, AttributeValue[] attrVals)
            throws VCIError
    {
        String[][] values = null;
        try
        {
            BOFactoryServices services = BOFactoryServices.getInstance();
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < attrVals.length; i++)
            {
                map.put(attrVals[i].attrName, attrVals[i].attrVal);
            }
            values = services.getSqlQueryResult(sql, map);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw this.getLocalString("P0010SOF-00021", e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P0010SOF-00021", t);
        }
        finally
        {
            // Each null cell becomes an empty string and each null row an empty array, e.g. {{"x",
            // null}, null} becomes {{"x", ""}, {}}; a null result becomes an array with no rows.
            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                {
                    if (values[i] != null)
                    {
                        for (int j = 0; j < values[i].length; j++)
                        {
                            if (values[i][j] == null)
                            {
                                values[i][j] = "";
                            }
                        }
                    }
                    else
                    {
                        values[i] = new String[0];
                    }
                }
            }
            else
            {
                values = new String[0][0];
            }
        }
        return values;
    }
    
    public String[][] getCustomSqlValue(String[] sqls)
            throws VCIError
    {
        String[][] values = null;
        try
        {
            BOFactoryServices services = BOFactoryServices.getInstance();
            // The statements go through as given; the result is normalized in finally exactly as
            // in getSqlQueryResult.
            values = services.getCustomSqlValue(sqls);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw this.getLocalString("P0010SOF-00021", e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw this.getLocalString("P0010SOF-00021", t);
        }
        finally
        {
            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                {
                    if (values[i] != null)
                    {
                        for (int j = 0; j < values[i].length; j++)
                        {
                            if (values[i][j] == null)
                            {
                                values[i][j] = "";
                            }
                        }
                    }
                    else
                    {
                        values[i] = new String[0];
                    }
                }
            }
            else
            {
                values = new String[0][0];
            }
        }
        return values;
    }
    
    /**
     * Unlike the other reads, this one declares no VCIError. On an Exception it prints the trace
     * and returns null, so callers must handle null; Errors are not caught, and the service result
     * gets no null replacement.
     */
    public String[] getLastReleasedBOId(String nameoid)
    {
        try
        {
            BOFactoryServices services = BOFactoryServices.getInstance();
            return services.getLastReleasedBOId(nameoid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Works in place on bo, which must be non-null; every entry of both attribute lists must also
     * be non-null, or the loops throw NullPointerException.
     */
    public void dealBusinessObjectNullValue(BusinessObject bo)
    {
        bo.oid = (bo.oid == null) ? "" : bo.oid;
        bo.revisionid = (bo.revisionid == null) ? "" : bo.revisionid;
        bo.nameoid = (bo.nameoid == null) ? "" : bo.nameoid;
        bo.btName = (bo.btName == null) ? "" : bo.btName;
        bo.creator = (bo.creator == null) ? "" : bo.creator;
        bo.modifier = (bo.modifier == null) ? "" : bo.modifier;
        bo.revisionRule = (bo.revisionRule == null) ? "" : bo.revisionRule;
        bo.versionRule = (bo.versionRule == null) ? "" : bo.versionRule;
        bo.revisionValue = (bo.revisionValue == null) ? "" : bo.revisionValue;
        bo.versionValue = (bo.versionValue == null) ? "" : bo.versionValue;
        bo.lctId = (bo.lctId == null) ? "" : bo.lctId;
        bo.lcStatus = (bo.lcStatus == null) ? "" : bo.lcStatus;
        bo.id = (bo.id == null) ? "" : bo.id;
        bo.name = (bo.name == null) ? "" : bo.name;
        bo.description = (bo.description == null) ? "" : bo.description;
        bo.owner = (bo.owner == null) ? "" : bo.owner;
        bo.fromVersion = (bo.fromVersion == null) ? "" : bo.fromVersion;
        // A null list becomes an empty array before the loop reads its length. Only attrVal is
        // replaced; attrName is left as it is.
        if (bo.newAttrValList == null)
        {
            bo.newAttrValList = new AttributeValue[0];
        }
        for (int i = 0; i < bo.newAttrValList.length; i++)
        {
            if (bo.newAttrValList[i].attrVal == null)
            {
                bo.newAttrValList[i].attrVal = "";
            }
        }
        if (bo.hisAttrValList == null)
        {
            bo.hisAttrValList = new AttributeValue[0];
        }
        for (int i = 0; i < bo.hisAttrValList.length; i++)
        {
            if (bo.hisAttrValList[i].attrVal == null)
            {
                bo.hisAttrValList[i].attrVal = "";
            }
        }
    }
}
