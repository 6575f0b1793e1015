/*
 * Gives CORBA clients access to log settings and log records by creating a new LogService for each
 * call and converting its results into Info structs. Reads cover the auto-delete flag, period
 * defaults, page size, row counts and paged log lists. Writes cover saving a period setting and
 * deleting logs. The paged list methods also look up users' true names through
 * RightManagementDelegate in one batch and fill them into the returned records. Every exception
 * inside the guarded blocks is printed and rethrown as a VCIError with a per-operation code, and
 * the class keeps no state between calls.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.LogInfo;
import com.taltatro.corba.framework.data.LogPeriodInfo;
import com.taltatro.corba.framework.data.SystemCfgInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.server.base.delegate.UserEntityDelegate;
import com.taltatro.server.framework.systemConfig.SystemCfg;
import com.taltatro.server.framework.systemConfig.log.Log;
import com.taltatro.server.framework.systemConfig.log.LogPeriod;
import com.taltatro.server.framework.systemConfig.log.LogService;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 日志管理服务Delegate
 */
public class LogManagementDelegate {

    /**
     * 是否支持日志自动删除默认值
     *
     * @return
     * @throws VCIError
     */
    public boolean getIsAutoDelete() throws VCIError {
        boolean res = false;
        try {
            LogService logSrv = new LogService();
            // The default comes from the service configuration. Any failure reading it becomes
            // 140101.
            res = logSrv.getIsAutoDelete();
        } catch (Exception e) {
            e.printStackTrace();
            throw new VCIError("140101", new String[0]);
        }
        return res;
    }

