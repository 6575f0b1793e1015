/*
 * Builds log text for entity objects by reflection. Only fields marked with CustomAnnotaion whose
 * InToString flag is true are written, under their CustomDescription label. Each value is read
 * through the property's JavaBeans getter in getTargetObjectValue. toNewLogString lists current
 * values, while toUpdataLogString compares two objects and lists only the fields that differ.
 */
package com.taltatro.server.base.utility;

import com.taltatro.common.annotaion.CustomAnnotaion;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;

/**
 * 将实体对象字段转换成日志String
 *
 */
public class LogHelper {

    /**
     * 将实体对象字段转换成日志String
     *
     * @param obj
     * @return 返回可写入日志的相应字段键值对信息
     */
    public static String toNewLogString(Object obj) {
        // Output looks like "desc1=v1, desc2=v2". getDeclaredFields covers only fields declared in
        // the object's own class, not inherited ones.
        if (obj == null) {
            return "";
        }
        Class class1 = obj.getClass();
        Field[] fields = class1.getDeclaredFields();
        StringBuffer sbLog = new StringBuffer();
        for (Field f : fields) {
            if (f.isAnnotationPresent(CustomAnnotaion.class)) {
                CustomAnnotaion caField = f.getAnnotation(CustomAnnotaion.class);
                if (caField.InToString()) {
                    String fieldDes = caField.CustomDescription();
                    Object value = getTargetObjectValue(f, obj);
                    if (sbLog.length() > 0) {
                        sbLog.append(", ");
                    }
                    sbLog.append(String.format("%s=%s", fieldDes, value));
                }
            }
        }
        return sbLog.toString();
    }

    /**
     * 将更改前后的实体对象进行拼接别更新日志
     *
     * @param oldObj
     * @param newObj
     * @return 返回可写入日志的相应字段键值对信息
     */
    public static String toUpdataLogString(Object oldObj, Object newObj) {
        if (oldObj == null || newObj == null) {
            return "";
        }

        // Fields are taken from newObj's class, so oldObj needs the same readable properties;
        // otherwise getTargetObjectValue throws RuntimeException.
        Class class1 = newObj.getClass();
        Field[] fields = class1.getDeclaredFields();
        StringBuffer sbBefor = new StringBuffer();
        StringBuffer sbAfter = new StringBuffer();
        for (Field f : fields) {
            if (f.isAnnotationPresent(CustomAnnotaion.class)) {
                CustomAnnotaion caField = f.getAnnotation(CustomAnnotaion.class);
                if (caField.InToString()) {
                    String fieldDes = caField.CustomDescription();
                    String oldValue = getTargetObjectValue(f, oldObj);
                    String newValue = getTargetObjectValue(f, newObj);
                    // Values are compared as strings, and null is read as "", so null and "" count
                    // as unchanged. Example: a field "Name" changed from "A" to "B" gives
                    // "更改前[Name=A]；更改后[Name=B]".
                    if (!oldValue.equals(newValue)) {
                        if (sbBefor.length() > 0) {
                            sbBefor.append(", ");
                        }
                        sbBefor.append(String.format("%s=%s", fieldDes, oldValue));

                        if (sbAfter.length() > 0) {
                            sbAfter.append(", ");
                        }
                        sbAfter.append(String.format("%s=%s", fieldDes, newValue));
                    }
                }
            }
        }
        // Both buffers grow together, so an empty buffer means no field changed, and the method
        // then returns "".
        if (sbAfter.length() == 0 || sbBefor.length() == 0) {
            return "";
        } else {
            return String.format("更改前[%s]；更改后[%s]", sbBefor.toString(), sbAfter.toString());
        }
    }

    /**
     * 获取对应属性的值
     *
     * @param field
     * @param target
     * @return
     */
    private static String getTargetObjectValue(Field field, Object target) {
        try {
            // This PropertyDescriptor constructor needs both a getX/isX getter and a setX setter
            // for the field name, or it throws IntrospectionException.
            PropertyDescriptor propDesc = new PropertyDescriptor(field.getName(), target.getClass());
            Object value = propDesc.getReadMethod().invoke(target);
            if (null == value) {
                value = "";
            }
            return value.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure is printed and then turned into a RuntimeException, so callers
        // never get null.
        throw new RuntimeException("获取对应数据失败");

    }
}
