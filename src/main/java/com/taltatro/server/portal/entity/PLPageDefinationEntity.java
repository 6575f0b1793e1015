package com.taltatro.server.portal.entity;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;

/**
 * One stored definition for a tab page, linked through plTabPageOId. name and desc have no
 * initializer and stay null until set, unlike the pl-prefixed String fields, which start as "".
 */
@CustomAnnotaion(CustomDescription = "存储具体的定义界面")
public class PLPageDefinationEntity extends AbstractHistorizable implements Serializable {

    @Override
    public String getId() {
        return this.plOId;
    }

    private static final long serialVersionUID = -4853248867148968741L;
    /**
     * oId
     */
    private String plOId = "";

    /**
     * 页签Id
     */
    private String plTabPageOId = "";
    /**
     * 具体内容
     */
    private String plDefination = "";

    /**
     * Defaults to 1, not 0, when no type is set.
     */
    private short plType = 1;

    /**
     * 定义的名称
     */
    private String name;

    /**
     * 定义的说明
     */
    private String desc;

    /**
     * 页签位置或定义方式序号
     */
    private short seq;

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
     * @return the plTabPageOId
     */
    public String getPlTabPageOId() {
        return plTabPageOId;
    }

    /**
     * @param plPageContextOId the plPageContextOId to set
     */
    public void setPlTabPageOId(String plPageContextOId) {
        // The parameter has a different name, but the value is stored in plTabPageOId.
        this.plTabPageOId = plPageContextOId;
    }

    /**
     * @return the plDefination
     */
    public String getPlDefination() {
        return plDefination;
    }

    /**
     * @param plDefination the plDefination to set
     */
    public void setPlDefination(String plDefination) {
        this.plDefination = plDefination;
    }

    /**
     * @return the plType
     */
    public short getPlType() {
        return plType;
    }

    /**
     * @param plType the plType to set
     */
    public void setPlType(short plType) {
        this.plType = plType;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public short getSeq() {
        return seq;
    }

    /**
     * Defaults to 0. As a short it holds -32768 to 32767.
     */
    public void setSeq(short seq) {
        this.seq = seq;
    }
}
