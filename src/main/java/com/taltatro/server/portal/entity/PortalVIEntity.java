/*
 * Holds one portal view record: the type it belongs to, the name of a form or list, that view's
 * XML in prm, and two short flags saying what kind of type and view it is. Each field is a plain
 * value with a getter and setter, and getId overrides the base class method to return the id
 * field.
 */
package com.taltatro.server.portal.entity;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;

/**
 * 门户视图
 */
@CustomAnnotaion(CustomDescription = "门户视图")
public class PortalVIEntity extends AbstractHistorizable implements Serializable {

    private static final long serialVersionUID = 7554567180053172375L;
    @CustomAnnotaion(CustomDescription = "ID")
    private String id = "";

    /**
     * The setter stores any short as given; no check limits it to 0 or 1.
     */
    @CustomAnnotaion(CustomDescription = "类型标志: 0:业务类型; 1:链接类型")
    private short typeFlag = 0;

    @CustomAnnotaion(CustomDescription = "类型名")
    private String typeName = "";

    @CustomAnnotaion(CustomDescription = "表单或列表名")
    private String viName = "";

    /**
     * Stored as given, like typeFlag, with no range check in the setter.
     */
    @CustomAnnotaion(CustomDescription = "视图类型: 0:表单; 1:列表")
    private short viType = 0;

    /**
     * Kept as a raw string; an empty string until set.
     */
    @CustomAnnotaion(CustomDescription = "视图xml")
    private String prm = "";

    /**
     * Returns "" rather than null until setId is called.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public short getTypeFlag() {
        return typeFlag;
    }

    public void setTypeFlag(short typeFlag) {
        this.typeFlag = typeFlag;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getViName() {
        return viName;
    }

    public void setViName(String viName) {
        this.viName = viName;
    }

    public short getViType() {
        return viType;
    }

    public void setViType(short viType) {
        this.viType = viType;
    }

    public String getPrm() {
        return prm;
    }

    public void setPrm(String prm) {
        this.prm = prm;
    }

}
