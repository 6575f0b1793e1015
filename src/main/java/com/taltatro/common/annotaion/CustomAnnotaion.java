/*
 * Read by reflection at runtime to give an entity or field a display name, and to decide whether
 * AbstractEntity.getLogInfo writes that field.
 */
package com.taltatro.common.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体及其属性的描述：CustomDescription 为属性的显示名，InToString 表示是否写入日志报文
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface CustomAnnotaion {
	String CustomDescription() default "";

	// Defaults to true, so an annotated field appears in the log text unless it opts out.
	boolean InToString() default true;
}
