/*
 * Builds and copies LinkObject instances field by field. cloneLinkObject starts from
 * getNewEmptyLinkObject, which issues a fresh oid and stamps the session user and current time. It
 * then overwrites the audit and from/to fields with the source's values through
 * initLinkTypeBaseAttr and copies both attribute lists with cloneAttrVals. initLinkTypeBaseAttr
 * empties both attribute lists on every call, so any list must be assigned after it.
 */
package com.taltatro.server.bof.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

/**
 * 描述：逻辑对象Delegate层基类 <p>
 * <p>
 */
public class LOFacotryBaseDelegate extends FactoryBaseDelegate {

    /**
     * 复制LinkObject
     *
     * @param loSrc
     * @return
     * @throws VCIError
     */
    public LinkObject cloneLinkObject(LinkObject loSrc) throws VCIError {
        if (loSrc == null)
            return null;
        // A null source or an empty link type name yields null instead of a copy.
        if ("".equals(loSrc.ltName))
            return null;

        // 新建LinkObject
        LinkObject lo = getNewEmptyLinkObject(loSrc.ltName);

        // LinkType基本属性
        lo = initLinkTypeBaseAttr(lo, loSrc.creator, loSrc.createTime, loSrc.modifier, loSrc.modifyTime, loSrc.fromOid,
                loSrc.fromRevOid, loSrc.fromNameOid, loSrc.fromBTName, loSrc.toOid, loSrc.toRevOid, loSrc.toNameOid,
                loSrc.toBTName);

        // 复制属性列表
        lo.newAttrValList = cloneAttrVals(loSrc.newAttrValList);

        // 复制历史属性列表
        lo.hisAttrValList = cloneAttrVals(loSrc.hisAttrValList);

        return lo;
    }

    /**
     * 复制属性列表
     *
     * @param srcAttrVals 源属性列表
     * @return
     */
    protected AttributeValue[] cloneAttrVals(AttributeValue[] srcAttrVals) {
        // Never returns null: a null or empty source gives a zero-length array. Each element is
        // rebuilt from its name and value, so the array and its AttributeValue objects are new
        // while the name and value strings are reused. Every source element must be non-null,
        // since its fields are read.
        AttributeValue[] destAttrVals = new AttributeValue[0];

        if (srcAttrVals == null || srcAttrVals.length == 0)
            return destAttrVals;

        destAttrVals = new AttributeValue[srcAttrVals.length];
        for (int i = 0; i < destAttrVals.length; i++) {
            destAttrVals[i] = new AttributeValue(srcAttrVals[i].attrName, srcAttrVals[i].attrVal);
        }

        return destAttrVals;
    }

    /**
     * 获得一个空的LinkObject
     *
     * @param linkTypeName LinkType名
     * @return LinkObject
     */
    protected LinkObject getNewEmptyLinkObject(String linkTypeName) {
        LinkObject lo = new LinkObject();
        // Creator and modifier both come from the current session's user name. The two times come
        // from separate currentTimeMillis calls, so they can differ by a millisecond.
        lo.oid = ObjectUtility.getNewObjectID36();
        lo.ltName = linkTypeName;

        // LinkType基本属性
        lo = initLinkTypeBaseAttr(lo,
                HibernateSessionFactory.getVciSessionInfo().userName,
                System.currentTimeMillis(),
                HibernateSessionFactory.getVciSessionInfo().userName,
                System.currentTimeMillis(),
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "");

        return lo;
    }

    /**
     * LinkType基本属性
     *
     * @param lo                  LinkObject
     * @param creator             创建者
     * @param createTime          创建时间
     * @param lastModifier        最后修改者
     * @param lastModifyTime      最后修改时间
     * @param fromOid             From端唯一标识
     * @param fromRevisionOid     From端版本唯一标识
     * @param fromNameOid         From端名称唯一标识
     * @param fromBtmName         From端业务对象类型名称
     * @param toOid               To端唯一标识
     * @param toRevisionOid       To端版本唯一标识
     * @param toNameOid           To端名称唯一标识
     * @param toBtmName           To端业务对象类型名称
     * @return LinkObject
     */
    protected LinkObject initLinkTypeBaseAttr(LinkObject lo, String creator, long createTime,
                                              String lastModifier, long lastModifyTime, String fromOid, String fromRevisionOid, String fromNameOid, String fromBtmName, String toOid,
                                              String toRevisionOid, String toNameOid, String toBtmName) {
        // Mutates and returns the same instance, so the caller's object is changed in place.
        lo.creator = creator;
        lo.createTime = createTime;
        lo.modifier = lastModifier;
        lo.modifyTime = lastModifyTime;
        lo.fromOid = fromOid;
        lo.fromRevOid = fromRevisionOid;
        lo.fromNameOid = fromNameOid;
        lo.fromBTName = fromBtmName;
        lo.toOid = toOid;
        lo.toRevOid = toRevisionOid;
        lo.toNameOid = toNameOid;
        lo.toBTName = toBtmName;

        // Both attribute lists are reset on every call, discarding whatever the object held
        // before.
        lo.newAttrValList = new AttributeValue[0];
        lo.hisAttrValList = new AttributeValue[0];

        return lo;
    }
}
