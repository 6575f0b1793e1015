/*
 * Serves as the server entry point for creating, updating, deleting and reading LinkObjects.
 * Writes, single or batch, are forwarded unchanged to the matching command singleton's doExecute,
 * and the untyped result is cast back to a LinkObject, an array or a Boolean. Reads go through
 * LOFactoryService and then pass every returned object through dealBusinessObjectNullValue, which
 * blanks null strings and drops new attribute values before the objects are returned. Any failure
 * while reading surfaces as the VCIError for key P0010LOL-00004.
 */
package com.taltatro.server.bof.delegate;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.server.bof.server.create.BatchCreateLO;
import com.taltatro.server.bof.server.create.CreateLO;
import com.taltatro.server.bof.server.delete.BatchDeleteLO;
import com.taltatro.server.bof.server.delete.DeleteLO;
import com.taltatro.server.bof.server.update.BatchUpdateLO;
import com.taltatro.server.bof.server.update.UpdateLO;
import com.taltatro.server.bof.service.LOFactoryService;

/**
 *
 * 描述：LinkObject工厂类。<p>
 *
 */
public class LOFactoryServerDelegate extends LOFacotryBaseDelegate{

    /**
     * 单实例对象
     */
    private static LOFactoryServerDelegate instance = null;

    /**
     *  构造函数
     */
    private LOFactoryServerDelegate() {};

    /**
     * <br>
     * 功能说明：静态单例模式，保证对象在内存里面唯一。
     *
     * @return LOFactoryServerDelegate
     */
    public static synchronized LOFactoryServerDelegate getInstance() {
        // The private constructor and this synchronized check give one shared instance.
        if (instance == null)
            instance = new LOFactoryServerDelegate();
        return instance;
    }

    /**
     * 功能描述：Link创建。
     * 创建LinkObject总入口
     *
     * @param lo 待创建的Link
     * @return  创建后返回的Link
     * @throws VCIError 对象不存在
     */
    public LinkObject createLinkObject(LinkObject lo) throws VCIError {
        return (LinkObject)(CreateLO.getInstance().doExecute(lo));
    }

    /**
     * 功能描述：批量Link创建。
     * 批量创建LinkObject总入口
     *
     * @param los 待创建的Link的数组
     * @return  创建后返回的Link的数组
     * @throws VCIError 对象不存在
     */
    public LinkObject[] batchCreateLinkObject(LinkObject[] los) throws VCIError {
        return (LinkObject[])(BatchCreateLO.getInstance().doExecute(los));
    }

    /**
     * 功能描述：Link更新。
     * 更新LinkObject总入口
     *
     * @param lo 待更新的Link
     * @return  成功则返回true
     * @throws VCIError 对象不存在
     */
    public boolean updateBuinessObject(LinkObject lo) throws VCIError {
        // The Boolean result is unboxed here, so doExecute must return a non-null Boolean. The
        // same holds for the other boolean entry points.
        return (Boolean)UpdateLO.getInstance().doExecute(lo);
    }

    /**
     * 功能描述：Link批量更新
     * 批量更新LinkObject总入口
     *
     * @param los 待更新的Link的数组
     * @return  成功则返回true
     * @throws VCIError 对象不存在
     */
    public boolean batchUpdateLinkObject(LinkObject[] los) throws VCIError{
        return (Boolean)BatchUpdateLO.getInstance().doExecute(los);
    }

    /**
     * 功能描述：Link删除
     * 删除LinkObject总入口
     *
     * @param lo 待删除的Link
     * @return  成功则返回true
     * @throws VCIError 对象不存在
     */
    public boolean deleteLinkObject(LinkObject lo) throws VCIError {
        return (Boolean)DeleteLO.getInstance().doExecute(lo);
    }

    /**
     * 功能描述：Link批量删除
     * 批量删除LinkObject总入口
     *
     * @param los 待批量删除的Link的数组
     * @return  成功则返回true
     * @throws VCIError 对象不存在
     */
    public boolean batchDeleteLinkObject(LinkObject[] los) throws VCIError {
        return (Boolean)BatchDeleteLO.getInstance().doExecute(los);
    }

