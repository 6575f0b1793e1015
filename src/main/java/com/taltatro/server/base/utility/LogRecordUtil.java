/*
 * Sends login, logout, per-object and batch operation records to the log service obtained from
 * ServerServiceProvider. When no user is supplied, one is built from the current session info held
 * by HibernateSessionFactory, with the user name and client IP, and the IP falls back to
 * 127.0.0.1. Batch methods copy each business object's oid, type name, name and id into RefObj
 * entries and send them all in one batchSaveObjLog call. Failures in single-record calls reach the
 * caller as VCIError, while batch failures are only printed.
 */
package com.taltatro.server.base.utility;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.log.LogServicePrx;
import com.taltatro.corba.log.data.LogType;
import com.taltatro.corba.log.data.RefObj;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.base.delegate.UserEntityDelegate;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

import org.apache.commons.lang3.StringUtils;

public class LogRecordUtil {
	/**
	 * A null userEnt is replaced by the current session user; failures from the log service
	 * propagate as VCIError.
	 */
	public static void saveLoginLog ( boolean success, String content, UserEntityInfo userEnt ) throws VCIError {
		if ( userEnt == null ){
			userEnt = getUserEntity();
		}
		LogServicePrx logService = ServerServiceProvider.getLogService ( );
		logService.saveLoginLog ( success, content, userEnt );

	}

	/**
	 * Same user fallback as saveLoginLog.
	 */
	public static void saveLogoutLog ( String content, UserEntityInfo userEnt ) throws VCIError {
		if ( userEnt == null ){
			userEnt = getUserEntity();
		}
		LogServicePrx logService = ServerServiceProvider.getLogService ( );
		logService.saveLogoutLog ( content, userEnt );

	}

	/**
	 * 分别写当前类型的日志
	 *
	 * @param logType
	 *            日志类型
	 * @param dataObjId
	 *            数据对象id
	 * @throws VCIError
	 */
	public static void writeLog ( UserEntity userEnt, String optType, String result, String content, LogType logType, String dataObjId )
			throws VCIError {
		// The UserEntity is converted with UserEntityDelegate into the UserEntityInfo form the
		// service takes.
		LogServicePrx logService = ServerServiceProvider.getLogService ( );
		logService.saveLog ( result, content, optType, logType, dataObjId, UserEntityDelegate.changeUserEntityToInfo ( userEnt ) );
	}

	/**
	 * Passes the fixed success result text; writeGeneralFailLog below passes the failure text.
	 */
	public static void writeGeneralSuccessLog ( BusinessObject bo, String optType ) throws VCIError {
		writeGeneralLog ( bo, optType, "操作成功" );
	}
	public static void writeGeneralFailLog ( BusinessObject bo, String optType ) throws VCIError {
		writeGeneralLog ( bo, optType, "操作失败" );
	}

	public static void writeGeneralLog ( BusinessObject bo, String optType, String result ) throws VCIError {
		UserEntityInfo userEnt = getUserEntity ( );
		LogServicePrx logService = ServerServiceProvider.getLogService ( );
		// The log content is the name if it is not blank, else the id, else the oid. For example,
		// name "  " with id "P-1" gives "P-1". bo.id is still sent as the data object id even when
		// it is blank.
		String logInfo = StringUtils.isNotBlank ( bo.name ) ? bo.name : ( StringUtils.isNotBlank ( bo.id ) ? bo.id : bo.oid );
		logService.saveLog ( result, logInfo, optType, LogType.General, bo.id, userEnt );
	}

	/**
	 * With no session info, the user name stays unset and the IP is 127.0.0.1. An empty or null
	 * client IP also falls back to 127.0.0.1.
	 */
	private static UserEntityInfo getUserEntity () {
		VCIInvocationInfo viinfo = HibernateSessionFactory.getVciSessionInfo();
		String ip = "127.0.0.1";
		if ( viinfo != null ){
			ip = ( ( viinfo.clientIPInfo != null && !"".equals ( viinfo.clientIPInfo ) ) ? viinfo.clientIPInfo : "127.0.0.1" );
		}
		UserEntityInfo userEnt = new UserEntityInfo();
		if ( viinfo != null ){
			userEnt.userName = viinfo.userName;
		}
		userEnt.ip = ip;
		return userEnt;
	}

	public static void writeLog ( UserEntityInfo userEnt, String optType, String result, String content, LogType logType, String dataObjId )
			throws VCIError {
		// Unlike the login and logout methods, a null userEnt is passed on as is, with no session
		// fallback.
		LogServicePrx logService = ServerServiceProvider.getLogService ( );
		logService.saveLog ( result, content, optType, logType, dataObjId, userEnt );
	}

	public static void batchWriteLog ( UserEntityInfo userEnt, BusinessObject[] bos, String operation, String result )
			throws VCIError {
		// A null or empty array sends nothing. Otherwise userEnt must not be null, and its modules
		// field is overwritten with "bo" on the caller's object.
		if ( bos == null || bos.length < 1 ){
			return;
		}
		LogServicePrx logService = ServerServiceProvider.getLogService ( );
		userEnt.modules = "bo";
		RefObj[] ros = new RefObj[bos.length];
		for ( int i = 0 ; i < bos.length ; i++ ){
			BusinessObject bo = bos[i];
			RefObj ro = new RefObj ( );
			ro.oid = bo.oid;
			ro.btName = bo.btName;
			ro.name = bo.name;
			ro.id = bo.id;
			ros[i] = ro;
		}
		// A VCIError from the service is printed and not rethrown, so a failed batch log does not
		// stop the caller.
		try {
			logService.batchSaveObjLog ( ros, operation, result, userEnt );
		} catch ( VCIError e ) {
			e.printStackTrace ( );
		}
	}

	/**
	 * <p>
	 * 记录日志(对象批量)<br>
	 *
	 * @param bos
	 * @param operation
	 * @throws VCIError
	 */
	public static void batchWriteLog ( BusinessObject[] bos, String operation ) throws VCIError {
		// Uses the fixed success result text and the session user.
		batchWriteLog ( bos, operation, "操作成功" );
	}

	public static void batchWriteLog ( BusinessObject[] bos, String operation, String result ) throws VCIError {
		if ( bos == null || bos.length < 1 ){
			return;
		}

		// 获取当前的会话以及用户信息
		VCIInvocationInfo viinfo = HibernateSessionFactory.getVciSessionInfo();
		String ip = "127.0.0.1";
		if ( viinfo != null ){
			ip = ( ( viinfo.clientIPInfo != null && !"".equals ( viinfo.clientIPInfo ) ) ? viinfo.clientIPInfo : "127.0.0.1" );
		}
		UserEntityInfo userEnt = new UserEntityInfo();
		if ( viinfo != null ){
			userEnt.userName = viinfo.userName;
		}
		userEnt.ip = ip;

		LogServicePrx logService = ServerServiceProvider.getLogService ( );
		userEnt.modules = "bo";
		RefObj[] ros = new RefObj[bos.length];
		for ( int i = 0 ; i < bos.length ; i++ ){
			RefObj ro = new RefObj ( );
			BusinessObject bo = bos[i];
			ro.oid = bo.oid;
			ro.btName = bo.btName;
			ro.name = bo.name;
			ro.id = bo.id;
			ros[i] = ro;
		}
		// As in the other batch method, a service VCIError is only printed and does not reach the
		// caller.
		try {
			logService.batchSaveObjLog ( ros, operation, result, userEnt );
		} catch ( VCIError e ) {
			e.printStackTrace ( );
		}
	}

}
