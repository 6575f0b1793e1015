/*
 * Writes operation-log records to the PLLOG table in three ways. The first is single saves through
 * LogService, with the user name, module alias and log-type label resolved first. The second is
 * literal INSERT strings built for later execution, and the third runs such strings in JDBC
 * batches. Both writeLog overloads end in the UserEntity version, so fallback and error rules are
 * the same whichever one a caller uses.
 */
package com.taltatro.server.framework.systemConfig.log;

import com.taltatro.common.log.LogType;
import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.server.base.delegate.UserEntityDelegate;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * 日志记录帮助类
 *
 */
public class LogRecordUtil {
	/**
	 * Shared by all static methods. Constructing LogService runs its column check, so this happens
	 * once, when the class is initialised.
	 */
	private static LogService logSrv = new LogService();
	

	/**
	 * 日志记录
	 *
	 * @param userEntity 
	 * @param optType 操作类型
	 * @param result 结果
	 * @param content 内容
	 * @param logType 日志类型
	 * @param dataObjId 操作对象ID
	 * @exception VCIError
	 */
	public static void writeLog(UserEntity userEntity,String optType,String result,String content,LogType logType,String dataObjId) throws VCIError {
		// Any failure, including one from the save itself, is printed and surfaces to the caller
		// only as VCIError 140109.
		try {
			Log log=new Log();
			log.setId(ObjectUtility.getNewObjectID36());
			log.setDate(new Date());
			log.setUserIp(userEntity.getIp());
			VCIInvocationInfo invInfo = HibernateSessionFactory.getVciSessionInfo();
			String user=userEntity.getUserName();
			// Only a null name falls back to the session's invocation user. The session user is
			// then checked for emptiness, so a null entity name with an empty session name ends up
			// as "loguser".
			if(user == null)
				user=invInfo.userName;
			if(StringUtils.isEmpty(user))
				user="loguser";
			log.setUsername(user);
			log.setResult(result);
			log.setContent(content);
			log.setType(optType);

			String module=userEntity.getModule();
			// An empty module becomes "log" before the alias lookup.
			if(StringUtils.isEmpty(module))
				module="log";

			String moduleAlias = logSrv.getModuleAlias(module);
			// getModuleAlias returns "" when PLFUNCTION has no match, so the raw module path is
			// stored instead.
			if(moduleAlias.equals("")) {
				moduleAlias = module;
			}

			log.setModule(moduleAlias);
			log.setLogType(getLogTypeString(logType));
			log.setObjId(dataObjId);

			// The role name is always stored as an empty string; getRoleName is not consulted
			// here.
			String roleName = "";
			log.setRoleName(roleName);
			logSrv.saveLog(log);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("140109", new String[0]);
		}
	}
	
	public static String getRoleName(UserEntity userEntity) {
		String roleName = logSrv.getRoleName(userEntity.getModule(), userEntity.getUserName());
		return roleName;
	}
	
	public static String getModuleAlias(UserEntity userEntity) {
		String moduleAlias = logSrv.getModuleAlias(userEntity.getModule());
		return moduleAlias;
	}
	
	
	/**
	 * 记录日志Sql
	 * @param userEntity
	 * @param optType
	 * @param result
	 * @param content
	 * @param logType
	 * @param dataObjId
	 * @param roleName
	 * @param moduleAlias
	 * @return
	 */
	public static String getLogSql(UserEntity userEntity,String optType,String result,String content,LogType logType,String dataObjId, String roleName, String moduleAlias) {
        // Builds literal SQL, so the row id and timestamp are fixed when the string is made, not
        // when it runs.
        Date currentDAte = new Date();
        // This is an Oracle TO_DATE mask (mi is minutes, hh24 the 24-hour clock). It must list
        // fields in the same order as the Java pattern below.
        String fmtstr = "yyyy-mm-dd hh24:mi:ss";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentDAte);
        
        StringBuffer sb = new StringBuffer();
        // Each text value passes through escapeSql, so O'Neil becomes 'O''Neil'. A null value is
        // appended by StringBuffer as the text null inside quotes.
        sb.append("insert into pllog (PLOID,PLUSER,PLIP,PLRESULT,PLCONTENT,PLDATE,PLTYPE,PLMODULE,PLLOGTYPE,PLOBJID,PLROLENAME) values(").append("'").append(ObjectUtility.getNewObjectID36()).append("'")
		 .append(",'").append(escapeSql(userEntity.getUserName())).append("'") 
		 .append(",'").append(escapeSql(userEntity.getIp())).append("'") 
		 .append(",'").append(escapeSql(result)).append("'") 
		 .append(",'").append(escapeSql(content)).append("'") 
		 .append(",to_date('").append(dateString).append("','").append(fmtstr).append("')")
		 .append(",'").append(escapeSql(optType)).append("'") 
		 .append(",'").append(escapeSql(moduleAlias)).append("'") 
		 .append(",'").append(escapeSql(getLogTypeString(logType))).append("'") 
		 .append(",'").append(escapeSql(dataObjId)).append("'") 
		 .append(",'").append(escapeSql(roleName)).append("'") 
		 .append(")");
        
        return sb.toString();
	}
	
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/**
	 * Adds statements to one JDBC batch on the current session's connection. It flushes every 200
	 * statements; with 450 statements it executes at 200 and 400, then once more for the last 50.
	 */
	public static void batchSaveLog(String[] sqls) throws HibernateException, SQLException {
		Session session = HibernateSessionFactory.getSession();
		Statement st = session.connection().createStatement();
    	for (int i = 0; i < sqls.length; i++) {
    		st.addBatch(sqls[i]);
	    	if ((i + 1) % 200 == 0) {
		         st.executeBatch();
		    }
		}
	    // Skipped when the count is an exact multiple of 200 (including zero), since the loop
	    // already flushed everything.
	    if (sqls.length % 200 != 0) {
	         st.executeBatch();
	    }
	    if (st != null) {
	        st.close();
	        st = null;
	    }
	}
	
	/**
	 * 日志记录
	 *
	 * @param userEntityInfo 
	 * @param optType 操作类型
	 * @param result 结果
	 * @param content 内容
	 * @param logType 日志类型
	 * @param objId 操作对象ID
	 * @exception VCIError
	 */
	public static void writeLog(UserEntityInfo userEntityInfo,String optType,String result,String content,LogType logType, String objId) throws VCIError {
		writeLog(UserEntityDelegate.changeUserEntityInfoToEntity(userEntityInfo), optType, result, content, logType, objId);
	}
	
	/**
	 * 获取日志记录类型的字符串表示
	 *
	 * @param logType
	 * @return
	 */
	private static String getLogTypeString(LogType logType){
		// Five log types get fixed Chinese labels; any other type uses its own getLabel().
		String res="";
		if(logType==LogType.Login)
			res="登录";
		else if(logType==LogType.Logout)
			res="登出";
		else if(logType==LogType.GrantPrivileges)
			res="授权";
		else if(logType==LogType.GeneralOperation)
			res="一般操作";
		else if(logType==LogType.Integration)				  
			res="集成应用";
		else				
			res=logType.getLabel();
		return res;
	}
}
