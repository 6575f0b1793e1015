/*
 * Turns one row of a link query, given as a map of upper-case column names to values, into a
 * BOAndLO that holds the link object and the business object at its far end. Link columns are read
 * under their plain names, and the far object's columns under the same names with "2" appended.
 * The direction string decides which end of the link takes the "2" identifiers and which type name
 * selects the object's user attributes. Each field is set on the LinkObject or BusinessObject and
 * copied, as text, into a history attribute array in a fixed order. The only state that outlives
 * one call is the type-to-attribute map passed in, which call() adds to.
 */
package com.taltatro.server.query.service;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.query.data.BOAndLO;
import com.taltatro.omd.constants.SystemAttribute;
import com.taltatro.server.cache.OMCacheProvider;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * BOAndLO类的构造线程
 *
 */
class QueryBOAndLO implements Callable<BOAndLO> {

	/**
	 * One result row keyed by upper-case column name; call() only reads it.
	 */
	private Map<String,Object> map;
	/**
	 * Compared with "positive" and "opposite"; any other value leaves both ends on their own
	 * columns but takes the object type from the from end, and a null value makes call() throw.
	 */
	private String direction;
	/**
	 * Link type user attribute names, looked up upper-cased and placed after the link's system
	 * attributes.
	 */
	private String[] ltUserAttrs;
	private String ltName;
	/**
	 * Length of the link attribute array: call() fills 14 system entries, one per link user
	 * attribute and two hierarchy entries, so it must be at least 16 plus the user count (19 for
	 * three user attributes); any extra slots stay null.
	 */
	private int loAttrSize;
	/**
	 * Cache from business type name to user attribute names, shared with the caller and added to
	 * on a miss, so later rows of a known type skip OMCacheProvider.
	 */
	private Map<String,String[]> btUserAttrMap;
	/**
	 * Slots reserved for the object's system attributes; call() writes 26 of them before the user
	 * ones, so a smaller value overruns the array.
	 */
	private int btSysAttrSize;
	

	
	/**
	 * Keeps the arguments as given, without copying; btUserAttrMap in particular is written to
	 * later.
	 */
	public QueryBOAndLO(Map<String,Object> map, String direction, String[] ltUserAttrs, String ltName ,
			int loAttrSize ,Map<String,String[]> btUserAttrMap ,int btSysAttrSize){
		this.map = map;
		this.direction = direction;
		this.ltUserAttrs = ltUserAttrs;
		this.ltName = ltName;
		this.loAttrSize = loAttrSize;
		this.btUserAttrMap = btUserAttrMap;
		this.btSysAttrSize = btSysAttrSize;
	}
	
