package com.taltatro.server.portal.entity;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;
import java.util.Date;

/**
 * One tab page. String fields start as "" and dates start at construction time. areaType has no
 * initializer and is 0 until set.
 */
@CustomAnnotaion(CustomDescription = "用来存储所有的页签")
public class PLTabPageEntity extends AbstractHistorizable implements Serializable {

    /**
     * The base class identifies a tab page by plOId.
     */
    @Override
    public String getId() {
        return this.plOId;
    }

    /**
     * Fixed serialization version; changing it breaks reading tab pages serialized under the
     * current value.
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
     * 是否可打开
     */
    private short plIsOpen = 0;

    /**
     * 标签
     */
    private String plLabel = "";

    /**
     * 说明(备用)
     */
    private String plDesc = "";

    /**
     * 页签序号
     */
    private short plSeq = 0;

    /**
     * 关联的页签定义InstanceID
     */
    private String plContextOId = "";

    /**
     * 显示区域
     */
    private short areaType;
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
     * 就是选择标签的时候要展示哪个标签
     */
    private String plOpenExpression = "";


    /**
     * 页签对应的UIParser
     */
    private String plUIParser = "";


    /**
     * 页签对应的扩展属性
     */
    private String plExtAttr = "";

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
     * @return the plIsOpen
     */
    public short getPlIsOpen() {
        return plIsOpen;
    }

    /**
     * @param plIsOpen the plIsOpen to set
     */
    public void setPlIsOpen(short plIsOpen) {
        // A short flag defaulting to 0. Nothing here restricts it to 0 or 1.
        this.plIsOpen = plIsOpen;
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
     * @return the plSeq
     */
    public short getPlSeq() {
        return plSeq;
    }

    /**
     * @param plSeq the plSeq to set
     */
    public void setPlSeq(short plSeq) {
        // Defaults to 0, so pages never given a sequence all share 0 and are tied on it.
        this.plSeq = plSeq;
    }

    /**
     * @return the plContextOId
     */
    public String getPlContextOId() {
        return plContextOId;
    }

    /**
     * @param plPageDefinationOId the plPageDefinationOId to set
     */
    public void setPlContextOId(String plPageDefinationOId) {
        // The parameter name differs, but the value is stored in plContextOId, the link to the
        // page definition.
        this.plContextOId = plPageDefinationOId;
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


    public short getAreaType() {
        return areaType;
    }

    /**
     * Any short is accepted. The default 0 comes from Java's field default, since there is no
     * initializer.
     */
    public void setAreaType(short areaType) {
        this.areaType = areaType;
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

    public String getPlOpenExpression() {
        return plOpenExpression;
    }

    /**
     * Held as uninterpreted text; this class neither parses nor evaluates the expression.
     */
    public void setPlOpenExpression(String plOpenExpression) {
        this.plOpenExpression = plOpenExpression;
    }

    public String getPlUIParser() {
        return plUIParser;
    }

    /**
     * plUIParser and plExtAttr are plain strings defaulting to "", with no checks here.
     */
    public void setPlUIParser(String plUIParser) {
        this.plUIParser = plUIParser;
    }

    public String getPlExtAttr() {
        return plExtAttr;
    }

    public void setPlExtAttr(String plExtAttr) {
        this.plExtAttr = plExtAttr;
    }


}
