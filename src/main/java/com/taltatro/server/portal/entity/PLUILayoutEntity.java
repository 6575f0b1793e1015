package com.taltatro.server.portal.entity;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;
import java.util.Date;

/**
 * One UI layout tied to a type through plRelatedType, which holds a type name, not an oId. The
 * three show flags are shorts defaulting to 0. Strings start as "" and dates start at construction
 * time.
 */
@CustomAnnotaion(CustomDescription = "用来定义当前类型的一个布局")
public class PLUILayoutEntity extends AbstractHistorizable implements Serializable {
    /**
     * Fixed serialization version; changing it breaks reading layouts serialized under the current
     * value.
     */
    private static final long serialVersionUID = -2514292915409188335L;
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
     * 关联的类型的类型(关联PLTypeUIEntity的名称字段)
     */
    private String plRelatedType = "";

    /**
     * 布局风格
     */
    private String plStyle = "";

    /**
     * 说明(备用)
     */
    private String plDesc = "";

    /**
     * 是否显示页签
     */
    private short plIsShowTab = 0;

    /**
     * 是否显示表格
     */
    private short plIsShowForm = 0;

    /**
     * 是否显示导航栏
     */
    private short plIsShowNavigator = 0;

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
     * The base class identifies a layout by plOId, not by plCode or plName.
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
     * @return the plRelatedType
     */
    public String getPlRelatedType() {
        return plRelatedType;
    }

    /**
     * @param plRelatedType the plRelatedType to set
     */
    public void setPlRelatedType(String plRelatedType) {
        // Stores the name as given; there is no lookup or check against existing types here.
        this.plRelatedType = plRelatedType;
    }

    /**
     * @return the plStyle
     */
    public String getPlStyle() {
        return plStyle;
    }

    /**
     * @param plStyle the plStyle to set
     */
    public void setPlStyle(String plStyle) {
        // The layout style is free text, accepted without validation.
        this.plStyle = plStyle;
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
     * @return the plIsShowTab
     */
    public short getPlIsShowTab() {
        return plIsShowTab;
    }

    /**
     * @param plIsShowTab the plIsShowTab to set
     */
    public void setPlIsShowTab(short plIsShowTab) {
        // Any short is accepted for the show flags. Nothing here limits them to 0 or 1.
        this.plIsShowTab = plIsShowTab;
    }

    /**
     * @return the plIsShowForm
     */
    public short getPlIsShowForm() {
        return plIsShowForm;
    }

    /**
     * @param plIsShowForm the plIsShowForm to set
     */
    public void setPlIsShowForm(short plIsShowForm) {
        this.plIsShowForm = plIsShowForm;
    }

    /**
     * @return the plIsShowNavigator
     */
    public short getPlIsShowNavigator() {
        return plIsShowNavigator;
    }

    /**
     * @param plIsShowNavigator the plIsShowNavigator to set
     */
    public void setPlIsShowNavigator(short plIsShowNavigator) {
        this.plIsShowNavigator = plIsShowNavigator;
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
        // Stores the caller's Date object, not a copy, so later changes to it show through.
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

}
