/*
 * Holds one service definition read from service.xml: the class name to instantiate and an
 * optional description. Both fields start as empty strings, so they stay non-null unless a
 * constructor or setter is given null.
 */
package com.taltatro.server.conf;

/**
 *服务配置模板信息
 */
public class ServiceTempl {
    public ServiceTempl(){}
    public ServiceTempl(String entry,String description){
        this._entry       = entry;
        this._description = description;
    }
    /**
     * 服务描述（中文解释）
     */
    private String _description = "";
    public String getDescription() {
        return _description;
    }
    public void setDescription(String _description) {
        this._description = _description;
    }
    /**
     * 服务的调用入口（包含名称空间）
     */
    private String _entry = "";
    public String getEntry() {
        return _entry;
    }
    public void setEntry(String _entry) {
        this._entry = _entry;
    }
    
    
}
