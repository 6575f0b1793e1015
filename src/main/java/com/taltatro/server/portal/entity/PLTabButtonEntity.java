package com.taltatro.server.portal.entity;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;
import java.util.Date;

/**
 * One button on a tab page or table, pointing to its action through plActionOId. The pl-prefixed
 * String fields start as "". plParentOid, displayMode, iconPath, authorization and show start
 * null, so callers must check those for null.
 */
@CustomAnnotaion(CustomDescription = "页签按钮")
public class PLTabButtonEntity extends AbstractHistorizable implements Serializable {

    /**
     * The base class identifies a button by plOId.
     */
    @Override
    public String getId() {
        return this.plOId;
    }

    /**
     * Fixed serialization version; changing it breaks reading buttons serialized under the current
     * value.
     */
    private static final long serialVersionUID = -2514292915409188335L;
    /**
     * oId
     */
    private String plOId = "";

    /**
     * 所处表格ID
     */
    private String plTableOId = "";

    /**
     * 所处页签ID
     */
    private String plPageOId = "";

    /**
     * 对应action的oid
     */
    private String plActionOId = "";

    /**
     * 标签
     */
    private String plLabel = "";

    /**
     * 说明(备用)
     */
    private String plDesc = "";
    /**
     * 按钮放置的区域，1是上区域，2是右键区域
     */
    private String plAreaType = "";

    /**
     * 按钮排序序号
     */
    private short plSeq = 0;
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
     * 按钮位置：0头按钮，1跟节点按钮
     */
    private String plParentOid;

    /**
     * 按钮显示控制：默认0，常量格式1，key-value格式2，逻辑表达式3
     */
    private String displayMode;

    /**
     * 按钮图标路径
     */
    private String iconPath;

    /**
     * 按钮权限
     */
    private String authorization;
    private String show;

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getPlOId() {
        return plOId;
    }

    public String getPlTableOId() {
        return plTableOId;
    }

    public void setPlTableOId(String plTableOId) {
        this.plTableOId = plTableOId;
    }

    /**
     * Ordering is numeric because the field is a short, so 2 sorts before 10.
     */
    public short getPlSeq() {
        return plSeq;
    }

    public void setPlSeq(short plSeq) {
        this.plSeq = plSeq;
    }

    /**
     * Area codes are kept as text, so compare them with "1" or "2", not integers. The default ""
     * matches neither.
     */
    public String getPlAreaType() {
        return plAreaType;
    }

    public void setPlAreaType(String plAreaType) {
        this.plAreaType = plAreaType;
    }

    /**
     * @param plOId the plOId to set
     */
    public void setPlOId(String plOId) {
        this.plOId = plOId;
    }

    /**
     * @return the plPageOId
     */
    public String getPlPageOId() {
        return plPageOId;
    }

    /**
     * @param plPageOId the plPageOId to set
     */
    public void setPlPageOId(String plPageOId) {
        this.plPageOId = plPageOId;
    }

    /**
     * @return the plActionOId
     */
    public String getPlActionOId() {
        return plActionOId;
    }

    /**
     * @param plActionOId the plActionOId to set
     */
    public void setPlActionOId(String plActionOId) {
        this.plActionOId = plActionOId;
    }

    /**
     * @return the plLabel
     */
    public String getPlLabel() {
        return plLabel;
    }

    /**
     * @param plLabel the plLabel to set
     */
    public void setPlLabel(String plLabel) {
        this.plLabel = plLabel;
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
     * @return the plCreateTime
     */
    public Date getPlCreateTime() {
        return plCreateTime;
    }

    /**
     * @param plCreateTime the plCreateTime to set
     */
    public void setPlCreateTime(Date plCreateTime) {
        // Stores the caller's Date object, not a copy.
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


    public String getPlParentOid() {
        return plParentOid;
    }

    public void setPlParentOid(String plParentOid) {
        this.plParentOid = plParentOid;
    }

    /**
     * The codes "0" to "3" are held as text. The field starts null rather than "0", so a new
     * button returns null here until it is set.
     */
    public String getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

}
