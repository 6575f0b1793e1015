/*
 * Ice servant that takes business-object and link-object requests and passes each one to a
 * delegate obtained through that delegate's static getInstance, adding almost no logic of its own.
 * Object creation, update, reads, batches and lifecycle steps go to BOFactoryServerDelegate, while
 * item initialisation and revision go to BOFactoryServerBODelegate. Links go to
 * LOFactoryServerDelegate or LOFacotryServerLODelegate, and raw SQL goes to
 * CustomSqlServerDelegate or BatchSqlServerDelegate. Session-keyed batches go to
 * BatchTransferService. Where the Ice signature returns several values, the delegate's flag and
 * timestamp are packed into a generated result class. Some reads replace a null result with empty
 * objects or arrays. The Current argument is never used.
 */
package com.taltatro.server.bof;

import com.taltatro.common.ServiceNames;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.bofactory.BOFactoryService;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.data.RevisionDataInfo;
import com.taltatro.corba.omd.data.VersionDataInfo;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.BaseService;
import com.taltatro.server.bof.delegate.BOFactoryServerBODelegate;
import com.taltatro.server.bof.delegate.BOFactoryServerDelegate;
import com.taltatro.server.bof.delegate.BatchSqlServerDelegate;
import com.taltatro.server.bof.delegate.CustomSqlServerDelegate;
import com.taltatro.server.bof.delegate.LOFacotryServerLODelegate;
import com.taltatro.server.bof.delegate.LOFactoryServerDelegate;
import com.taltatro.server.bof.service.BatchTransferService;
import com.zeroc.Ice.Current;

import java.util.HashMap;
import java.util.Map;

import javax.xml.rpc.holders.LongHolder;

/**
 * BOF模块服务实现类，是各模块调用的入口类
 *
 *
 */
public class BOFactoryServiceImpl extends BaseService implements BOFactoryService {
    
    /**
     * Returns the shared BOFSERVICE constant. The Ice identity is set separately, by whoever
     * registers this servant.
     */
    @Override
    public String getServiceName() {
        return ServiceNames.BOFSERVICE;
    }
    // 实现 BOFactoryService 接口中的所有抽象方法

    @Override
    public void test(Current current) {
    }

    @Override
    public BusinessObject initBusinessObject(String btmName, Current current) throws
            VCIError {
        BOFactoryServerBODelegate bofDelegate =
                                                BOFactoryServerBODelegate.
                                                getInstance();

        // Item initialisation goes to the BO delegate rather than to BOFactoryServerDelegate, and
        // the delegate's result is returned without a null check.
        BusinessObject bo = bofDelegate.initBusinessObject(btmName);
        return bo;
    }

    @Override
    public BusinessObject revisionBusinessObject(BusinessObject bo, LinkObject[] lo,
                                                 boolean isRev,
                                                 boolean isSave,
                                                 boolean isFromLinkCopy,
                                                 boolean isToLinkCopy,
                                                 Current current) throws
            VCIError {

        BOFactoryServerBODelegate bofDelegate =
                                                BOFactoryServerBODelegate.
                                                getInstance();
        // bo is reassigned to the delegate's result, so the caller receives the object the
        // delegate returns, not necessarily the one sent in. lo supplies concrete link objects,
        // and the four flags are forwarded in the same order.
        bo = bofDelegate.revisionBusinessObject(bo, lo, isRev,
                isSave, isFromLinkCopy, isToLinkCopy);
        return bo;

    }

    @Override
    public BusinessObject revisionBusinessObjectWithLink(BusinessObject bo,
            String[] linkTypes, boolean isRev, boolean isSave,
            boolean isFromLinkCopy, boolean isToLinkCopy, Current current) throws
            VCIError {
        BOFactoryServerBODelegate bofDelegate =
                BOFactoryServerBODelegate.
                getInstance();
        // Calls the same delegate method name as revisionBusinessObject, but the overload taking
        // String[]. Links are named by type here instead of being passed as LinkObject instances.
        bo = bofDelegate.revisionBusinessObject(bo, linkTypes, isRev, isSave, isFromLinkCopy, isToLinkCopy);
        return bo;
    }