	@Override
	public BOAndLO call() throws Exception {
		// Renames whatever pool thread runs this task, and the name stays after the task ends.
		Thread.currentThread().setName("bolocall");
		LinkObject lo = new LinkObject();
		AttributeValue[] loAttrArray = new AttributeValue[loAttrSize];
		String attrName;
		int k=0;
		Object value;
		attrName = SystemAttribute.OID.text();
		value = map.get(attrName);
		// A missing or null column becomes the empty string, which is the pattern for every text
		// field below.
		lo.oid = String.valueOf(value==null?"":value);
		loAttrArray[k++] = new AttributeValue(attrName,lo.oid);
		
		attrName = SystemAttribute.CREATOR.text();
		value = map.get(attrName);
		lo.creator = String.valueOf(value==null?"":value);
		loAttrArray[k++] = new AttributeValue(attrName,lo.creator);
		
		attrName = SystemAttribute.CREATETIME.text();
		value = map.get(attrName);
		// Time columns go through ObjectUtility.getTimeMillis, and the attribute carries the
		// resulting millis as text.
		lo.createTime = ObjectUtility.getTimeMillis(value);
		loAttrArray[k++] = new AttributeValue(attrName,String.valueOf(lo.createTime));
		
		attrName = SystemAttribute.LASTMODIFIER.text();
		value = map.get(attrName);
		lo.modifier = String.valueOf(value==null?"":value);
		loAttrArray[k++] = new AttributeValue(attrName,lo.modifier);
		
		attrName = SystemAttribute.LASTMODIFYTIME.text();
		value = map.get(attrName);
		lo.modifyTime = ObjectUtility.getTimeMillis(value);
		loAttrArray[k++] = new AttributeValue(attrName,String.valueOf(lo.modifyTime));
		
		attrName = SystemAttribute.F_OID.text();
		// For "opposite" the from end is the joined object, so its OID comes from the string form
		// of SystemAttribute.OID plus "2"; the attribute keeps the F_OID name either way.
		if(direction.equals("opposite"))
		{
			attrName = SystemAttribute.OID + "2";
		}
		value = map.get(attrName);
		lo.fromOid = String.valueOf(value==null?"":value);
		loAttrArray[k++] = new AttributeValue(SystemAttribute.F_OID.text(),lo.fromOid);
		
		attrName= SystemAttribute.F_REVISIONOID.text();
		if(direction.equals("opposite"))
		{
		 attrName = SystemAttribute.REVISIONOID + "2";
		}
		value = map.get(attrName);
		lo.fromRevOid = String.valueOf(value==null?"":value);
		loAttrArray[k++] = new AttributeValue(SystemAttribute.F_REVISIONOID.text(),lo.fromRevOid);
		
		attrName = SystemAttribute.F_NAMEOID.text();
		value = map.get(attrName);
		lo.fromNameOid = String.valueOf(value==null?"":value);
		loAttrArray[k++] = new AttributeValue(attrName,lo.fromNameOid);
		
		attrName = SystemAttribute.F_BTWNAME.text();
		value = map.get(attrName);
		lo.fromBTName = String.valueOf(value==null?"":value);
		loAttrArray[k++] = new AttributeValue(attrName,lo.fromBTName);
		
		attrName = SystemAttribute.T_OID.text();
		// This mirrors the from end: for "positive" the to end is the joined object, so the to-OID
		// comes from the "2" column and the from-OID from F_OID itself.
		if(direction.equals("positive"))
		{
			attrName = SystemAttribute.OID + "2";
		}
		value = map.get(attrName);
		lo.toOid = String.valueOf(value==null?"":value);
		loAttrArray[k++] = new AttributeValue(SystemAttribute.T_OID.text(),lo.toOid);
		
		attrName = SystemAttribute.T_REVISIONOID.text();
		if(direction.equals("positive"))
		{
			attrName = SystemAttribute.REVISIONOID + "2";
		}
		
		value = map.get(attrName);
		lo.toRevOid = String.valueOf(value==null?"":value);
		loAttrArray[k++] = new AttributeValue(SystemAttribute.T_REVISIONOID.text(),lo.toRevOid);
		
		attrName = SystemAttribute.T_NAMEOID.text();
		value = map.get(attrName);
		lo.toNameOid = String.valueOf(value==null?"":value);
		loAttrArray[k++] = new AttributeValue(attrName,lo.toNameOid);
		
		attrName = SystemAttribute.T_BTWNAME.text();
		value = map.get(attrName);
		lo.toBTName = String.valueOf(value==null?"":value);
		loAttrArray[k++] = new AttributeValue(attrName,lo.toBTName);
		
		attrName = SystemAttribute.TS.text();
		value = map.get(attrName);
		lo.ts = ObjectUtility.getTimeMillis(value);
		loAttrArray[k++] = new AttributeValue(attrName,String.valueOf(lo.ts));
		
		// Values are looked up by the upper-cased name, but each attribute keeps the name as
		// given, and each value passes through QueryObjectService.getDbRetrunVal.
		for(String userAttr : ltUserAttrs){
			attrName = userAttr.toUpperCase();
			value = map.get(attrName);
			loAttrArray[k++] = new AttributeValue(userAttr,QueryObjectService.getInstance().getDbRetrunVal(value));
		}
		//加入层次查询相关的属性。
		value = map.get("CONNECT_BY_ISLEAF");
		// A row without these hierarchy columns yields empty strings for both entries.
		loAttrArray[k++] = new AttributeValue("_ISLEAF", String.valueOf(value == null ? "" : value));
		value = map.get("LEVEL");
		loAttrArray[k++] = new AttributeValue("_LEVEL", String.valueOf(value == null ? "" : value));
		
		lo.hisAttrValList = loAttrArray;
		// The link reports no pending changes: all of its values sit in the history list.
		lo.newAttrValList = new AttributeValue[0];
		lo.ltName = ltName;
		
		String btName = null;
		// The business type whose user attributes are needed is the one at the joined end: the to
		// end for "positive", the from end otherwise.
		if(direction.equals("positive"))
			btName = lo.toBTName;
		else
			btName = lo.fromBTName;
		
		String[] btUserAttrs = null;
		// The cached or fetched array must be non-null, because its length sizes the object array
		// below.
		if(btUserAttrMap.containsKey(btName)){
			btUserAttrs = btUserAttrMap.get(btName);
		}else{
			btUserAttrs = OMCacheProvider.getBTAttributes(btName);
			btUserAttrMap.put(btName, btUserAttrs);
		}
		// With btSysAttrSize 26 and four user attributes, the array holds 30 entries.
		int boAttrSize = btSysAttrSize + btUserAttrs.length;
		AttributeValue[] boAttrArray = new AttributeValue[boAttrSize];
		BusinessObject bo = new BusinessObject();
		k=0;
		attrName = SystemAttribute.OID.text();
		// Every object column is read with the "2" suffix, whatever the direction.
		value = map.get(attrName+"2");
		bo.oid = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.oid);
		
