package com.taltatro.server.framework.appConfig;

import com.taltatro.common.objects.AbstractHistorizable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * filename : com.taltatro.server.framework.appConfig.AppConfigDetail
 * Description :
 * 系统配置信息 ：配置细则
 */
@Entity
@Table(name = "PL_CONFIGDETAIL")
public class AppConfigDetail extends AbstractHistorizable implements Serializable {
    /**
     * One key/value configuration entry stored in PL_CONFIGDETAIL, belonging to a category through
     * PLCATEGORY_ID.
     */
    private static final long serialVersionUID = 1L;
    @Id
    @Column(name = "PLOID")
    private String id = "";
    @Column(name = "PLNAME")
    private String name = "";
    @Column(name = "PLDESC")
    private String desc = "";
    @Column(name = "PLKEY")
    private String key = "";
    @Column(name = "PLVALUE")
    private String value = "";

    /**
     * The owning category's PLOID, held as a plain column. It is set apart from the category
     * field, so the two agree only if callers keep them in step.
     */
    @Column(name = "PLCATEGORY_ID")
    private String categoryId = "";

    /**
     * Each new detail gets its own empty AppConfigCategory, so getCategory returns null only after
     * setCategory(null).
     */
    private AppConfigCategory category = new AppConfigCategory();

    /**
     * The Default Constructor
     */
    public AppConfigDetail() {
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
     * gets the key
     *
     */
    public String getKey() {
        return key;
    }

    /**
     * sets the key
     *
     * @param val The key to set
     */
    public void setKey(String val) {
        this.key = val;
    }

    /**
     * gets the value
     *
     */
    public String getValue() {
        return value;
    }

    /**
     * sets the value
     *
     * @param val The value to set
     */
    public void setValue(String val) {
        this.value = val;
    }

    /**
     * gets the categoryId
     *
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * sets the categoryId
     *
     * @param val The categoryId to set
     */
    public void setCategoryId(String val) {
        this.categoryId = val;
    }

    public AppConfigCategory getCategory() {
        return category;
    }

    public void setCategory(AppConfigCategory category) {
        this.category = category;
    }
}
