/*
 * Creates new LinkObjects for a link type, with their attribute values preset to the defaults
 * defined for that type. initLinkObject fills the identity, audit and timestamp fields itself and
 * leaves every from/to reference empty. It then asks OMCacheProvider for the type's attribute
 * definitions and writes each default value through ObjectTool. Instances are reached through a
 * lazily created singleton, though the constructor is public.
 */
package com.taltatro.server.bof.delegate;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.omd.utils.ObjectTool;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.cache.OMCacheProvider;

/**
 * 描述：服务端LinkObject功能Delegate类 <p>
 * <p>
 */
public class LOFacotryServerLODelegate extends LOFacotryBaseDelegate {

    /**
     * LOFacotryServerLODelegate实例
     */
    private static LOFacotryServerLODelegate instance = null;

    /**
     * userEntity
     */
    public static UserEntity userEntity = null;

    /**
     * 功能说明： 构造器。
     */
    public LOFacotryServerLODelegate() {
        // Every construction replaces the shared static userEntity with a new one.
        userEntity = new UserEntity();
    }

    /**
     * <br>
     * 功能说明：静态单例模式，保证对象在内存里面唯一。 入口参数：null 返回类型：LOFacotryServerLODelegate
     */
    public static synchronized LOFacotryServerLODelegate getInstance() {
        if (instance == null) {
            instance = new LOFacotryServerLODelegate();
        }
        return instance;
    }

    /**
     * 功能描述: 初始化一个LinkObject<br>
     *
     * @param loName LinkType的名称
     * @return 返回对应LinkType的LO
     * @throws VCIError
     * @exception VCIError 属性初始化失败
     */
    public LinkObject initLinkObject(String loName) throws VCIError {
        LinkObject lo = new LinkObject();
        lo.oid = ObjectUtility.getNewObjectID36();
        lo.creator = HibernateSessionFactory.getVciSessionInfo().userName;
        lo.createTime = System.currentTimeMillis();
        lo.modifier = HibernateSessionFactory.getVciSessionInfo().userName;
        lo.modifyTime = System.currentTimeMillis();
        lo.fromOid = "";
        lo.fromRevOid = "";
        lo.fromNameOid = "";
        lo.fromBTName = "";
        lo.toOid = "";
        lo.toRevOid = "";
        lo.toNameOid = "";
        lo.toBTName = "";
        lo.ltName = loName;
        lo.newAttrValList = new AttributeValue[0];
        lo.hisAttrValList = new AttributeValue[0];
        // ts is set here as well, unlike in getNewEmptyLinkObject of the base class.
        lo.ts = System.currentTimeMillis();

        // 初始化属性
        initLinkTypeAttributeValue(lo, loName);

        return lo;
    }


    /**
     * 功能描述: 根据link参数的属性描述信息，对lo中属性的属性值进行初始化。<br>
     *
     * @param lo LinkObject
     * @param loName LinkType的名称
     * @throws VCIError
     * @exception VCIError 表示创建对象时属性定义不存在。
     */
    private void initLinkTypeAttributeValue(LinkObject lo, String loName) throws VCIError {
        try {
            // Any Throwable from the lookup or from setting a value is printed and rethrown as the
            // VCIError that getLocalString builds for key P0010SOF-10008. Values set before the
            // failure stay on lo.
            AttributeDef[] attrs = OMCacheProvider.getAttribItemsByLinkType(loName);
            for (AttributeDef item : attrs) {
                // Each definition's defValue is written under its name, in the order the cache
                // returns the definitions.
                ObjectTool.setLOAttributeValue(lo, item.name, item.defValue);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw getLocalString("P0010SOF-10008", e);
        }
    }
}
