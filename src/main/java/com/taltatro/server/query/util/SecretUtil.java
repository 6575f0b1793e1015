/*
 * Produces SQL filter fragments that limit which rows a user may see. Administrators get an empty
 * filter from every public method; an administrator is a user whose pluser type is a single digit
 * not above 1. For other users, checkRight returns the where text produced by a stored procedure.
 * checkUserSecret and checkIPSecret instead compare the business type's secret attribute with a
 * grade carried in params.paramValues, and return a clause that starts with and. Each public call
 * makes its own administrator lookup.
 */
package com.taltatro.server.query.util;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.CheckValue;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.cache.ConfigCacheProvider;
import com.taltatro.server.cache.OMCacheProvider;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;

public class SecretUtil {
	/**
	 * Attribute names that mark a business type as carrying a secret level; whichever appears
	 * first in apNameArray is used in the filter.
	 */
	private static final String PROP_SECURITY = "secret";
	private static final String PROP_SECURITY2 = "secretgrade";
	
	/**
	 * 校验是否有权限
	 * @param params 校验参数
	 * @return 权限过滤条件
	 */
	public String checkRight(CheckValue params) throws VCIError {
		//如果是系统管理员
		if(isAdmin(params)) {
			return "";
		}
		else{
			//从存储过程中返回的是一句查询sql
			String where = getCheckSqlRes(params);
			//如果权限校验返回的是无效条件后使用密集在后面拼接的过滤条件将之全部屏蔽
			if(where.replace(" ", "").contains("1=0")) {
				return where;
			}
			return where;
		}
	}
	
	/**
	 * 获取SQL拼接的密集的附加条件，附加在checkRights后面就好
	 * @param params 校验参数
	 * @return
	 * @throws VCIError
	 */
	public String checkUserSecret(CheckValue params) throws VCIError {
		//如果是系统管理员
		if(isAdmin(params)) {
			return "";
		}
		else{
			BizType btmItem = OMCacheProvider.getBizType(params.businesstype);
			String where = getUserCheck(params,btmItem);
			return where;
		}
	}
	
	/**
	 * 针对BtmType类型的数据,判断是否需要加上针对用户额外的条件属性过滤
	 * 返回密级过滤条件或 and 1=0,如果业务类型属性中没有密级属性则返回空
	 * 如果配置文件不启用用户密集过滤则返回空
	 * @param params
	 * @param btmItem
	 * @return
	 * @throws VCIError
	 */
	public String getUserCheck(CheckValue params,BizType btmItem) throws VCIError {
		//判断是否启用用户安全
		if(!ConfigCacheProvider.isUserSecurity()) {
			return "";
		}
		//判断业务对象是否有密级属性
		for(String arrName : btmItem.apNameArray) {
			//仅判断安全等级属性
			if(PROP_SECURITY.equals(arrName)
					|| PROP_SECURITY2.equals(arrName)) {
				// The first matching attribute decides the clause. Example: businesstype part with
				// attribute secret, and CURRENTUSER.SECRETGRADE=3 in paramValues, gives " and
				// PLATFORMBTM_part.secret<=3". A missing or blank grade gives " and 1=0 ", which
				// matches no rows.
				String userSecret = getParamValue(params,"CURRENTUSER.SECRETGRADE");
				if(userSecret == null || "".equals(userSecret.trim())) {
					return " and 1=0 ";
				}
				return " and PLATFORMBTM_" + params.businesstype 
						+ "." + arrName + "<=" + userSecret;
			}
		}
		// Business types with neither attribute are not filtered.
		return "";
	}
	
	/**
	 * 同用户校验,按机器密级过滤
	 * @param params
	 * @return
	 * @throws VCIError
	 */
	public String checkIPSecret(CheckValue params) throws VCIError {
		//如果是系统管理员
		if(isAdmin(params)) {
			return "";
		}
		else{
			BizType btmItem = OMCacheProvider.getBizType(params.businesstype);
			String where = getIPCheck(params,btmItem);
			return where;
		}
	}
	
	/**
	 * Same rule as getUserCheck, but it uses the machine grade CURRENTMACHINE.SECRET and applies
	 * only when both IP security and user security are enabled.
	 */
	private String getIPCheck(CheckValue params,BizType btmItem) throws VCIError {
		//判断是否启用用户安全以及IP安全
		if(!ConfigCacheProvider.isIpSecurity() || !ConfigCacheProvider.isUserSecurity()) {
			return "";
		}
		//判断业务对象是否有密级属性
		for(String arrName : btmItem.apNameArray) {
			//仅判断安全等级属性
			if(PROP_SECURITY.equals(arrName)
				|| PROP_SECURITY2.equals(arrName)) {
				String userSecret = getParamValue(params,"CURRENTMACHINE.SECRET");
				if(userSecret == null || "".equals(userSecret.trim())) {
					return " and 1=0 ";
				}
				return " and PLATFORMBTM_" + params.businesstype 
						+ "." + arrName + "<=" + userSecret;
			}
		}
		return "";
	}
	
