/*
 * Builds SQL filter fragments for a query template by turning the template's business type into a
 * CheckValue for a query operation and handing it to SecretUtil for user, IP or rights checks.
 * Configuration flags from ConfigCacheProvider decide which fragments are produced, and a VCIError
 * from any check is rethrown unchecked.
 */
package com.taltatro.server.query.parsers;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.AppConfigDetailInfo;
import com.taltatro.corba.framework.data.CheckValue;
import com.taltatro.server.cache.ConfigCacheProvider;
import com.taltatro.server.query.util.SecretUtil;

public class ParserBase {
	/**
	 * Must be set before any SQL-building method runs, because getCheckValue reads it.
	 */
	protected QueryTemplate queryTemplate = null;

	public QueryTemplate getQueryTemplate() {
		return queryTemplate;
	}

	public void setQueryTemplate(QueryTemplate queryTemplate) {
		this.queryTemplate = queryTemplate;
	}

	public String getGrandRightSQL(){
		String where = "";
		CheckValue value = getCheckValue();
		try {
			where = new SecretUtil().checkRight(value);
		} catch (VCIError e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return where;
	}

	/**
	 * Returns an empty string when user security is off, so an IP check never applies on its own;
	 * otherwise the user fragment comes first and the IP fragment follows.
	 */
	public String getSecretCheckSql(){
		StringBuffer sqlBu = new StringBuffer();
		String ipFilterSQL = "";
		boolean isUserCheckOpen = ConfigCacheProvider.isUserSecurity();
		if(isUserCheckOpen){
			CheckValue value = getCheckValue();
			String userFilterSQL = getUserFilterSQL(value);
			sqlBu.append(userFilterSQL);
			//判断是否开启IP过滤
			boolean isIPCheckOpen = ConfigCacheProvider.isIpSecurity();
			if(isIPCheckOpen){
				ipFilterSQL = getIPFilterSQL(value);
				sqlBu.append(ipFilterSQL);
			}
		}
		return sqlBu.toString();
	}

	//判断是否开启了权限过滤
	public boolean isRightSwitch(){
		// A missing right.switch entry leaves this off; only a case-insensitive "on" enables it,
		// so "ON" gives true and "yes" gives false.
		String rightSwitch = "off";
		String rightSwitchKey = "right.switch";
		AppConfigDetailInfo info = ConfigCacheProvider.getAppConfig(rightSwitchKey);
		if (info != null) {
			rightSwitch = info.value;
		}
		return "on".equalsIgnoreCase(rightSwitch);
	}

	/**
	 * Every check is issued as opname "query" for the template's business type.
	 */
	protected CheckValue getCheckValue(){
		CheckValue value = new CheckValue();
		value.businesstype = queryTemplate.getBtmType();
		value.opname = "query";
		return value;
	}
	protected String getUserFilterSQL(CheckValue value){
		String where = "";
		try {
			where = new SecretUtil().checkUserSecret(value);
		} catch (VCIError e) {
			ServerWithLog4j.logger.error("getUserFilterSQL Error",e);
			throw new RuntimeException(e);
		}
		return where;
	}
	protected String getIPFilterSQL(CheckValue value){
		String where = "";
		try {
			where = new SecretUtil().checkIPSecret(value);
		} catch (VCIError e) {
			ServerWithLog4j.logger.error("getIPFilterSQL Error",e);
			throw new RuntimeException(e);
		}
		return where;
	}
}
