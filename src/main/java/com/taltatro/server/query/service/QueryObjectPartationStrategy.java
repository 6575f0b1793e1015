/*
 * Runs query-template searches for business objects, link objects and link-plus-object pairs, and
 * turns the result rows into BusinessObject, LinkObject and BOAndLO values. Each search builds a
 * select-column list, stores it on the template, has Parser produce SQL from that template, runs
 * the SQL through the Hibernate session and maps every row by column position. The partition
 * searches first load link rows alone and can drop duplicate links. They then group the target or
 * source ids of the links by business type and query those ids in IN lists of at most 500 values.
 * Each link is joined to its object through a map keyed by revision oid (version 2), name oid
 * (version 3) or oid (any other version). The template passed in is changed along the way: its
 * clause list, and in the partition searches its btm type, are overwritten.
 */
package com.taltatro.server.query.service;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.query.data.BOAndLO;
import com.taltatro.omd.constants.BusinessConstants;
import com.taltatro.omd.constants.LinkConstants;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.query.parsers.Parser;
import com.taltatro.server.query.util.QTSqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 解析并查找子句的数据:<br>  
 */
public class QueryObjectPartationStrategy {  
	/**
	 * Caps how many values go into one IN list. Every batch loop runs
	 * (size+PARTIONSIZE-1)/PARTIONSIZE times, which is a ceiling division: 1201 ids give 3 queries
	 * holding 500, 500 and 201 values.
	 */
	private final int PARTIONSIZE=500;

