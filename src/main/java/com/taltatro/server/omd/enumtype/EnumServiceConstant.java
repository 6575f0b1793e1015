/*
 * Holds shared string keys for enum items, rows and the enable property.
 */
package com.taltatro.server.omd.enumtype;

public final class EnumServiceConstant {


    public static final String ENUMITEM = "enumItem"; // 枚举项

    public static final String ROW = "row";

    public static final String PROP_ENABLE = "enable";

}