	/**
	 * 判断用户是否为管理员
	 * @param params
	 * @return
	 * @throws VCIError
	 */
	private boolean isAdmin(CheckValue params) throws VCIError {
		//根据用户名判断用户是否为系统管理员,如果是则直接返回,不用拼接权限条件
		if(params.users==null || "".equals(params.users.trim())){
			return false;
		}
		// Only the first name in a comma-separated users list is checked. Any SQL failure is
		// printed and treated as not an administrator.
		String userName = params.users.split(",")[0];
		try {
			String userType = getUserTypeByUserName(userName);
			//判断用户是否为系统管理员
			if(userType!=null && userType.matches("\\d")){
				if(Integer.parseInt(userType)<=1){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	private String getUserTypeByUserName(String userName) throws VCIError, SQLException {
		String sql = "select plusertype from pluser t where t.plusername=?";
		Connection c = HibernateSessionFactory.getSessionConnection();
		PreparedStatement pst = c.prepareStatement(sql);
		pst.setString(1, userName);
		ResultSet rs = pst.executeQuery();
		String userType = "";
		// With several matching rows the last row's value wins; with no row the result stays the
		// empty string.
		while(rs.next()){
			userType = rs.getString("plusertype");
		}
		rs.close();
		pst.close();
		return userType;
	}
	/**
	 * 根据key值从values映射中获取
	 * @param params
	 * @param key
	 * @return
	 */
	private String getParamValue(CheckValue params,String key) {
		String paramValues = params.paramValues;
		Map<String, String> map = getValuesMap(paramValues);
		return map.get(key);
	}
	/**
	 * 返回map
	 * @param paramValues
	 * @return
	 */
	private Map<String,String> getValuesMap(String paramValues) {
		Map<String, String> map = new HashMap<>();
		//以逗号进行分隔
		String[] splitStr = paramValues.split(",");
		for(String kvStr : splitStr){
			String[] kv = kvStr.split("=");
			//只保留key=value形式的项
			if(kv.length == 2)
			map.put(kv[0], kv[1]);
		}
		return map;
	}
	
	/**
	 * 返回校验权限的sql
	 * @param params
	 * @return
	 * @throws VCIError
	 */
	private String getCheckSqlRes(CheckValue params) throws VCIError {
		
		CallableStatement cs = null;
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		String where = "";
		try {
			String defaultHasRight=ConfigCacheProvider.defaultHasRight()?"1":"0";
			//判断是否只校验指定对象的权限
			if(params.objectoid != null && params.objectoid.split(",").length == 1 
					&& params.opname.split(",").length == 1 && params.opname.equals("query")){
				cs = conn.prepareCall("{call CheckQueryRight(?,?,?,?,?,?,?,?,?,?)}");
			}else if(params.objectoid != null && params.objectoid.split(",").length ==1){
				cs = conn.prepareCall("{call checkordinaryright(?,?,?,?,?,?,?,?,?,?)}");
			} else {
				cs = conn.prepareCall("{call CheckObjectsRight(?,?,?,?,?,?,?,?,?,?)}");
			}
			cs.setString(1, params.users);//用户名
			cs.setString(2, params.roles);//角色
			cs.setString(3, params.userGroups);//用户组
			cs.setString(4, params.paramValues);//过滤参数
			cs.setString(5, params.businesstype);//业务对象
			cs.setString(6, params.opname);//操作
			cs.setString(7, params.objectoid);//主键OID
			cs.setString(8, params.objectroid);//关系RID
			cs.setString(9, params.objectmoid);//关联主键OID
			cs.setString(10, defaultHasRight);//默认有无权限,取自配置
			// Parameter 10 passes the configured default right in and carries the procedure's
			// filter text back out.
			cs.registerOutParameter(10, java.sql.Types.VARCHAR);
			cs.execute();
			where = cs.getString(10);
			if(conn != null) conn.close();
		} catch (SQLException e) {
			// SQL failures are rethrown as VCIError with code checkRight_0001 and the driver's
			// message.
			throw new VCIError("checkRight_0001",new String[] {e.getMessage()});
		}
		return where;
	}
}
