package com.taltatro.server.portal.entity;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;

/**
 * Links a type, by typeName, to an action, by actionoId. One instance is one pairing, and nothing
 * here prevents duplicate pairings.
 */
@CustomAnnotaion(CustomDescription = "用来记录type与action关系")
public class PLTypeActionEntity extends AbstractHistorizable implements Serializable {
    /**
     * Version 1L. Changing it breaks reading pairings serialized under the current value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * oId
     */
    private String plOId = "";

    /**
     * 类型名
     */
    private String typeName = "";

    /**
     * actionoId
     */
    private String actionoId = "";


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
     * @return the typeName
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * @param typeName the typeName to set
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * @return the actionoId
     */
    public String getActionoId() {
        return actionoId;
    }

    /**
     * @param actionoId the actionoId to set
     */
    public void setActionoId(String actionoId) {
        this.actionoId = actionoId;
    }


}
