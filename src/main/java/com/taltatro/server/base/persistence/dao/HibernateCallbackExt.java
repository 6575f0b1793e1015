/*
 * Callback variant whose execute receives a JDBC Connection from its caller and returns any result
 * object.
 */
package com.taltatro.server.base.persistence.dao;

import com.taltatro.corba.common.VCIError;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.HibernateException;

public interface HibernateCallbackExt {

	public abstract Object execute(Connection conn) throws HibernateException, SQLException, VCIError;

}
