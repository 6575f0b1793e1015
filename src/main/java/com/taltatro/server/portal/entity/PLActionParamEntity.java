/*
 * Holds one parameter of an action as a serializable, historizable record. Every string field
 * starts as an empty string rather than null, and the action field holds the oid of the owning
 * action.
 */
package com.taltatro.server.portal.entity;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;

/**
 * 动作参数（plactionparam）：action 为所属动作的oid
 */
@CustomAnnotaion(CustomDescription = "动作参数")
public class PLActionParamEntity extends AbstractHistorizable implements Serializable {
    private static final long serialVersionUID = 1L;

    private String oid = "";

    private String name = "";

    private String defaultValue = "";

    private String description = "";

    private String action = "";

    /**
     * The oid also serves as the identifier the historizable base type asks for, so setOid changes
     * what getId returns.
     */
    @Override
    public String getId() {
        return this.oid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
