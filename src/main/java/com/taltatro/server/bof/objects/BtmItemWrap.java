package com.taltatro.server.bof.objects;

import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;

import java.util.Map;

/**
 * 业务类型信息节点
 */
public class BtmItemWrap
{
    /**
     * 业务类型对应表名
     */
    public String tableName = null;
    /**
     * 类型信息
     */
    public BizType btmItem = null;

    /**
     * 类型相关属性
     */
    public Map<String, AttributeDef> mapAttr = null;
}