	/** 
	 * 参数变量为国际化所需的变量,详述:<br> 
	 * @param type 
	 * @param e 
	 * @return
	 *  
	 */
	private VCIError getLocalVciError(String type, Throwable e) { 
		// Wraps the throwable's summary and detail text as the two arguments of a VCIError with
		// the given code, then asks ExceptionLocalHandler for the localized form under the "PLMOQ"
		// key. The link-reading methods all pass the code "P0010QT-00009".
		VCIError error = new VCIError(type, new String[]{VciExceptionTool . getExceptionStr(e) , VciExceptionTool . getExceptionDetail(e) });
		VCIError rsError = ExceptionLocalHandler . getInstance().getLocalString(error, "PLMOQ");
		return rsError;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSqlLiteral(String value) {
		// String.valueOf turns a null id into the four-letter text null instead of throwing. Each
		// single quote is then doubled, so a'b becomes a''b, and the value stays one literal
		// inside the quotes the caller adds.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 判断属性字段是否以系统属性字段开头且顺序一致
	 */
	private static boolean startsWithSysColumns(List<String> clauseList) {
		// Checks whether the list opens with the system columns, position by position, ignoring
		// case and surrounding spaces. Extra columns after them are allowed.
		String[] sysAbs = BusinessConstants.SELECT_CONSTANTS;
		// A list shorter than the system column array, including an empty one, can never hold them
		// all, so it fails at once.
		if (clauseList.size() < sysAbs.length) {
			return false;
		}
		for (int i = 0; i < sysAbs.length; i++) {
			// String.valueOf keeps a null list entry from throwing; it becomes the text null,
			// which does not match, and the check fails.
			if (!sysAbs[i].trim().equalsIgnoreCase(String.valueOf(clauseList.get(i)).trim())) {
				return false;
			}
		}
		return true;
	}




	/**
	 * The one shared instance. It keeps no per-query data, and the only other field is the
	 * batch-size constant.
	 */
	private static QueryObjectPartationStrategy queryObj = null;


	/**
	 * 
	 * 功    能: 获取单例<br>
	 * 方法名称: getInstance<br>
	 * 参    数: @return<br>
	 * 返 回 值: QueryObjectPartationStrategy<br>
	 */
	public static QueryObjectPartationStrategy getInstance(){
		// Created on the first call. Later calls get the same object.
		if(queryObj == null){
			queryObj = new QueryObjectPartationStrategy();
		}
		return queryObj;
	}
	/** 
	 * 查询Btm对象:<br> 
	 * @param queryTemplate
	 * @return
	 * @throws Throwable
	 * List<BusinessObject> 
	 */
	public List<BusinessObject> findBtmObjects(QueryTemplate queryTemplate) throws Throwable {
		// 获取查询条件的属性名
		List<String> clauseList = queryTemplate.getClauseList();
		// "*", a children query, or a list that does not start with the system columns expands
		// the clause list to the system columns followed by all attributes of the type. That
		// order is what the positional mapping in executeSqlForBtm expects.
		if (clauseList . contains("*") || queryTemplate . isQueryChildren() || !startsWithSysColumns(clauseList)) {
			clauseList = getAllAbNamesForBtm(queryTemplate . getBtmType());
		}
		// 设置属性字段
		queryTemplate.setClauseList(clauseList);
		// 获取生成的SQL
		Parser parser=new Parser(queryTemplate);
		// The expanded list is stored on the template before the Parser is built from it. The same
		// list is then handed to executeSqlForBtm, which reads each row by that list's positions.
		String sql = parser.parseToSql();		 
		// 查询数据
		List<BusinessObject> objList = executeSqlForBtm(clauseList, sql);			 
		return objList;
	}

	/**
	 * 根据Btm的记录集返回Btm的对象:<br> 
	 * @param clauseList
	 * @param sql
	 * @return List<BusinessObject>
	 */
	private List<BusinessObject> executeSqlForBtm(List<String> clauseList, String sql) {
		// Runs the SQL on the current Hibernate session and builds one BusinessObject per row, in
		// the order the query returns the rows. An empty result gives an empty list.
		List<BusinessObject> objList=new ArrayList<BusinessObject>();
		Session session=HibernateSessionFactory.getSession();
		SQLQuery sqlquery = session.createSQLQuery(sql);        
		List<?> list = sqlquery.list();
		for(int i=0;i<list.size();i++){
			BusinessObject bo=new BusinessObject();
			AttributeValue[] abArray = null;
			// Each row arrives as an Object[] whose k-th value belongs to the k-th clause-list
			// entry. The loop below reads exactly clauseList.size() values from it.
			Object[] objs=(Object[])list.get(i);
			//将字段组合
			abArray = new AttributeValue[clauseList.size()];				 
			for(int k=0;k<clauseList.size();k++){
				AttributeValue ab=new AttributeValue();
				Object objVal=objs[k];
				String abName=clauseList.get(k);
				ab.attrName=abName;
				// A null column becomes the empty string, and any other value becomes its
				// String.valueOf text. For example, a numeric 1 in a flag column becomes "1",
				// which the short parsing below turns back into a number.
				ab.attrVal=String.valueOf((objVal==null?"":objVal));
				abArray[k]=ab;
			}

			// No pending changes are recorded. Every selected column, system columns included, is
			// kept in hisAttrValList under its clause-list name.
			bo.newAttrValList = new AttributeValue[0];
			bo.hisAttrValList = abArray;
			int k=0;					
			// The fields below are read by position, not by name. The first 26 entries of
			// clauseList must be the system columns in exactly this order, from oid through
			// fromVersion. BusinessConstants.SELECT_CONSTANTS supplies them that way when the list
			// is expanded, and findBtmObjects expands any list that does not start with them.
			bo . oid = abArray[k++] . attrVal;
			bo . revisionid = abArray[k++] . attrVal;
			bo . nameoid = abArray[k++] . attrVal;
			bo . btName = abArray[k++] . attrVal;
			// A null flag column was turned into an empty string above, and Short.parseShort("")
			// throws NumberFormatException. So a row with any of these columns null stops the whole
			// result.
			bo . isLastR = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isFirstR = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isLastV = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isFirstV = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . creator = abArray[k++] . attrVal;
			// Time columns are kept as strings above, then converted to milliseconds by
			// ObjectUtility.getTimeMillis.
			bo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . modifier = abArray[k++] . attrVal;
			bo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . revisionRule = abArray[k++] . attrVal;
			bo . versionRule = abArray[k++] . attrVal;						 
			// The sequence columns are parsed as short, so values outside -32768..32767 throw
			// NumberFormatException. An empty string from a null column also throws, just as it
			// does for the flags.
			bo . revisionSeq = Short.parseShort(abArray[k++] . attrVal);
			bo . revisionValue = abArray[k++] . attrVal;							
			bo . versionSeq = Short.parseShort(abArray[k++] . attrVal);
			bo . versionValue = abArray[k++] . attrVal;
			bo . lctId = abArray[k++] . attrVal;
			bo . lcStatus = abArray[k++] . attrVal;
			bo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . id = abArray[k++] . attrVal;
			bo . name = abArray[k++] . attrVal;
			bo . description = abArray[k++] . attrVal;
			bo . owner = abArray[k++] . attrVal;
			bo . fromVersion = abArray[k++] . attrVal;
			objList.add(bo);				
		}
		return objList;			
	}

	/**
	 * Maps rows exactly as executeSqlForBtm does, but collects them into a map keyed by name oid
	 * for getBosByPartionLRLV. When two rows share a name oid, the later row replaces the earlier
	 * one, so each name oid yields one object.
	 */
	public Map<String,BusinessObject> executeSqlForBtmLRLV(List<String> clauseList, String sql) {
		Map<String,BusinessObject> bos=new HashMap<String,BusinessObject>();
		Session session=HibernateSessionFactory.getSession();
		SQLQuery sqlquery = session.createSQLQuery(sql);        
		List<?> list = sqlquery.list();
		for(int i=0;i<list.size();i++){
			BusinessObject bo=new BusinessObject();
			AttributeValue[] abArray = null;
			Object[] objs=(Object[])list.get(i);
			//将字段组合
			abArray = new AttributeValue[clauseList.size()];				 
			for(int k=0;k<clauseList.size();k++){
				AttributeValue ab=new AttributeValue();
				Object objVal=objs[k];
				String abName=clauseList.get(k);
				ab.attrName=abName;
				ab.attrVal=String.valueOf((objVal==null?"":objVal));
				abArray[k]=ab;
			}

			bo.newAttrValList = new AttributeValue[0];
			bo.hisAttrValList = abArray;
			int k=0;					
			bo . oid = abArray[k++] . attrVal;
			bo . revisionid = abArray[k++] . attrVal;
			bo . nameoid = abArray[k++] . attrVal;
			bo . btName = abArray[k++] . attrVal;
			bo . isLastR = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isFirstR = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isLastV = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isFirstV = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . creator = abArray[k++] . attrVal;
			bo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . modifier = abArray[k++] . attrVal;
			bo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . revisionRule = abArray[k++] . attrVal;
			bo . versionRule = abArray[k++] . attrVal;						 
			bo . revisionSeq = Short.parseShort(abArray[k++] . attrVal);
			bo . revisionValue = abArray[k++] . attrVal;							
			bo . versionSeq = Short.parseShort(abArray[k++] . attrVal);
			bo . versionValue = abArray[k++] . attrVal;
			bo . lctId = abArray[k++] . attrVal;
			bo . lcStatus = abArray[k++] . attrVal;
			bo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . id = abArray[k++] . attrVal;
			bo . name = abArray[k++] . attrVal;
			bo . description = abArray[k++] . attrVal;
			bo . owner = abArray[k++] . attrVal;
			bo . fromVersion = abArray[k++] . attrVal;
			// HashMap.put overwrites. The key must match what executeSqlForLinkLRLV and
			// findBOAndLOListLRLV look up, namely the link's toNameOid.
			bos.put(bo.nameoid, bo);				
		}
		return bos;			
	}
	/**
	 * Same row mapping, keyed by revision id for getBosByPartionCRLV. If several rows share a
	 * revision id, the last one read is kept.
	 */
	public Map<String,BusinessObject> executeSqlForBtmCRLV(List<String> clauseList, String sql) {
		Map<String,BusinessObject> bos=new HashMap<String,BusinessObject>();
		Session session=HibernateSessionFactory.getSession();
		SQLQuery sqlquery = session.createSQLQuery(sql);        
		List<?> list = sqlquery.list();
		for(int i=0;i<list.size();i++){
			BusinessObject bo=new BusinessObject();
			AttributeValue[] abArray = null;
			Object[] objs=(Object[])list.get(i);
			//将字段组合
			abArray = new AttributeValue[clauseList.size()];				 
			for(int k=0;k<clauseList.size();k++){
				AttributeValue ab=new AttributeValue();
				Object objVal=objs[k];
				String abName=clauseList.get(k);
				ab.attrName=abName;
				ab.attrVal=String.valueOf((objVal==null?"":objVal));
				abArray[k]=ab;
			}

			bo.newAttrValList = new AttributeValue[0];
			bo.hisAttrValList = abArray;
			int k=0;					
			bo . oid = abArray[k++] . attrVal;
			bo . revisionid = abArray[k++] . attrVal;
			bo . nameoid = abArray[k++] . attrVal;
			bo . btName = abArray[k++] . attrVal;
			bo . isLastR = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isFirstR = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isLastV = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isFirstV = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . creator = abArray[k++] . attrVal;
			bo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . modifier = abArray[k++] . attrVal;
			bo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . revisionRule = abArray[k++] . attrVal;
			bo . versionRule = abArray[k++] . attrVal;						 
			bo . revisionSeq = Short.parseShort(abArray[k++] . attrVal);
			bo . revisionValue = abArray[k++] . attrVal;							
			bo . versionSeq = Short.parseShort(abArray[k++] . attrVal);
			bo . versionValue = abArray[k++] . attrVal;
			bo . lctId = abArray[k++] . attrVal;
			bo . lcStatus = abArray[k++] . attrVal;
			bo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . id = abArray[k++] . attrVal;
			bo . name = abArray[k++] . attrVal;
			bo . description = abArray[k++] . attrVal;
			bo . owner = abArray[k++] . attrVal;
			bo . fromVersion = abArray[k++] . attrVal;
			// Keyed by revisionid so that lookups by a link's toRevOid find the object.
			bos.put(bo.revisionid, bo);				
		}
		return bos;			
	}



	/**
	 * Builds id-only objects from rows whose first three columns are oid, revision oid and name
	 * oid in that order; the getBoOIDS methods select exactly those three. The version chooses the
	 * map key: 2 uses the revision id, 3 the name oid, and any other value the oid. These match
	 * the keys replaceLink looks up for the same version.
	 */
	private Map<String,BusinessObject> executeSqlForBtmOIDS(String sql,int version) {
		Map<String,BusinessObject> bos=new HashMap<String,BusinessObject>();
		Session session=HibernateSessionFactory.getSession();
		SQLQuery sqlquery = session.createSQLQuery(sql);        
		List<?> list = sqlquery.list();
		// Only the three id fields are set. The other fields keep whatever a new BusinessObject
		// starts with, so these objects serve only for id lookups.
		if(version==2){
			for(int i=0;i<list.size();i++){

				Object[] o=(Object[])list.get(i);
				BusinessObject bo=new BusinessObject();
				bo.oid=(String)o[0];
				bo.revisionid=(String)o[1];
				bo.nameoid=(String)o[2];
				bos.put(bo.revisionid, bo);	
			}
			return bos;
		}else if(version==3){
			for(int i=0;i<list.size();i++){

				Object[] o=(Object[])list.get(i);
				BusinessObject bo=new BusinessObject();
				bo.oid=(String)o[0];
				bo.revisionid=(String)o[1];
				bo.nameoid=(String)o[2];
				bos.put(bo.nameoid, bo);	
			}
			return bos;
		}else{
			for(int i=0;i<list.size();i++){

				Object[] o=(Object[])list.get(i);
				BusinessObject bo=new BusinessObject();
				bo.oid=(String)o[0];
				bo.revisionid=(String)o[1];
				bo.nameoid=(String)o[2];
				bos.put(bo.oid, bo);	
			}
			return bos;
		}
	}


	/**
	 * Full row mapping keyed by oid, used by getBosByPartionOtherRV. Duplicate oids keep the last
	 * row.
	 */
	public Map<String,BusinessObject> executeSqlForBtmOtherRV(List<String> clauseList, String sql) {
		Map<String,BusinessObject> bos=new HashMap<String,BusinessObject>();
		Session session=HibernateSessionFactory.getSession();
		SQLQuery sqlquery = session.createSQLQuery(sql);        
		List<?> list = sqlquery.list();
		for(int i=0;i<list.size();i++){
			BusinessObject bo=new BusinessObject();
			AttributeValue[] abArray = null;
			Object[] objs=(Object[])list.get(i);
			//将字段组合
			abArray = new AttributeValue[clauseList.size()];				 
			for(int k=0;k<clauseList.size();k++){
				AttributeValue ab=new AttributeValue();
				Object objVal=objs[k];
				String abName=clauseList.get(k);
				ab.attrName=abName;
				ab.attrVal=String.valueOf((objVal==null?"":objVal));
				abArray[k]=ab;
			}

			bo.newAttrValList = new AttributeValue[0];
			bo.hisAttrValList = abArray;
			int k=0;					
			bo . oid = abArray[k++] . attrVal;
			bo . revisionid = abArray[k++] . attrVal;
			bo . nameoid = abArray[k++] . attrVal;
			bo . btName = abArray[k++] . attrVal;
			bo . isLastR = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isFirstR = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isLastV = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . isFirstV = Short.parseShort(abArray[k++] . attrVal)!=0;
			bo . creator = abArray[k++] . attrVal;
			bo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . modifier = abArray[k++] . attrVal;
			bo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . revisionRule = abArray[k++] . attrVal;
			bo . versionRule = abArray[k++] . attrVal;						 
			bo . revisionSeq = Short.parseShort(abArray[k++] . attrVal);
			bo . revisionValue = abArray[k++] . attrVal;							
			bo . versionSeq = Short.parseShort(abArray[k++] . attrVal);
			bo . versionValue = abArray[k++] . attrVal;
			bo . lctId = abArray[k++] . attrVal;
			bo . lcStatus = abArray[k++] . attrVal;
			bo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
			bo . id = abArray[k++] . attrVal;
			bo . name = abArray[k++] . attrVal;
			bo . description = abArray[k++] . attrVal;
			bo . owner = abArray[k++] . attrVal;
			bo . fromVersion = abArray[k++] . attrVal;
			bos.put(bo.oid, bo);				
		}
		return bos;			
	}



	//========================================================link================================================//

	/**
	 * 查询Link对象:<br> 
	 * @param queryTemplate
	 * @return List<LinkObject>
	 * @throws Throwable
	 */
	public List<LinkObject> findLinkObject(QueryTemplate queryTemplate) throws Throwable {
		// 获取查询条件的属性名
		List<String> clauseList = queryTemplate.getClauseList();
		// The template's own clause list is read here but replaced on the next assignment, so
		// callers cannot choose the link columns.
		String ltName=queryTemplate.getLinkType();
		String ltTableName=OmdHelper.getLTTableName(ltName);
		String btmName=queryTemplate.getBtmType();
		String btmTableName=OmdHelper.getBTTableName(btmName);
		//link+btm
		boolean btmFlag=false;
		// Every link column is prefixed with the link table name, for example LT.OID. The readers
		// cut that prefix off again when they name the attribute values.
		clauseList = getAllLinkTypeFiledsWithTableName(ltName,ltTableName);		
		//这里判断是查询Link 还是Link and BTM
		if(btmName!=null&&!btmName.equals("")){
			btmFlag=true;
			clauseList.add(btmTableName+".OID AS OID2");
			clauseList.add(btmTableName+".REVISIONOID AS REVISIONOID2");
		}
		// The hierarchical-query pseudocolumns are always appended last. executeSqlForLink relies
		// on this: its backward search starts just before the final LEVEL column.
		clauseList.add("CONNECT_BY_ISLEAF");
		clauseList.add("LEVEL");
		// 设置属性字段
		queryTemplate.setClauseList(clauseList);
		// 获取生成的SQL
		Parser parser=new Parser(queryTemplate);
		String sql = parser.parseToSql();		 
		// 查询数据
		List<LinkObject> objList=null;
		// 根据Link对的记录集返回关联Link对象

		if(btmFlag){
			// Only the joined form passes the direction. The direction decides whether the joined
			// btm ids replace the link's from ids or its to ids.
			objList=executeSqlForLink(clauseList, sql,queryTemplate.getDirection(),ltName);
		}else{
			// Without a btm type, the rows are read with the link's stored from and to ids
			// unchanged.
			objList=executeSqlForLinkOnly(clauseList, sql,ltName); 
		}
		return objList;
	}
	/**
	 * 
	 * 功    能:根据所有Link的属性来查询，增加转换逻辑<br>
	 * 方法名称: executeSqlForLink<br>
	 * 参    数: @param clauseList
	 * 参    数: @param sql
	 * 参    数: @return
	 * 参    数: @throws VCIError<br>
	 * 返 回 值: List<LinkObject><br>
	 */
	public List<LinkObject> executeSqlForLink(List<String> clauseList, String sql,String direction,String ltName) throws VCIError { 
		// Any failure while running or mapping, including a parse error, is printed and rethrown
		// as a localized VCIError with code P0010QT-00009.
		try {
			Session session=HibernateSessionFactory.getSession();
			List<LinkObject> objList=new ArrayList<LinkObject>();
			SQLQuery sqlquery = session.createSQLQuery(sql);        
			List<?> list = sqlquery.list();
			for(int i=0;i<list.size();i++){
				LinkObject lo=new LinkObject();
				AttributeValue[] abArray = null;
				Object[] objs=(Object[])list.get(i);
				//将字段组合
				abArray = new AttributeValue[clauseList.size()];				 
				for(int k=0;k<clauseList.size();k++){
					AttributeValue ab=new AttributeValue();
					Object value = objs[k];
					String abName=clauseList.get(k);
					// Only the text after the first dot is kept, so "LT.OID" becomes "OID" and
					// "BT.OID AS OID2" becomes "OID AS OID2". Because these are else-if branches,
					// only undotted names are checked against the pseudocolumn names, which get a
					// leading underscore.
					if(abName.contains(".")){
						abName = abName.substring(abName.indexOf(".") + 1);
					}
					else if (abName . equals("CONNECT_BY_ISLEAF")) {
						abName = "_ISLEAF";
					}
					else if (abName . equals("LEVEL")) {
						abName = "_LEVEL";
					}
					// In the positive direction, the joined btm columns "X.OID AS OID2" and
					// "X.REVISIONOID AS REVISIONOID2" arrive here as "OID AS OID2" after the table
					// prefix is cut. They are renamed to t_OId and t_RevisionOId so the backward
					// search below can find them as T_OID and T_REVISIONOID. In the opposite
					// direction they are renamed to f_OId and f_RevisionOId for F_OID and
					// F_REVISIONOID.
					if(direction!=null&&direction.equalsIgnoreCase("positive")){
						// The comparison uppercases only the candidate, so it matches the exact
						// spacing "OID AS OID2" built in findLinkObject. The k>0 guard keeps the
						// first column, the link's own OID, from ever being renamed.
						if(abName.toUpperCase().equals("OID AS OID2")&&k>0){
							abName="t_OId";
						}
						if(abName.toUpperCase().equals("REVISIONOID AS REVISIONOID2")&&k>0){
							abName="t_RevisionOId";
						}
					}
					else if(direction!=null&&direction.equalsIgnoreCase("opposite")){
						if(abName.toUpperCase().equals("OID AS OID2")&&k>0){
							abName="f_OId";
						}
						if(abName.toUpperCase().equals("REVISIONOID AS REVISIONOID2")&&k>0){
							abName="f_RevisionOId";
						}
					}
					ab.attrName=abName;
					ab.attrVal=String.valueOf((value==null?"":value));
					abArray[k]=ab;
				}

				int k=0;

				// The 14 fixed link fields are read in their system-column order, from oid through
				// ts. After this, k is 14, the first index the direction search may examine.
				lo . oid = abArray[k++] . attrVal;
				lo . creator = abArray[k++] . attrVal;
				lo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . modifier = abArray[k++] . attrVal;
				lo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . fromOid = abArray[k++] . attrVal;
				lo . fromRevOid = abArray[k++] . attrVal;
				lo . fromNameOid = abArray[k++] . attrVal;
				lo . fromBTName = abArray[k++] . attrVal;
				lo . toOid = abArray[k++] . attrVal;
				lo . toRevOid = abArray[k++] . attrVal;
				lo . toNameOid = abArray[k++] . attrVal;
				lo . toBTName = abArray[k++] . attrVal;
				lo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				// With a null direction, or one that is neither opposite nor positive, the from
				// and to ids stay as read from the link row.
				if(direction!=null){
					if (direction.equalsIgnoreCase("opposite")) {
						int flag = 0;
						// This searches backwards over the extra columns for F_REVISIONOID and
						// F_OID, then overwrites the from ids with them. It starts at length-2 so
						// the final LEVEL column is skipped. It stops at m >= k, so the 14 fixed
						// link columns already read are never examined. The search ends as soon as
						// two matches have been counted.
						for (int m = abArray.length-2; m >= k; m--) {
							AttributeValue ab=abArray[m];
							if (ab.attrName.equalsIgnoreCase("F_REVISIONOID")) {
								lo . fromRevOid = abArray[m].attrVal;
								flag++;
							}
							if (ab.attrName.equalsIgnoreCase("F_OID")) {
								lo.fromOid = abArray[m].attrVal;
								flag++;
							}
							if (flag == 2) {
								break;
							}
						}
					}
					else if (direction.equalsIgnoreCase("positive")) {
						int flag = 0;
						// Example with 2 link attributes: the link columns fill 0..13, the
						// attributes 14..15, t_OId is at 16, t_RevisionOId at 17, _ISLEAF at 18
						// and _LEVEL at 19. The search starts at m=18, sets toRevOid at 17 and
						// toOid at 16, then stops with flag 2.
						for (int m = abArray.length-2; m >= k; m--) {
							AttributeValue ab=abArray[m];
							if (ab.attrName.equalsIgnoreCase("T_REVISIONOID")) {
								lo . toRevOid = abArray[m].attrVal;
								flag++;
							}
							if(ab.attrName.equalsIgnoreCase("T_OID")){
								lo . toOid= abArray[m].attrVal;
								flag++;
							}
							if (flag == 2) {
								break;
							}
						}
					}
				}



				// The stored attribute list keeps the renamed names, so it also holds _ISLEAF,
				// _LEVEL and, in the joined form, the renamed btm id columns.
				lo . hisAttrValList = abArray;
				lo . newAttrValList = new AttributeValue[0];
				lo . ltName = ltName;
				objList.add(lo);
			}
			return objList;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00009", e);
		}
	}


	public List<LinkObject> executeSqlForLinkOnly(List<String> clauseList, String sql,String ltName) throws VCIError{
		// Reads link rows like executeSqlForLink but with no direction step. The partition
		// searches use it to load links before fetching their objects separately.
		try {
			Session session=HibernateSessionFactory.getSession();
			List<LinkObject> objList=new ArrayList<LinkObject>();
			SQLQuery sqlquery = session.createSQLQuery(sql);        
			List<?> list = sqlquery.list();
			for(int i=0;i<list.size();i++){
				LinkObject lo=new LinkObject();
				AttributeValue[] abArray = null;
				Object[] objs=(Object[])list.get(i);
				//将字段组合
				abArray = new AttributeValue[clauseList.size()];				 
				for(int k=0;k<clauseList.size();k++){
					AttributeValue ab=new AttributeValue();
					Object value = objs[k];
					String abName=clauseList.get(k);
					if(abName.contains(".")){
						abName = abName.substring(abName.indexOf(".") + 1);
					}
					else if (abName . equals("CONNECT_BY_ISLEAF")) {
						abName = "_ISLEAF";
					}
					else if (abName . equals("LEVEL")) {
						abName = "_LEVEL";
					}
					ab.attrName=abName;
					ab.attrVal=String.valueOf((value==null?"":value));
					abArray[k]=ab;
				}

				int k=0;

				lo . oid = abArray[k++] . attrVal;
				lo . creator = abArray[k++] . attrVal;
				lo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . modifier = abArray[k++] . attrVal;
				lo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . fromOid = abArray[k++] . attrVal;
				lo . fromRevOid = abArray[k++] . attrVal;
				lo . fromNameOid = abArray[k++] . attrVal;
				lo . fromBTName = abArray[k++] . attrVal;
				lo . toOid = abArray[k++] . attrVal;
				lo . toRevOid = abArray[k++] . attrVal;
				lo . toNameOid = abArray[k++] . attrVal;
				lo . toBTName = abArray[k++] . attrVal;
				lo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . hisAttrValList = abArray;
				lo . newAttrValList = new AttributeValue[0];
				lo . ltName = ltName;
				objList.add(lo);
			}
			return objList;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00009", e);
		}
	}
	public List<LinkObject> executeSqlForLinkLRLV(List<String> clauseList, String sql,Map<String,BusinessObject> bos,String ltName) throws VCIError {
		// Reads link rows, then joins each one to bos by toNameOid; the map is expected to be
		// keyed by name oid, as executeSqlForBtmLRLV builds it. A link whose target is missing
		// from the map is dropped. A kept link has its toOid and toRevOid replaced by the mapped
		// object's ids.
		try {
			Session session=HibernateSessionFactory.getSession();
			List<LinkObject> objList=new ArrayList<LinkObject>();
			SQLQuery sqlquery = session.createSQLQuery(sql);        
			List<?> list = sqlquery.list();
			for(int i=0;i<list.size();i++){
				LinkObject lo=new LinkObject();
				AttributeValue[] abArray = null;
				Object[] objs=(Object[])list.get(i);
				//将字段组合
				abArray = new AttributeValue[clauseList.size()];				 
				for(int k=0;k<clauseList.size();k++){
					AttributeValue ab=new AttributeValue();
					Object value = objs[k];
					String abName=clauseList.get(k);
					if(abName.contains(".")){
						abName = abName.substring(abName.indexOf(".") + 1);
					}
					else if (abName . equals("CONNECT_BY_ISLEAF")) {
						abName = "_ISLEAF";
					}
					else if (abName . equals("LEVEL")) {
						abName = "_LEVEL";
					}
					ab.attrName=abName;
					ab.attrVal=String.valueOf((value==null?"":value));
					abArray[k]=ab;
				}

				int k=0;

				lo . oid = abArray[k++] . attrVal;
				lo . creator = abArray[k++] . attrVal;
				lo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . modifier = abArray[k++] . attrVal;
				lo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . fromOid = abArray[k++] . attrVal;
				lo . fromRevOid = abArray[k++] . attrVal;
				lo . fromNameOid = abArray[k++] . attrVal;
				lo . fromBTName = abArray[k++] . attrVal;
				lo . toOid = abArray[k++] . attrVal;
				lo . toRevOid = abArray[k++] . attrVal;
				lo . toNameOid = abArray[k++] . attrVal;
				lo . toBTName = abArray[k++] . attrVal;
				lo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . hisAttrValList = abArray;
				lo . newAttrValList = new AttributeValue[0];
				lo . ltName = ltName;

				// The target's current oid and revision come from the object map, not from the
				// link row.
				BusinessObject bo=bos.get(lo.toNameOid);
				if(bo!=null){
					lo . toOid = bo.oid;
					lo . toRevOid = bo.revisionid;
					objList.add(lo);
				}
			}
			return objList;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00009", e);
		}
	}
	public List<LinkObject> executeSqlForLinkCRLV(List<String> clauseList, String sql,Map<String,BusinessObject> bos,String ltName) throws VCIError {
		// Same as executeSqlForLinkLRLV, except that links are matched by toRevOid, which needs a
		// map keyed by revision id. Only toOid is replaced, because the revision already matched.
		try {
			Session session=HibernateSessionFactory.getSession();
			List<LinkObject> objList=new ArrayList<LinkObject>();
			SQLQuery sqlquery = session.createSQLQuery(sql);        
			List<?> list = sqlquery.list();
			for(int i=0;i<list.size();i++){
				LinkObject lo=new LinkObject();
				AttributeValue[] abArray = null;
				Object[] objs=(Object[])list.get(i);
				//将字段组合
				abArray = new AttributeValue[clauseList.size()];				 
				for(int k=0;k<clauseList.size();k++){
					AttributeValue ab=new AttributeValue();
					Object value = objs[k];
					String abName=clauseList.get(k);
					if(abName.contains(".")){
						abName = abName.substring(abName.indexOf(".") + 1);
					}
					else if (abName . equals("CONNECT_BY_ISLEAF")) {
						abName = "_ISLEAF";
					}
					else if (abName . equals("LEVEL")) {
						abName = "_LEVEL";
					}
					ab.attrName=abName;
					ab.attrVal=String.valueOf((value==null?"":value));
					abArray[k]=ab;
				}

				int k=0;

				lo . oid = abArray[k++] . attrVal;
				lo . creator = abArray[k++] . attrVal;
				lo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . modifier = abArray[k++] . attrVal;
				lo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . fromOid = abArray[k++] . attrVal;
				lo . fromRevOid = abArray[k++] . attrVal;
				lo . fromNameOid = abArray[k++] . attrVal;
				lo . fromBTName = abArray[k++] . attrVal;
				lo . toOid = abArray[k++] . attrVal;
				lo . toRevOid = abArray[k++] . attrVal;
				lo . toNameOid = abArray[k++] . attrVal;
				lo . toBTName = abArray[k++] . attrVal;
				lo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . hisAttrValList = abArray;
				lo . newAttrValList = new AttributeValue[0];
				lo . ltName = ltName;

				BusinessObject bo=bos.get(lo.toRevOid);
				if(bo!=null){
					lo . toOid = bo.oid;			
					objList.add(lo);
				}
			}
			return objList;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00009", e);
		}
	}


	/**
	 * 获取系统Btm属性+BtmType所有的属性字段名:<br> 
	 * @param btmName
	 * @return
	 * @throws Throwable
	 * List<String> 
	 */
	private List<String> getAllAbNamesForBtm(String btmName) throws Throwable {
		// Returns the system columns first, in BusinessConstants order, then the type's attributes
		// from the cache. That order is what the positional BusinessObject mapping relies on. No
		// duplicates are removed, and a failure is printed and rethrown unchanged.
		try {
			List<String> abList = new ArrayList<String>();
			// 获取系统属性字段
			String[] sysAbs = BusinessConstants.SELECT_CONSTANTS;
			for (int i = 0; i < sysAbs.length; i++) {
				abList.add(sysAbs[i]);
			}
			// 获取BtmType的所有属性字段
			String[] abs = OMCacheProvider.getBTAttributes(btmName);
			for (int j = 0; j < abs.length; j++) {
				abList.add(abs[j]);
			}
			return abList;
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		}
	}

	private List<String> getAllAbNamesForLink(String ltName) throws Throwable {
		// Like getAllAbNamesForBtm, but for a link type and without a table prefix.
		// findBOAndLOList uses these bare names as the attribute names of the link half of each
		// row.
		try {
			List<String> abList = new ArrayList<String>();
			// 获取系统属性字段
			String[] sysAbs = LinkConstants.SELECT_CONSTANTS;
			for (int i = 0; i < sysAbs.length; i++) {
				abList.add(sysAbs[i]);
			}
			// 获取LinkType的所有属性字段
			LinkType linkType = OMCacheProvider.getLinkType(ltName);
			String[] abs = linkType.attributes;
			for (int j = 0; j < abs.length; j++) {
				abList.add(abs[j]);
			}
			return abList;
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		}
	}

	//BTM+LT时候需要带出来LT信息
	/**
	 * 查询Btm对象及其Link对象:<br> 
	 * @param queryTemplate
	 * @return
	 * @throws Throwable
	 * List<BOAndLO> 
	 */
	public List<BOAndLO> findBOAndLOList(QueryTemplate queryTemplate) throws Throwable {
		// Runs one query that returns link and business object columns side by side. It then
		// splits every row into three slices: the link columns, the two pseudocolumns, and the btm
		// columns. Errors are printed and rethrown as they are, not wrapped in VCIError.
		try{
			List<BOAndLO> blList=new ArrayList<BOAndLO>();
			// 获取查询条件的属性名
			List<String> clauseList = queryTemplate.getClauseList();
			String ltName = queryTemplate.getLinkType();
			String ltTableName=OmdHelper.getLTTableName(ltName);
			String btmName=queryTemplate.getBtmType();
			// Column order: the prefixed link columns, then CONNECT_BY_ISLEAF and LEVEL, then the
			// btm columns with a trailing 2 alias. The index arithmetic below depends on that
			// order.
			clauseList = getAllLinkTypeFiledsWithTableName(ltName,ltTableName);
			clauseList.add("CONNECT_BY_ISLEAF");
			clauseList.add("LEVEL");
			clauseList.addAll(getAllBtmFiledsWithAlias(btmName));
			// 设置属性字段
			queryTemplate.setClauseList(clauseList);
			// 获取生成的SQL
			Parser p=new Parser(queryTemplate);
			String sql = p.parseToSql();		 
			// 查询数据
			Session session=HibernateSessionFactory.getSession();
			SQLQuery sqlQuery=session.createSQLQuery(sql);
			List<?> list=sqlQuery.list();
			// The names come from the same constants and link-type attributes as the prefixed
			// list, so the counts agree: the i-th name labels the i-th link column.
			List<String> ltAbNames=getAllAbNamesForLink(ltName);
			List<String> btmAbNames = getAllAbNamesForBtm(btmName);
			for(int i = 0;i<list.size();i++){
				BOAndLO bl=new BOAndLO();
				bl.btmName = btmName ; 
				bl.ltName = ltName ; 

				Object o = list.get(i);
				Object[] obj =(Object[]) o;
				LinkObject lo=new LinkObject();
				// Two slots beyond the link attributes hold _ISLEAF and _LEVEL. For example, 14
				// system columns plus 3 attributes give 17 link values, with _ISLEAF at index 17
				// and _LEVEL at 18.
				AttributeValue[] ltAbArray=new AttributeValue[ltAbNames.size()+2];
				for(int k=0;k<ltAbNames.size();k++){
					AttributeValue ab=new AttributeValue();
					ab.attrName = ltAbNames.get(k);
					Object value=obj[k];
					ab.attrVal=String.valueOf(value==null?"":value);
					ltAbArray[k]=ab;
				}
				AttributeValue isleafAb = new AttributeValue();
				isleafAb.attrName = "_ISLEAF" ; 
				Object isleafVal=obj[ltAbNames.size()];
				isleafAb.attrVal = String.valueOf(isleafVal==null?"":isleafVal);
				ltAbArray[ltAbNames.size()]=isleafAb;

				AttributeValue levelAb = new AttributeValue();
				levelAb.attrName = "_LEVEL" ; 
				Object levelVal=obj[ltAbNames.size()+1];
				levelAb.attrVal = String.valueOf(levelVal==null?"":levelVal);
				ltAbArray[ltAbNames.size()+1]=levelAb;


				int k=0;

				lo . oid = ltAbArray[k++] . attrVal;
				lo . creator = ltAbArray[k++] . attrVal;
				lo . createTime = ObjectUtility.getTimeMillis(ltAbArray[k++] . attrVal);
				lo . modifier = ltAbArray[k++] . attrVal;
				lo . modifyTime = ObjectUtility.getTimeMillis(ltAbArray[k++] . attrVal);
				lo . fromOid = ltAbArray[k++] . attrVal;
				lo . fromRevOid = ltAbArray[k++] . attrVal;
				lo . fromNameOid = ltAbArray[k++] . attrVal;
				lo . fromBTName = ltAbArray[k++] . attrVal;
				lo . toOid = ltAbArray[k++] . attrVal;
				lo . toRevOid = ltAbArray[k++] . attrVal;
				lo . toNameOid = ltAbArray[k++] . attrVal;
				lo . toBTName = ltAbArray[k++] . attrVal;
				lo . ts = ObjectUtility.getTimeMillis(ltAbArray[k++] . attrVal);
				lo . hisAttrValList = ltAbArray;
				lo . newAttrValList = new AttributeValue[0];
				lo . ltName = ltName;
				bl.lo = lo;


				BusinessObject bo = new BusinessObject();
				AttributeValue[] btmAbArray = new AttributeValue[btmAbNames.size()];
				int ltAblength = ltAbNames.size();
				for(int m = 0 ;m<btmAbNames.size();m++){
					AttributeValue ab=new AttributeValue();
					ab.attrName = btmAbNames.get(m);
					// The btm slice begins after the link columns and the two pseudocolumns. With
					// 17 link columns, btm column m is read from row index m+19.
					Object value=obj[m+ltAblength+2];
					ab.attrVal=String.valueOf(value==null?"":value);
					btmAbArray[m]=ab;
				}
				bo.hisAttrValList = btmAbArray;
				bo.newAttrValList = new AttributeValue[0];
				// The counter is reset so the BusinessObject fields are read from the start of the
				// btm slice, which begins with the system columns.
				k=0;		

				bo . oid = btmAbArray[k++] . attrVal;
				bo . revisionid = btmAbArray[k++] . attrVal;
				bo . nameoid = btmAbArray[k++] . attrVal;
				bo . btName = btmAbArray[k++] . attrVal;
				bo . isLastR = Short.parseShort(btmAbArray[k++] . attrVal)!=0;
				bo . isFirstR = Short.parseShort(btmAbArray[k++] . attrVal)!=0;
				bo . isLastV = Short.parseShort(btmAbArray[k++] . attrVal)!=0;
				bo . isFirstV = Short.parseShort(btmAbArray[k++] . attrVal)!=0;
				bo . creator = btmAbArray[k++] . attrVal;
				bo . createTime = ObjectUtility.getTimeMillis(btmAbArray[k++] . attrVal);
				bo . modifier = btmAbArray[k++] . attrVal;
				bo . modifyTime = ObjectUtility.getTimeMillis(btmAbArray[k++] . attrVal);
				bo . revisionRule = btmAbArray[k++] . attrVal;
				bo . versionRule = btmAbArray[k++] . attrVal;						 
				bo . revisionSeq = Short.parseShort(btmAbArray[k++] . attrVal);
				bo . revisionValue = btmAbArray[k++] . attrVal;							
				bo . versionSeq = Short.parseShort(btmAbArray[k++] . attrVal);
				bo . versionValue = btmAbArray[k++] . attrVal;
				bo . lctId = btmAbArray[k++] . attrVal;
				bo . lcStatus = btmAbArray[k++] . attrVal;
				bo . ts = ObjectUtility.getTimeMillis(btmAbArray[k++] . attrVal);
				bo . id = btmAbArray[k++] . attrVal;
				bo . name = btmAbArray[k++] . attrVal;
				bo . description = btmAbArray[k++] . attrVal;
				bo . owner = btmAbArray[k++] . attrVal;
				bo . fromVersion = btmAbArray[k++] . attrVal;
				bl . bo = bo ; 
				blList.add(bl);
			}
			return blList;
		}catch(Throwable e){
			e.printStackTrace();
			throw e;
		}

	}
	//CRLV,LRLV
	public List<BOAndLO> findBOAndLOListLRLV(List<String> clauseList, String sql,Map<String,BusinessObject> bos,String ltName) throws VCIError {
		// Reads link rows and pairs each one with the object that bos holds under the link's
		// toNameOid. Links with no entry are skipped. Unlike executeSqlForLinkLRLV, the link's ids
		// are left as read. The pair takes its btm name from the object and its link type name
		// from the ltName argument.
		try {
			Session session=HibernateSessionFactory.getSession();
			List<BOAndLO> objList=new ArrayList<BOAndLO>();
			SQLQuery sqlquery = session.createSQLQuery(sql);        
			List<?> list = sqlquery.list();
			for(int i=0;i<list.size();i++){
				LinkObject lo=new LinkObject();
				AttributeValue[] abArray = null;
				Object[] objs=(Object[])list.get(i);
				//将字段组合
				abArray = new AttributeValue[clauseList.size()];				 
				for(int k=0;k<clauseList.size();k++){
					AttributeValue ab=new AttributeValue();
					Object value = objs[k];
					String abName=clauseList.get(k);
					if(abName.contains(".")){
						abName = abName.substring(abName.indexOf(".") + 1);
					}
					else if (abName . equals("CONNECT_BY_ISLEAF")) {
						abName = "_ISLEAF";
					}
					else if (abName . equals("LEVEL")) {
						abName = "_LEVEL";
					}
					ab.attrName=abName;
					ab.attrVal=String.valueOf((value==null?"":value));
					abArray[k]=ab;
				}

				int k=0;

				lo . oid = abArray[k++] . attrVal;
				lo . creator = abArray[k++] . attrVal;
				lo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . modifier = abArray[k++] . attrVal;
				lo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . fromOid = abArray[k++] . attrVal;
				lo . fromRevOid = abArray[k++] . attrVal;
				lo . fromNameOid = abArray[k++] . attrVal;
				lo . fromBTName = abArray[k++] . attrVal;
				lo . toOid = abArray[k++] . attrVal;
				lo . toRevOid = abArray[k++] . attrVal;
				lo . toNameOid = abArray[k++] . attrVal;
				lo . toBTName = abArray[k++] . attrVal;
				lo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . hisAttrValList = abArray;
				lo . ltName = ltName;
				lo . newAttrValList = new AttributeValue[0];
				BusinessObject bo=bos.get(lo.toNameOid);
				if(bo!=null){
					BOAndLO obj = new BOAndLO();
					obj.bo = bo;
					obj.btmName = bo.btName;
					obj.lo = lo;
					obj.ltName = lo.ltName;
					objList.add(obj);
				}
			}
			return objList;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00009", e);
		}
	}
	public List<BOAndLO> findBOAndLOListCRLV(List<String> clauseList, String sql,Map<String,BusinessObject> bos,String ltName) throws VCIError {
		// Same pairing as findBOAndLOListLRLV, but the lookup key is the link's toRevOid, so bos
		// has to be keyed by revision id.
		try {
			Session session=HibernateSessionFactory.getSession();
			List<BOAndLO> objList=new ArrayList<BOAndLO>();
			SQLQuery sqlquery = session.createSQLQuery(sql);        
			List<?> list = sqlquery.list();
			for(int i=0;i<list.size();i++){
				LinkObject lo=new LinkObject();
				AttributeValue[] abArray = null;
				Object[] objs=(Object[])list.get(i);
				//将字段组合
				abArray = new AttributeValue[clauseList.size()];				 
				for(int k=0;k<clauseList.size();k++){
					AttributeValue ab=new AttributeValue();
					Object value = objs[k];
					String abName=clauseList.get(k);
					if(abName.contains(".")){
						abName = abName.substring(abName.indexOf(".") + 1);
					}
					else if (abName . equals("CONNECT_BY_ISLEAF")) {
						abName = "_ISLEAF";
					}
					else if (abName . equals("LEVEL")) {
						abName = "_LEVEL";
					}
					ab.attrName=abName;
					ab.attrVal=String.valueOf((value==null?"":value));
					abArray[k]=ab;
				}

				int k=0;

				lo . oid = abArray[k++] . attrVal;
				lo . creator = abArray[k++] . attrVal;
				lo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . modifier = abArray[k++] . attrVal;
				lo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . fromOid = abArray[k++] . attrVal;
				lo . fromRevOid = abArray[k++] . attrVal;
				lo . fromNameOid = abArray[k++] . attrVal;
				lo . fromBTName = abArray[k++] . attrVal;
				lo . toOid = abArray[k++] . attrVal;
				lo . toRevOid = abArray[k++] . attrVal;
				lo . toNameOid = abArray[k++] . attrVal;
				lo . toBTName = abArray[k++] . attrVal;
				lo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . hisAttrValList = abArray;
				lo . ltName = ltName;
				lo . newAttrValList = new AttributeValue[0];		
				// Only links whose target revision is in the map produce a pair. The rest vanish
				// from the result.
				BusinessObject bo=bos.get(lo.toRevOid);
				if(bo!=null){
					BOAndLO obj = new BOAndLO();
					obj.bo = bo;
					obj.btmName = bo.btName;
					obj.lo = lo;
					obj.ltName = lo.ltName;
					objList.add(obj);
				}
			}
			return objList;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00009", e);
		}
	}

	public List<BOAndLO> findBOAndLOListOpposite(List<String> clauseList, String sql,Map<String,BusinessObject> bos,String ltName) throws VCIError {
		// Pairs each link with the object found under its fromOid, which yields the source side
		// rather than the target. The map must be keyed by oid.
		try {
			Session session=HibernateSessionFactory.getSession();
			List<BOAndLO> objList=new ArrayList<BOAndLO>();
			SQLQuery sqlquery = session.createSQLQuery(sql);        
			List<?> list = sqlquery.list();
			for(int i=0;i<list.size();i++){
				LinkObject lo=new LinkObject();
				AttributeValue[] abArray = null;
				Object[] objs=(Object[])list.get(i);
				//将字段组合
				abArray = new AttributeValue[clauseList.size()];				 
				for(int k=0;k<clauseList.size();k++){
					AttributeValue ab=new AttributeValue();
					Object value = objs[k];
					String abName=clauseList.get(k);
					if(abName.contains(".")){
						abName = abName.substring(abName.indexOf(".") + 1);
					}
					else if (abName . equals("CONNECT_BY_ISLEAF")) {
						abName = "_ISLEAF";
					}
					else if (abName . equals("LEVEL")) {
						abName = "_LEVEL";
					}
					ab.attrName=abName;
					ab.attrVal=String.valueOf((value==null?"":value));
					abArray[k]=ab;
				}

				int k=0;

				lo . oid = abArray[k++] . attrVal;
				lo . creator = abArray[k++] . attrVal;
				lo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . modifier = abArray[k++] . attrVal;
				lo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . fromOid = abArray[k++] . attrVal;
				lo . fromRevOid = abArray[k++] . attrVal;
				lo . fromNameOid = abArray[k++] . attrVal;
				lo . fromBTName = abArray[k++] . attrVal;
				lo . toOid = abArray[k++] . attrVal;
				lo . toRevOid = abArray[k++] . attrVal;
				lo . toNameOid = abArray[k++] . attrVal;
				lo . toBTName = abArray[k++] . attrVal;
				lo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . hisAttrValList = abArray;
				lo . ltName = ltName;
				lo . newAttrValList = new AttributeValue[0];
				BusinessObject bo=null;
				bo=bos.get(lo.fromOid);
				if(bo!=null){
					BOAndLO obj = new BOAndLO();
					obj.bo = bo;
					obj.btmName = bo.btName;
					obj.lo = lo;
					obj.ltName = lo.ltName;
					objList.add(obj);
				}
			}
			return objList;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00009", e);
		}
	}



	public List<BOAndLO> findBOAndLOListCRCV(List<String> clauseList, String sql,Map<String,BusinessObject> bos,String ltName) throws VCIError {
		// Pairs each link with the object found under its toOid. The map must be keyed by oid, as
		// executeSqlForBtmOtherRV builds it.
		try {
			Session session=HibernateSessionFactory.getSession();
			List<BOAndLO> objList=new ArrayList<BOAndLO>();
			SQLQuery sqlquery = session.createSQLQuery(sql);        
			List<?> list = sqlquery.list();
			for(int i=0;i<list.size();i++){
				LinkObject lo=new LinkObject();
				AttributeValue[] abArray = null;
				Object[] objs=(Object[])list.get(i);
				//将字段组合
				abArray = new AttributeValue[clauseList.size()];				 
				for(int k=0;k<clauseList.size();k++){
					AttributeValue ab=new AttributeValue();
					Object value = objs[k];
					String abName=clauseList.get(k);
					if(abName.contains(".")){
						abName = abName.substring(abName.indexOf(".") + 1);
					}
					else if (abName . equals("CONNECT_BY_ISLEAF")) {
						abName = "_ISLEAF";
					}
					else if (abName . equals("LEVEL")) {
						abName = "_LEVEL";
					}
					ab.attrName=abName;
					ab.attrVal=String.valueOf((value==null?"":value));
					abArray[k]=ab;
				}

				int k=0;

				lo . oid = abArray[k++] . attrVal;
				lo . creator = abArray[k++] . attrVal;
				lo . createTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . modifier = abArray[k++] . attrVal;
				lo . modifyTime = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . fromOid = abArray[k++] . attrVal;
				lo . fromRevOid = abArray[k++] . attrVal;
				lo . fromNameOid = abArray[k++] . attrVal;
				lo . fromBTName = abArray[k++] . attrVal;
				lo . toOid = abArray[k++] . attrVal;
				lo . toRevOid = abArray[k++] . attrVal;
				lo . toNameOid = abArray[k++] . attrVal;
				lo . toBTName = abArray[k++] . attrVal;
				lo . ts = ObjectUtility.getTimeMillis(abArray[k++] . attrVal);
				lo . hisAttrValList = abArray;
				lo . ltName = ltName;
				lo . newAttrValList = new AttributeValue[0];

				BusinessObject bo=null;
				bo=bos.get(lo.toOid);
				if(bo!=null){
					BOAndLO obj = new BOAndLO();
					obj.bo = bo;
					obj.btmName = bo.btName;
					obj.lo = lo;
					obj.ltName = lo.ltName;
					objList.add(obj);
				}
			}
			return objList;
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalVciError("P0010QT-00009", e);
		}
	}

	private List<String> getAllBtmFiledsWithAlias(String btmName) throws Throwable{
		// Turns every btm column into "TABLE.NAME AS NAME2", trimming the name first. With table
		// BT and name "OID ", the entry reads "BT.OID AS OID2". The 2 suffix keeps the btm aliases
		// apart from same-named link columns in the joined query.
		try{
			List<String> list=new ArrayList<String>();
			List<String> abList=new ArrayList<String>();
			abList=getAllAbNamesForBtm(btmName);
			String  btmTableName=OmdHelper.getBTTableName(btmName);
			for(int i=0;i<abList.size();i++){
				String abName=abList.get(i).trim();
				list.add(btmTableName+"."+abName+" AS "+abName+"2");
			}
			return list;
		}catch(Throwable e){
			throw e;
		}
	}

	private List<String> getAllLinkTypeFiledsWithTableName(String ltName,String tableName) throws Throwable {
		// Prefixes each link system column and each link-type attribute with the table name,
		// giving for example LT.OID. Attribute names are trimmed and the system constants are used
		// as they stand. Failures are printed and rethrown.
		try{
			List<String> abList=new ArrayList<String>();
			// 获取系统属性字段
			String[] sysAbs = LinkConstants.SELECT_CONSTANTS;
			for (int i = 0; i < sysAbs.length; i++) {
				abList.add(tableName+"."+sysAbs[i]);
			}
			LinkType linkType = OMCacheProvider.getLinkType(ltName);
			String[] abs = linkType.attributes;
			for(int i=0;i<abs.length;i++){
				abList.add(tableName+"."+abs[i].trim());
			}
			return abList;

		}catch(Throwable e){
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 查询Link对象:<br> 
	 * @param qt
	 * @return List<LinkObject>
	 * @throws Throwable
	 */
	public List<LinkObject> findLinkObjectByPartion(QueryTemplate qt) throws Throwable {
		// 获取查询条件的属性名
		List<String> clauseList = qt.getClauseList();
		// Loads link rows alone and can drop duplicates. Then, depending on the template's
		// version, it loads just the ids of the linked objects in batches and keeps only the links
		// whose object was found.
		String ltName=qt.getLinkType();
		String ltTableName=OmdHelper.getLTTableName(ltName);
		
		clauseList = getAllLinkTypeFiledsWithTableName(ltName,ltTableName);	
		clauseList.add("CONNECT_BY_ISLEAF");
		clauseList.add("LEVEL");
		// 设置属性字段
		qt.setClauseList(clauseList);
		// 获取生成的SQL
		Parser parser=new Parser(qt);
		// getLinkQuerySql is used here rather than parseToSql, and the rows are read without any
		// btm join.
		String sql = parser.getLinkQuerySql();

		List<LinkObject> los = null;
		int version = qt.getVersion(); 
		los=executeSqlForLinkOnly(clauseList, sql,ltName);


		int recReturnMode=qt.getRecReturnMode();
		// In return mode 2, only the first link with each link oid is kept, before any object
		// lookup.
		if(recReturnMode==2){
			los=this.filterLos(los);
		}
		// Version 2 matches targets by revision oid, and replaceLink then copies each found
		// object's oid into toOid.
		if(version==2){
			Map<String, BusinessObject> boMap=this.getBoOIDSByPartionCRLV(qt, los);

			return replaceLink(los,boMap,version);

		}else if(version==3){
			// Version 3 matches targets by name oid, and replaceLink copies both the oid and the
			// revision id.
			Map<String, BusinessObject> boMap=this.getBoOIDSByPartionLRLV(qt, los);
			return replaceLink(los,boMap,version);
		}else{
			// For other versions the links are filtered only when a btm condition exists. When the
			// condition is null or empty, every loaded link is returned without an object lookup.
			String btmConditionSql=	QTSqlUtil.getBtmConditionSql(qt, true);
			if(btmConditionSql!=null&&!btmConditionSql.equals("")){
				Map<String, BusinessObject> boMap=this.getBoOIDSByPartionOtherRV(qt, los, version);
				return replaceLink(los,boMap,version);
			}
		}
		return los;
	}

	/**
	 * Groups the links' target revision oids by target business type and loads the full objects of
	 * each type in IN-list batches. The result is one map keyed by revision id. The template is
	 * reused for every type, so afterwards it holds the last type's clause list and btm type.
	 */
	public Map<String, BusinessObject> getBosByPartionCRLV(QueryTemplate qt,List<LinkObject> los) throws Throwable {
		// 获取查询条件的属性名
		Map<String, BusinessObject> bos=new HashMap<String, BusinessObject>();
		Map<String, List<String>> map=new HashMap<String, List<String>>();
		LinkObject lo=null;
		for(int i = 0;i<los.size();i++){
			lo=los.get(i);
			String key = lo.toBTName;
			String value = lo.toRevOid;
			List<String> list =  map.get(key);
			if(list==null){
				list=new ArrayList<String>();
				map.put(key, list);
			}
			// Duplicate ids are skipped with a linear list search, which keeps the first-seen
			// order. A type is only added to the map together with its first id, so every list
			// holds at least one value.
			if(!list.contains(value)){
				list.add(value);
			}
		}
		Iterator<String> ite = map.keySet().iterator();
		while(ite.hasNext()){
			String btmName = ite.next() ; 
			List<String> revisionOidList = map.get(btmName);

			List<String> clauseList = getAllAbNamesForBtm(btmName);
			// The full column list is stored on the template so that the generated SQL selects
			// exactly the columns executeSqlForBtmCRLV maps by position.
			qt.setClauseList(clauseList);
			qt.setBtmType(btmName);
			// 获取生成的SQL
			Parser parser=new Parser(qt);
			String baseSql = parser.getBtmQuerySql();
			// The filter is appended as plain text. This relies on getBtmQuerySql returning SQL
			// that ends in a condition an "and" can extend.
			baseSql+=" and REVISIONOID IN (";
			int size = revisionOidList.size();
			StringBuilder stb=null;
			// Batch k covers indexes k*500 up to the smaller of (k+1)*500 and size. For 1201 ids
			// that gives 0..499, 500..999 and 1000..1200.
			for(int k=0;k<(size+PARTIONSIZE-1)/PARTIONSIZE;k++){
				stb=new StringBuilder(baseSql);
				for(int m=k*PARTIONSIZE;m<((k+1)*PARTIONSIZE)&&m<size;m++){
					stb.append("'");
					stb.append(escapeSqlLiteral(revisionOidList.get(m)));
					stb.append("'");
					stb.append(",");
				}
				// Every batch appends at least one value, so the last comma is the one after the
				// final literal. Cutting there and closing the bracket turns "IN ('a','b'," into
				// "IN ('a','b')".
				String sql=stb.substring(0,stb.lastIndexOf(","))+")";
				// Results from all batches and types go into one map. If the same revision id
				// comes back more than once, the last object wins.
				bos.putAll(executeSqlForBtmCRLV(clauseList, sql));
			}
		}
		return bos;
	}



	/**
	 * Same batching as getBosByPartionCRLV, but it collects the targets' name oids, filters on
	 * NAMEOID and keys the result by name oid.
	 */
	public Map<String, BusinessObject> getBosByPartionLRLV(QueryTemplate qt,List<LinkObject> los) throws Throwable {
		// 获取查询条件的属性名
		Map<String, BusinessObject> bos=new HashMap<String, BusinessObject>();
		Map<String, List<String>> map=new HashMap<String, List<String>>();
		LinkObject lo=null;
		for(int i = 0;i<los.size();i++){
			lo=los.get(i);
			String key = lo.toBTName;
			String value = lo.toNameOid;
			List<String> list =  map.get(key);
			if(list==null){
				list=new ArrayList<String>();
				map.put(key, list);
			}
			if(!list.contains(value)){
				list.add(value);
			}
		}
		Iterator<String> ite = map.keySet().iterator();
		while(ite.hasNext()){
			String btmName = ite.next() ; 
			List<String> nameOidList = map.get(btmName);

			List<String> clauseList = getAllAbNamesForBtm(btmName);
			qt.setClauseList(clauseList);
			qt.setBtmType(btmName);
			// 获取生成的SQL
			Parser parser=new Parser(qt);
			String baseSql = parser.getBtmQuerySql();
			// A name oid can match several rows. executeSqlForBtmLRLV keeps the last row per name
			// oid, so each name oid ends up with exactly one object.
			baseSql+=" and NAMEOID IN (";
			int size = nameOidList.size();
			StringBuilder stb=null;
			for(int k=0;k<(size+PARTIONSIZE-1)/PARTIONSIZE;k++){
				stb=new StringBuilder(baseSql);
				for(int m=k*PARTIONSIZE;m<((k+1)*PARTIONSIZE)&&m<size;m++){
					stb.append("'");
					stb.append(escapeSqlLiteral(nameOidList.get(m)));
					stb.append("'");
					stb.append(",");
				}
				String sql=stb.substring(0,stb.lastIndexOf(","))+")";
				bos.putAll(executeSqlForBtmLRLV(clauseList, sql));
			}
		}
		return bos;
	}


	/**
	 * Version 1 collects the target oid of each link under its target type. Any other version
	 * collects the source oid under the source type. Either way the objects are loaded by OID in
	 * batches and keyed by oid.
	 */
	public Map<String, BusinessObject> getBosByPartionOtherRV(QueryTemplate qt,List<LinkObject> los,int version) throws Throwable {
		// 获取查询条件的属性名
		Map<String, BusinessObject> bos=new HashMap<String, BusinessObject>();
		Map<String, List<String>> map=new HashMap<String, List<String>>();
		LinkObject lo=null;
		if(version==1){
			for(int i = 0;i<los.size();i++){
				lo=los.get(i);
				String key = lo.toBTName;
				String value = lo.toOid;
				List<String> list =  map.get(key);
				if(list==null){
					list=new ArrayList<String>();
					map.put(key, list);
				}
				if(!list.contains(value)){
					list.add(value);
				}
			}
		}else{
			for(int i = 0;i<los.size();i++){
				lo=los.get(i);
				String key = lo.fromBTName;
				String value = lo.fromOid;
				List<String> list =  map.get(key);
				if(list==null){
					list=new ArrayList<String>();
					map.put(key, list);
				}
				if(!list.contains(value)){
					list.add(value);
				}
			}
		}

		Iterator<String> ite = map.keySet().iterator();
		while(ite.hasNext()){
			String btmName = ite.next() ; 
			List<String> nameOidList = map.get(btmName);
			List<String> clauseList = getAllAbNamesForBtm(btmName);
			qt.setClauseList(clauseList);
			qt.setBtmType(btmName);
			// 获取生成的SQL
			Parser parser=new Parser(qt);
			String baseSql = parser.getBtmQuerySql();
			// Despite the list's name, the values here are oids, collected from toOid or fromOid.
			baseSql+=" and OID IN (";
			int size = nameOidList.size();
			StringBuilder stb=null;
			for(int k=0;k<(size+PARTIONSIZE-1)/PARTIONSIZE;k++){
				stb=new StringBuilder(baseSql);
				for(int m=k*PARTIONSIZE;m<((k+1)*PARTIONSIZE)&&m<size;m++){
					stb.append("'");
					stb.append(escapeSqlLiteral(nameOidList.get(m)));
					stb.append("'");
					stb.append(",");
				}
				String sql=stb.substring(0,stb.lastIndexOf(","))+")";

				bos.putAll(executeSqlForBtmOtherRV(clauseList, sql));

			}
		}
		return bos;
	}


	/**
	 * Same grouping and batching as getBosByPartionCRLV, but it selects only the three id columns,
	 * so the map holds id-only objects keyed by revision id. findLinkObjectByPartion uses it just
	 * to check whether targets exist and to find their oids.
	 */
	public Map<String, BusinessObject> getBoOIDSByPartionCRLV(QueryTemplate qt,List<LinkObject> los) throws Throwable {
		// 获取查询条件的属性名
		Map<String, BusinessObject> bos=new HashMap<String, BusinessObject>();
		Map<String, List<String>> map=new HashMap<String, List<String>>();
		LinkObject lo=null;
		for(int i = 0;i<los.size();i++){
			lo=los.get(i);
			String key = lo.toBTName;
			String value = lo.toRevOid;
			List<String> list =  map.get(key);
			if(list==null){
				list=new ArrayList<String>();
				map.put(key, list);
			}
			if(!list.contains(value)){
				list.add(value);
			}
		}
		Iterator<String> ite = map.keySet().iterator();
		while(ite.hasNext()){
			String btmName = ite.next() ; 
			List<String> revisionOidList = map.get(btmName);

			// The order OID, REVISIONOID, NAMEOID must match the o[0], o[1], o[2] reads in
			// executeSqlForBtmOIDS.
			List<String> clauseList =new ArrayList<String>();
			clauseList.add("OID");
			clauseList.add("REVISIONOID");
			clauseList.add("NAMEOID");
			qt.setClauseList(clauseList);
			qt.setBtmType(btmName);
			// 获取生成的SQL
			Parser parser=new Parser(qt);
			String baseSql = parser.getBtmQuerySql();
			baseSql+=" and REVISIONOID IN (";
			int size = revisionOidList.size();
			StringBuilder stb=null;
			for(int k=0;k<(size+PARTIONSIZE-1)/PARTIONSIZE;k++){
				stb=new StringBuilder(baseSql);
				for(int m=k*PARTIONSIZE;m<((k+1)*PARTIONSIZE)&&m<size;m++){
					stb.append("'");
					stb.append(escapeSqlLiteral(revisionOidList.get(m)));
					stb.append("'");
					stb.append(",");
				}
				String sql=stb.substring(0,stb.lastIndexOf(","))+")";
				// Version 2 tells executeSqlForBtmOIDS to key the map by revision id, which is
				// what replaceLink looks up for version 2.
				bos.putAll(executeSqlForBtmOIDS(sql,2));
			}
		}
		return bos;
	}



	/**
	 * The name-oid variant of getBoOIDSByPartionCRLV. It filters on NAMEOID and asks for a map
	 * keyed by name oid (version 3).
	 */
	public Map<String, BusinessObject> getBoOIDSByPartionLRLV(QueryTemplate qt,List<LinkObject> los) throws Throwable {
		// 获取查询条件的属性名
		Map<String, BusinessObject> bos=new HashMap<String, BusinessObject>();
		Map<String, List<String>> map=new HashMap<String, List<String>>();
		LinkObject lo=null;
		for(int i = 0;i<los.size();i++){
			lo=los.get(i);
			String key = lo.toBTName;
			String value = lo.toNameOid;
			List<String> list =  map.get(key);
			if(list==null){
				list=new ArrayList<String>();
				map.put(key, list);
			}
			if(!list.contains(value)){
				list.add(value);
			}
		}
		Iterator<String> ite = map.keySet().iterator();
		while(ite.hasNext()){
			String btmName = ite.next() ; 
			List<String> revisionOidList = map.get(btmName);
			List<String> clauseList =new ArrayList<String>();
			clauseList.add("OID");
			clauseList.add("REVISIONOID");
			clauseList.add("NAMEOID");
			qt.setClauseList(clauseList);
			qt.setBtmType(btmName);
			// 获取生成的SQL
			Parser parser=new Parser(qt);
			String baseSql = parser.getBtmQuerySql();
			baseSql+=" and NAMEOID IN (";
			int size = revisionOidList.size();
			StringBuilder stb=null;
			for(int k=0;k<(size+PARTIONSIZE-1)/PARTIONSIZE;k++){
				stb=new StringBuilder(baseSql);
				for(int m=k*PARTIONSIZE;m<((k+1)*PARTIONSIZE)&&m<size;m++){
					stb.append("'");
					stb.append(escapeSqlLiteral(revisionOidList.get(m)));
					stb.append("'");
					stb.append(",");
				}
				String sql=stb.substring(0,stb.lastIndexOf(","))+")";
				// A name oid can return several rows. The map keeps whichever row is read last for
				// that name oid.
				bos.putAll(executeSqlForBtmOIDS(sql,3));
			}
		}
		return bos;
	}


	/**
	 * Same split as getBosByPartionOtherRV: version 1 uses the links' targets and any other
	 * version their sources. Only the three id columns are fetched, filtered on OID.
	 */
	public Map<String, BusinessObject> getBoOIDSByPartionOtherRV(QueryTemplate qt,List<LinkObject> los,int version) throws Throwable {
		// 获取查询条件的属性名
		Map<String, BusinessObject> bos=new HashMap<String, BusinessObject>();
		Map<String, List<String>> map=new HashMap<String, List<String>>();
		LinkObject lo=null;
		if(version==1){
			for(int i = 0;i<los.size();i++){
				lo=los.get(i);
				String key = lo.toBTName;
				String value = lo.toOid;
				List<String> list =  map.get(key);
				if(list==null){
					list=new ArrayList<String>();
					map.put(key, list);
				}
				if(!list.contains(value)){
					list.add(value);
				}
			}
		}else{
			for(int i = 0;i<los.size();i++){
				lo=los.get(i);
				String key = lo.fromBTName;
				String value = lo.fromOid;
				List<String> list =  map.get(key);
				if(list==null){
					list=new ArrayList<String>();
					map.put(key, list);
				}
				if(!list.contains(value)){
					list.add(value);
				}
			}
		}

		Iterator<String> ite = map.keySet().iterator();
		while(ite.hasNext()){
			String btmName = ite.next() ; 
			List<String> revisionOidList = map.get(btmName);
			List<String> clauseList =new ArrayList<String>();
			clauseList.add("OID");
			clauseList.add("REVISIONOID");
			clauseList.add("NAMEOID");
			qt.setClauseList(clauseList);
			qt.setBtmType(btmName);
			// 获取生成的SQL
			Parser parser=new Parser(qt);
			String baseSql = parser.getBtmQuerySql();
			baseSql+=" and OID IN (";
			int size = revisionOidList.size();
			StringBuilder stb=null;
			for(int k=0;k<(size+PARTIONSIZE-1)/PARTIONSIZE;k++){
				stb=new StringBuilder(baseSql);
				for(int m=k*PARTIONSIZE;m<((k+1)*PARTIONSIZE)&&m<size;m++){
					stb.append("'");
					stb.append(escapeSqlLiteral(revisionOidList.get(m)));
					stb.append("'");
					stb.append(",");
				}
				String sql=stb.substring(0,stb.lastIndexOf(","))+")";
				// The version is passed through. For any version other than 2 or 3,
				// executeSqlForBtmOIDS keys by oid, which matches replaceLink's oid lookups.
				bos.putAll(executeSqlForBtmOIDS(sql,version));
			}
		}
		return bos;
	}

	/**
	 * Keeps the links whose related object is in boMap and returns them in their original order.
	 * For versions 2 and 3 it also rewrites their target ids in place, so the input LinkObject
	 * instances are changed too.
	 */
	private List<LinkObject> replaceLink(List<LinkObject> los,Map<String,BusinessObject> boMap,int version){
		List<LinkObject> los_=new ArrayList<LinkObject>();
		// Version 2: match on toRevOid and take the object's oid as toOid. For example, a link to
		// revision R1 whose object has oid O7 leaves with toOid O7.
		if(version==2){
			for(int i=0;i<los.size();i++){
				LinkObject lo=los.get(i);
				BusinessObject bo=boMap.get(lo.toRevOid);
				if(bo!=null){
					lo.toOid=bo.oid;
					los_.add(lo);
				}
			}
			return los_;
		}else if(version==3){
			for(int i=0;i<los.size();i++){
				LinkObject lo=los.get(i);
				BusinessObject bo=boMap.get(lo.toNameOid);
				if(bo!=null){
					lo.toOid=bo.oid;
					lo.toRevOid=bo.revisionid;
					los_.add(lo);
				}
			}
			return los_;
		}else{
			// Version 1 keeps links whose toOid was found, and any other version keeps links whose
			// fromOid was found. The links themselves are not changed.
			if(version==1){
				for(int i=0;i<los.size();i++){
					LinkObject lo=los.get(i);
					BusinessObject bo=boMap.get(lo.toOid);
					if(bo!=null){
						los_.add(lo);
					}
				}
				return los_;
			}else{
				for(int i=0;i<los.size();i++){
					LinkObject lo=los.get(i);
					BusinessObject bo=boMap.get(lo.fromOid);
					if(bo!=null){
						los_.add(lo);
					}
				}
				return los_;
			}
		}
	}



	/**
	 * Loads link rows alone and can drop duplicates. It then loads full objects in batches and
	 * pairs each link with its object. Unlike findLinkObjectByPartion, the non-2, non-3 branch
	 * always runs, whether or not a btm condition exists.
	 */
	public List<BOAndLO> findBOAndLOByPartion(QueryTemplate qt) throws Throwable {
		// 获取查询条件的属性名
		List<String> clauseList = qt.getClauseList();
		String ltName=qt.getLinkType();
		String ltTableName=OmdHelper.getLTTableName(ltName);
		clauseList = getAllLinkTypeFiledsWithTableName(ltName,ltTableName);	
		clauseList.add("CONNECT_BY_ISLEAF");
		clauseList.add("LEVEL");
		// 设置属性字段
		qt.setClauseList(clauseList);
		// 获取生成的SQL
		Parser parser=new Parser(qt);
		String sql = parser.getLinkQuerySql();
		List<LinkObject> los = executeSqlForLinkOnly(clauseList, sql,ltName);
		int recReturnMode=qt.getRecReturnMode();
		if(recReturnMode==2){
			los=this.filterLos(los);
		}
		int version=qt.getVersion();
		// Version 3 loads by name oid and pairs each link through its toNameOid. The link's own
		// ids stay as read.
		if(version==3){
			Map<String, BusinessObject> boMap=getBosByPartionLRLV(qt,los);
			return combinationBOAndLO(los,boMap,version);
		}else if(version==2){
			Map<String, BusinessObject> boMap=getBosByPartionCRLV(qt,los);
			return combinationBOAndLO(los,boMap,version);
		}else{
			// Versions other than 2 and 3 load by oid: version 1 pairs through toOid and every
			// other version through fromOid.
			Map<String, BusinessObject> boMap=getBosByPartionOtherRV(qt,los,version);
			return combinationBOAndLO(los,boMap,version);
		}
	}


	/**
	 * Uses the same key per version as replaceLink, but leaves the links unchanged and wraps each
	 * found pair in a BOAndLO. Links with no match are dropped, and the order is preserved.
	 */
	private List<BOAndLO> combinationBOAndLO(List<LinkObject> los,Map<String,BusinessObject> boMap,int version){
		List<BOAndLO> list=new ArrayList<BOAndLO>();
		if(version==2){
			for(int i=0;i<los.size();i++){
				LinkObject lo=los.get(i);
				BusinessObject bo=boMap.get(lo.toRevOid);
				if(bo!=null){
					BOAndLO obj = new BOAndLO();
					obj.bo = bo;
					obj.btmName = bo.btName;
					obj.lo = lo;
					obj.ltName = lo.ltName;
					list.add(obj);
				}
			}
			return list;
		}else if(version==3){
			for(int i=0;i<los.size();i++){
				LinkObject lo=los.get(i);
				BusinessObject bo=boMap.get(lo.toNameOid);
				if(bo!=null){
					BOAndLO obj = new BOAndLO();
					obj.bo = bo;
					obj.btmName = bo.btName;
					obj.lo = lo;
					obj.ltName = lo.ltName;
					list.add(obj);
				}
			}
			return list;
		}else{
			if(version==1){
				for(int i=0;i<los.size();i++){
					LinkObject lo=los.get(i);
					BusinessObject bo=boMap.get(lo.toOid);
					if(bo!=null){
						BOAndLO obj = new BOAndLO();
						obj.bo = bo;
						obj.btmName = bo.btName;
						obj.lo = lo;
						obj.ltName = lo.ltName;
						list.add(obj);
					}
				}
				return list;
			}else{
				for(int i=0;i<los.size();i++){
					LinkObject lo=los.get(i);
					BusinessObject bo=boMap.get(lo.fromOid);
					if(bo!=null){
						BOAndLO obj = new BOAndLO();
						obj.bo = bo;
						obj.btmName = bo.btName;
						obj.lo = lo;
						obj.ltName = lo.ltName;
						list.add(obj);
					}
				}
				return list;
			}
		}
	}

	/**
	 * Keeps the first link for each link oid and preserves order. For oids A, B, A, C the result
	 * is A, B, C. The map is used only as a set of oids already seen.
	 */
	public List<LinkObject> filterLos(List<LinkObject> los){
		List<LinkObject> list=new ArrayList<LinkObject> ();
		Map<String,String> map=new HashMap<String,String>();
		for(LinkObject lo:los){
			// HashMap accepts one null key, so among links with a null oid only the first is kept.
			if(!map.containsKey(lo.oid)){
				list.add(lo);
				map.put(lo.oid, lo.oid);
			}
		}
		return list;
	}

	/**
	 * Same first-wins filter as filterLos, keyed by the link oid inside each pair. A pair whose lo
	 * is null would throw here.
	 */
	public List<BOAndLO> filterLoAndBOs(List<BOAndLO> loAndBos){
		List<BOAndLO> list=new ArrayList<BOAndLO> ();
		Map<String,String> map=new HashMap<String,String>();
		for(BOAndLO loAndBo:loAndBos){
			if(!map.containsKey(loAndBo.lo.oid)){
				list.add(loAndBo);
				map.put(loAndBo.lo.oid, loAndBo.lo.oid);
			}
		}
		return list;
	}



}