    /**
     * 功能描述：根据业务端对象返回所有一定类型的有关联的LO对象,可以选择查出from的还是to的
     *
     * @param bo 业务端对象
     * @param linkTypeName LinkType名称
     * @param isFrom True匹配from侧的linkObject查找，false反之
     * @return 返回找到的link列表
     * @throws VCIError 对象不存在
     */
    public LinkObject[] getLinkObjectByBO(BusinessObject bo, String linkTypeName,
                                          boolean isFrom) throws VCIError {
        try {
            LOFactoryService services = LOFactoryService.getInstance();
            // A null array from the service fails in the loop and ends in the wrapped VCIError,
            // like any other error.
            LinkObject[] los =  services.getLinkObjectByBO(bo, linkTypeName, isFrom);
            //对LO对象的空值进行处理
            for (LinkObject lo : los) {
                dealBusinessObjectNullValue(lo);
            }
            return los;
        }catch (Exception e) {
            e.printStackTrace();
            // Exceptions and other Throwables, such as Errors, are handled the same way: printed
            // and rethrown under the same message key.
            throw getLocalString("P0010LOL-00004", e);
        }catch (Throwable e) {
            e.printStackTrace();
            throw getLocalString("P0010LOL-00004", e);
        }
    }

    /**
     * 功能描述 ：根据一个BObjectID(Oid)获得底层对象
     *
     * @param oid  LO对象标识
     * @param linkTypeName LinkType名称
     * @return LinkObject
     * @throws VCIError  对象不存在
     */
    public LinkObject readLinkObjectById(String oid, String linkTypeName) throws VCIError {
        LinkObject lo = null;
        try {
            LOFactoryService services = LOFactoryService.getInstance();
            lo = services.readLinkObjectById(oid, linkTypeName);

            // An unknown oid does not produce null. An empty LinkObject is returned instead,
            // normalized below so that any null string fields become empty strings.
            if (lo == null) {
                lo = new LinkObject();
            }

            dealBusinessObjectNullValue(lo);
            return lo;
        }catch (Exception e) {
            e.printStackTrace();
            throw getLocalString("P0010LOL-00004", e);
        }catch (Throwable e) {
            e.printStackTrace();
            throw getLocalString("P0010LOL-00004", e);
        }
    }

    /**
     *  功能描述 ：处理空白值。使返回的结果更清晰
     *
     *  @param lo 待修改的LinkObject实例
     */
    private void dealBusinessObjectNullValue(LinkObject lo) {
        // Every null string field listed here becomes an empty string. For example, a link with
        // toOid null and toBTName set keeps its toBTName and gets an empty toOid. Fields not
        // listed, such as ts and the times, are left as they are.
        lo.oid = (lo.oid == null ? "" : lo.oid);
        lo.creator = (lo.creator == null ? "" : lo.creator);
        lo.modifier = (lo.modifier == null ? "" : lo.modifier);
        lo.ltName = (lo.ltName == null ? "" : lo.ltName);

        lo.fromOid = (lo.fromOid == null ? "" : lo.fromOid);
        lo.fromRevOid = (lo.fromRevOid == null ? "" : lo.fromRevOid);
        lo.fromNameOid = (lo.fromNameOid == null ? "" : lo.fromNameOid);
        lo.fromBTName = (lo.fromBTName == null ? "" : lo.fromBTName);

        lo.toOid = (lo.toOid == null ? "" : lo.toOid);
        lo.toRevOid = (lo.toRevOid == null ? "" : lo.toRevOid);
        lo.toNameOid = (lo.toNameOid == null ? "" : lo.toNameOid);
        lo.toBTName = (lo.toBTName == null ? "" : lo.toBTName);

        // New attribute values are always dropped, so a read object carries its attribute values
        // only in hisAttrValList.
        lo.newAttrValList = new AttributeValue[0];

        if (lo.hisAttrValList == null) {
            lo.hisAttrValList = new AttributeValue[0];
        }

        // An entry such as (name, null) becomes (name, empty string). Entries must be non-null: a
        // null entry throws inside the caller's try and surfaces as the P0010LOL-00004 error.
        for (int i = 0; i < lo.hisAttrValList.length; i++) {
            if (lo.hisAttrValList[i].attrVal == null) {
                lo.hisAttrValList[i].attrVal = "";
            }
        }
    }

}
