/*
 * String key constants for biz-type service code: an implementation class, shape coordinates, rows
 * inside a shape, and btm.
 */
package com.taltatro.server.omd.biztype.resource;

public final class BTMServiceConstant {


    /**
     * 图形实现类
     */
    public static final String IMPLCLASS = "implClass";

    /**
     * shape坐标
     */
    public static final String SHAPE = "shape";

    /**
     * shape坐标中组成row
     */
    public static  final String ROW = "row";

    public static final String BTM = "btm";
}
