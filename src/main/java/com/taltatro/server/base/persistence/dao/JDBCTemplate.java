/*
 * Runs one stored function, stored procedure or query on the connection held by a JDBCCallback,
 * binding its parameters in order and handing any result set back to that callback. Output
 * parameters listed in the callback's type map are registered before execution and copied into its
 * value map afterwards. Statement and result set are closed after every run that reaches the try
 * block, and the connection too when the callback asks for it.
 */
package com.taltatro.server.base.persistence.dao;

import com.taltatro.common.log.ServerWithLog4j;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * JDBC执行模板
 */
public class JDBCTemplate {

    /**
     * Instance fields carry one run's state and are not reset, so a template reused after a run
     * with a null callback or connection returns the previous result.
     */
    private Object res = null;

    private Connection cn = null;

    private ResultSet rst = null;

    private CallableStatement cst = null;

    private String sql = "";

    private JDBCCallback callback = null;

    /**
     * 按回调的定义执行function、procedure或sql
     * 
     * @param callback
     * @return 执行结果
     */
    public Object run(JDBCCallback callback) throws JDBCException {

        this.callback = callback;

        if (callback == null) {
            return res;
        }

        try {
            cn = callback.getCn();

            if (cn == null) {
                return res;
            }
            sql = callback.getSql();

            cst = cn.prepareCall(sql);

            Object[] params = callback.getParams();
            JDBCRunType runType = callback.getRunType();
            // 设置sql参数
            int paramIndex = 1;
            // function类型调用，第一个参数是返回值
            if (runType == JDBCRunType.Function) {
                cst.registerOutParameter(1, callback.getReturnSqlType());
                paramIndex = 2;
            }
            // 设置入参
            if (params != null) {
                // Example: a Function with params {a, b} binds a to 2 and b to 3, leaving
                // paramIndex at 4; a Procedure binds them to 1 and 2, leaving 3.
                for (Object val : params) {
                    cst.setObject(paramIndex++, val);
                }
            }

            // 有自定义返回参数的处理
            int refOutParamIndex = paramIndex;
            // For a Procedure the cursor slot is the index right after the inputs, 3 in the
            // example above, so the SQL must put it there; custom out parameters are keyed by
            // absolute index.
            if (runType == JDBCRunType.Procedure) {
                // 如果procedure类型而且有output游标
                if (callback.isHasRefCursorOut()) {
                    // 注册output参数
                    cst.registerOutParameter(refOutParamIndex, -10); // oracle.jdbc.OracleTypes.CURSOR
                }
                registerOutParameter();

            }
            if (runType == JDBCRunType.Function) {
                // Function out parameters are registered only after the inputs are bound; a key of
                // 1 in the type map would register the return slot again.
                registerOutParameter();
                // The return value is read from index 1; this result set is not passed to the
                // callback and is only closed in finally.
                rst = cst.executeQuery();
                res = cst.getObject(1);
                readOutParamValueToMap();
            } else if (runType == JDBCRunType.Procedure) {
                cst.execute();
                readOutParamValueToMap();
                // procedure类型的处理
                if (callback.isHasRefCursorOut()) {
                    // Without a cursor, res keeps whatever it held, and callers read outputs from
                    // the callback's value map.
                    rst = (ResultSet) cst.getObject(refOutParamIndex);
                    res = callback.execute(rst);
                }
            } else if (runType == JDBCRunType.SQL) {
                // Plain SQL also goes through prepareCall; the callback turns the rows into the
                // result.
                rst = cst.executeQuery();
                res = callback.execute(rst);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            // Rollback is attempted and its failures are ignored; only SQLException gets here, so
            // other exceptions leave the connection untouched.
            try {
                cn.rollback();
            } catch (Throwable ee) {
            }

            ServerWithLog4j.logger.error("↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓");
            ServerWithLog4j.logger.error(e);
            ServerWithLog4j.logger.error(e.getClass().getName() + ":StackTrace", e);
            ServerWithLog4j.logger.error("↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑");

            throw new JDBCException(e);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (cst != null) {
                    cst.close();
                }
                // A SQLException while closing replaces any JDBCException already being thrown.
                if (callback.isCloseConnectionInFinally() && cn != null) {
                    cn.close();
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }

        }

        return res;

    }

    /**
     * 注册输出参数
     * 
     * @throws SQLException
     */
    private void registerOutParameter() throws SQLException {
        // Each entry maps a parameter index to a java.sql.Types code, registered in the map's
        // insertion order.
        if (callback.getOutParamTypeMaps() == null) {
            return;
        }
        Iterator<Integer> keys = callback.getOutParamTypeMaps().keySet().iterator();
        while (keys.hasNext()) {
            Integer key = keys.next();
            cst.registerOutParameter(key, callback.getOutParamTypeMaps().get(key));
        }
    }

    /**
     * 读取输出参数值到map
     * 
     * @throws SQLException
     */
    private void readOutParamValueToMap() throws SQLException {
        if (callback.getOutParamTypeMaps() == null) {
            return;
        }

        // A fresh map replaces the callback's and keeps the type map's key order; with no type
        // map, the callback's old values stay.
        LinkedHashMap<Integer, Object> outParamValueMaps = new LinkedHashMap<Integer, Object>();
        Iterator<Integer> keys = callback.getOutParamTypeMaps().keySet().iterator();
        while (keys.hasNext()) {
            Integer key = keys.next();
            Object value = cst.getObject(key);
            outParamValueMaps.put(key, value);

        }

        callback.setOutParamValueMaps(outParamValueMaps);

    }

}