		attrName = SystemAttribute.REVISIONOID.text();
		value = map.get(attrName+"2");
		bo.revisionid = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.revisionid);
		
		attrName = SystemAttribute.NAMEOID.text();
		value = map.get(attrName+"2");
		bo.nameoid = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.nameoid);
		
		attrName = SystemAttribute.BTMNAME.text();
		value = map.get(attrName+"2");
		bo.btName = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.btName);
		
		attrName = SystemAttribute.ISLASTR.text();
		value = map.get(attrName+"2");
		// A null flag defaults to "0" and so reads false; any other value must parse as a short or
		// call() throws NumberFormatException, so "1" gives true and is stored as "true".
		bo.isLastR = (Short.valueOf(String.valueOf(value==null?"0":value)) != 0);
		boAttrArray[k++] = new AttributeValue(attrName,String.valueOf(bo.isLastR));
		
		attrName = SystemAttribute.ISFIRSTR.text();
		value = map.get(attrName+"2");
		bo.isFirstR = (Short.valueOf(String.valueOf(value==null?"0":value)) != 0);
		boAttrArray[k++] = new AttributeValue(attrName,String.valueOf(bo.isFirstR));
		
		attrName = SystemAttribute.ISLASTV.text();
		value = map.get(attrName+"2");
		bo.isLastV = (Short.valueOf(String.valueOf(value==null?"0":value)) != 0);
		boAttrArray[k++] = new AttributeValue(attrName,String.valueOf(bo.isLastV));
		
		attrName = SystemAttribute.ISFIRSTV.text();
		value = map.get(attrName+"2");
		bo.isFirstV = (Short.valueOf(String.valueOf(value==null?"0":value)) != 0);
		boAttrArray[k++] = new AttributeValue(attrName,String.valueOf(bo.isFirstV));
		
		attrName = SystemAttribute.CREATOR.text();
		value = map.get(attrName+"2");
		bo.creator = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.creator);
		
		attrName = SystemAttribute.CREATETIME.text();
		value = map.get(attrName+"2");
		bo.createTime = ObjectUtility.getTimeMillis(value);
		boAttrArray[k++] = new AttributeValue(attrName,String.valueOf(bo.createTime));
		
		attrName = SystemAttribute.LASTMODIFIER.text();
		value = map.get(attrName+"2");
		bo.modifier = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.modifier);
		
		attrName = SystemAttribute.LASTMODIFYTIME.text();
		value = map.get(attrName+"2");
		bo.modifyTime = ObjectUtility.getTimeMillis(value);
		boAttrArray[k++] = new AttributeValue(attrName,String.valueOf(bo.modifyTime));
		
		attrName = SystemAttribute.REVISIONRULE.text();
		value = map.get(attrName+"2");
		bo.revisionRule = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.revisionRule);
		
		attrName = SystemAttribute.VERSIONRULE.text();
		value = map.get(attrName+"2");
		bo.versionRule = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.versionRule);
		
		attrName = SystemAttribute.REVISIONSEQ.text();
		value = map.get(attrName+"2");
		// Sequence numbers also default to 0 when null and must fit in a short.
		bo.revisionSeq = Short.valueOf(String.valueOf(value==null?"0":value));
		boAttrArray[k++] = new AttributeValue(attrName,String.valueOf(bo.revisionSeq));
		
		attrName = SystemAttribute.REVISIONVALUE.text();
		value = map.get(attrName+"2");
		bo.revisionValue = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.revisionValue);
		
		attrName = SystemAttribute.VERSIONSEQ.text();
		value = map.get(attrName+"2");
		bo.versionSeq = Short.valueOf(String.valueOf(value==null?"0":value));
		boAttrArray[k++] = new AttributeValue(attrName,String.valueOf(bo.versionSeq));
		
		attrName = SystemAttribute.VERSIONVALUE.text();
		value = map.get(attrName+"2");
		bo.versionValue = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.versionValue);
		
		attrName = SystemAttribute.LCTID.text();
		value = map.get(attrName+"2");
		bo.lctId = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.lctId);
		
		attrName = SystemAttribute.LCSTATUS.text();
		value = map.get(attrName+"2");
		bo.lcStatus = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName,bo.lcStatus);
		
		attrName = SystemAttribute.TS.text();
		value = map.get(attrName+"2");
		bo.ts = ObjectUtility.getTimeMillis(value);
		boAttrArray[k++] = new AttributeValue(attrName,String.valueOf(bo.ts));
		
		attrName = SystemAttribute.ID.text();
		value = map.get(attrName+"2");
		bo.id = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName, bo.id);
		
		attrName = SystemAttribute.NAME.text();
		value = map.get(attrName+"2");
		bo.name = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName, bo.name);
		
		attrName = SystemAttribute.DESCRIPTION.text();
		value = map.get(attrName+"2");
		bo.description = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName, bo.description);
		
		attrName = SystemAttribute.OWNER.text();
		value = map.get(attrName+"2");
		bo.owner = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName, bo.owner);
		
		attrName = SystemAttribute.COPYFROMVERSION.text();
		value = map.get(attrName+"2");
		bo.fromVersion = String.valueOf(value==null?"":value);
		boAttrArray[k++] = new AttributeValue(attrName, bo.fromVersion);

		for(String userAttr : btUserAttrs){
			// The object's user attribute columns are the upper-cased name plus "2", and each is
			// stored under its original name.
			attrName = userAttr.toUpperCase()+"2";
			value = map.get(attrName);
			boAttrArray[k++] = new AttributeValue(userAttr,QueryObjectService.getInstance().getDbRetrunVal(value));
		}	
		bo.hisAttrValList = boAttrArray;
		bo.newAttrValList = new AttributeValue[0];
		
		// btmName comes from the object's own BTMNAME column, not from the link-side type name
		// used for the attribute lookup above.
		BOAndLO boAndLo = new BOAndLO();
		boAndLo.bo = bo;
		boAndLo.btmName = bo.btName;
		boAndLo.lo = lo;
		boAndLo.ltName = ltName;
		return boAndLo;
	}

}
