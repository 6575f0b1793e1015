package com.taltatro.server.base.persistence.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;

/**
 * JDBC回调类
 */
public abstract class JDBCCallback {

	/**
	 * 数据库连接
	 */
	private Connection cn = null;
	/**
	 * 调用的sql语句
	 */
	private String sql = "";
	/**
	 * sql语句执行参数个数组
	 */
	private Object[] params = null;
	/**
	 * 执行类型 0:function 1:procedure 2:sql
	 */
	private JDBCRunType runType = JDBCRunType.Function;
	/**
	 * 返回类型
	 */
	private int returnSqlType = Types.CHAR;
	/**
	 * 是否有游标
	 */
	private boolean isHasRefCursorOut = false;
	/**
	 * 执行完后是否关闭连接 缺省不关闭
	 */
	private boolean closeConnectionInFinally = false;

	/**
	 * 输出参数类型定义
	 */
	private LinkedHashMap<Integer, Integer> outParamTypeMaps = new LinkedHashMap<Integer, Integer>();
	/**
	 * 执行完成后输出参数返回map
	 */
	private LinkedHashMap<Integer, Object> outParamValueMaps = new LinkedHashMap<Integer, Object>();

	/**
	 * 构造函数
	 * 
	 * @param cn
	 * @param sql
	 * @param runType
	 * @param returnSqlType
	 * @param isHasRefCursorOut
	 * @param closeConnectionInFinally
	 * @param params
	 */
	public JDBCCallback(Connection cn, String sql, JDBCRunType runType, int returnSqlType, boolean isHasRefCursorOut, boolean closeConnectionInFinally, Object[] params) {
		// params are bound to the placeholders in array order. For Function, placeholder 1 holds
		// the return value, so params start at 2. When closeConnectionInFinally is true,
		// JDBCTemplate closes cn after the call.
		super();
		this.cn = cn;
		this.sql = sql;
		this.params = params;
		this.runType = runType;
		this.returnSqlType = returnSqlType;
		this.isHasRefCursorOut = isHasRefCursorOut;
		this.closeConnectionInFinally = closeConnectionInFinally;
	}

	/**
	 * 带输出参数的构造函数
	 */
	public JDBCCallback(Connection cn, String sql, JDBCRunType runType, int returnSqlType, boolean isHasRefCursorOut, boolean closeConnectionInFinally, Object[] params,
			LinkedHashMap<Integer, Integer> outParamTypeMaps) {
		this(cn, sql, runType, returnSqlType, isHasRefCursorOut, closeConnectionInFinally, params);
		// Keys are 1-based placeholder indexes and values are java.sql.Types codes. JDBCTemplate
		// registers them as out parameters and reads them back in insertion order, and a null map
		// skips both steps. The indexes must not overlap input or cursor positions.
		this.outParamTypeMaps = outParamTypeMaps;
	}

	/**
	 * 回调方法
	 */
	public abstract Object execute(ResultSet rst) throws SQLException;

	/**
	 * @return cn
	 */
	public Connection getCn() {
		return cn;
	}

	/**
	 * @param cn 要设置的 cn
	 */
	public void setCn(Connection cn) {
		this.cn = cn;
	}

	/**
	 * @return sql
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * @param sql 要设置的 sql
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * @return params
	 */
	public Object[] getParams() {
		return params;
	}

	/**
	 * @param params 要设置的 params
	 */
	public void setParams(Object[] params) {
		this.params = params;
	}

	/**
	 * @return returnSqlType
	 */
	public int getReturnSqlType() {
		return returnSqlType;
	}

	/**
	 * @param returnSqlType 要设置的 returnSqlType
	 */
	public void setReturnSqlType(int returnSqlType) {
		this.returnSqlType = returnSqlType;
	}

	/**
	 * @return isHasRefCursorOut
	 */
	public boolean isHasRefCursorOut() {
		return isHasRefCursorOut;
	}

	/**
	 * @param isHasRefCursorOut 要设置的 isHasRefCursorOut
	 */
	public void setHasRefCursorOut(boolean isHasRefCursorOut) {
		this.isHasRefCursorOut = isHasRefCursorOut;
	}

	/**
	 * @return runType
	 */
	public JDBCRunType getRunType() {
		return runType;
	}

	/**
	 * @param runType 要设置的 runType
	 */
	public void setRunType(JDBCRunType runType) {
		this.runType = runType;
	}

	public boolean isCloseConnectionInFinally() {
		return closeConnectionInFinally;
	}

	public void setCloseConnectionInFinally(boolean closeConnectionInFinally) {
		this.closeConnectionInFinally = closeConnectionInFinally;
	}

	/**
	 * @return outParamTypeMaps
	 */
	public LinkedHashMap<Integer, Integer> getOutParamTypeMaps() {
		return outParamTypeMaps;
	}

	/**
	 * @param outParamTypeMaps 要设置的 outParamTypeMaps
	 */
	public void setOutParamTypeMaps(LinkedHashMap<Integer, Integer> outParamTypeMaps) {
		this.outParamTypeMaps = outParamTypeMaps;
	}

	/**
	 * @return outParamValueMaps
	 */
	public LinkedHashMap<Integer, Object> getOutParamValueMaps() {
		// Empty until a run finishes. JDBCTemplate then replaces it with a new map, so a reference
		// taken earlier will not see the values.
		return outParamValueMaps;
	}

	/**
	 * @param outParamValueMaps 要设置的 outParamValueMaps
	 */
	public void setOutParamValueMaps(LinkedHashMap<Integer, Object> outParamValueMaps) {
		this.outParamValueMaps = outParamValueMaps;
	}

}
