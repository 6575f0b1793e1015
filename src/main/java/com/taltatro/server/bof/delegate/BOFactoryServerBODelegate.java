package com.taltatro.server.bof.delegate;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.data.RevisionDataInfo;
import com.taltatro.corba.omd.data.VersionDataInfo;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.omd.vrm.VersionRule;
import com.taltatro.omd.utils.ObjectTool;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.mw.ServerContextVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The BOFactoryServerBODelegate class is the subclass of the FactoryBaseDelegate class and
 * initializes, revises and versions business objects.
 */
public class  BOFactoryServerBODelegate extends FactoryBaseDelegate
{
    /**
     * The static instance object.
     */
    private static BOFactoryServerBODelegate instance = null;
    
    public static UserEntity userEntity = null;
    
    /**
     * The constructor method of the loader object.
     */
    public BOFactoryServerBODelegate()
    {
    	// Each construction replaces the shared static userEntity, so all instances and threads
    	// see the one made last.
    	userEntity = new UserEntity();
    }
    
    /**
     * Get the static instance object.
     * @return
     *      The static instance object.
     */
    public static synchronized BOFactoryServerBODelegate getInstance()
    {
        if(instance == null)
            instance = new BOFactoryServerBODelegate();
        return instance;
    }
    
    /**
     * Initialize a non-persist BusinessObject object.
     * @param btmName
     *      The business type name
     * @return
     *      The BusinessObject object.
     */
  	public BusinessObject initBusinessObject(String btmName) throws VCIError
   	{
   		try {
   			//get the session information.
   			VCIInvocationInfo vii = HibernateSessionFactory.getVciSessionInfo();
   			// Falls back to the server context when no Hibernate session info is bound. If both
   			// are null, the dereference below throws, and the error is rethrown as P0010SOF-10002.
   			if(vii == null){
   				vii = ServerContextVariable.getInvocationInfo();
   			}
   			//get the business type item.
   			BizType boItem = getBtmDefine(btmName);
			//init the BusinessObject.
			BusinessObject bo = new BusinessObject();
			// A new object gets three fresh ids. It starts its own name chain (nameoid) and its
			// own revision (revisionid).
			bo.oid = ObjectUtility.getNewObjectID36();
            bo.revisionid = ObjectUtility.getNewObjectID36();
			bo.nameoid = ObjectUtility.getNewObjectID36();
			bo.btName = btmName;
			// A new object is both the first and the last of its revisions and versions.
			bo.isLastR = true;
			bo.isFirstR = true;
			bo.isFirstV = true;
			bo.isLastV = true;
			bo.creator = vii.userName;
			bo.createTime = System.currentTimeMillis();
			bo.modifier = vii.userName;
			bo.modifyTime = System.currentTimeMillis();
			bo.revisionRule = boItem.revRuleName;
			// The version rule is stored as text, while getVersionValue uses the same value as a
			// numeric id.
			bo.versionRule = String.valueOf(boItem.verRuleName);
			//get and set the initial revision.
			RevisionDataInfo revisonObj = getRevisionSeqVal(boItem.revLevel, boItem.revRuleName, boItem.revInput);
			//get and set the initial version.
			VersionDataInfo versionObj = getVersionValue(boItem.verRuleName);
			
			bo.revisionSeq = revisonObj.revisionSeq;
			bo.revisionValue = revisonObj.revisionVal;
			bo.versionSeq = versionObj.versionSeq;
			bo.versionValue = versionObj.versionVal;
			bo.lctId = boItem.lifeCycle;
			bo.lcStatus = getLcFirstStatus(boItem.lifeCycle);
			bo.id = "";
			bo.name = "";
			bo.description = "";
			bo.owner = vii.userName;
			bo.fromVersion = "";

			// Type default values are set before dealBusinessObjectNullValue, so the null handling
			// sees the defaults.
			initTypeAttributeValue(bo);
			
			BOFactoryServerDelegate.getInstance().dealBusinessObjectNullValue(bo);
		
			return bo;
		} catch (VCIError e) {
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-10002",e);
		}
   	}
    
