/*
 * Exposes the attribute pool operations to remote callers by forwarding each call to the
 * IAPServerDelegate returned by AttributeDelegate.getInstance(). Only getAttributeDefs changes its
 * arguments, narrowing its paging numbers to int. No state is kept here, none of the methods reads
 * the Ice Current argument, and a PLException from the delegate passes straight through to the
 * caller.
 */
package com.taltatro.server.omd.attribpool;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.atm.AttPoolService;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.server.omd.attribpool.delegate.AttributeDelegate;
import com.taltatro.server.omd.attribpool.delegate.IAPServerDelegate;
import com.zeroc.Ice.Current;

/**
 * 属性池服务接口实现类
 * 
 */
public class APServiceImpl implements AttPoolService {

    /**
     * The delegate is looked up again on every call instead of being stored, so each operation
     * uses whatever AttributeDelegate.getInstance() returns at that moment.
     */
    private IAPServerDelegate getAPServerDelegate() {
        IAPServerDelegate apDelegate = null;
        
        apDelegate = AttributeDelegate.getInstance();
               
        return apDelegate;
    }

    /**
     * 新建属性信息
     * 
     * @param attributeDef
     *            属性定义
     * @return 新建是否成功
     */
    @Override
    public boolean addAttributeDef(AttributeDef attributeDef, Current current) throws PLException {
        return getAPServerDelegate().addAttribItem(attributeDef);
    }

    /**
     * 查询属性信息
     * 
     * @param condition
     *            查询条件
     * @param startRow
     *            开始行
     * @param rows
     *            行数
     * @return 查询的属性信息
     */
    @Override
    public AttributeDef[] getAttributeDefs(String condition, long startRow, long rows, Current current)
        throws PLException {
        // The long paging values are narrowed with (int) casts, which keep only the low 32 bits;
        // for example rows = 4294967306 (2^32 + 10) reaches the delegate as 10.
        return getAPServerDelegate().getAttribItems(condition, (int) startRow, (int) rows);
    }

    /**
     * 判断名字是否已经存在
     * 
     * @param rowName
     *            属性名
     * @return 判断结果
     */
    @Override
    public boolean checkRowIsExists(String rowName, Current current) throws PLException {
        return getAPServerDelegate().checkRowIsExists(rowName);
    }

    /**
     * 修改属性信息
     * 
     * @param attributeDef
     *            属性定义信息
     * @return 修改是否成功
     */
    @Override
    public boolean modifyAttributeDef(AttributeDef attributeDef, Current current) throws PLException {
        return getAPServerDelegate().modifyAbItem(attributeDef);
    }

    /**
     * 批量删除属性信息
     * 
     * @param abItems
     *            属性实体
     * @return 删除是否成功
     */
    @Override
    public boolean deleteAttributeDefs(AttributeDef[] abItems, Current current) throws PLException {
        // The whole array goes to the delegate in one call, so the single boolean result covers
        // all the items together.
        return getAPServerDelegate().deleteAbItems(abItems);
    }

    /**
     * 删除属性信息
     * 
     * @param att
     *            属性实体
     * @return 删除是否成功
     */
    @Override
    public boolean deleteAttributeDef(AttributeDef att, Current current) throws PLException {
        return getAPServerDelegate().deleteAbItem(att);
    }

    /**
     * 根据多个属性名获取属性信息
     * 
     * @param attNames
     *            属性名
     * @return 属性信息
     */
    @Override
    public AttributeDef[] getAttributeDefsByNames(String[] attNames, Current current) throws PLException {
        return getAPServerDelegate().getAttribItemsByNames(attNames);
    }

    /**
     * 根据属性名获取属性信息
     * 
     * @param abName
     *            属性名
     * @return 属性信息
     */
    @Override
    public AttributeDef getAttributeDefByName(String abName, Current current) throws PLException {
        return getAPServerDelegate().getAttribItemByName(abName);
    }

    /**
     * 根据属性名获取属性类型数据
     * 
     * @param abName
     *            属性名
     * @return 属性类型
     */
    @Override
    public String getAttributeDefDataType(String abName, Current current) throws PLException {
        return getAPServerDelegate().getAttribItemDataType(abName);
    }

    /**
     * 取得属性数据
     */
    @Override
    public String getAttributeDefData(Current current) throws PLException {
        return getAPServerDelegate().getAPData();
    }

    /**
     * 通过枚举名获取枚举的属性名
     */
    @Override
    public String[] getAttrubyteNamesByEMName(String emName, Current current) throws PLException {
        // The enum name is passed unchanged to getAPNamesByEMName, which computes the attribute
        // names.
        return getAPServerDelegate().getAPNamesByEMName(emName);
    }

    /**
     * The name array and keyword are passed unchanged to getAttribItemsOutNames; how they filter
     * the result is decided in the delegate.
     */
    @Override
    public AttributeDef[] getAttributeDefsOutNames(String[] abNameArray, String keyword, Current current)
        throws PLException {
        return getAPServerDelegate().getAttribItemsOutNames(abNameArray, keyword);
    }

}
