/*
 * Implements the remote log service operations: each call builds a fresh LogManagementDelegate,
 * forwards its arguments and returns the delegate's result, and the Ice Current is ignored except
 * in test. Any PLException from the delegate passes straight back to the caller. Creating the
 * servant can also start the singleton auto-delete timer, so creating the servant is what starts
 * scheduled log cleanup.
 */
package com.taltatro.server.log;

import com.taltatro.common.ServiceNames;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.log.LogService;
import com.taltatro.corba.log.data.LogInfo;
import com.taltatro.corba.log.data.LogPeriodInfo;
import com.taltatro.corba.log.data.LogType;
import com.taltatro.corba.log.data.RefObj;
import com.taltatro.server.BaseService;
import com.taltatro.server.log.dao.LogAutoControlUtil;
import com.taltatro.server.log.delegate.LogManagementDelegate;
import com.zeroc.Ice.Current;

import java.util.Date;

public class LogServiceImpl extends BaseService implements LogService {

    /**
     * Reads the auto-delete flag through the DAO-level LogService, which shares its simple name
     * with the Ice interface implemented here, and starts the deletion monitor only when the flag
     * is true.
     */
    public LogServiceImpl() {
        // 按配置启动日志自动删除
        if (new com.taltatro.server.log.dao.LogService().getIsAutoDelete()) {
            LogAutoControlUtil.getInstance().startLogDeleteMonitoring();
        }
    }

    @Override
    public String getServiceName() {
        return ServiceNames.LOGSERVICE;
    }

    @Override
    public boolean test(Current current) {
        // Reports which adapter, identity and operation the call arrived on, printing to standard
        // output rather than the log, and always answers true.
        String op = current.operation;
        String adapter = current.adapter.getName();
        String id = current.id.name;
        String time = new Date().toString();
        System.out.println(String.format("== %s [FrameworkService.test] (adapter=%s, id=%s, op=%s)", time, adapter, id, op));
        return true;
    }


    @Override
    public boolean savePeriod(String period, UserEntityInfo userEntity, Current current) throws PLException {
        return new LogManagementDelegate().savePeriod(period, userEntity);
    }

    @Override
    public int getCurPeriod(Current current) throws PLException {
        LogManagementDelegate logDel = new LogManagementDelegate();
        return logDel.getCurPeriod();
    }

    @Override
    public boolean getIsAutoDelete(Current current) throws PLException {
        LogManagementDelegate logDel = new LogManagementDelegate();
        boolean res = false;
        res = logDel.getIsAutoDelete();
        return res;

    }

    @Override
    public long getPageSize(Current current) throws PLException {
        LogManagementDelegate logDel = new LogManagementDelegate();
        return logDel.getPageSize();
    }

    @Override
    public long getSumLogRows(String sql, Current current) throws PLException {
        LogManagementDelegate logDel = new LogManagementDelegate();
        return logDel.getSumLogRows(sql);
    }

    /**
     * deleteDate is passed through as text; its format and the deletion rules are the delegate's.
     */
    public boolean deleteLog(String deleteDate, Current current) throws PLException {
        LogManagementDelegate logDel = new LogManagementDelegate();
        return logDel.deleteLog(deleteDate);
    }

    public LogPeriodInfo[] getPeriods(Current current) throws PLException {
        LogManagementDelegate logDel = new LogManagementDelegate();
        return logDel.getPeriods();
    }

    /**
     * Paging arguments and the sql text are passed unchanged; whether pageno starts at 0 or 1 is
     * decided by the delegate.
     */
    public LogInfo[] fetchLogInfo(int pageno, int pagesize, String sql, Current current) throws PLException {
        LogManagementDelegate logDel = new LogManagementDelegate();
        return logDel.fetchLogInfo(pageno, pagesize, sql);
    }

    /**
     * Pages through logs matching condition; both paging values and the condition reach the
     * delegate untouched.
     */
    public LogInfo[] getLogListByContion(int pageno, int pagesize, String condition, Current current) throws PLException {
        LogManagementDelegate logDelegate = new LogManagementDelegate();
        return logDelegate.getLogListByContion(pageno, pagesize, condition);
    }

    /**
     * Records a login attempt, successful or not, with the client ip supplied by the caller rather
     * than read from the Ice connection.
     */
    public void saveLoginLog(boolean isSuccess, String ip, UserEntityInfo userEntityInfo, Current current) throws PLException {
        LogManagementDelegate saveLogDelegate = new LogManagementDelegate();
        saveLogDelegate.saveLoginLog(isSuccess, ip, userEntityInfo);
    }

    public void saveLogoutLog(String ip, UserEntityInfo userEntityInfo, Current current) throws PLException {
        LogManagementDelegate saveLogDelegate = new LogManagementDelegate();
        saveLogDelegate.saveLogoutLog(ip, userEntityInfo);
    }

    /**
     * Forwards to saveLockUserLog, not a method named after this operation.
     */
    public void saveLockLog(String userName, UserEntityInfo userEntityInfo, Current current) throws PLException {
        LogManagementDelegate saveLogDelegate = new LogManagementDelegate();
        saveLogDelegate.saveLockUserLog(userName, userEntityInfo);
    }

    @Override
    public void saveLog(String result, String desc, String type, LogType logType, String dataObjOid, UserEntityInfo userEntityInfo, Current current) throws PLException {
        LogManagementDelegate saveLogDelegate = new LogManagementDelegate();
        saveLogDelegate.saveLogV2(result, desc, type, logType, dataObjOid, userEntityInfo);
    }

    @Override
    public void saveObjLog(RefObj obj, String name, String result, LogType logType, UserEntityInfo userEntity, Current current) throws PLException {
        LogManagementDelegate logManagementDelegate = new LogManagementDelegate();
        logManagementDelegate.saveObjLog(obj,name,result,logType,userEntity);
    }

    @Override
    public void batchSaveObjLog(RefObj[] objs, String name, String result, UserEntityInfo userEntity, Current current) throws PLException {
        LogManagementDelegate logManagementDelegate = new LogManagementDelegate();
        logManagementDelegate.batchSaveObjLog(objs, name, result, userEntity);
    }

}