    /**
     * Get the business type definition information by type name.
     * @param btmName
     *      The business type name.
     * @return
     *      The business type defintion object.
     */
  	private BizType getBtmDefine(String btmName) throws VCIError
  	{
  		try {
  			//get the business type program information.
  			BizType boItem = OMCacheProvider.getBizType(btmName);
 		
  			return boItem;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-10001",e);
		}
  	}
  	
  	/**
  	 * Initialize the register BusinessObject object.
  	 * @param bo
  	 *      The new BusinessObject object.
  	 */
  	private void initTypeAttributeValue(BusinessObject bo) throws VCIError
  	{
  		try {
  			AttributeDef[] items = OMCacheProvider.getAttribItemsByBizType(bo.btName);
  			for(AttributeDef item : items)
  			{
  				ObjectTool.setBOAttributeValue(bo, item.name, item.defValue);
  			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-10007",e);
		}
  	}
    
    /**
     * Get the revision sequence and value.
     * @param revLevel
     *      The revision level.
     * @param revRuleName
     *      The revision rule name.
     */
    private RevisionDataInfo getRevisionSeqVal(int revLevel, String revRuleName, boolean revInput) throws Exception
    {
    	RevisionDataInfo obj = new RevisionDataInfo();;
    	obj.revisionSeq = 1;
    	// With revInput set, the revision value starts empty. Otherwise level 0 gets "-", and
    	// other levels get the rule's initial value, or "" when the rule is not found.
    	if(revInput == true){
    		obj.revisionVal = "";
    	}else{
	    	if(revLevel == 0){
	    		obj.revisionVal = "-";
	    	}else{
	    		obj.revisionVal = this.getFirstRevision(revRuleName);
	    	}
    	}
		
    	return obj;
    }
    
    /**
     * Get the first revision value from the revision rule name.
     * @param revRuleName
     *      The revision rule name.
     * @return
     *      The business type object revision value.
     */
    private String getFirstRevision(String revRuleName) throws Exception
    {
  		VersionRule vr = OMCacheProvider.getVersionRule(revRuleName);
    	if(vr != null){
    		return vr.initialValue;
    	}else{
    		return "";
    	}
    }
    
    /**
     * Get the version value from the rule.
     * @param verRuleId
     *      The version rule.
     * @return
     *      The version value.
     */
    private VersionDataInfo getVersionValue(int verRuleId)
    {
    	VersionDataInfo obj = new VersionDataInfo();
    	obj.versionSeq = 1;
    	// Only rule ids 0, 1 and 2 are mapped, to "1", "a" and "0". Any other id leaves versionVal
    	// as the new VersionDataInfo had it. The sequence always starts at 1.
    	if(verRuleId == 0){
    		obj.versionVal = "1";
    	}else if(verRuleId == 1){
    		obj.versionVal = "a";
    	}else if(verRuleId == 2){
    		obj.versionVal = "0";
    	}
    	
    	return obj;
    }
    
    /**
     * Get the life cycle first status name.
     * @param lifeCycleName
     *      The life cycle name.
     * @return
     *      The life cycle first status name.
     */
    private String getLcFirstStatus(String lifeCycleName) throws Exception
    {
  		LifeCycle lifeCycle = OMCacheProvider.getLifeCycle(lifeCycleName);
    	// An unknown life cycle yields an empty status instead of an error.
    	if(lifeCycle != null){
    		return lifeCycle.startState;
    	}else{
    		return "";
    	}
    }
    
    
    
    public BusinessObject revisionBusinessObject(BusinessObject bo,LinkObject[] los,
    		boolean  isRev, boolean isSave, boolean isFromLinkCopy, boolean isToLinkCopy) throws VCIError
    {
    	// Only bo.oid and bo.btName of the argument are read. The object is reloaded from the
    	// store by those two values, and that fresh copy is the source for the new object and for
    	// every copied link.
    	BusinessObject newBo = null;
    	boolean isRevision = false;
    	boolean isNewVersion = false;
    	//get the old business object information.
    	bo = BOFactoryServerDelegate.getInstance().getInfoBusinessObject(bo.oid, bo.btName);
    	//get the new revision or version business object object.
    	if(isRev == true){
    		newBo = this.getNewRevisionBO(bo);
    		isRevision = true;
    	}else{
    		newBo = this.getNewVersionBO(bo);
    		isNewVersion = true;
    	}
    	//deal the non-persist business object null value.
    	BOFactoryServerDelegate.getInstance().dealBusinessObjectNullValue(newBo);
    	
    	//process the from link data.
    	LinkObject[] revFromLos = null;
    	// Copies links of every link type whose from side matches the type.
    	if(isFromLinkCopy == true){
    		revFromLos = getFromLinkData(bo,newBo,true,null);
    	}
		
    	//process the to link data.
    	LinkObject[] revToLos = null;
    	if(isToLinkCopy == true){
    		revToLos = getToLinkData(bo,newBo,true,null);
    	}
    	//save or return the business object result.
    	if(isSave == true){
    		BOFactoryServerDelegate bofDelegate = BOFactoryServerDelegate.getInstance();
    		// A null list means no applicable link types, so nothing is written for that side.
    		// Link copies are written before the new object itself.
    		if(revFromLos != null){
    			bofDelegate.batchCreateBusinessObjectWithLink(new BusinessObject[0], revFromLos);
    		}
    		if(revToLos != null){
    			bofDelegate.batchCreateBusinessObjectWithLink(new BusinessObject[0], revToLos);
    		}
    		
    		// isRevision and isNewVersion are always opposite, and they tell the create call which
    		// kind of new object this is.
    		return bofDelegate.createBusinessObject(newBo,isRevision,isNewVersion);
    	}else{
			// With isSave false nothing is persisted, and the computed link copies are dropped.
			return newBo;
		}
    }
    
    

	/**
	 * Same flow as the LinkObject[] overload, except that only links whose type name is in
	 * linkNames are copied. A null or empty linkNames copies no links.
	 */
	public BusinessObject revisionBusinessObject(BusinessObject bo, String[] linkNames,
			boolean isRev, boolean isSave, boolean isFromLinkCopy,
			boolean isToLinkCopy) throws VCIError {
		BusinessObject newBo = null;
    	boolean isRevision = false;
    	boolean isNewVersion = false;
    	
    	//get the old business object information.
    	bo = BOFactoryServerDelegate.getInstance().getInfoBusinessObject(bo.oid, bo.btName);
    	//get the new revision or version business object object.
    	if(isRev == true){
    		newBo = this.getNewRevisionBO(bo);
    		isRevision = true;
    	}else{
    		newBo = this.getNewVersionBO(bo);
    		isNewVersion = true;
    	}
    	//deal the non-persist business object null value.
    	BOFactoryServerDelegate.getInstance().dealBusinessObjectNullValue(newBo);
    	
    	//process the from link data.
    	LinkObject[] revFromLos = null;
    	if(isFromLinkCopy == true){
    		revFromLos = getFromLinkData(bo,newBo,false,linkNames);
    	}
		
    	//process the to link data.
    	LinkObject[] revToLos = null;
    	if(isToLinkCopy == true){
    		revToLos = getToLinkData(bo,newBo,false,linkNames);
    	}
    	//save or return the business object result.
    	if(isSave == true){
    		BOFactoryServerDelegate bofDelegate = BOFactoryServerDelegate.getInstance();
    		if(revFromLos != null){
    			bofDelegate.batchCreateBusinessObjectWithLink(new BusinessObject[0], revFromLos);
    		}
    		if(revToLos != null){
    			bofDelegate.batchCreateBusinessObjectWithLink(new BusinessObject[0], revToLos);
    		}
    		
    		return bofDelegate.createBusinessObject(newBo,isRevision,isNewVersion);
    	}else{
			return newBo;
		}
	}
   
    /**
     * Create a new revision BusinessObject object.
     * @param bo
     *      The old revision BusinessObject object.
     * @return
     *      The new revision BusinessObject object.
     */
  	private BusinessObject getNewRevisionBO(BusinessObject bo) throws VCIError
   	{
   		try {
			//get the business type item.
			BizType boItem = this.getBtmDefine(bo.btName);
			//check the business type revision level is final.
			if(boItem.revLevel == 0) {
				throw getLocalString("P0010SOF-00015",null);
			}
			//set the revision information.
			BusinessObject revBO = new BusinessObject();
			revBO.oid = ObjectUtility.getNewObjectID36();
            revBO.revisionid = ObjectUtility.getNewObjectID36();
			// The name chain is kept and a new revisionid is issued, which makes this a new
			// revision of the same object.
			revBO.nameoid = bo.nameoid;
			revBO.btName = bo.btName;
			revBO.isLastR = true;
			revBO.isFirstR = false;
			revBO.isFirstV = true;
			revBO.isLastV = true;
			// Unlike initBusinessObject, there is no fallback to ServerContextVariable. Null
			// session info ends as P0010SOF-10003.
			revBO.creator = HibernateSessionFactory.getVciSessionInfo().userName;
			revBO.createTime = System.currentTimeMillis();
			revBO.modifier = HibernateSessionFactory.getVciSessionInfo().userName;
			revBO.modifyTime = System.currentTimeMillis();
			revBO.revisionRule = boItem.revRuleName;
			revBO.versionRule = String.valueOf(boItem.verRuleName);
			BOFactoryServerDelegate bosDelegate = BOFactoryServerDelegate.getInstance();
			// The next revision value is derived from the stored revisions under this nameoid and
			// revision rule.
			RevisionDataInfo revisionInfo = bosDelegate.getNextRevisionValueObject(bo.btName, bo.nameoid, boItem.revRuleName, false, "");
			revBO.revisionSeq = revisionInfo.revisionSeq;
			revBO.revisionValue = revisionInfo.revisionVal;
			// The version restarts at the rule's first value with sequence 1.
			VersionDataInfo versionObj = getVersionValue(boItem.verRuleName);
			revBO.versionSeq = versionObj.versionSeq; 
			revBO.versionValue = versionObj.versionVal;
			revBO.lctId = bo.lctId;
			// A new revision restarts at the life cycle's start state.
			revBO.lcStatus = getLcFirstStatus(bo.lctId);
			revBO.id = bo.id;
			revBO.name = bo.name;
			revBO.description = bo.description;
			revBO.owner = HibernateSessionFactory.getVciSessionInfo().userName;
			// fromVersion records the oid of the source object.
			revBO.fromVersion = bo.oid;
			// Attribute values are copied from the source, not reset to type defaults.
			this.initRevisionTypeAttributeValue(bo,revBO);
			
			return revBO;
		} catch (VCIError e) {
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-10003",e);
		}
   	}
  	
  	/**
  	 * Initialize the revision BusinessObject object.
  	 * @param fromBo
  	 *      The old BusinessObject object.
  	 * @param toBo
  	 *      The new revision BusinessObject object.
  	 */
  	private void initRevisionTypeAttributeValue(BusinessObject fromBo,BusinessObject toBo) throws VCIError
  	{
  		try {
  			AttributeDef[] items = OMCacheProvider.getAttribItemsByBizType(toBo.btName);
  			for(AttributeDef item : items)
  			{
  				ObjectTool.setBOAttributeValue(toBo, item.name, ObjectTool.getBOAttributeValue(fromBo, item.name));
  			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-10006",e);
		}
  	}
    
    /**
     * Create a new version BusinessObject object.
     * @param bo
     *      The old version BusinessObject object.
     * @return
     *      The new version BusinessObject object.
     */
  	private BusinessObject getNewVersionBO(BusinessObject bo) throws VCIError
   	{
   		try {
   			//get the business type item.
			BizType boItem = this.getBtmDefine(bo.btName);
			//check the business type revision level allows versions.
			if(boItem.revLevel != 2) {
				throw getLocalString("P0010SOF-00016",null);
			}
			//set the revision information.
			BusinessObject revBO = new BusinessObject();
			revBO.oid = ObjectUtility.getNewObjectID36();
            // The same revisionid and nameoid are kept, so the new version belongs to the source's
            // revision. The revision flags are copied as they are.
            revBO.revisionid = bo.revisionid;
			revBO.nameoid = bo.nameoid;
			revBO.btName = bo.btName;
			revBO.isLastR = bo.isLastR;
			revBO.isFirstR = bo.isFirstR;
			revBO.isFirstV = false;
			revBO.isLastV = true;
			revBO.creator = HibernateSessionFactory.getVciSessionInfo().userName;
			revBO.createTime = System.currentTimeMillis();
			revBO.modifier = HibernateSessionFactory.getVciSessionInfo().userName;
			revBO.modifyTime = System.currentTimeMillis();
			revBO.revisionRule = boItem.revRuleName;
			revBO.versionRule = String.valueOf(boItem.verRuleName);
			revBO.revisionSeq = bo.revisionSeq;
			revBO.revisionValue = bo.revisionValue;
			BOFactoryServerDelegate bofDelegate = BOFactoryServerDelegate.getInstance();
			// The next version value is derived from the stored versions of this revision.
			VersionDataInfo versionObj = bofDelegate.getNextVersionValue(bo.btName, bo.revisionid,
					bo.nameoid, boItem.verRuleName);
			revBO.versionSeq = versionObj.versionSeq; 
			revBO.versionValue = versionObj.versionVal;
			revBO.lctId = bo.lctId;
			// A new version keeps the source's life cycle status.
			revBO.lcStatus = bo.lcStatus;
			revBO.id = bo.id;
			revBO.name = bo.name;
			revBO.description = bo.description;
			revBO.owner = HibernateSessionFactory.getVciSessionInfo().userName;
			revBO.fromVersion = bo.oid;
			this.initRevisionTypeAttributeValue(bo,revBO);
			
			return revBO;
		} catch (VCIError e) {
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			// Uses the same error code as the revision path.
			throw getLocalString("P0010SOF-10003",e);
		}
   	}
  	
  	/**
     * Process the from link data.
     * @param bo
     *      The old BusinessObject object.
     * @param revBo
     *      The new copy target BusinessObject object.
     * @return
     *      The copy operation from side LinkObject objects.
     */
  	private LinkObject[] getFromLinkData(BusinessObject bo, BusinessObject revBo,
  			boolean isAll, String[] linkNames) throws VCIError
  	{
  		String[] links = this.getLinkTypeByFromType(bo.btName);
  		// Null means there is nothing to copy, and callers then skip saving this side.
  		if(links == null || links.length == 0)
  			return null;
  		Map<String, String> linkMap = new HashMap();
  		if(isAll == false){
  			if(linkNames == null || linkNames.length == 0){
  				return null;
  			}else{
  				for(int i = 0; i < linkNames.length ; i++){
					linkMap.put(linkNames[i], "");
				}
  			}
  		}
  		List linkList = new ArrayList();
  		LOFactoryServerDelegate linkDelegate = LOFactoryServerDelegate.getInstance();
  		for(int i = 0; i < links.length ; i++){
  			// linkMap serves only as a set of the requested names. Its values are never read.
  			if(isAll == true || linkMap.containsKey(links[i]) == true){
	  			// true selects links where the old object is on the from side.
	  			LinkObject[] los = linkDelegate.getLinkObjectByBO(bo, links[i], true);
	  			for(int j = 0; j < los.length; j++){
					LinkObject revLo = this.revFromBOLinkObject(los[j], revBo);
					linkList.add(revLo);
				}
  			}
  		}
  		// This is non-null even when no links exist, so the save step still runs with an empty
  		// array.
  		return (LinkObject[])linkList.toArray(new LinkObject[0]);
  	}
  	
  	/**
     * Get a link type name by from business type.
     * @param fromType
     *      The from business object type name.
     * @return
     *      The link type name.
     */
  	private String[] getLinkTypeByFromType(String fromType) throws VCIError
  	{
  		try {
  			return this.iteratorGetSingleLinkTypeByFromType(fromType);
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-10004",e);
		}
  	}
  	
  	/**
  	 * Get a link type name by from business type, falling back to the parent business type.
  	 * @param fromType
     *      The from business object type name.
  	 * @return
     *      The link type name.
  	 */
  	private String[] iteratorGetSingleLinkTypeByFromType(String fromType) throws Exception, Throwable
  	{
  		String[] links = null;
  		links = this.getSingleLinkTypeByFromType(fromType);
  		// When a type has no from-side link types of its own, this recurses into its parent
  		// (fName) until some level has them or the root is reached. Only that one level's link types are returned, never
  		// a union with the parents. Any exception from the lookup surfaces as P0010SOF-10004.
  		if(links == null || links.length == 0){
  			BizType item = OMCacheProvider.getBizType(fromType);
  			if(item != null && item.fName != null && item.fName.length() > 0 && !item.fName.equals(fromType)){
  				links = iteratorGetSingleLinkTypeByFromType(item.fName);
  			}
  		}
  		
  		return links;
  	}
  	
  	/**
  	 * Get the single link type name by from business type.
  	 * @param fromType
     *      The from business object type name.
  	 * @return
     *      The link type name.
  	 */
  	private String[] getSingleLinkTypeByFromType(String fromType) throws Exception, Throwable
  	{
  		LinkType[] linkTypes = OMCacheProvider.getLinkTypes();
  		List linkList = new ArrayList();
  		for(LinkType linkType:linkTypes){
  			if(ArrayUtils.contains(linkType.btmItemsFrom,fromType)){
  				linkList.add(linkType.name);
  			}
  		}
  		
  		return (String[])linkList.toArray(new String[0]);
  	}
  	
  	/**
     * Create a new copy from side operation link object.
     * @param lo
     *      The from side old link object.
     * @param bo
     *      The revision new business object.
     * @return
     *      The new copy from side link object.
     */
  	private LinkObject revFromBOLinkObject(LinkObject lo, BusinessObject bo)
  	{
  		LinkObject revLO = new LinkObject();
  		revLO.oid = ObjectUtility.getNewObjectID36();
  		revLO.creator = HibernateSessionFactory.getVciSessionInfo().userName;
  		revLO.createTime = System.currentTimeMillis();
  		revLO.modifier = HibernateSessionFactory.getVciSessionInfo().userName;
  		revLO.modifyTime = System.currentTimeMillis();
  		
  		revLO.fromOid = bo.oid;
  		revLO.fromRevOid = bo.revisionid;
  		revLO.fromNameOid = bo.nameoid;
  		revLO.fromBTName = bo.btName;
  		revLO.ts = System.currentTimeMillis();
 
  		// point the to side at the last released object if there is one.
  		String str[] = BOFactoryServerDelegate.getInstance().getLastReleasedBOId(lo.toNameOid);
  		if((str == null) || (str.length ==0)) {
	  		revLO.toOid =  lo.toOid;
	  		revLO.toRevOid = lo.toRevOid;
	  		revLO.toNameOid = lo.toNameOid;
	  		revLO.toBTName = lo.toBTName;	
  		} else  {
  			revLO.toOid =  str[0];
  			revLO.toRevOid = str[1];
  			revLO.toNameOid = str[2];
  			revLO.toBTName =  str[3];
  		}
  		revLO.ts = System.currentTimeMillis();
  		
  		revLO.ltName = lo.ltName;
  		// The old link's history values become the copy's new values, and the copy starts with an
  		// empty history.
  		revLO.newAttrValList = lo.hisAttrValList;
  		revLO.hisAttrValList = new AttributeValue[0];

  		return revLO;
  	} 	
  	
  	/**
  	 * Process the to link data.
  	 * @param bo
     *      The old BusinessObject object.
     * @param revBo
     *      The new copy target BusinessObject object.
     * @return
     *      The copy operation to side LinkObject objects.
  	 */
  	private LinkObject[] getToLinkData(BusinessObject bo, BusinessObject revBo, 
  			boolean isAll, String[] linkNames) throws VCIError
  	{
  		// Unlike the from side, there is no fallback to parent types here.
  		String[] links = this.getLinkTypeByToType(bo.btName);
  		if(links == null || links.length == 0){
  			return null;
  		}
  		Map<String, String> linkMap = new HashMap();
  		if(isAll == false){
  			if(linkNames == null || linkNames.length == 0){
  				return null;
  			}else{
  				for(int i = 0; i < linkNames.length ; i++){
					linkMap.put(linkNames[i], "");
				}
  			}
  		}
  		List linkList = new ArrayList();
  		LOFactoryServerDelegate linkDelegate = LOFactoryServerDelegate.getInstance();
  		for(int i = 0; i < links.length ; i++){
  			if(isAll == true || linkMap.containsKey(links[i]) == true){
	  			// false selects links where the old object is on the to side.
	  			LinkObject[] los = linkDelegate.getLinkObjectByBO(bo, links[i], false);
	  			for(int j = 0; j < los.length; j++){
					LinkObject revLo = this.revToBOLinkObject(los[j], revBo);
					linkList.add(revLo);
				}
  			}
  		}
  		
  		return (LinkObject[])linkList.toArray(new LinkObject[0]);
  	}
  	
  	/**
  	 * Get a link type name by to business type.
  	 * @param toType
     *      The to business object type name.
     * @return
     *      The link type name.
  	 */
  	private String[] getLinkTypeByToType(String toType) throws VCIError
  	{
  		try {
			LinkType[] linkTypes = OMCacheProvider.getLinkTypes();
	  		List linkList = new ArrayList();
	  		for(LinkType linkType:linkTypes){
	  			if(ArrayUtils.contains(linkType.btmItemsTo,toType)){
	  				linkList.add(linkType.name);
	  			}
	  		}
	  		
	  		return (String[])linkList.toArray(new String[0]);
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-10005",e);
		}
  	}
  	
  	/**
     * Create a new copy to side operation link object.
     * @param lo
     *      The to side old link object.
     * @param bo
     *      The revision new business object.
     * @return
     *      The new copy to side link object.
     */
  	private LinkObject revToBOLinkObject(LinkObject lo, BusinessObject bo)
  	{
  		LinkObject revLO = new LinkObject();
  		revLO.oid = ObjectUtility.getNewObjectID36();
  		revLO.creator = HibernateSessionFactory.getVciSessionInfo().userName;
  		revLO.createTime = System.currentTimeMillis();
  		revLO.modifier = HibernateSessionFactory.getVciSessionInfo().userName;
  		revLO.modifyTime = System.currentTimeMillis();
  		
  		// The from side stays unchanged and the to side is rebound to the new object. Unlike the
  		// from-side copy, there is no redirect to a last released object here.
  		revLO.fromOid =  lo.fromOid;
  		revLO.fromRevOid = lo.fromRevOid;
  		revLO.fromNameOid = lo.fromNameOid;
  		revLO.fromBTName = lo.fromBTName;
  		revLO.toOid = bo.oid;
  		revLO.toRevOid = bo.revisionid;
  		revLO.toNameOid = bo.nameoid;
  		revLO.toBTName = bo.btName;
  		revLO.ts = System.currentTimeMillis();
  		
  		revLO.ltName = lo.ltName;
  		revLO.newAttrValList = lo.hisAttrValList;
  		revLO.hisAttrValList = new AttributeValue[0];
  		
  		return revLO;
  	}
  	
  	
  	
}
