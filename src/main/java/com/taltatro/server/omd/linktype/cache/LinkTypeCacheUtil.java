/*
 * Keeps a Redis hash named LINKTYPES in step with the stored link type definitions. Each field is
 * a lowercased link type name, and its value is that link type serialized to JSON. initCache
 * empties the hash and reloads every link type from LTService. setLinkType and delLinkType let the
 * delegate update single entries after a successful write. The two table queries read the Oracle
 * data dictionary for tables whose names start with PLATFORMLT_.
 */
package com.taltatro.server.omd.linktype.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.omd.linktype.service.LTService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.hibernate.Session;

public class LinkTypeCacheUtil {

    private static volatile LinkTypeCacheUtil instance = null;


    public static void initCache() {
        try {
            // The hash is deleted before reloading so that entries for link types no longer in
            // storage do not survive the reload.
            clearCache();
            // Load failures are printed and not rethrown, which leaves the hash empty or only
            // partly filled.
            getInstance().initLintType();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    public static void clearCache() {
        RedisUtil.getInstance().del("LINKTYPES");
    }


    public static void setLinkType(LinkType item) {
        if (item == null) {
            return;
        }
        String jsonObj = JSONObject.toJSONString(item);
        // Keys are lowercased here and in delLinkType, so "MyLink" and "mylink" share one field
        // and the last write wins.
        RedisUtil.getInstance().hset("LINKTYPES", item.name.toLowerCase(), jsonObj);
    }


    public static void delLinkType(String name) {
        if (StringUtils.isBlank(name)) {
            return;
        }
        RedisUtil.getInstance().hdel("LINKTYPES", name.toLowerCase());
    }


    private LinkTypeCacheUtil() {
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the synchronized
     * block visible to threads that skip the lock.
     */
    private static LinkTypeCacheUtil getInstance() {
        if (instance == null) {
            synchronized (LinkTypeCacheUtil.class) {
                if (instance == null) {
                    instance = new LinkTypeCacheUtil();
                }
            }
        }
        return instance;
    }


    private void initLintType() throws SQLException, IOException, DocumentException {
        LinkType[] lts = LTService.getInstance().getLinkTypes();
        for(int i=0; i < lts.length; i++){
            LinkTypeCacheUtil.setLinkType(lts[i]);
        }
    }

    public List<String> getAllLinkTables() {
    	List<String> tableNameList = new ArrayList<>();
    	String sql = "select t.TABLE_NAME from user_tables t where t.TABLE_NAME like 'PLATFORMLT_%'";
    	Session session = HibernateSessionFactory.getSession();
    	List<?> list = session.createSQLQuery(sql).list();
    	for (int i = 0; i < list.size(); i++) {
    		String tableName = (String) list.get(i);
    		// Names are lowercased so callers can compare them with the lowercase cache keys.
    		tableNameList.add(tableName.toLowerCase());
		}
    	return tableNameList;
    }

    public Map<String, List<String>> getTableAndCols() {
    	Map<String, List<String>> map = new HashMap<>();
    	// 跳过表中排在前面的系统属性列
    	int sysAbLength = OmdHelper.getLTSysAbItems().length;
		// Example: with 8 system attribute names, columns with COLUMN_ID 1 to 8 are left out and
		// each table's list starts at column 9. Only TABLE_NAME is sorted, so column order inside
		// each list is whatever the query returns.
		String sql = new StringBuilder("select t.TABLE_NAME, t.COLUMN_NAME from user_tab_columns t where t.TABLE_NAME like 'PLATFORMLT_%' and t.COLUMN_ID > ").append(sysAbLength).append(" order by t.TABLE_NAME").toString();
		Session session = HibernateSessionFactory.getSession();
		List<?> list = session.createSQLQuery(sql).list();
		for (int i = 0; i < list.size(); i++) {
			Object[] o = (Object[]) list.get(i);
			String tableName = ((String) o[0]).toLowerCase();
			String colName = ((String) o[1]).toLowerCase();
			// The first row for a table creates its list and later rows append to it, giving one
			// list per lowercased table name.
			List<String> colList = map.get(tableName);
			if (colList == null) {
				colList = new ArrayList<>();
				colList.add(colName);
				map.put(tableName, colList);
			} else {
				colList.add(colName);
			}
		}
		return map;
    }
    
    protected PLException getLocalVciError(String key,Throwable e){
        // The cause's message and detail become the two message parameters of the keyed error,
        // which is then passed with "PLMLINK" to ExceptionLocalHandler for localization.
        PLException error = new PLException(key,new String[]{ VciExceptionTool.getExceptionStr(e),VciExceptionTool.getExceptionDetail(e)});
        PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error,"PLMLINK");
        return rsError;
    }
}
