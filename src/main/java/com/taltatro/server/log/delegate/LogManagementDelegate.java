/*
 * Connects the log service layer to callers that exchange log data objects. Query methods forward
 * to a LogService, convert the returned Log and LogPeriod objects into LogInfo and LogPeriodInfo
 * with nulls turned into empty strings, and wrap any failure in a PLException carrying a code for
 * each method. The save methods all pass through the private writeLog, which stamps a new id, the
 * current time and the session IP, fills in the module and log-type label, and stores the entry
 * through the shared static service. Several save methods set modules on the caller's
 * UserEntityInfo before writing, so that object is changed as a side effect.
 */
package com.taltatro.server.log.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.log.data.LogInfo;
import com.taltatro.corba.log.data.LogPeriodInfo;
import com.taltatro.corba.log.data.LogType;
import com.taltatro.corba.log.data.RefObj;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.server.base.object.SessionInfo;
import com.taltatro.server.base.utility.SessionUtils;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.cache.OrgCacheProvider;
import com.taltatro.server.log.dao.LogService;
import com.taltatro.server.log.objects.Log;
import com.taltatro.server.log.objects.LogPeriod;
import com.taltatro.server.log.utils.LogTypeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LogManagementDelegate {

    /**
     * Key under which the retention period is both stored and read, so savePeriod and getCurPeriod
     * address the same setting.
     */
    private final String LOG_SAVE_PERIOD = "logSavePeriod";
    /**
     * Shared service used only by writeLog; the public methods each create a local LogService that
     * shadows this field.
     */
    private static LogService logSrv = new LogService();


    public boolean getIsAutoDelete() throws PLException {
        boolean res = false;
        try {
            LogService logSrv = new LogService();
            res = logSrv.getIsAutoDelete();
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("140101", new String[0]);
        }
    }


    public LogPeriodInfo[] getPeriods() throws PLException {
        LogPeriod[] periods = null;
        LogPeriodInfo[] infos = null;
        try {
            LogService logSrv = new LogService();
            periods = logSrv.getPeriods();
            // A null result from the service becomes an empty array, so callers never receive
            // null.
            if (periods != null) {
                infos = new LogPeriodInfo[periods.length];
                // Each element is converted one to one, keeping the service's order.
                for (int i = 0; i < periods.length; i++)
                    infos[i] = changePeriodObjToInfo(periods[i]);

                return infos;
            }

            infos = new LogPeriodInfo[0];
            return infos;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("140102", new String[0]);
        }
    }

    /**
     * 获取页大小:[pageSize]
     */
    public int getPageSize() throws PLException {
        int pageSize = 0;
        try {
            LogService logSrv = new LogService();
            pageSize = logSrv.getPageSize();
            return pageSize;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("140103", new String[0]);
        }
    }


    public long getSumLogRows(String sql) throws PLException {
        long sumRows = 0;
        try {
            LogService logSrv = new LogService();
            sumRows = logSrv.getSumLogRows(sql);
            return sumRows;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("140104", new String[0]);
        }
    }


    public LogInfo[] fetchLogInfo(int pageNo, int pageSize, String sql) throws PLException {
        LogInfo[] logInfos = null;
        try {
            LogService logSrv = new LogService();
            List<?> list = logSrv.getLogList(pageNo, pageSize, sql);

            // The array is sized to the page actually returned, which may be shorter than pageSize
            // on the last page.
            logInfos = new LogInfo[list.size()];
            for (int i = 0; i < list.size(); i++) {
                logInfos[i] = changeLogToLogInfo((Log) list.get(i));
                // The display name is looked up in the organisation cache by username; when no
                // user is found, truename keeps whatever LogInfo already held.
                UserInfo user = OrgCacheProvider.getUser(logInfos[i].username);
                if (user != null) {
                    logInfos[i].truename = user.trueName;
                }
            }
            return logInfos;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("140105", new String[0]);
        }
    }

    /**
     * Uses the same conversion and name lookup as fetchLogInfo, but rows come from the service's
     * condition-based query, and failures share fetchLogInfo's error code.
     */
    public LogInfo[] getLogListByContion(int pageNo, int pageSize, String sql) throws PLException {
        LogInfo[] logInfos = null;
        try {
            LogService logSrv = new LogService();
            List<?> list = logSrv.getLogListByContion(pageNo, pageSize, sql);

            logInfos = new LogInfo[list.size()];
            for (int i = 0; i < list.size(); i++) {
                logInfos[i] = changeLogToLogInfo((Log) list.get(i));
                UserInfo user = OrgCacheProvider.getUser(logInfos[i].username);
                if (user != null) {
                    logInfos[i].truename = user.trueName;
                }
            }
            return logInfos;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("140105", new String[0]);
        }
    }

    public boolean savePeriod(String period, UserEntityInfo userEnt) throws PLException {
        boolean res = false;
        ObjectUtility.getNewObjectID36();
        try {
            LogService logSrv = new LogService();
            // The period value is stored under the fixed LOG_SAVE_PERIOD key.
            res = logSrv.savePeriod(LOG_SAVE_PERIOD, period);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("140106", new String[0]);
        }
    }


    public int getCurPeriod() throws PLException {
        int period = 0;
        try {
            LogService logSrv = new LogService();
            period = logSrv.getCurPeriod(LOG_SAVE_PERIOD);
            return period;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("140107", new String[0]);
        }
    }


    public boolean deleteLog(String deleteDate) throws PLException {
        boolean res = false;
        try {
            LogService logSrv = new LogService();
            // deleteDate is passed through unchanged, so its format is whatever LogService
            // expects.
            res = logSrv.deleteLog(deleteDate);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("140108", new String[0]);
        }
    }

    public void saveLoginLog(boolean success, String message, UserEntityInfo userEntityInfo) throws PLException {
        // Overwrites the caller's modules so that writeLog records the login module instead of
        // falling back to "log".
        userEntityInfo.modules = "登录模块";
        UserInfo user = OrgCacheProvider.getUser(userEntityInfo.userName);
        // Unknown users are skipped without error, so no entry is written for a login under a name
        // the cache does not know.
        if (user == null) {
            return;
        }
        // The result text depends on success, the operation type is always the login label, and
        // the user's id becomes the object id.
        String result = success ? "登录成功" : "登录失败";
        writeLog(userEntityInfo, "登录", result, message, LogType.Login,user.id);
    }

    public void saveLogoutLog(String message, UserEntityInfo userEntityInfo) throws PLException {
        userEntityInfo.modules = "登录模块";
        UserInfo user = OrgCacheProvider.getUser(userEntityInfo.userName);
        if (user == null) {
            return;
        }
        // Logout entries always record the same result text as a successful login.
        writeLog(userEntityInfo, "登出", "登录成功", message, LogType.Logout ,user.id);
    }

    /**
     * Arguments go straight to writeLog in a different order: type becomes the operation type and
     * dataObjOid the object id, while the module is whatever userEntityInfo.modules already holds.
     */
    public void saveLogV2(String result, String message, String type, LogType logType,String dataObjOid,UserEntityInfo userEntityInfo) throws PLException {
        writeLog(userEntityInfo, type, result, message, logType,dataObjOid);
    }

    public void saveObjLog(RefObj obj, String opType, String result, LogType logType, UserEntityInfo userEnt) {
        // Picks the first non-blank identifier, trying name, then id, then oid; a blank name with
        // id "A1" gives "A1", and oid is used even when it is blank.
        String info = StringUtils.isNotBlank(obj.name) ? obj.name : StringUtils.isNotBlank(obj.id) ? obj.id : obj.oid;
        String btLabel = getBtmLabel(obj.btName);
        // The business-type label becomes the module, which changes the caller's userEnt.
        userEnt.modules = btLabel;
        writeLog(userEnt, opType, result, "操作的数据为->" + btLabel + ":" + info, logType,obj.oid);
    }


    public void batchSaveObjLog(RefObj[] objs, String opType, String result, UserEntityInfo userEnt) {
        if (objs == null || objs.length < 1) {
            return;
        }
        // One entry is written per object, all as LogType.General; after the loop userEnt.modules
        // holds the last object's label.
        for (int i = 0; i < objs.length; i++) {
            RefObj ro = objs[i];
            String info = StringUtils.isNotBlank(ro.name) ? ro.name : StringUtils.isNotBlank(ro.id) ? ro.id : ro.oid;
            String btLabel = getBtmLabel(ro.btName);
            userEnt.modules = btLabel;
            writeLog(userEnt, opType, result, "操作的数据为->" + btLabel + ":" + info, LogType.General,ro.oid);
        }
    }


    private void writeLog(UserEntityInfo userInfo, String optType, String result, String content, LogType logType, String dataObjId) {
        try {
            // When there is no session, the IP stays unset on the entry.
            SessionInfo session = SessionUtils.getSession();
            Log log = new Log();
            // Each entry gets a new id from ObjectUtility along with the current time.
            log.setId(ObjectUtility.getNewObjectID36());
            log.setDate(new Date());
            if (session != null) {
                log.setUserIp(session.getIp());
            }
            log.setUsername(userInfo.userName);
            log.setResult(result);
            log.setContent(content);
            log.setType(optType);
            String module = userInfo.modules;
            // Entries without a module default to "log"; isEmpty treats null and "" alike but
            // keeps a module made only of whitespace.
            if (StringUtils.isEmpty(module)) {
                module = "log";
            }
            log.setModule(module);
            // The entry stores the label text from LogTypeUtil rather than the enum name, so a
            // type with no mapping stores "".
            log.setLogType(LogTypeUtil.getLabel(logType));
            log.setObjId(dataObjId);
            // The role name is always recorded as an empty string.
            String roleName = "";
            log.setRoleName(roleName);
            logSrv.saveLog(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLockUserLog(String userId, UserEntityInfo userEntityInfo) throws PLException {
        // The user is resolved by id rather than by name, and an unknown id writes nothing.
        UserInfo user = OrgCacheProvider.getUserByID(userId);
        if (user == null) {
            return;
        }
        // The operation type is the LockUser label itself, and the content names the user with the
        // real name in brackets.
        writeLog(userEntityInfo, LogTypeUtil.getLabel(LogType.LockUser), "用户锁定",
                user.userName + "[" + user.trueName + "]" + "在连续输入多次密码错误后导致账户被锁定",LogType.LockUser,userId);
    }

    /**
     * LogPeriod-->LogPeriodInfo
     */
    private LogPeriodInfo changePeriodObjToInfo(LogPeriod obj) {
        // A null code or value becomes an empty string.
        LogPeriodInfo info = new LogPeriodInfo();
        info.code = (obj.getCode() == null ? "" : obj.getCode());
        info.value = (obj.getValue() == null ? "" : obj.getValue());
        return info;
    }

    /**
     * Log-->LogInfo
     */
    public LogInfo changeLogToLogInfo(Log obj) {
        // Every copied string field maps null to ""; content, roleName and objId are not carried
        // into LogInfo.
        LogInfo info = new LogInfo();
        info.puid = (obj.getId() == null ? "" : obj.getId());
        info.type = (obj.getType() == null ? "" : obj.getType());
        // Dates are formatted as yyyy-MM-dd HH:mm:ss in the JVM's default time zone, with a new
        // formatter per call because SimpleDateFormat is not thread-safe.
        info.date = (obj.getDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(obj.getDate()));
        info.username = (obj.getUsername() == null ? "" : obj.getUsername());
        info.userIp = (obj.getUserIp() == null ? "" : obj.getUserIp());
        info.entityDesc = (obj.getEntityDesc() == null ? "" : obj.getEntityDesc());
        info.property = (obj.getProperty() == null ? "" : obj.getProperty());
        info.previousVal = (obj.getPreviousVal() == null ? "" : obj.getPreviousVal());
        info.newVal = (obj.getNewVal() == null ? "" : obj.getNewVal());
        info.result = (obj.getResult() == null ? "" : obj.getResult());
        info.moduleName = (obj.getModule() == null ? "" : obj.getModule());
        info.logType = (obj.getLogType() == null ? "" : obj.getLogType());
        return info;
    }

    //缓存
    private String getBtmLabel(String btName) {
        // The business type's display label comes from the model cache, and an unknown name falls
        // back to the raw btName.
        BizType bt = OMCacheProvider.getBizType(btName);
        if (bt != null) {
            return bt.label;
        }
        return btName;
    }
}