    /**
     * 日志自动各类期默认值
     *
     * @return
     * @throws VCIError
     */
    public LogPeriodInfo[] getPeriods() throws VCIError {
        LogPeriod[] periods = null;
        LogPeriodInfo[] infos = null;
        try {
            LogService logSrv = new LogService();
            periods = logSrv.getPeriods();
            // A null period array from the service becomes an empty array, so callers never
            // receive null.
            if (periods != null) {
                infos = new LogPeriodInfo[periods.length];
                for (int i = 0; i < periods.length; i++) {
                    infos[i] = changePeriodObjToInfo(periods[i]);
                }

            } else {
                infos = new LogPeriodInfo[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new VCIError("140102", new String[0]);
        }
        return infos;
    }

    /**
     * 设置的日志分页数
     *
     * @return
     * @throws VCIError
     */
    public int getPageSize() throws VCIError {
        int pageSize = 0;
        try {
            LogService logSrv = new LogService();
            pageSize = logSrv.getPageSize();
        } catch (Exception e) {
            e.printStackTrace();
            throw new VCIError("140103", new String[0]);
        }
        return pageSize;
    }

    /**
     * 获取所有的日志总行数
     *
     * @return
     * @throws VCIError
     */
    public long getSumLogRows(String sql) throws VCIError {
        long sumRows = 0;
        try {
            LogService logSrv = new LogService();
            // sql is passed to the service unchanged, and the service decides how it narrows the
            // count.
            sumRows = logSrv.getSumLogRows(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw new VCIError("140104", new String[0]);
        }
        return sumRows;
    }

    /**
     * 加载指定页面数
     *
     * @param pageNo
     * @param pageSize
     * @return
     * @throws VCIError
     */
    public LogInfo[] fetchLogInfo(int pageNo, int pageSize, String sql) throws VCIError {
        LogInfo[] logInfos = null;
        try {
            LogService logSrv = new LogService();
            // The list is fetched with the same sql text as getSumLogRows takes, so counts and
            // pages can be paired by the caller.
            List<Log> list = logSrv.getLogList(pageNo, pageSize, sql);

            logInfos = new LogInfo[list.size()];
            // Collects each distinct user name once, so the true-name lookup is a single batched
            // call. A log with a null username contributes the empty string here.
            Set<String> userIds = new HashSet<String>();
            for (int i = 0; i < list.size(); i++) {
                logInfos[i] = changeLogToLogInfo(list.get(i));
                if (!userIds.contains(logInfos[i].username)) {
                    userIds.add(logInfos[i].username);
                }
            }

            // Skips the lookup when the page has no records.
            if (userIds.size() > 0) {
                // 查询用户真实姓名
                UserInfo[] userInfos = new RightManagementDelegate().fetchUserInfoByNames(userIds.toArray(new String[0]));

                // Maps userName to trueName. If the lookup returns the same userName twice, the
                // last entry wins.
                Map<String, String> userInfoMap = new HashMap<String, String>();
                if (userInfos.length > 0) {
                    for (int i = 0; i < userInfos.length; i++) {
                        UserInfo user = userInfos[i];
                        userInfoMap.put(user.userName, user.trueName);
                    }
                }

                for (int i = 0; i < logInfos.length; i++) {
                    String userId = logInfos[i].username;
                    // Records whose user is not found keep whatever truename the LogInfo
                    // constructor gave them.
                    if (userInfoMap.containsKey(userId)) {
                        logInfos[i].truename = userInfoMap.get(userId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new VCIError("140105", new String[0]);
        }
        return logInfos;
    }

    /**
     * Follows the same conversion and true-name flow as fetchLogInfo, but uses the service's
     * condition query. Errors share code 140105 with it.
     */
    public LogInfo[] getLogListByContion(int pageNo, int pageSize, String sql) throws VCIError {
        LogInfo[] logInfos = null;
        try {
            LogService logSrv = new LogService();
            List<Log> list = logSrv.getLogListByContion(pageNo, pageSize, sql);

            logInfos = new LogInfo[list.size()];
            Set<String> userIds = new HashSet<String>();
            for (int i = 0; i < list.size(); i++) {
                logInfos[i] = changeLogToLogInfo(list.get(i));
                // Set.add ignores duplicates, so each user name is queried once.
                userIds.add(logInfos[i].username);
            }


            if (userIds.size() > 0) {
                // 查询用户真实姓名
                UserInfo[] userInfos = new RightManagementDelegate().fetchUserInfoByNames(userIds.toArray(new String[0]));

                Map<String, String> userInfoMap = new HashMap<String, String>();
                if (userInfos.length > 0) {
                    for (int i = 0; i < userInfos.length; i++) {
                        UserInfo user = userInfos[i];
                        userInfoMap.put(user.userName, user.trueName);
                    }
                }

                for (int i = 0; i < logInfos.length; i++) {
                    String userId = logInfos[i].username;
                    if (userInfoMap.containsKey(userId)) {
                        logInfos[i].truename = userInfoMap.get(userId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new VCIError("140105", new String[0]);
        }
        return logInfos;
    }

    /**
     * 保存日志自动删除的期间配置
     *
     * @param info
     * @return
     * @throws VCIError
     */
    public boolean savePeriod(SystemCfgInfo info, UserEntityInfo userEntityInfo) throws VCIError {
        boolean res = false;
        // A fresh id is generated on every call and overwrites any id the caller set on info.
        String id = ObjectUtility.getNewObjectID36();
        try {
            LogService logSrv = new LogService();
            info.id = id;
            //设置当前用户的userEntity
            UserEntityDelegate.setUserEntityToService(logSrv, userEntityInfo);
            // The struct is converted to a SystemCfg carrying only id, name and value. The
            // service's boolean result is returned unchanged.
            res = logSrv.savePeriod(changeSysCfgInfoToObj(info));
        } catch (Exception e) {
            e.printStackTrace();
            throw new VCIError("140106", new String[0]);
        }
        return res;
    }

    /**
     * 获取当前的日志自动删除期间
     *
     * @return
     * @throws VCIError
     */
    public int getCurPeriod(String type) throws VCIError {
        int period = 0;
        try {
            LogService logSrv = new LogService();
            // type selects which period setting the service reads. Its accepted values are defined
            // by the service.
            period = logSrv.getCurPeriod(type);
        } catch (Exception e) {
            e.printStackTrace();
            throw new VCIError("140107", new String[0]);
        }
        return period;
    }

    /**
     * 删除符合条件的日志
     *
     * @param deleteDate
     * @return
     * @throws VCIError
     */
    public boolean deleteLog(String deleteDate) throws VCIError {
        boolean res = false;
        try {
            LogService logSrv = new LogService();
            // deleteDate goes to the service as a string, and its format and the comparison are
            // decided there.
            res = logSrv.deleteLog(deleteDate);
        } catch (Exception e) {
            e.printStackTrace();
            throw new VCIError("140108", new String[0]);
        }
        return res;
    }

    // =================Model转换==========================

    private LogPeriodInfo changePeriodObjToInfo(LogPeriod obj) {
        LogPeriodInfo info = new LogPeriodInfo();
        // Null code or value becomes an empty string, so the CORBA struct never holds null.
        info.code = (obj.getCode() == null ? "" : obj.getCode());
        info.value = (obj.getValue() == null ? "" : obj.getValue());

        return info;
    }

    private SystemCfg changeSysCfgInfoToObj(SystemCfgInfo info) {
        SystemCfg sys = new SystemCfg();

        // Only id, name and value are carried over. Any other SystemCfg fields stay at their
        // defaults.
        sys.setId(info.id);
        sys.setName(info.name);
        sys.setValue(info.value);

        return sys;
    }

    /**
     * Public so that other callers can reuse the conversion. Every null field becomes an empty
     * string.
     */
    public LogInfo changeLogToLogInfo(Log obj) {
        LogInfo info = new LogInfo();
        info.puid = (obj.getId() == null ? "" : obj.getId());
        info.type = (obj.getType() == null ? "" : obj.getType());
        // Formats the date with a 24-hour clock in the JVM default time zone. A new
        // SimpleDateFormat is made per call because that class is not safe to share between
        // threads.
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

}
