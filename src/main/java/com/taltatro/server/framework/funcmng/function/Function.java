/*
 * Holds one module: id, name, alias, parent module id, virtual and real resource paths with their
 * suffixes, description, sort sequence, validity flag, image path, and .NET and mobile root paths.
 * It has no logic; a module refers to its parent only through parentId. The two root paths start
 * as empty strings, while the other references start null, sequence 0 and isValid false.
 * Persistence goes through FunctionDao, whose Hibernate implementation binds this class to a
 * String key.
 */
package com.taltatro.server.framework.funcmng.function;

import com.taltatro.common.objects.AbstractEntity;

import java.io.Serializable;

/**
 * Without an explicit serialVersionUID, the JVM derives the serial id from the class shape, so
 * adding or removing members changes it.
 */
@SuppressWarnings("serial")
public class Function extends AbstractEntity implements Serializable {
    
    // 主键
    private String id;
    
    // 名称
    private String name;
    
    private String aliasName;
    
    // 父模块
    private String parentId;
    
    // 虚拟路径
    private String resourceC;
    
    // 虚拟后缀
    private String suffixC;
    
    // 描述
    private String desc;
    
    // 实际路径
    private String resourceB;
    
    // 实际后缀
    private String suffixB;
    
    // 模块排序号
    private long sequence;
    
    // 是否有效
    private boolean isValid;
    
 // 图片路径
    private String image;
    
    //.net路径根目录
    private String resourceDotNet="";
    
    
    //移动端路径根目录
    private String resourceMobile="";
   

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * The String key that FunctionDao and FunctionDaoImpl are typed on.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Id of the parent module; modules nest by this reference rather than by holding objects.
     */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getResourceC() {
        return resourceC;
    }

    public void setResourceC(String resourceC) {
        this.resourceC = resourceC;
    }

    public String getSuffixC() {
        return suffixC;
    }

    public void setSuffixC(String suffixC) {
        this.suffixC = suffixC;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getResourceB() {
        return resourceB;
    }

    public void setResourceB(String resourceB) {
        this.resourceB = resourceB;
    }

    public String getSuffixB() {
        return suffixB;
    }

    public void setSuffixB(String suffixB) {
        this.suffixB = suffixB;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
    
    /**
     * A new Function starts invalid, unlike FuncOperation, whose flag starts true.
     */
    public boolean getIsValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * @return sequence
     */
    public long getSequence() {
        // Sort position of the module, held as a long.
        return sequence;
    }

    /**
     * @param sequence 要设置的 sequence
     */
    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

	/**
	 * Starts as "" rather than null, so concatenating it into a path never inserts the text
	 * "null".
	 */
	public String getResourceDotNet() {
		return resourceDotNet;
	}

	public void setResourceDotNet(String resourceDotNet) {
		this.resourceDotNet = resourceDotNet;
	}

	/**
	 * Also starts as "", so it is non-null until a setter passes null.
	 */
	public String getResourceMobile() {
		return resourceMobile;
	}

	public void setResourceMobile(String resourceMobile) {
		this.resourceMobile = resourceMobile;
	}
    
}
