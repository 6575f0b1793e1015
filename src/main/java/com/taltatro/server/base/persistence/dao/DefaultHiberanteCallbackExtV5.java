/*
 * Provides a HibernateCallbackExtV5 whose two execute methods return null and do nothing else, so
 * it holds only the close-session and commit-transaction flags. Both flags default to true, and
 * they can be set in the constructor or later through the setters. Overriding execute supplies the
 * actual work.
 */
package com.taltatro.server.base.persistence.dao;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.HibernateException;

public class DefaultHiberanteCallbackExtV5 implements HibernateCallbackExtV5 {

    /**
     * 执行完后是否关闭Session
     */
    private boolean closeSession = true;
    /**
     * 执行完后是否提交事务
     */
    private boolean commitSession = true;

    /**
     * 初始化
     */
    public DefaultHiberanteCallbackExtV5() {
        // The no-argument form closes the session and commits the transaction after execution.
        this(true, true);
    }

    /**
     * 初始化
     *
     * @param closeSession  执行完后是否关闭SESSION
     * @param commitSession 执行完后是否提交事务
     */
    public DefaultHiberanteCallbackExtV5(boolean closeSession, boolean commitSession) {
        this.closeSession = closeSession;
        this.commitSession = commitSession;
    }

    @Override
    public Object execute(Connection connection) throws HibernateException, SQLException {
        // Returns null without using the connection.
        return null;
    }

    @Override
    public Object execute() throws HibernateException {
        return null;
    }

    @Override
    public void setCloseSession(boolean closeSession) {
        this.closeSession = closeSession;
    }

    @Override
    public boolean isCloseSession() {
        return this.closeSession;
    }

    @Override
    public void setCommitSession(boolean commitSession) {
        this.commitSession = commitSession;
    }

    @Override
    public boolean isCommitSession() {
        return this.commitSession;
    }

}
