/*
 * Runtime-retained annotation for service methods that names the data source a method should use;
 * MASTER applies when no value is given.
 */
package com.taltatro.server.base.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Service 使用数据源注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DataSource {
    public DataSourceType value() default DataSourceType.MASTER;
}
