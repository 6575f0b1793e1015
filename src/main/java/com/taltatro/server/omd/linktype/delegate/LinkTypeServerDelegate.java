/*
 * Bridges remote link type calls to storage, DDL and the Redis cache. Reads go to OMCacheProvider
 * and are filtered in memory. Writes go to LTService first and update LinkTypeCacheUtil only when
 * the service reports success, so a write that fails or returns false leaves the cache unchanged.
 * Write failures are logged and rethrown as a localized PLException with a fixed error key. The
 * index, truncate and column-modify operations build DDL text here and run it through DDLHelper,
 * after checking index names and column lists against strict patterns.
 */
package com.taltatro.server.omd.linktype.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.ddlTool.DDLHelper;
import com.taltatro.server.omd.linktype.cache.LinkTypeCacheUtil;
import com.taltatro.server.omd.linktype.service.LTService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.hibernate.Session;

/**
 * 代理远程调用的类型接口
 */
public class LinkTypeServerDelegate {

    private static LinkTypeServerDelegate instance = null;
    /**
     * Accepts one identifier, optionally qualified by a single dot. "IDX_A" and "OWNER.IDX_A"
     * match, while "IDX-A" and "A;DROP" do not.
     */
    private static final Pattern SQL_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?");
    /**
     * Accepts a comma-separated list of identifiers, each optionally followed by ASC or DESC in
     * any case, with free whitespace. "FROMOID, TOOID desc" matches, while "a)" and the empty
     * string do not.
     */
    private static final Pattern SQL_COLUMNS = Pattern.compile("\\s*[A-Za-z_][A-Za-z0-9_$#]*(\\s+(?i:asc|desc))?\\s*(,\\s*[A-Za-z_][A-Za-z0-9_$#]*(\\s+(?i:asc|desc))?\\s*)*");

