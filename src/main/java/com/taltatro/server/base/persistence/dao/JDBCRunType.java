/*
 * Selects how JDBCTemplate binds parameters and reads results for a callback.
 */
package com.taltatro.server.base.persistence.dao;

public enum JDBCRunType {
    Function, Procedure, SQL
}