    @Override
    public BusinessObject createBusinessObject(BusinessObject bo,
                                               boolean isRevision,
                                               boolean isNewVersion, Current current) throws
            VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // Both flags are forwarded unchanged, and bo is replaced by the delegate's return value,
        // which is what the caller receives.
        bo = bofDelegate.createBusinessObject(bo, isRevision, isNewVersion);
        return bo;
    }


    @Override
    public boolean createBusinessObjectWithLink(BusinessObject[] bos, LinkObject lo,
                                                    Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // Every object in bos is created against the one shared LinkObject lo. Only the delegate's
        // boolean comes back, with no timestamp; createBusinessObjectWithLinkTS adds one.
        boolean result = bofDelegate.createBusinessObject(bos, lo);
        return result;
    }

    @Override
    public UpdateBusinessObjectResult updateBusinessObject(BusinessObject bo, Current current) throws
            VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();

        boolean isSuccess = bofDelegate.updateBuinessObject(bo);
        // bo.ts is read after the delegate call, so the result reports whatever timestamp the
        // delegate left on the argument object. If the delegate does not touch it, the caller gets
        // back the ts it sent.
        return new UpdateBusinessObjectResult(isSuccess, bo.ts);
    }

    @Override
    public boolean updateBusinessObjectOut(BusinessObject bo, Current current) throws
            VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();

        // Performs the same update as updateBusinessObject but returns only the flag. Any
        // timestamp the delegate writes into bo stays on the server-side copy, because bo is an in
        // parameter.
        boolean isSuccess = bofDelegate.updateBuinessObject(bo);
        return isSuccess;
    }

    @Override
    public boolean deleteBusinessObject(BusinessObject bo, long type,
                                        Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // The Ice long is narrowed to int by the cast, so values outside the int range wrap. For
        // example, 4294967297 (2^32 + 1) becomes 1 before it reaches the delegate.
        return bofDelegate.deleteBusinessObject(bo, (int)type);
    }

    @Override
    public BusinessObject readBusinessObject(String oid,
                                             String btwName,
                                             Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // The object is looked up by oid together with btwName, and a missing object comes back
        // from the delegate as null.
        BusinessObject bo = bofDelegate.getInfoBusinessObject(
                oid, btwName);
        if (bo == null) {
            // 如果 没有对象,则传递一个空对象给前台
            bo = new BusinessObject();
            // Both attribute lists of the placeholder are zero-length instead of null. Every other
            // field keeps BusinessObject's default value.
            bo.newAttrValList = new AttributeValue[0];
            bo.hisAttrValList = new AttributeValue[0];
        }
        return bo;
    }

    public BusinessObject[] getLastRevisionBusinessObject(String
            oid,
            String btwName, Current current) throws VCIError{
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // Uses the same oid and btwName lookup as readBusinessObject, but the delegate returns an
        // array. A non-null array, including one that is already empty, is passed back unchanged.
        BusinessObject bo[] = bofDelegate.getLastRevisionBusinessObject(
                oid, btwName);
        if (bo == null) {
            // 如果 没有对象,则传递一个空数组给前台
            bo = new BusinessObject[0];
        }
        return bo;
    }


    @Override
    public BusinessObject[] getBatchBusinessObject(String[] oids,
                                                   String btmName,
                                                   Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // Unlike the single-object reads, this applies no null replacement: the delegate's array
        // is returned exactly as received.
        BusinessObject[] bos = bofDelegate.getBatchBusinessObject(oids,
                btmName);
        return bos;

    }
    //根据业务类型获取业务对象
    @Override
    public BusinessObject[] batchGetBusinessObjects(String type, int pageIndex, int pageCount, Current current) throws VCIError{
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // pageIndex and pageCount are forwarded untouched, and any range checking is left to the
        // delegate. The delegate method is getBatchBusinessObjects (plural), which is a different
        // method from the getBatchBusinessObject used by the oid-based read.
        BusinessObject[] bos = bofDelegate.getBatchBusinessObjects(type, pageIndex, pageCount);
        return bos;
    }

    @Override
    public boolean checkInBusinessObject(BusinessObject bo, Current current) throws
            VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // Check-in, checkout and undo-checkout of a single object each forward bo and return the
        // delegate's flag as is.
        return bofDelegate.checkInBusinessObject(bo);
    }

    @Override
    public boolean checkoutBusinessObject(BusinessObject bo, Current current) throws
            VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        return bofDelegate.checkoutBusinessObject(bo);

    }

    @Override
    public boolean unCheckOutBusinessObject(BusinessObject bo,
                                            Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // The Ice operation unCheckOutBusinessObject maps to the delegate's
        // undoCheckoutBusinessObject.
        return bofDelegate.undoCheckoutBusinessObject(bo);

    }

    @Override
    public boolean changeBusinessObjectOwner(BusinessObject bo,
                                             UserInfo userInfo,
                                             Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        return bofDelegate.changeBusinessObjectOwner(bo, userInfo);
    }

    @Override
    public boolean transferBusinessObject(BusinessObject bo,
                                          TransitionVO transitionRule,
                                          Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // Shares the delegate method with transferBusinessObjectAndRelease. This variant fixes the
        // release-status argument to an empty string instead of taking it from the caller.
        return bofDelegate.transferBusinessObject(bo, transitionRule,"");

    }

    @Override
    public boolean transferBusinessObjectAndRelease(BusinessObject bo,
                                          TransitionVO transitionRule,String releaseStatus,
                                          Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // The caller's releaseStatus is forwarded without any checking at this layer.
        return bofDelegate.transferBusinessObject(bo, transitionRule,releaseStatus);

    }

    //初始化LinkObject对象

    @Override
    public LinkObject initLinkObject(String linkTypeName, Current current) throws
            VCIError {
        LOFacotryServerLODelegate bofDelegate =
                                                LOFacotryServerLODelegate.
                                                getInstance();
        // Initialising a link uses LOFacotryServerLODelegate, a different class from the
        // LOFactoryServerDelegate that reads and writes links below. The result has no null check.
        LinkObject lo = bofDelegate.initLinkObject(linkTypeName);
        return lo;

    }

    @Override
    public LinkObject[] readLinkObjectByFromBO(BusinessObject bo,
                                               String linkTypeName,
                                               Current current) throws VCIError {

        LOFactoryServerDelegate lofDelegate =
                                              LOFactoryServerDelegate.
                                              getInstance();
        // The boolean argument is the only difference from readLinkObjectByToBO, which passes
        // false.
        LinkObject[] los = lofDelegate.getLinkObjectByBO(bo, linkTypeName,
                true);
        // Returning early on null means the loop below always has an array to walk.
        if (los == null) {
            return new LinkObject[0];
        }
        int len = los.length;
        for (int i = 0; i < len; i++) {
            // Each link's attribute lists are normalised in place: a null list becomes zero-length
            // and a non-null list is left alone. For example, a link with newAttrValList null and
            // two history values ends up with an empty new list and the same two history values.
            if (los[i].newAttrValList == null) {
                los[i].newAttrValList = new AttributeValue[0];
            }
            if (los[i].hisAttrValList == null) {
                los[i].hisAttrValList = new AttributeValue[0];
            }
        }
        return los;
    }


    @Override
    public LinkObject[] readLinkObjectByToBO(BusinessObject bo,
                                             String linkTypeName,
                                             Current current) throws VCIError {
        LOFactoryServerDelegate lofDelegate =
                                              LOFactoryServerDelegate.
                                              getInstance();
        // Mirrors readLinkObjectByFromBO with the direction flag set to false, followed by the
        // same null handling for the array and for each link's lists.
        LinkObject[] los = lofDelegate.getLinkObjectByBO(bo, linkTypeName,
                false);
        if (los == null) {
            return new LinkObject[0];
        }
        int len = los.length;
        for (int i = 0; i < len; i++) {
            if (los[i].newAttrValList == null) {
                los[i].newAttrValList = new AttributeValue[0];
            }
            if (los[i].hisAttrValList == null) {
                los[i].hisAttrValList = new AttributeValue[0];
            }
        }
        return los;
    }

    @Override
    public LinkObject createLinkObject(LinkObject lo, Current current) throws
            VCIError {
        LOFactoryServerDelegate lofDelegate =
                                              LOFactoryServerDelegate.
                                              getInstance();
        // Returns the LinkObject produced by the delegate, not the argument.
        return lofDelegate.createLinkObject(lo);


    }

    @Override
    public boolean updateLinkObject(LinkObject lo, Current current) throws
            VCIError {
        LOFactoryServerDelegate lofDelegate =
                                              LOFactoryServerDelegate.
                                              getInstance();
        // A LinkObject update is sent to the link delegate's updateBuinessObject, and its boolean
        // is returned directly.
        return lofDelegate.updateBuinessObject(lo);

    }

    @Override
    public boolean deleteLinkObject(LinkObject lo, Current current) throws
            VCIError {
        LOFactoryServerDelegate lofDelegate =
                                              LOFactoryServerDelegate.
                                              getInstance();
        return   lofDelegate.deleteLinkObject(lo);

    }

    @Override
    public RevisionDataInfo getNextRevisionValueObject(String
            btName,
            String nameOid,
            String revisionRule,
            boolean revInput,
            String revisionVal,
            Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // All five arguments are forwarded in order, and the delegate alone computes the returned
        // RevisionDataInfo.
        return bofDelegate.getNextRevisionValueObject(btName, nameOid,revisionRule,revInput,revisionVal);
    }

	@Override
	public RevisionDataInfo getNextRevisionValue(String revisonValue, short revisionSeq, String revisionRule,
			Current current) throws VCIError {
		BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
		// A three-argument overload of the same delegate method. It takes revisonValue and a short
		// revisionSeq instead of a type name and name oid.
		return bofDelegate.getNextRevisionValueObject(revisonValue, revisionSeq,revisionRule);
	}

    @Override
    public VersionDataInfo getNextVersionValue(String btName,
                                               String revisionOid,
                                               String nameOid,
                                               long versionType,
                                               Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // versionType is narrowed from long to int in the same way as the type argument of
        // deleteBusinessObject, so out-of-range values wrap.
        return bofDelegate.getNextVersionValue(btName, revisionOid,nameOid,(int)versionType);
    }

    
    @Override
    public BusinessObject[] batchCreateBusinessObject(BusinessObject[] bos, boolean isRevision, boolean isNewVersion,
            Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
        // Logs through ServerWithLog4j's logger, not SLF4J. Because it runs before the delegate,
        // the line appears even when creation then throws VCIError.
        ServerWithLog4j.logger.debug("=== BOFactoryServiceImpl.batchCreateBusinessObject ===========");
        // bos is reassigned to the delegate's array, and that array is what the caller receives.
        bos = bofDelegate.batchCreateBusinessObject(bos, isRevision, isNewVersion);
        return bos;
    }

    @Override
    public boolean batchCreateBusinessObjectWithLink(BusinessObject[] bo, LinkObject[] lo, Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
        // Takes a LinkObject array instead of one shared link and returns only a flag.
        // batchCreateBusinessObjectWithLinkTS also reports a timestamp.
        return bofDelegate.batchCreateBusinessObjectWithLink(bo, lo);
    }

    @Override
    public boolean batchUpdateBusinessObject(BusinessObject[] bos, Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
        return bofDelegate.batchUpdateBusinessObject(bos);
    }

    @Override
    public boolean batchDeleteBusinessObject(BusinessObject[] bos, long type, Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
        // The same long-to-int narrowing as deleteBusinessObject applies to type here.
        return bofDelegate.batchDeleteBusinessObject(bos, (int)type);
    }

    @Override
    public boolean batchCheckInBusinessObject(BusinessObject[] bos, Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
        return bofDelegate.batchCheckInBusinessObject(bos);
    }

    @Override
    public boolean batchCheckoutBusinessObject(BusinessObject[] bos, Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
        // Batch check-in, checkout and undo-checkout each pass the whole array in one delegate
        // call and return a single flag for the batch.
        return bofDelegate.batchCheckoutBusinessObject(bos);
    }

    @Override
    public boolean batchUnCheckOutBusinessObject(BusinessObject[] bos, Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
        return bofDelegate.batchUnCheckOutBusinessObject(bos);
    }

    @Override
    public boolean batchChangeBusinessObjectOwner(BusinessObject[] bos, UserInfo[] userIds, Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
        // bos and userIds are forwarded as parallel arrays, and nothing here compares their
        // lengths.
        return bofDelegate.batchChangeBusinessObjectOwner(bos, userIds);
    }

    @Override
    public LinkObject[] batchCreateLinkObject(LinkObject[] los, Current current) throws VCIError {
        LOFactoryServerDelegate lofDelegate =
                                              LOFactoryServerDelegate.
                                              getInstance();
        // Returns the delegate's LinkObject array rather than the argument.
        return lofDelegate.batchCreateLinkObject(los);
    }

    @Override
    public boolean batchUpdateLinkObject(LinkObject[] los, Current current) throws VCIError {
        LOFactoryServerDelegate lofDelegate =
                                              LOFactoryServerDelegate.
                                              getInstance();
        return lofDelegate.batchUpdateLinkObject(los);
    }

    @Override
    public boolean batchDeleteLinkObject(LinkObject[] los, Current current) throws VCIError {
        LOFactoryServerDelegate lofDelegate =
                                              LOFactoryServerDelegate.
                                              getInstance();
        return lofDelegate.batchDeleteLinkObject(los);
    }

    @Override
    public String[] getClssficationValue(String formulaRule,
                                         AttributeValue[] attributeValues,
                                         Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // formulaRule and the attribute values pass straight through, and the delegate builds the
        // String array.
        return bofDelegate.getClssficationValue(formulaRule,
                                                attributeValues);
    }

    @Override
    public String[][] getSqlQueryResult(String sql, AttributeValue[] attributeValues, Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
        // The SQL text and its attribute values go to the delegate together. This layer neither
        // inspects nor binds them.
        return bofDelegate.getSqlQueryResult(sql,attributeValues);
    }

    @Override
    public String[][] getCustomSqlValue(String[] customSqls, Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                                              BOFactoryServerDelegate.
                                              getInstance();
        // The whole customSqls array goes to the delegate in one call, and its two-dimensional
        // result is returned unchanged.
        return bofDelegate.getCustomSqlValue(customSqls);
    }

    @Override
	public CreateBusinessObjectWithLinkTSResult createBusinessObjectWithLinkTS(BusinessObject[] bos, LinkObject lo,
            Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.getInstance();
        // LongHolder serves as an out parameter: the delegate writes the timestamp into ts.value,
        // which stays 0 if nothing is written. Note the delegate method name starts with a capital
        // C.
        LongHolder ts = new LongHolder();
        boolean isOk = bofDelegate.CreateBusinessObjectWithLinkTS(bos, lo, ts);
        // Combines the flag and the timestamp into the generated result class, because the Ice
        // operation returns both values.
        return new CreateBusinessObjectWithLinkTSResult(isOk, ts.value);
    }

    @Override
	public BatchCreateBusinessObjectWithLinkTSResult batchCreateBusinessObjectWithLinkTS(BusinessObject[] bos,
			LinkObject[] los, Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.getInstance();
        LongHolder ts = new LongHolder();
        // Uses the same out-parameter pattern as createBusinessObjectWithLinkTS, but with one
        // LinkObject per entry in an array.
        boolean isOk = bofDelegate.batchCreateBusinessObjectWithLinkTS(bos, los, ts);
        return new BatchCreateBusinessObjectWithLinkTSResult(isOk, ts.value);
    }

    @Override
    public boolean batchRevisonBusinessObject(String[] oids, String btmName, Current current)
            throws VCIError{
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.getInstance();
        // Only oids and the type name are sent, and the delegate loads and revises the objects
        // itself.
        return bofDelegate.batchRevisonBusinessObject(oids, btmName);
    }

    @Override
    public LinkObject readLinkObjectById(String linkOid, String linkTypeName, Current current) throws VCIError {
        LOFactoryServerDelegate lofDelegate =
                                              LOFactoryServerDelegate.
                                              getInstance();
        // A link is read by its oid together with its type name, and the result is returned
        // without a null check.
        return lofDelegate.readLinkObjectById(linkOid,linkTypeName);
    }

    /**
     * 创建对象，创建关系，删除对象，删除关系
     */
	public boolean batchCreateDeleteBOLO (
	        BusinessObject[] createBOs,LinkObject[] createLOs,
	        BusinessObject[] deleteBOs,LinkObject[] deleteLOs,
            Current current) throws VCIError{
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.getInstance();
        // All four arrays go to one delegate call, so whether they are applied together is decided
        // there.
        return bofDelegate.batchCreateDeleteBOLO(createBOs, createLOs, deleteBOs, deleteLOs);
    }


    /**
     * 增删改一起
     */
    @Override
    public boolean batchCUDBOLO(BusinessObject[] createBOs, LinkObject[] createLOs, BusinessObject[] updateBOs,
                                LinkObject[] updateLOs, BusinessObject[] deleteBOs, LinkObject[] deleteLOs,
                                Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.getInstance();
        // The parameters alternate between BusinessObject[] and LinkObject[]. Swapping two arrays
        // of the same type would still compile, so the create, update, delete order must stay
        // identical to the delegate's.
        return bofDelegate.batchCUDBOLO(createBOs, createLOs, updateBOs, updateLOs, deleteBOs, deleteLOs);
    }

    @Override
    public boolean batchTransferBusinessObjectAndRelease(BusinessObject[] bos, TransitionVO[] tvo, String[] relStatus,
                                                         Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
        // The Ice name batchTransferBusinessObjectAndRelease maps to the delegate's
        // batchTransferBusinessObject. bos, tvo and relStatus are parallel arrays, and their
        // lengths are not compared here.
        return bofDelegate.batchTransferBusinessObject(bos, tvo,relStatus);
    }

    @Override
    public boolean executeUpdateSql(String sql, Current current) throws VCIError {
        // A single statement goes to CustomSqlServerDelegate, whereas executeUpdateSqls below uses
        // BatchSqlServerDelegate.
        return CustomSqlServerDelegate.getInstance().executeUpdateSql(sql);
    }

    @Override
    public boolean batchCreateBOWithLinkNoCheckNoLog(BusinessObject[] bos, LinkObject[] los, Current current) throws VCIError {
        BOFactoryServerDelegate bofDelegate =
                BOFactoryServerDelegate.
                getInstance();
        // Forwards both arrays to the delegate's NoCheckNoLog variant rather than to
        // batchCreateBusinessObjectWithLink, and returns its flag.
        return  bofDelegate.batchCreateBOWithLinkNoCheckNoLog(bos, los);
    }

    @Override
    public boolean executeUpdateSqls(String[] sqls, Current current) throws VCIError {
        // The whole array goes to BatchSqlServerDelegate in one call, which returns a single flag
        // for all statements.
        return BatchSqlServerDelegate.getInstance().executeUpdateSqls(sqls);
    }

    @Override
    public boolean executeUpdateSqlByParams(String sql,AttributeValue[] attrVals, Current current) throws VCIError {
        // The map is always created, so the delegate receives an empty map rather than null when
        // no attributes are given.
        Map<String,String> params = new HashMap<>();
        // A null or zero-length attrVals skips the loop and leaves the map empty.
        if(attrVals !=null && attrVals.length>0){
            for (int i = 0; i < attrVals.length; i++) {
                AttributeValue attr = attrVals[i];
                // Each attrName becomes a key. A repeated name keeps its last value, so
                // [(a,1),(a,2)] yields {a=2}.
                params.put(attr.attrName, attr.attrVal);
            }
        }
        return CustomSqlServerDelegate.getInstance().executeUpdateSql(sql,params);
    }
    
    @Override
    public String beginTransaction(Current current) {
    		// The returned string is the sessionKey that batchCUDBOLOByTransaction and
    		// commitTransaction take, so this call has to come before them. Unlike the other
    		// operations, it declares no VCIError.
    		return BatchTransferService.getInstance().beginTransaction();
    }
    /**
     * 在 beginTransaction 开启的事务中增删改对象和关系
     */
    @Override
    public boolean batchCUDBOLOByTransaction(String sessionKey, BusinessObject[] createBOs, LinkObject[] createLOs, BusinessObject[] updateBOs,
                                LinkObject[] updateLOs, BusinessObject[] deleteBOs, LinkObject[] deleteLOs,
                                Current current) throws VCIError {
    		// Unlike batchCUDBOLO, the work goes to BatchTransferService under sessionKey instead
    		// of to BOFactoryServerDelegate, and the flag comes from that service.
    		return BatchTransferService.getInstance().batchCUDBOLO(sessionKey, createBOs, createLOs, 
    				updateBOs, updateLOs, deleteBOs, deleteLOs);
    }
    
    @Override
	public CommitTransactionResult commitTransaction(String sessionKey, Current current) throws VCIError {
    		boolean isOK = BatchTransferService.getInstance().commitTransaction(sessionKey);
		// The second value of the result is always 0L here, so only the commit flag carries
		// information.
		return new CommitTransactionResult(isOK, 0L);
	}
}
