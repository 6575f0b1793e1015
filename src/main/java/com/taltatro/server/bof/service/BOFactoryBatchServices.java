/*
 * Reads business objects of one type in bulk from that type's table, and creates new revisions of
 * them. Each read builds a SELECT of a fixed list of system columns followed by the type's
 * attributes in getBOAttributeItem order. It runs the SELECT on the Hibernate session's JDBC
 * connection, and ServerObjectUtil turns each row into a BusinessObject. The revision path reuses
 * the by-OID read, rewrites each object's identity, revision and lifecycle fields, and hands it to
 * BOFactoryServices to be stored.
 */
package com.taltatro.server.bof.service;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.RevisionDataInfo;
import com.taltatro.omd.constants.BusinessConstants;
import com.taltatro.omd.utils.ObjectTool;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.bof.utils.ServerObjectUtil;
import com.taltatro.server.bof.utils.TempTableUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：<b>批量操作数据服务层 </b><br>
 * 1、批量升版业务对象<br>
 * 2、批量获取指定类型和指定OID的业务对象<br>
 * 3、分页获取指定类型的业务对象<br>
 */
public class BOFactoryBatchServices extends BOFactoryBaseService{

	private static BOFactoryBatchServices instance=null;
    /**
     * 获取单例实例
     * @return 
     */
    public synchronized static BOFactoryBatchServices getInstance() {
        if(instance==null){
            instance = new BOFactoryBatchServices();
        }
        return instance;
    }
    
	public BOFactoryBatchServices(){
	
	}

	/**
	 * 描述：升级对象的版本号，生成新的业务对象数据入库<br>
	 * 
	 * @param ids : 业务对象oid数组
	 * @param btmName : 业务类型名称
	 * @param currentUser : 当前用户
	 */
	public BusinessObject[] batchRevisionBusinessObject(String[] ids,String btmName, String currentUser) throws Exception,Throwable {
		// Objects come back in database order, not id order, and an id with no matching row yields
		// no object.
		BusinessObject[] bo = getBatchBusinessObject(ids, btmName);
		AttributeDef[] attrItems = this.getBOAttributeItem(btmName);
		String tableName = OmdHelper.getBTTableName(btmName);
		for(int i=0;i<bo.length;i++) {
			// The next revision is worked out from the table, the object's name oid and its stored
			// revision rule.
			RevisionDataInfo revInfo = BOFactoryServices.getInstance().getNextRevisionValue(tableName, bo[i].nameoid,ObjectTool.getBOAttributeValue(bo[i],BusinessConstants.SELECT_REVISIONRULE), false, "");
			bo[i].revisionSeq = revInfo.revisionSeq;
			bo[i].revisionValue = revInfo.revisionVal;
			// The old oid is saved in fromVersion before new ids are assigned, so the new revision
			// points back to the row it was copied from.
			bo[i].fromVersion = bo[i].oid;
			bo[i].oid = ObjectUtility.getNewObjectID36();
			bo[i].revisionid = ObjectUtility.getNewObjectID36();
			bo[i].modifier = currentUser;
			bo[i].creator = currentUser;
			bo[i].isFirstR = false;
			// The copy is marked as the latest revision but not the first, and as both first and
			// last version within that revision, with the version sequence restarting at 1.
			bo[i].isLastR = true;
			bo[i].isFirstV = true;
			bo[i].isLastV = true;
			bo[i].versionSeq = 1;
			// The lifecycle status resets to the start state of the object's own lifecycle.
			bo[i].lcStatus = this.getLcFirstStatus(ObjectTool.getBOAttributeValue(bo[i],BusinessConstants.SELECT_LCTID));
			int len = bo[i].hisAttrValList.length;
			int alen = attrItems.length;
			bo[i].newAttrValList = new AttributeValue[alen];
			for(int j=0;j<alen;j++) {
				// Copies the last alen entries of hisAttrValList, which are taken to be the type
				// attributes in getBOAttributeItem order. With 30 values and 4 attributes, indices
				// 26 to 29 are copied. Fewer than alen values makes an index negative and throws
				// ArrayIndexOutOfBoundsException.
				bo[i].newAttrValList[j] = bo[i].hisAttrValList[j + len - alen];
			}
			// The array slot is replaced by the object the create call returns.
			bo[i] = BOFactoryServices.getInstance().createBusinessObject(bo[i], true, false);
		}
		return bo;
	}
	
