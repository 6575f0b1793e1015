/*
 * Holds one action category node as an AbstractHistorizable: its oid, name, parent pid, sibling
 * order serialNo, description, creator and creation time. String fields start as "" rather than
 * null, and createTime starts at the moment of construction, so a fresh object returns null from a
 * getter only after a setter has stored one.
 */
package com.taltatro.server.portal.entity;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;
import java.util.Date;

/**
 * 动作归类（plactioncls）：动作按 pid 组成树，同一父节点下以 serialno 排序
 */
@CustomAnnotaion(CustomDescription = "动作归类")
public class PLActionClsEntity extends AbstractHistorizable implements Serializable {
    private static final long serialVersionUID = 1L;

    private String oid = "";

    private String name = "";

    /**
     * 父归类的oid，顶层为空
     */
    private String pid = "";

    /**
     * Defaults to 0; nothing in this class stops two siblings from sharing a number.
     */
    private int serialNo;

    private String description = "";

    private String creator = "";

    private Date createTime = new Date();

    /**
     * The base class's id is the oid, so setOid also changes what getId returns.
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

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
