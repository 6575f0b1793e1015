/*
 * Carries out business-type operations for the Ice servant. Reads are answered from the types
 * cached in OMCacheProvider. Writes go to BTMService or the DDL helpers first, and
 * BizTypeCacheUtil's Redis entries change only when the write reports success. Most write paths
 * print any Throwable and rethrow it as a PLException built by getLocalVciError with a fixed code.
 * addIndex, dropIndex and modifyBTAttribute build SQL by string concatenation, so addIndex and
 * dropIndex check names against IDENTIFIER before assembling any SQL.
 */
package com.taltatro.server.omd.biztype.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.biztype.cache.BizTypeCacheUtil;
import com.taltatro.server.omd.biztype.service.BTMService;
import com.taltatro.server.omd.ddlTool.DDLHelper;
import com.taltatro.server.omd.ddlTool.DDLToolDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class BizTypeServerDelegate {
    /**
     * Created on the first getInstance call and reused for every later request.
     */
    private static BizTypeServerDelegate instance;

    /**
     * Matches a letter or underscore followed by letters, digits, _, $ or #. Names with spaces,
     * quotes, dots or parentheses fail.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");

    private static boolean isIdentifierList(String names) {
        if (names == null) {
            return false;
        }
        // A split limit of -1 keeps empty pieces, so "a,," and "a," fail on the empty name. Each
        // piece is trimmed, so "a, b" passes.
        for (String name : names.split(",", -1)) {
            if (!IDENTIFIER.matcher(name.trim()).matches()) {
                return false;
            }
        }
        return true;
    }

    public static BizTypeServerDelegate getInstance() {
        if (instance == null) {
            instance = new BizTypeServerDelegate();
        }
        return instance;
    }

    /**
     * Puts e's summary and detail in as the arguments of errorCode, hands the result with "PLMBTM"
     * to ExceptionLocalHandler, and returns what that handler gives back.
     */
    protected PLException getLocalVciError(String errorCode, Throwable e) {
        PLException error = new PLException(errorCode, new String[]{VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e)});
        PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error,
                "PLMBTM");
        return rsError;
    }

    public BizType[] getAllBtmItem(String filter) throws PLException {
        BizType[] bts = OMCacheProvider.getBizTypes();
        if (StringUtils.isBlank(filter)) {
            // A blank filter returns the array from OMCacheProvider as is. Otherwise the match is
            // a case-sensitive prefix test on each name.
            return bts;
        }
        List<BizType> lstBT = new ArrayList<BizType>();
        for (BizType bt : bts) {
            if (bt.name.startsWith(filter)) {
                lstBT.add(bt);
            }
        }
        return lstBT.toArray(new BizType[0]);
    }

    public String[] getBtmApNameArray(String btName) throws PLException {
        BizType bt = OMCacheProvider.getBizType(btName);
        // An unknown type gives an empty array. A known type returns its own apNameArray.
        if (bt == null) {
            return new String[0];
        }
        return bt.apNameArray;
    }

    public String[] getBTMNamesByAPName(String apName) throws PLException {
        BizType[] bts = OMCacheProvider.getBizTypes();
        List<String> lstBTName = new ArrayList<String>();
        for (BizType bt : bts) {
            for (int i = 0; i < bt.apNameArray.length; i++) {
                // Matching ignores case, and the break adds each type at most once even if it
                // lists the attribute twice.
                if (bt.apNameArray[i].equalsIgnoreCase(apName)) {
                    lstBTName.add(bt.name);
                    break;
                }
            }
        }
        return lstBTName.toArray(new String[0]);
    }

    public String[] getBTMNamesByVerName(String verName) throws PLException {
        BizType[] bts = OMCacheProvider.getBizTypes();
        List<String> lstBTName = new ArrayList<String>();
        for (BizType bt : bts) {
            // Unlike the attribute and lifecycle lookups, the revision rule name must match
            // exactly, case included.
            if (bt.revRuleName.equals(verName)) {
                lstBTName.add(bt.name);
            }
        }
        return lstBTName.toArray(new String[0]);
    }

    public String[] getBTMNamesByLCyName(String lcName) throws PLException {
        BizType[] bts = OMCacheProvider.getBizTypes();
        List<String> lstBTName = new ArrayList<String>();
        for (BizType bt : bts) {
            for (int i = 0; i < bt.lifeCycles.length; i++) {
                if (bt.lifeCycles[i].equalsIgnoreCase(lcName)) {
                    lstBTName.add(bt.name);
                    break;
                }
            }
        }
        return lstBTName.toArray(new String[0]);
    }

    public String[] getChildrenNames(String btmName) throws PLException {
        BizType[] bts = OMCacheProvider.getBizTypes();
        List<String> lstName = new ArrayList<String>();
        for (BizType bt : bts) {
            // Finds direct children by fName, and the recursive overload appends each child's
            // descendants right after it. For example, if A's children are B then C in the cached
            // array and D is under B, the result is [B, D, C].
            if (bt.fName.equals(btmName)) {
                lstName.add(bt.name);
                getChildrenNames(bts, bt.name, lstName);
            }
        }
        return lstName.toArray(new String[0]);
    }

    private void getChildrenNames(BizType[] bts, String btmName, List<String> lstBTName) throws PLException {
        for (BizType bt : bts) {
            if (bt.fName.equals(btmName)) {
                lstBTName.add(bt.name);
                getChildrenNames(bts, bt.name, lstBTName);
            }
        }
    }

    public BizType getBtmItemByName(String btmName) throws PLException {
        return OMCacheProvider.getBizType(btmName);
    }

    public String[] getImagePaths() throws PLException {
        return BizTypeCacheUtil.getImagePaths();
    }

    /**
     * Uses the same depth-first walk as getChildrenNames, but collects the BizType objects instead
     * of their names.
     */
    public BizType[] getChildrenBtms(String btmName) throws PLException {
        BizType[] bts = OMCacheProvider.getBizTypes();
        List<BizType> lstBT = new ArrayList<BizType>();
        for (BizType bt : bts) {
            if (bt.fName.equals(btmName)) {
                lstBT.add(bt);
                getChildren(bts, bt.name, lstBT);
            }
        }
        return lstBT.toArray(new BizType[0]);
    }

    private void getChildren(BizType[] bts, String btmName, List<BizType> lstBT) throws PLException {
        for (BizType bt : bts) {
            if (bt.fName.equals(btmName)) {
                lstBT.add(bt);
                getChildren(bts, bt.name, lstBT);
            }
        }
    }

    public boolean deleteBtmItem(BizType bt) throws PLException {
        try {
            boolean success = BTMService.getInstance().deleteBtmItem(bt);
            // When the store reports false, the cache entry is left in place.
            if (success) {
                BizTypeCacheUtil.delBizType(bt.name);
            }
            return success;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00003", e);
        }
    }

    public boolean deleteBtmItems(BizType[] bts) throws PLException {
        try {
            boolean success = BTMService.getInstance().deleteBtmItems(bts);
            if (success) {
                for (BizType bt : bts) {
                    BizTypeCacheUtil.delBizType(bt.name);
                }
            }
            return success;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00003", e);
        }
    }

    public boolean checkRowIsExists(String name) throws PLException {
        try {
            return BTMService.getInstance().checkRowIsExists(name);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00004", e);
        }
    }

    public boolean addBtmItem(BizType bizType) throws PLException {
        try {
            boolean success = BTMService.getInstance().addBtmItem(bizType);
            if (success) {
                // If createBizTypeTable returns false, the type stays stored but is not cached,
                // and the method returns false.
                success = DDLToolDelegate.getInstance().createBizTypeTable(bizType);
            }
            if (success) {
                BizTypeCacheUtil.setBizType(bizType);
            }
            return success;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00005", e);
        }
    }

    public boolean updateBtmItem(BizType bt) throws PLException {
        try {
            // The table is altered before the stored definition. A false from updateBizTypeTable
            // therefore leaves both the definition and the cache unchanged.
            boolean success = DDLToolDelegate.getInstance().updateBizTypeTable(bt);
            if (success) {
                success = BTMService.getInstance().updateBtmItem(bt);
            }
            if (success) {
                BizTypeCacheUtil.setBizType(bt);
            }
            return success;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00006", e);
        }
    }

    public String getBTMData() throws PLException {
        try {
            return BTMService.getInstance().getBTMData();
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00009", e);
        }
    }

    public String[] getUnRemovableFields(String btName, String[] fields) throws PLException {
        try {
            // The caller passes a type name, and BTMService receives the derived table name.
            String tableName = OmdHelper.getBTTableName(btName);
            return BTMService.getInstance().getUnRemovableFields(tableName, fields);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00016", e);
        }
    }

    public String[] executeRepair(String[] sqlArray) throws PLException {
        try {
            return BTMService.getInstance().executeRepair(sqlArray);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00016", e);
        }
    }

    public boolean createView() throws PLException {
        try {
            return BTMService.getInstance().createView();
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00017", e);
        }
    }

    public boolean createTable(String btName) throws PLException {
        try {
            return BTMService.getInstance().createTable(btName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00017", e);
        }
    }

    public boolean truncateTable(String btName) throws PLException {
        try {
            // truncateTable and deleteTable also start from the type name and resolve the table
            // through OmdHelper before calling DDLHelper.
            String tableName = OmdHelper.getBTTableName(btName);
            return DDLHelper.truncateTable(tableName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00018", e);
        }
    }

    public boolean deleteTable(String btName) throws PLException {
        try {
            String tableName = OmdHelper.getBTTableName(btName);
            return DDLHelper.deleteTable(tableName);
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00018", e);
        }
    }

    public boolean deleteBtsAndTables(BizType[] bts) throws PLException {
        try {
            boolean success = BTMService.getInstance().deleteBtsAndTables(bts);
            if (success) {
                // 微对象删除后清除相关缓存
                for (BizType bt : bts) {
                    BizTypeCacheUtil.delBizType(bt.name);
                }
            }
            return success;
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalVciError("P0010BTM-00019", e);
        }
    }

    /**
     * xml2DB, checkTable, btmConsistencyCheck and hasData pass BTMService exceptions through
     * without wrapping them.
     */
    public boolean xml2DB(String userName) throws PLException {
        return BTMService.getInstance().xml2DB(userName);
    }

    public boolean checkTable(String btName, String createSql) throws PLException {
        String tableName = OmdHelper.getBTTableName(btName);
        return BTMService.getInstance().checkTable(tableName, createSql);
    }

    public String[] btmConsistencyCheck() throws PLException, Exception {
        return BTMService.getInstance().btmConsistencyCheck();
    }

    public boolean hasData(String btName) {
        return BTMService.getInstance().hasData(btName);
    }

    /**
     * 创建唯一索引: indexAttrs[0] 为索引名, indexAttrs[1] 为索引列.
     */
    public boolean addIndex(String btName, String[] indexAttrs) throws PLException {
        // Needs at least an index name and a column list. Extra elements are ignored, and a
        // shorter array returns false without touching the database.
        if (indexAttrs.length < 2) {
            return false;
        }
        if (indexAttrs[0] == null || !IDENTIFIER.matcher(indexAttrs[0].trim()).matches()
                || !isIdentifierList(indexAttrs[1])) {
            return false;
        }
        // Only names that passed the checks reach this string. For example, {"IDX_A", "code, rev"}
        // gives a unique index IDX_A on columns (code, rev) of the type's table.
        String sql = "create unique INDEX " + indexAttrs[0] + " on " + OmdHelper.getBTTableName(btName) + "(" + indexAttrs[1] + ")\n";
        try {
            return DDLHelper.executeSql(sql);
        } catch (Throwable e) {
            // Failures here use the method name as the error code and are not printed first.
            throw getLocalVciError("addIndex", e);
        }
    }

    public boolean dropIndex(String btName, String[] indexAttrs) throws PLException {
        if (indexAttrs.length == 0) {
            return false;
        }
        if (indexAttrs[0] == null || !IDENTIFIER.matcher(indexAttrs[0].trim()).matches()) {
            return false;
        }
        // Only indexAttrs[0] is used, and the index is dropped by name without any reference to
        // btName.
        String sql = "drop INDEX " + indexAttrs[0] + " \n";
        try {
            return DDLHelper.executeSql(sql);
        } catch (Throwable e) {
            throw getLocalVciError("dropIndex", e);
        }
    }

    public boolean modifyBTAttribute(String btName, String attrName) throws PLException {
        AttributeDef ai = OMCacheProvider.getAttribute(attrName);
        // The definition comes from the attribute cache, and an uncached name returns false before
        // any SQL is built.
        if (ai == null) {
            return false;
        }
        String abSql = DDLHelper.getAbSql(ai);
        // Keeps the text before the last comma of the column clause from getAbSql, which then goes
        // inside modify( ).
        abSql = abSql.substring(0, abSql.lastIndexOf(","));
        String sql = "alter table " + OmdHelper.getBTTableName(btName) + " modify( " + abSql + " )";
        try {
            return DDLHelper.executeSql(sql);
        } catch (Throwable e) {
            throw getLocalVciError("modifyBTAttribute", e);
        }
    }
}
