/*
 * Wraps a checked SQLException in an unchecked exception, so JDBC failures can propagate through
 * methods that declare no throws clause.
 */
package com.taltatro.server.base.persistence.dao;

import java.sql.SQLException;

/**
 * JDBC执行错误：包装 SQLException 的非受检异常
 */
public class JDBCException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JDBCException(SQLException cause) {
		super(cause);
	}
}
