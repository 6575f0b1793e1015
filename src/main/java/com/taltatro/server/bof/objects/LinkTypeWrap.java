package com.taltatro.server.bof.objects;

import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.ltm.LinkType;

import java.util.Map;

/**
 * 关系类型信息节点
 */
public class LinkTypeWrap
{
    /**
     * 关系类型对应表名
     */
    public String tableName = null;
    /**
     * 类型信息
     */
    public LinkType ltItem = null;

    /**
     * 类型相关属性
     */
    public Map<String, AttributeDef> mapAttr = null;
    
}
