/*
 * Schedules and runs automatic cleanup of old log rows: one shared instance starts a
 * java.util.Timer that, at a configured time of day and every configured number of days, writes
 * the rows older than the retention period to .xls files and then deletes them. Schedule settings
 * come from CommonProperties, and the retention months come from the DAO LogService. Every chunk
 * must be backed up before the delete runs, and exceptions from a run are logged so later runs
 * still fire.
 */
package com.taltatro.server.log.dao;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.cache.OrgCacheProvider;
import com.taltatro.server.log.objects.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class LogAutoControlUtil {
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Value is a whole number of days between runs.
     */
    private final String AUTO_DELETE_RATE = "log.autoDelete.rate";//自动删除的执行频率
    /**
     * Expected as hour::minute::second, for example 2::30::0.
     */
    private final String AUTO_DELETE_TIME = "log.autoDelete.time";//自动删除的时间点
    /**
     * Setting key passed to getCurPeriod; the value is used as a number of months in add_months.
     */
    private final String LOG_SAVE_PERIOD = "logSavePeriod";//删除多少月以前的日志
    /**
     * Folder for backup files; when blank, a logsBack folder under the classpath root is used.
     */
    private final String AUTO_DELETE_BACK_PATH = "log.autoDelete.backPath";//自动删除后的备份文档的路径
    /**
     * Captured when the singleton is created, so the first run's date is that day, not the day
     * startLogDeleteMonitoring is called, if those differ.
     */
    private Calendar cal = Calendar.getInstance();

    /**
     * Default interval of one day, 86,400,000 ms, kept when no rate is configured.
     */
    private long period = 1 * 24 * 60 * 60 * 1000;

    private static LogAutoControlUtil instance = null;


    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls still get one
     * object.
     */
    public static synchronized LogAutoControlUtil getInstance() {
        if (instance == null) {
            instance = new LogAutoControlUtil();
        }
        return instance;
    }

    public void startLogDeleteMonitoring() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    autoDeleteTask();
                } catch (Exception e) {
                    ServerWithLog4j.logger.error("日志删除自动任务出错", e);
                }
            }

        };
        // A rate of 0, or an unset one, keeps the one-day default; a rate of 7 gives 604,800,000
        // ms.
        period = getPeriod() == 0 ? period : getPeriod();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        int[] times = getTimeOfDay();
        int hour = times[0];
        int minute = times[1];
        int seconds = times[2];
        // First run is today at the configured time; scheduleAtFixedRate runs at once if that
        // moment has already passed, then repeats every period.
        Calendar calendar = new GregorianCalendar(year, month, day, hour, minute, seconds);
        timer.scheduleAtFixedRate(timerTask, calendar.getTime(), period);

    }

    private int[] getTimeOfDay() {
        String times = "";
        int[] time = new int[3];
        times = CommonProperties.getStringProperty(AUTO_DELETE_TIME);
        // With fewer than three parts the array stays all zero, so the run time falls back to
        // midnight; 2::30::0 yields {2, 30, 0}.
        String[] temp = times.split("::");
        if (temp.length >= 3) {
            time[0] = Integer.parseInt(temp[0]);
            time[1] = Integer.parseInt(temp[1]);
            time[2] = Integer.parseInt(temp[2]);
        }

        return time;
    }

    private long getPeriod() {
        String days = "";
        long res = 0;

        days = CommonProperties.getStringProperty(AUTO_DELETE_RATE);
        if (days != null && !days.equals("")) {
            res = Long.valueOf(days);
        }

        // Converts days to milliseconds: 3 days gives 3 × 86,400,000 = 259,200,000; an unset rate
        // gives 0.
        return res * 24 * 60 * 60 * 1000;
    }

    private void autoDeleteTask() {
        ServerWithLog4j.logger.info("日志删除自动任务启动...................");
        LogService logSrv = new LogService();
        int curPeriod = logSrv.getCurPeriod(LOG_SAVE_PERIOD);
        // A retention of zero or fewer months disables deletion for this run.
        if (curPeriod < 1) {
            return;
        }
        StringBuffer whereSql = new StringBuffer();
        boolean flag = false;
        // With curPeriod 3 this becomes add_months(trunc(sysdate),-3): rows dated before the day
        // three months ago, compared by day.
        whereSql.append(" trunc(PLDATE) < add_months(trunc(sysdate),"
                + -curPeriod + ")");

        List<Log> logList = (List<Log>) logSrv.getLogListBySql(whereSql.toString());
        long logCount = logList.size();
        ServerWithLog4j.logger.info("需要删除的日志条数为：" + logCount);
        // Rows are split into chunks of 60000 so each backup sheet, plus its header row, fits
        // within the 65,536-row .xls limit.
        List<List<Log>> logCollection = switchListForOracleIn(logList, 60000);

        //日志的备份
        String excelFilePrefix = "自动备份日志"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Nothing is backed up or deleted when no row matches.
        if (logCount != 0) {
            for (int i = 0; i < logCollection.size(); i++) {
                List<Log> logs = logCollection.get(i);
                try {
                    writeLog2Excel(logs, excelFilePrefix, i);
                } catch (Exception e) {
                    e.printStackTrace();
                    ServerWithLog4j.logger.error("备份日志文件出错", e);
                    // Returns before the delete, so rows are only deleted after every chunk has
                    // been written.
                    return;
                }
            }

            //然后删除日志
            Session session = HibernateSessionFactory.getSession();
            Transaction t = session.beginTransaction();
            // Reuses the same date condition as the backup query, but rows whose pltype is the
            // deletion-log type are kept.
            String sql = "delete from pllog where pltype<>'删除日志' and " + whereSql.toString();
            flag = logSrv.deleteLogBySql(sql, curPeriod);
            t.commit();
            ServerWithLog4j.logger.info("删除日志" + (flag ? "成功！" : "失败！"));
        }
        ServerWithLog4j.logger.info("日志删除自动任务退出...................");
    }

    private void writeLog2Excel(List<Log> logs, String excelFilePrefix, int sub) throws Exception {
        // Files are named prefix_index.xls, so one run's chunks share the timestamp prefix and
        // differ by index.
        String excel = excelFilePrefix + "_" + sub + ".xls";
        List<String[]> lstData = new ArrayList<String[]>();
        String[][] data = new String[logs.size() + 1][8];
        lstData.add(new String[]{"用户名", "姓名", "用户IP", "模块", "操作", "时间",
                "操作结果", "描述"});
        Map<String, String> userInfoMap = new HashMap<String, String>();
        String userName = "";
        for (int i = 0; i < logs.size(); i++) {
            Log log = logs.get(i);
            String[] row = new String[8];
            row[0] = log.getUsername();
            // userInfoMap caches true names per username, so a non-blank name found once is reused
            // for later rows.
            userName = userInfoMap.get(log.getUsername());
            if (StringUtils.isBlank(userName)) {
                // A null username, or one unknown to OrgCacheProvider, gets an empty name.
                UserInfo user = log.getUsername() == null ? null : OrgCacheProvider.getUser(log.getUsername());
                if (user != null) {
                    userName = user.trueName;
                } else {
                    userName = "";
                }
                userInfoMap.put(log.getUsername(), userName);
            }
            row[1] = userName;
            row[2] = log.getUserIp();
            row[3] = log.getModule();
            row[4] = log.getType();
            row[5] = date2Str(log.getDate(), "yyyy-MM-dd HH:mm:ss");
            String result = "操作成功";
            String memo = log.getResult();
            if (StringUtils.isNotBlank(memo)) {
                boolean hasResult = false;
                // A memo longer than four characters that starts with the operation, login or
                // logout prefix gives its first four characters as the result column.
                if (memo.startsWith("操作") && memo.length() > 4) {
                    result = memo.substring(0, 4);
                    hasResult = true;
                }
                if ((memo.startsWith("登入") || memo.startsWith("登出")) && memo.length() > 4) {
                    result = memo.substring(0, 4);
                    hasResult = true;
                }
                // Skips the character at index 4, so prefix, one separator and text leave just the
                // text; a five-character memo keeps its full value.
                if (memo.length() > 5 && hasResult) {
                    memo = memo.substring(5);
                }
            }
            row[6] = result;
            row[7] = memo;
            lstData.add(row);
        }

        String tempFolderPath = CommonProperties
                .getStringProperty(AUTO_DELETE_BACK_PATH);
        if (StringUtils.isBlank(tempFolderPath)) {
            tempFolderPath = this.getClass().getResource("/").getPath() + File.separator + "logsBack";
        }
        File folder = new File(tempFolderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File excelFile = new File(tempFolderPath + File.separator + excel);
        // Workbook and stream are both closed on exit, even when writing fails, and any exception
        // reaches autoDeleteTask.
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(excelFile)) {
            Sheet sheet = book.createSheet();
            for (int i = 0; i < lstData.size(); i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; j < lstData.get(i).length; j++) {
                    row.createCell(j).setCellValue(lstData.get(i)[j]);
                }
            }
            book.write(out);
        }

        ServerWithLog4j.logger.info("导出" + logs.size() + "条日志到excel文件:"
                + excelFile.getAbsolutePath());
    }

    /**
     * 功能描述：将日期转换为指定格式的字符串
     */
    private String date2Str(Date d, String formate) {
        SimpleDateFormat sdf = new SimpleDateFormat(formate);
        return sdf.format(d);
    }

    /**
     * 功能描述：将list按指定数量切割为多个子list
     *
     * @param list 要查询的字段的值的集合
     * @param size 每个list的元素数量
     */
    private <T> List<List<T>> switchListForOracleIn(List<T> list, int size) {
        List<List<T>> listHasList = new ArrayList<List<T>>();
        if (list == null) {
            return listHasList;
        }

        List<T> newList = new ArrayList<T>();
        for (Object obj : list) {
            newList.add((T) obj);
        }
        int muti = 1;
        // For 130,000 items and size 60,000: balance 10,000, muti 2 + 1 = 3, giving chunks of
        // 60,000, 60,000 and 10,000; at or below size, one chunk holds everything, even an empty
        // list.
        if (newList.size() > size) {
            int balance = newList.size() % size;
            muti = (newList.size() - balance) / size + (balance == 0 ? 0 : 1);
        }
        for (int i = 0; i < muti; i++) {
            int start = i * size;
            int end = start + size;
            if (i == muti - 1 || end > newList.size()) {
                end = newList.size();
            }
            List subList = newList.subList(start, end);
            listHasList.add(subList);
        }
        return listHasList;
    }

    public static void main(String[] args) {
    }

}
