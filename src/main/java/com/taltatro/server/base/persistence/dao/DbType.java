/*
 * Lists the database kinds the persistence layer distinguishes, with Unknow for an undetermined
 * one.
 */
package com.taltatro.server.base.persistence.dao;

public enum DbType {
    Unknow,
    ORACL,
    DM8,
    KINGDB
}
