/*
 * Serves business-type requests that arrive through Ice. Every operation ignores its Current
 * argument and forwards to the BizTypeServerDelegate singleton, which answers reads from the cache
 * and sends writes to BTMService, the DDL helpers and Redis. Only getAttributeDefs adds logic of
 * its own. The three system-attribute queries go to OmdHelper instead. A PLException from the
 * delegate reaches the caller unchanged.
 */
package com.taltatro.server.omd.biztype;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BTMService;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.omd.attribpool.delegate.AttributeDelegate;
import com.taltatro.server.omd.biztype.delegate.BizTypeServerDelegate;
import com.zeroc.Ice.Current;

/**
 * BizType服务端.
 *
 */
public class BTMServiceImpl implements BTMService {
    private BizTypeServerDelegate getBTMServerDelegate() {
        BizTypeServerDelegate btmDelegate = null;
        btmDelegate = BizTypeServerDelegate.getInstance();
        return btmDelegate;
    }

    /**
     * The filter is a case-sensitive name prefix: "Doc" matches "DocFile" but not "docFile". A
     * blank or null filter returns every cached type.
     */
    public BizType[] getBizTypes(String filter, Current current) throws PLException {
        return getBTMServerDelegate().getAllBtmItem(filter);
    }

    /**
     * The cache entry for bt.name is removed only when the delete reports success, and any
     * Throwable comes back as a localized PLException.
     */
    public boolean deleteBizType(BizType bt, Current current) throws PLException {
        return getBTMServerDelegate().deleteBtmItem(bt);
    }

    /**
     * Rewrites attrName's column in the type's table from the attribute's cached definition, and
     * returns false when that attribute is not cached.
     */
    @Override
    public boolean modifyBTAttribute(String btName, String attrName, Current current) throws PLException {
        return getBTMServerDelegate().modifyBTAttribute(btName, attrName);
    }

    public boolean deleteBizTypes(BizType[] bts, Current current) throws PLException {
        return getBTMServerDelegate().deleteBtmItems(bts);
    }

    public boolean checkRowIsExists(String name, Current current) throws PLException {
        return getBTMServerDelegate().checkRowIsExists(name);
    }

    /**
     * The type is stored first and its table is created second. It is cached only if both succeed,
     * so a false result can still leave a stored row.
     */
    public boolean addBizType(BizType bizType, Current current) throws PLException {
        return getBTMServerDelegate().addBtmItem(bizType);
    }

    /**
     * Runs in the reverse order of addBizType: the table is altered before the stored definition,
     * and the cache follows only after both succeed.
     */
    public boolean updateBizType(BizType bt, Current current) throws PLException {
        return getBTMServerDelegate().updateBtmItem(bt);
    }

    public String[] getAttributeNames(String btmName, Current current) throws PLException {
        return getBTMServerDelegate().getBtmApNameArray(btmName);
    }

    public String[] getBTNamesByAPName(String apName, Current current) throws PLException {
        return getBTMServerDelegate().getBTMNamesByAPName(apName);
    }

    @Override
    public String getBTMData(Current current) throws PLException {
        return getBTMServerDelegate().getBTMData();
    }

    public String[] getBTNamesByVerName(String verName, Current current) throws PLException {
        return getBTMServerDelegate().getBTMNamesByVerName(verName);
    }

    public String[] getBTNamesByLCName(String lCyName, Current current) throws PLException {
        return getBTMServerDelegate().getBTMNamesByLCyName(lCyName);
    }

    /**
     * Returns every descendant, not just direct children, with each child's name followed by its
     * own subtree.
     */
    public String[] getChildrenNames(String btmName, Current current) throws PLException {
        return getBTMServerDelegate().getChildrenNames(btmName);
    }

    public BizType getBizTypeByName(String btmName, Current current) throws PLException {
        BizType btm = getBTMServerDelegate().getBtmItemByName(btmName);
        return btm;
    }

    public String[] getImagePaths(Current current) throws PLException {
        return getBTMServerDelegate().getImagePaths();
    }

    /**
     * 检测微对象类型一致性.
     *
     */
    public String[] btmConsistencyCheck(Current current) throws PLException {
        String[] result = null;
        // Any exception is printed and swallowed, so in that case the caller gets null rather than
        // a PLException.
        try {
            result = getBTMServerDelegate().btmConsistencyCheck();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String[] executeRepair(String[] sqlArray, Current current) throws PLException {
        return getBTMServerDelegate().executeRepair(sqlArray);
    }

    /**
     * 添加索引.
     *
     */
    public boolean addIndex(String btName, String[] indexAttrs, Current current) throws PLException {
        // indexAttrs holds the index name and then a comma-separated column list. The delegate
        // returns false without running SQL if either is not a plain identifier.
        return getBTMServerDelegate().addIndex(btName, indexAttrs);
    }

    /**
     * 删除索引.
     *
     */
    public boolean dropIndex(String btName, String[] indexAttrs, Current current) throws PLException {
        return getBTMServerDelegate().dropIndex(btName, indexAttrs);
    }

    public boolean createTable(String btmName, Current current) throws PLException {
        return getBTMServerDelegate().createTable(btmName);
    }

    public boolean createView(Current current) throws PLException {
        return getBTMServerDelegate().createView();
    }

    public boolean truncateTable(String btName, Current current) throws PLException {
        return getBTMServerDelegate().truncateTable(btName);
    }

    /**
     * The delegate treats this value as a type name and turns it into a table name through
     * OmdHelper.getBTTableName. checkTable does the same.
     */
    public boolean deleteTable(String tableName, Current current) throws PLException {
        return getBTMServerDelegate().deleteTable(tableName);
    }

    public boolean deleteBtsAndTables(BizType[] bts, Current current) throws PLException {
        return getBTMServerDelegate().deleteBtsAndTables(bts);
    }

    @Override
    public String[] getUnRemovableFields(String btName, String[] fields, Current current) throws PLException {
        return getBTMServerDelegate().getUnRemovableFields(btName, fields);
    }

    public boolean checkTable(String tableName, String createSql, Current current) throws PLException {
        return getBTMServerDelegate().checkTable(tableName, createSql);
    }

    public BizType[] getChildrenBizTypes(String btmName, Current current) throws PLException {
        return getBTMServerDelegate().getChildrenBtms(btmName);
    }

    public boolean hasData(String btName, Current current) throws PLException {
        return getBTMServerDelegate().hasData(btName);
    }

    public AttributeDef[] getAttributeDefs(String btName, Current current) throws PLException {
        BizType bt = getBTMServerDelegate().getBtmItemByName(btName);
        // A null result, or one with a null or empty name, counts as an unknown type and yields an
        // empty array instead of null.
        if (bt == null || bt.name == null || bt.name.equals("")) {
            return new AttributeDef[0];
        }
        return AttributeDelegate.getInstance().getAttribItemsByNames(bt.apNameArray);
    }

    /**
     * These three come from OmdHelper, so they need no type name and declare no PLException.
     */
    public String[] getSysAttributeNames(Current current) {
        return OmdHelper.getBTSysANames();
    }

    public AttributeDef[] getSysAttributeDefs(Current current) {
        return OmdHelper.getBTSysAttribItems();
    }

    public int getBTNameMaxLength(Current current) {
        return OmdHelper.getBTNameMaxLength();
    }
}
