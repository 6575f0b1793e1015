package com.taltatro.server.framework.appConfig;

import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * filename : com.taltatro.server.framework.appConfig.AppConfigCategory
 * Description :
 * 服务端系统配置信息-配置大类
 */
@Entity
@Table(name = "PL_CONFIGCATEGORY")
public class AppConfigCategory extends AbstractHistorizable implements Serializable {
    /**
     * Configuration category stored in PL_CONFIGCATEGORY. PLOID is the primary key.
     */
    private static final long serialVersionUID = 1L;
    /**
     * String fields start as empty strings, not null, so a new instance returns "" until its
     * setters run.
     */
    @Id
    @Column(name = "PLOID")
    private String id = "";
    @Column(name = "PLNAME")
    private String name = "";
    @Column(name = "PLDESC")
    private String desc = "";

    // one-to-many
    private Set<AppConfigDetail> details = new LinkedHashSet<>();

    /**
     * The Default Constructor
     */
    public AppConfigCategory() {
        super();
    }

    /**
    * gets the id
    *
    */
    public String getId() {
        return id;
    }

    /**
    * sets the id
    *
    * @param val The id to set
    */
    public void setId(String val) {
        this.id = val;
    }

    /**
    * gets the name
    *
    */
    public String getName() {
        return name;
    }

    /**
    * sets the name
    *
    * @param val The name to set
    */
    public void setName(String val) {
        this.name = val;
    }

    /**
     * gets the desc
     *
     */
    public String getDesc() {
        return desc;
    }

    /**
     * sets the desc
     *
     * @param val The desc to set
     */
    public void setDesc(String val) {
        this.desc = val;
    }

    /**
     * Detail set in insertion order. It starts empty, so this is non-null unless setDetails(null)
     * was called.
     */
    public Set<AppConfigDetail> getDetails() {
        return details;
    }

    /**
     * Stores the given set itself in place of the default LinkedHashSet, so a null argument makes
     * getDetails return null.
     */
    public void setDetails(Set<AppConfigDetail> details) {
        this.details = details;
    }
}
