/*
 * Holds one icon as a serializable, historizable record: its name, content, type and groups, all
 * kept as plain strings. Unlike the action parameter record, every field starts as null until it
 * is set.
 */
package com.taltatro.server.portal.entity;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;

/**
 * 图标（plicon）：以名称查找，content 为图标内容
 */
@CustomAnnotaion(CustomDescription = "图标")
public class PLIconEntity extends AbstractHistorizable implements Serializable {
    private static final long serialVersionUID = 1L;

    private String oid;

    private String name;

    private String content;

    private String type;

    private String groups;

    /**
     * Returns the oid as the identifier the historizable base requires, so getId and getOid always
     * agree.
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }
}
