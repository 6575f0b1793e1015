/*
 * The two data source kinds a DataSource annotation can select; MASTER is its default.
 */
package com.taltatro.server.base.annotaion;

/**
 * 数据源分类
 */
public enum DataSourceType {
    MASTER,
    SLAVE
}
