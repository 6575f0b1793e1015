package com.taltatro.server.bof.objects;

import com.taltatro.corba.omd.atm.AttribItem;
import com.taltatro.corba.omd.btm.BtmItem;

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
    public BtmItem btmItem = null;

    /**
     * 类型相关属性
     */
    public Map<String, AttribItem> mapAttr = null;
}