	/**
	 * 方法描述：<获取批量业务实体> <br>
	 * @param oids : oids数组
	 * @param btmName : 业务类型名称
	 * @return
	 * @throws Exception ： 异常描述
	 * @throws Throwable ： 异常描述
	 */
	public BusinessObject[] getBatchBusinessObject(String[] oids, String btmName) throws Exception,Throwable {
		AttributeDef[] attrItems = this.getBOAttributeItem(btmName);
		String tableName = OmdHelper.getBTTableName(btmName);
		// The connection belongs to the session and stays open; only the statement is closed,
		// which also closes its ResultSet.
		Connection connection = HibernateSessionFactory.getSessionConnection();
		String sql = getBatchSelectBOSql(oids, tableName, attrItems);
		Statement stmt = connection.createStatement();
		try {
		ResultSet rs = stmt.executeQuery(sql);
		List<BusinessObject> lstBO = new ArrayList<BusinessObject>();
		BusinessObject bo = new BusinessObject();
		while(rs.next()) {
			bo = ServerObjectUtil.createBOByRS(attrItems, rs);
			lstBO.add(bo);
		}
		return lstBO.toArray(new BusinessObject[0]);
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * 方法描述：<获取批量业务实体，oid先写入临时表再关联查询> <br>
	 * @param oids : oids数组
	 * @param btmName : 业务类型名称
	 * @return
	 * @throws Exception ： 异常描述
	 * @throws Throwable ： 异常描述
	 */
	public BusinessObject[] getBatchBusinessObjectByTempOIDs(String[] oids, String btmName) throws Exception,Throwable {
		AttributeDef[] attrItems = this.getBOAttributeItem(btmName);
		String tableName = OmdHelper.getBTTableName(btmName);
		Connection connection = HibernateSessionFactory.getSessionConnection();
		// The query reads ids through a subquery on pl_tempoid, so the ids must be inserted
		// through this same connection before it runs.
		TempTableUtil.insertTempOIDs(connection, oids);
		String sql = getBatchSelectBOSqlByTempOIDs(tableName, attrItems);
		Statement stmt = connection.createStatement();
		try {
		ResultSet rs = stmt.executeQuery(sql);
		List<BusinessObject> lstBO = new ArrayList<BusinessObject>();
		BusinessObject bo = new BusinessObject();
		while(rs.next()) {
			bo = ServerObjectUtil.createBOByRS(attrItems, rs);
			lstBO.add(bo);
		}
		return lstBO.toArray(new BusinessObject[0]);
		} finally {
			stmt.close();
		}
	}
	
	public BusinessObject[] getBatchBusinessObjects(String btmName,int page,int pageSize) throws Exception,Throwable {
		AttributeDef[] attrItems = this.getBOAttributeItem(btmName);
		String tableName = OmdHelper.getBTTableName(btmName);
		HibernateSessionFactory.getSession();
		// If page or pageSize is zero or less, every row of the table is returned.
		String sql = getPageSelectBOSql(tableName, attrItems,page,pageSize);
		Statement stmt = HibernateSessionFactory.getSessionConnection().createStatement();
		try {
		ResultSet rs = stmt.executeQuery(sql);
		List<BusinessObject> lstBO = new ArrayList<BusinessObject>();
		BusinessObject bo = new BusinessObject();
		while(rs.next()) {
			bo = ServerObjectUtil.createBOByRS(attrItems, rs);
			lstBO.add(bo);
		}
		return lstBO.toArray(new BusinessObject[0]);
		} finally {
			stmt.close();
		}
	}
	
	// 每500个OID组成一个IN条件，各组之间用OR连接
	private String getBatchSelectBOSql(String[] oids,String btmName,AttributeDef[] attrItems) {
		String sql = "";
		StringBuffer sbFields = new StringBuffer("SELECT ");
		sbFields.append("OID,REVISIONOID,NAMEOID,BtmName,isLastR,isFirstR,isLastV,isFirstV,Creator,CreateTime,LastModifier,LastModifyTime,RevisionRule,VersionRule,RevisionSeq,RevisionValue,VersionSeq,VersionValue,LCTID,LCStatus,TS,ID,NAME,DESCRIPTION,OWNER,COPYFROMVERSION");
		for(int i=0;i<attrItems.length;i++) {
			sbFields.append(",");
			sbFields.append(attrItems[i].name);
		}
		sbFields.append(" FROM ").append(btmName).append(" p where p.OID in (");
		for(int i=0;i<oids.length;i++) {
			// Puts a comma before every id except the first one of each group of 500.
			if((i!=0)&&(i%500!=0)) {
				sbFields.append(",");
			}
			// Single quotes inside an id are doubled so the id stays one literal.
			String oid = oids[i] == null ? null : oids[i].replace("'", "''");
			sbFields.append("'").append(oid).append("'");
			if((i+1) == oids.length) {
				break;
			} else {
				// After every 500th id that is not the last, the group is closed and a new IN list
				// is opened. For 1001 ids this gives groups of 500, 500 and 1, joined by OR,
				// keeping each list under Oracle's limit of 1000 items.
				if(((i+1)%500==0)) {
					sbFields.append(") or p.OID in (");
				}
			}
		}
		sbFields.append(")");
		sql = sbFields.toString();
		return sql;
	}
	
	private String getBatchSelectBOSqlByTempOIDs(String btmName,AttributeDef[] attrItems) {
		String sql = "";
		StringBuffer sbFields = new StringBuffer("SELECT ");
		sbFields.append("OID,REVISIONOID,NAMEOID,BtmName,isLastR,isFirstR,isLastV,isFirstV,Creator,CreateTime,LastModifier,LastModifyTime,RevisionRule,VersionRule,RevisionSeq,RevisionValue,VersionSeq,VersionValue,LCTID,LCStatus,TS,ID,NAME,DESCRIPTION,OWNER,COPYFROMVERSION");
		for(int i=0;i<attrItems.length;i++) {
			sbFields.append(",");
			sbFields.append(attrItems[i].name);
		}
		// The subquery takes any number of ids, so no grouping is needed here.
		sbFields.append(" FROM ").append(btmName).append(" p where p.OID in (select oid from pl_tempoid)");
		sql = sbFields.toString();
		return sql;
	}
	
	/**
	 * 生成分页查询语句，page和pageSize都大于0时才按rownum分页
	 */
	private String getPageSelectBOSql(String btmName,AttributeDef[] attrItems,int page,int pageSize) {
		String sql = "";
		StringBuffer sbFields = new StringBuffer("SELECT ");
		sbFields.append("OID,REVISIONOID,NAMEOID,BtmName,isLastR,isFirstR,isLastV,isFirstV,Creator,CreateTime,LastModifier,LastModifyTime,RevisionRule,VersionRule,RevisionSeq,RevisionValue,VersionSeq,VersionValue,LCTID,LCStatus,TS,ID,NAME,DESCRIPTION,OWNER,COPYFROMVERSION");
		for(int i=0;i<attrItems.length;i++) {
			sbFields.append(",");
			sbFields.append(attrItems[i].name);
		}
		sbFields.append(" FROM ").append(btmName).append(" p ");
		if(page>0 && pageSize>0) {
			// For page 3 and pageSize 20, start is 40 and end is 60. The inner query keeps rownum
			// up to 60 and the outer query keeps rn above 40, giving rows 41 to 60. With no ORDER
			// BY, which rows land on a page follows database order.
			int start = (page-1)*pageSize;
			int end = (page)*pageSize;
			sbFields.insert(0, "SELECT * FROM (SELECT t.*, rownum rn FROM (");
			sbFields.append(") t where rownum <= ").append(end).append(") where rn > ").append(start);
		}
		sql = sbFields.toString();
		return sql;
	}
	
}
