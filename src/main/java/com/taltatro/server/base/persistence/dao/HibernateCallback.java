/*
 * Callback with no arguments whose execute runs a unit of work and returns any object.
 */
package com.taltatro.server.base.persistence.dao;

import com.taltatro.corba.common.VCIError;

import java.sql.SQLException;

import org.hibernate.HibernateException;

public interface HibernateCallback {

	public abstract Object execute() throws HibernateException, SQLException, VCIError;

}
