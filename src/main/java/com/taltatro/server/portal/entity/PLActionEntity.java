package com.taltatro.server.portal.entity;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity for one stored action. Every String field starts as "" and both dates start at
 * construction time, so a new instance returns "" or its creation instant rather than null. The
 * setters accept null and overwrite those defaults.
 */
@CustomAnnotaion(CustomDescription = "存储所有的action")
public class PLActionEntity extends AbstractHistorizable implements Serializable {

    /**
     * Fixed serialization version. Changing it makes PLActionEntity data serialized under the
     * current value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4853248867148968741L;

    /**
     * oId
     */
    private String plOId = "";

    /**
     * 唯一码
     */
    private String plCode = "";

    /**
     * 名称
     */
    private String plName = "";

    /**
     * url地址
     */
    private String plBSUrl = "";

    /**
     * 客户端的seam component name
     */
    private String plCSClass = "";

    /**
     * 说明(备用)
     */
    private String plDesc = "";

    /**
     * 所属的用户类型类型
     */
    private String plTypeType = "";

    /**
     * 创建时间
     */
    private Date plCreateTime = new Date();

    /**
     * 创建人
     */
    private String plCreateUser = "";

    /**
     * 修改时间
     */
    private Date plModifyTime = new Date();

    /**
     * 修改人
     */
    private String plModifyUser = "";

    /**
     * 许可离散
     */
    private String plLicensOrs = "";

    /**
     * 服务端action class
     */
    private String plActionCls = "";

    /**
     * The base class identifies an action by plOId, so setPlOId changes what getId reports.
     */
    @Override
    public String getId() {
        return this.plOId;
    }

    /**
     * @return the plOId
     */
    public String getPlOId() {
        return plOId;
    }

    /**
     * @param plOId the plOId to set
     */
    public void setPlOId(String plOId) {
        this.plOId = plOId;
    }

    /**
     * @return the plCode
     */
    public String getPlCode() {
        return plCode;
    }

    /**
     * @param plCode the plCode to set
     */
    public void setPlCode(String plCode) {
        this.plCode = plCode;
    }

    /**
     * @return the plName
     */
    public String getPlName() {
        return plName;
    }

    /**
     * @param plName the plName to set
     */
    public void setPlName(String plName) {
        this.plName = plName;
    }

    /**
     * @return the plBSUrl
     */
    public String getPlBSUrl() {
        return plBSUrl;
    }

    /**
     * @param plBSUrl the plBSUrl to set
     */
    public void setPlBSUrl(String plBSUrl) {
        this.plBSUrl = plBSUrl;
    }

    /**
     * @return the plCSClass
     */
    public String getPlCSClass() {
        return plCSClass;
    }

    /**
     * @param plCSClass the plCSClass to set
     */
    public void setPlCSClass(String plCSClass) {
        this.plCSClass = plCSClass;
    }

    /**
     * @return the plDesc
     */
    public String getPlDesc() {
        return plDesc;
    }

    /**
     * @param plDesc the plDesc to set
     */
    public void setPlDesc(String plDesc) {
        this.plDesc = plDesc;
    }

    /**
     * @return the plTypeType
     */
    public String getPlTypeType() {
        return plTypeType;
    }

    /**
     * @param plTypeType the plTypeType to set
     */
    public void setPlTypeType(String plTypeType) {
        this.plTypeType = plTypeType;
    }

    /**
     * @return the plCreateTime
     */
    public Date getPlCreateTime() {
        return plCreateTime;
    }

    /**
     * @param plCreateTime the plCreateTime to set
     */
    public void setPlCreateTime(Date plCreateTime) {
        // Keeps the caller's Date object itself, not a copy, so later changes to that object show
        // through this entity.
        this.plCreateTime = plCreateTime;
    }

    /**
     * @return the plCreateUser
     */
    public String getPlCreateUser() {
        return plCreateUser;
    }

    /**
     * @param plCreateUser the plCreateUser to set
     */
    public void setPlCreateUser(String plCreateUser) {
        this.plCreateUser = plCreateUser;
    }

    /**
     * @return the plModifyTime
     */
    public Date getPlModifyTime() {
        return plModifyTime;
    }

    /**
     * @param plModifyTime the plModifyTime to set
     */
    public void setPlModifyTime(Date plModifyTime) {
        // Same as plCreateTime: the Date is stored by reference.
        this.plModifyTime = plModifyTime;
    }

    /**
     * @return the plModifyUser
     */
    public String getPlModifyUser() {
        return plModifyUser;
    }

    /**
     * @param plModifyUser the plModifyUser to set
     */
    public void setPlModifyUser(String plModifyUser) {
        this.plModifyUser = plModifyUser;
    }

    /**
     * @return the plLicensOrs
     */
    public String getPlLicensOrs() {
        return plLicensOrs;
    }

    /**
     * @param plLicensOrs the plLicensOrs to set
     */
    public void setPlLicensOrs(String plLicensOrs) {
        this.plLicensOrs = plLicensOrs;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        // Static, so it needs no instance; the value is the class constant and never differs
        // between instances.
        return serialVersionUID;
    }

    /**
     * The server-side action class is held only as a name string; nothing here loads or checks it.
     * It defaults to "".
     */
    public String getPlActionCls() {
        return plActionCls;
    }

    public void setPlActionCls(String plActionCls) {
        this.plActionCls = plActionCls;
    }


}