    private static boolean isSqlText(Pattern pattern, String text) {
        // matches() requires the whole text to fit the pattern, and null is rejected before any
        // matching.
        return text != null && pattern.matcher(text).matches();
    }
    /**
     * 私有构造函数
     */
    private LinkTypeServerDelegate() {
    }
    /**
     * 获得单实例对象
     *
     * @return
     */
    public static LinkTypeServerDelegate getInstance() {
        if (instance == null) {
            instance = new LinkTypeServerDelegate();
        }
        return instance;
    }
    /**
     * Packs the cause's message and detail as parameters of the keyed PLException and localizes it
     * under "PLMLINK".
     */
    protected PLException getLocalVciError(String key,Throwable e){
        PLException error = new PLException(key,new String[]{ VciExceptionTool.getExceptionStr(e),VciExceptionTool.getExceptionDetail(e)});
        PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error,"PLMLINK");
        return rsError;
    }

    /**
     * 获取LinkType信息
     */
    public LinkType getLinkType(String strLTName) throws PLException {
    	return OMCacheProvider.getLinkType(strLTName);
    }

    /**
     * 获取所有LinkType信息
     */
    public LinkType[] getLinkTypes() throws PLException {
    	return OMCacheProvider.getLinkTypes();
    }
    
    /**
     * 获取所有LinkType的名称及描述信息
     */
    public String getLTData() throws PLException {
    	return "";
    }

    /**
     * 获取包含指定属性的LinkType名称列表
     */
    public String[] getLTNamesByAPName(String strAPName) throws PLException {
    	LinkType[] lts = OMCacheProvider.getLinkTypes();
    	List<String> lstLTName = new ArrayList<>();
        for(LinkType lt : lts){
        	// Names are compared without regard to case, and the break adds each link type at most
        	// once. For example, attributes {"Code","CODE"} with strAPName "code" yield that link
        	// type a single time.
        	for(int j=0; j < lt.attributes.length; j++ ){
        		if(lt.attributes[j].equalsIgnoreCase(strAPName)){
                    lstLTName.add(lt.name);
                    break;
                }
        	}
        }
        return lstLTName.toArray(new String[0]);
    }

    /**
     * 根据BusinessItemType的名称获取LinkType对象列表 仅仅根据用户指定的方向，获取LinkType对象列表*
     */
    public LinkType[] getLinkTypeByBtmName(String strBtmName, String direction) throws PLException {
    	LinkType[] lts = OMCacheProvider.getLinkTypes();
    	List<LinkType> lstLT = new ArrayList<>();
        for(LinkType lt : lts){
            // Only the exact lowercase "from" selects btmItemsFrom; any other value, including
            // null or "FROM", searches btmItemsTo.
            if("from".equals(direction)){
                // ArrayUtils.contains compares with equals, so business type names must match case
                // exactly.
                if(ArrayUtils.contains(lt.btmItemsFrom, strBtmName)){
                	lstLT.add(lt);
                }
            } else {
                if(ArrayUtils.contains(lt.btmItemsTo, strBtmName)){
                	lstLT.add(lt);
                }
            }
        }
        return lstLT.toArray(new LinkType[0]);
    }


    /**
     * 添加LinkType
     */
    public boolean addLinkType(LinkType lt) throws PLException {
        try {
            // Order matters here. The metadata is stored first, then the physical table is
            // created, and the cache is written last. The boolean from createTable is not checked,
            // so only an exception from it stops the cache update, and that exception reaches the
            // catch below as P0010LINK-00001.
            boolean success = LTService.getInstance().addLinkType(lt);
            if (success)
                this.createTable(lt.name);
            
            if (success)
            	LinkTypeCacheUtil.setLinkType(lt);
            
            return success;
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("addLinkType", e);
            throw getLocalVciError("P0010LINK-00001",e);
        }
    }

    /**
     * 更新LinkType
     */
    public boolean modifyLinkType(LinkType lt) throws PLException {
        try {
            // The physical table is altered before the metadata, so if the table change returns
            // false the metadata and cache stay untouched.
            boolean success = LTService.getInstance().modifyLinkTypeTable(lt);
            // success is reassigned here, so the cache is refreshed only when both steps succeed.
            if (success)
                success = LTService.getInstance().modifyLinkType(lt);
            
            if (success)
            	LinkTypeCacheUtil.setLinkType(lt);
            
            return success;
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("modifyLinkType", e);
            throw getLocalVciError("P0010LINK-00002",e);
        }
    }

    /**
     * 删除LinkType
     */
    public boolean deleteLinkType(LinkType lt) throws PLException {
        try {
            boolean success= LTService.getInstance().deleteLinkType(lt);
            // delLinkType ignores blank names and lowercases the rest, which matches how
            // setLinkType keyed the entry.
            if (success)
            	LinkTypeCacheUtil.delLinkType(lt.name);
            return success;
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("deleteLinkType", e);
            throw getLocalVciError("P0010LINK-00003",e);
        }
    }

    /**
     * 批量删除LinkType
     */
    public boolean deleteLinkTypes(LinkType[] lts) throws PLException {
        try {
            boolean success = LTService.getInstance().deleteLinkTypes(lts);
            // Cache entries are removed only after the whole batch reports success; a false result
            // leaves every entry in place.
            if (success){
                for(LinkType lt:lts){
                	LinkTypeCacheUtil.delLinkType(lt.name);
                }
            }
            return success;
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("deleteLinkTypes", e);
            throw getLocalVciError("P0010LINK-00003",e);
        }
    }

    /**
     * 执行修复
     *
     * @param sqlArray
     * @return
     * @throws PLException
     */
    public String[] executeRepair(String[] sqlArray) throws PLException {
        try {
            return LTService.getInstance().executeRepair(sqlArray);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010LINK-00010",e);
        }
    }


    /**
     * 创建LinkType对应的表
     */
    public boolean createTable(String ltName) throws PLException {
        try {
            return LTService.getInstance().createTable(ltName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010LINK-00011",e);
        }
    }

    /**
     * 创建LinkType的视图
     */
    public boolean createView() throws PLException {
        // There is no try/catch here, so a PLException from LTService reaches the caller as is,
        // without the localization the other operations apply.
        return LTService.getInstance().createView();
    }


    /**
     * 清空LINKTYPE对应的表
     *
     * @param ltName
     * @return
     * @throws PLException
     */
    public boolean truncateTable(String ltName) throws PLException {
        try {
            // 获取类型对应的表名称
            String tableName = OmdHelper.getLTTableName(ltName);
            return DDLHelper.truncateTable(tableName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00018",e);
        }
    }

    /**
     * 批量删除LinkType，同时删除对应的表
     */
    public boolean deleteLtsAndTables(LinkType[] lts) throws PLException {
        try {
            boolean success = LTService.getInstance().deleteLtsAndTables(lts);
            if (success)
                for (LinkType lt:lts)
                	LinkTypeCacheUtil.delLinkType(lt.name);

            return success;
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("deleteLtsAndTables", e);
            throw getLocalVciError("P0010LINK-00011",e);
        }
    }


    public boolean xml2DB(String userName) throws PLException {
        // Unlike the other writers, this passes failures through unwrapped and does not touch the
        // cache.
        return LTService.getInstance().xml2DB(userName);
    }

    /**
     * 检查属性与表字段关系
     * 
     * @return
     * @throws PLException
     */
    public String[] linkTypeConsistencyCheck() throws PLException {
        try {
            return LTService.getInstance().linkTypeConsistencyCheck();
        } catch (Throwable e) {
            ServerWithLog4j.logger.error("linkTypeConsistencyCheck", e);
            throw getLocalVciError("P0010LINK-00009",e);
        }
    }
    

    /**
     * 判断逻辑表中是否存在数据
     *
     * @param strLTName 逻辑表名称
     * @return 有数据：true；无数据：false
     * @throws PLException
     */
    public boolean hasData(String strLTName) throws PLException {
        boolean flag = false;
        Session session = HibernateSessionFactory.getSession();
         // 获取类型对应的表名称
        String table = OmdHelper.getLTTableName(strLTName);
        // The table is first looked up in user_tables with a bound parameter. A link type without
        // a physical table therefore returns false, instead of running a count against a table
        // that does not exist.
        String countSql = "select count(1) from user_tables where TABLE_NAME = :tableName";
        List<?> countList = session.createSQLQuery(countSql).setParameter("tableName", table).list();
        Object countObj = countList.get(0);
        // Both casts assume the driver returns COUNT results as BigDecimal, as Oracle does for
        // numeric results.
        int tableCount = ((BigDecimal)countObj).intValue();
        if (tableCount < 1) {
            return false;
        }
        // 表名已确认存在于user_tables中，可直接拼接
        String sql = new StringBuilder("select count(*) from ").append(table).toString();
        List<?> list = session.createSQLQuery(sql).list();
        Object obj = list.get(0);
        int count = ((BigDecimal)obj).intValue();
        // Any positive row count makes the result true; the table's contents are not examined any
        // further.
        if (count > 0) {
            flag = true;
        }
        return flag;
    }


    /**
     * 针对逻辑关系表添加0或者1个索引sql
     * @param ltName 要更新关系的名称，这里是逻辑关系表所对应的数据库表
     * @param indexAttrs 索引的相关信息,建议该数组只有两个元素，数组第一个元素为索引名称
     * @return 成功更新索引变更信息则返回true，否则更新失败返回false
     * @throws PLException
     */
    public boolean addIndex(String ltName, String[] indexAttrs) throws PLException {
        // An empty array returns false before any SQL is built.
        if (indexAttrs.length == 0) {
            return false;
        }
        // Names cannot be bound as parameters in DDL, so both parts are checked against the
        // patterns before being spliced into the statement. For example, {"IDX_LT1", "FROMOID,
        // TOOID"} passes and produces "create unique INDEX IDX_LT1 on <table>(FROMOID, TOOID)".
        if (!isSqlText(SQL_NAME, indexAttrs[0]) || !isSqlText(SQL_COLUMNS, indexAttrs[1])) {
            return false;
        }
        String sql = new StringBuilder("create unique INDEX ").append(indexAttrs[0]).append(" on ").append(OmdHelper.getLTTableName(ltName)).append("(").append(indexAttrs[1]).append(")\n").toString();
        try {
            return DDLHelper.executeSql(sql);
        } catch (Throwable th) {
            throw getLocalVciError("dropIndex",th);
        }
    }

    /**
     * 针对逻辑关系表删除0或者1个索引sql
     * @param ltName 要更新关系的名称，这里是逻辑关系表所对应的数据库表
     * @param indexAttrs 索引的相关信息,建议该数组只有两个元素，数组第一个元素为索引名称
     * @return 成功更新索引变更信息返回true，否则返回false
     * @throws PLException
     */
	public boolean dropIndex(String ltName, String[] indexAttrs) throws PLException {
        if (indexAttrs.length == 0) {
            return false;
        }
        // Only the first element is used, and the index is dropped by name alone, so ltName plays
        // no part in the statement.
        if (!isSqlText(SQL_NAME, indexAttrs[0])) {
            return false;
        }
        String sql = new StringBuilder("drop INDEX ").append(indexAttrs[0]).append(" \n").toString();
        try {
            return DDLHelper.executeSql(sql);
        } catch (Throwable th) {
            throw getLocalVciError("dropIndex",th);
        }

	}
	
	/**
     * 根据所传的关系类型及关系属性名称，修改数据库物理表中的列定义
     * @param ltName 关系类型名称
     * @param attrName 属性名称
     * @return	成功，返回true，否则返回false
     * @throws PLException
     */
    public boolean modifyLTAttribute(String ltName, String attrName) throws PLException {
    	// The attribute definition comes from the cache, and an unknown name returns false before
    	// any SQL is built.
    	AttributeDef ai = OMCacheProvider.getAttribute(attrName);
    	if(ai == null){
    		return false;
    	}
    	String abSql = DDLHelper.getAbSql(ai);
        // Only the text before the last comma of the column definition is kept. If getAbSql
        // returned "X VARCHAR2(50),", the clause would be "X VARCHAR2(50)".
        abSql = abSql.substring(0, abSql.lastIndexOf(","));
        // The statement takes the form "alter table <table> modify( <column definition> )" and
        // changes one existing column in place.
        String sql = new StringBuilder("alter table ").append(OmdHelper.getLTTableName(ltName)).append(" modify( ").append(abSql).append(" )").toString();
        try {
            return DDLHelper.executeSql(sql);
        } catch (Throwable th) {
            throw getLocalVciError("modifyBTAttribute",th);
        }
    }

}
