package com.taltatro.server.portal.entity;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds one key/value pair belonging to a command, linked through plCommandOId. String fields
 * start as "" and both dates start at construction time.
 */
@CustomAnnotaion(CustomDescription = "用来定义当前类型的一个布局")
public class PLCommandParameterEntity extends AbstractHistorizable implements Serializable {
    /**
     * Fixed serialization version; changing it breaks reading data written under the current
     * value. Equal numbers in other entity classes do not interact, because the check is per
     * class.
     */
    private static final long serialVersionUID = -2514292915409188335L;
    /**
     * oId
     */
    private String plOId = "";

    /**
     * 命令oId
     */
    private String plCommandOId = "";

    /**
     * 键
     */
    private String plKey = "";

    /**
     * 键值
     */
    private String plValue = "";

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
     * The base class identifies a parameter by its own plOId, not by plCommandOId or plKey.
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
     * @return the plCommandOId
     */
    public String getPlCommandOId() {
        return plCommandOId;
    }

    /**
     * @param plCommandOId the plCommandOId to set
     */
    public void setPlCommandOId(String plCommandOId) {
        this.plCommandOId = plCommandOId;
    }

    /**
     * @return the plKey
     */
    public String getPlKey() {
        return plKey;
    }

    /**
     * @param plKey the plKey to set
     */
    public void setPlKey(String plKey) {
        this.plKey = plKey;
    }

    /**
     * @return the plValue
     */
    public String getPlValue() {
        return plValue;
    }

    /**
     * @param plValue the plValue to set
     */
    public void setPlValue(String plValue) {
        // Stores the value as given. Null replaces the "" default, so readers of plValue must
        // allow for null once a caller has set it.
        this.plValue = plValue;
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
