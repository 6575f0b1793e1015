/*
 * Serves log management: it reads log settings from CommonProperties, stores and pages rows of
 * table pllog, deletes old rows while writing an audit row for each deletion, keeps the deletion
 * period in PLSYSTEMCONF, and looks up module aliases and role names for a user. Most database
 * work runs inside HibernateTemplate.run or runExt callbacks that each create a fresh LogDAOImpl,
 * while the PLSYSTEMCONF and role lookups use a JDBC connection directly. Every construction first
 * makes sure pllog has a PLCONTENT column. Deletes skip rows that carry the audit values, so the
 * record of earlier deletions is kept.
 */
package com.taltatro.server.log.dao;

import com.taltatro.common.resource.CommonProperties;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.server.base.object.SessionInfo;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.base.utility.SessionUtils;
import com.taltatro.server.log.objects.Log;
import com.taltatro.server.log.objects.LogPeriod;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

/**
 * 日志Service
 *
 */
public class LogService extends BaseService {

    /**
     * Property keys read through CommonProperties: the auto-delete switch, the '::' and '#'
     * encoded list of save periods, and the page size of the log query screen.
     */
    private final String LOG_DELETE_AUTO = "log.delete.auto";
    private final String LOG_SAVE_PERIODS = "log.save.periods";
    private final String LOG_QUERY_PAGESIZE = "log.query.pagesize";

    /**
     * The column check runs on every construction, so each new instance repeats the dictionary
     * query.
     */
    public LogService() {
        AlterTable();
    }

    private void AlterTable() {
        // USER_TAB_COLUMNS is Oracle's view of the current schema's columns; the count is 0 only
        // while PLLOG lacks PLCONTENT, so the ALTER below runs once per schema.
        String sql = "SELECT COUNT(1) as COLNUM FROM USER_TAB_COLUMNS WHERE TABLE_NAME='PLLOG' AND COLUMN_NAME='PLCONTENT'";
        Connection connection = HibernateSessionFactory.getSessionConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = connection.prepareStatement(sql);
            rs = pst.executeQuery();
            int count = 0;
            while (rs.next()) {
                count = rs.getInt("COLNUM");
            }
            rs.close();
            // Setting each handle to null after closing it keeps the finally block from closing
            // the same object a second time.
            rs = null;
            pst.close();
            pst = null;
            //是否要新增字段
            if (count == 0) {
                sql = "ALTER TABLE PLLOG ADD PLCONTENT VARCHAR2(1000)";
                pst = connection.prepareStatement(sql);
                pst.execute();
            }

        } catch (SQLException e) {
            // A failed check or ALTER is printed and swallowed, so construction never fails
            // because of it.
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pst != null) {
                    pst.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取是否自动删除日志设置
     *
     * @return
     */
    public boolean getIsAutoDelete() {
        boolean res = false;
        String isAuto = CommonProperties.getStringProperty(LOG_DELETE_AUTO);
        // Only the exact, case-sensitive value "Y" enables auto delete; "y", "yes" or any other
        // text gives false.
        if (isAuto.equals("Y")) {
            res = true;
        }
        return res;
    }

    /**
     * 获取日志保存周期
     *
     * @return
     */
    public LogPeriod[] getPeriods() {
        String periods = CommonProperties.getStringProperty(LOG_SAVE_PERIODS);
        // The setting is a list of code#value entries joined by "::"; for example "a#x::b#y"
        // yields LogPeriod (a, x) and then (b, y), in the same order. Every entry needs a '#',
        // because temp[1] is read without a length check.
        String[] period = periods.split("::");
        LogPeriod[] res = new LogPeriod[period.length];
        for (int i = 0; i < period.length; i++) {
            String[] temp = period[i].split("#");
            LogPeriod obj = new LogPeriod();
            obj.setCode(temp[0]);
            obj.setValue(temp[1]);
            res[i] = obj;
        }
        return res;
    }

    /**
     * 获取查询日志界面每一页显示的记录条数
     *
     * @return
     */
    public int getPageSize() {
        String pageSize = CommonProperties.getStringProperty(LOG_QUERY_PAGESIZE);
        // A missing setting yields 0; any other value must be an integer string, since parseInt
        // throws NumberFormatException otherwise.
        if (pageSize == null) {
            return 0;
        }
        return Integer.parseInt(pageSize);
    }

    /**
     * 保存日志至数据库中
     *
     * @param log
     */
    public void saveLog(final Log log) {
        // The save runs inside the template's run; the callback's true return value is discarded.
        new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
                LogDAOImpl impl = new LogDAOImpl();
                impl.save(log);
                return true;
            }
        });
    }

    /**
     * 查询符合条件的日志的条数
     *
     * @param sql
     * @return
     */
    public long getSumLogRows(final String sql) {
        // sql is a condition handed to getCountForLog; the template's result is unboxed as a Long,
        // so the callback has to return one.
        return (Long) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
                LogDAOImpl impl = new LogDAOImpl();
                return impl.getCountForLog(sql);
            }
        });

    }

    /**
     * 查询符合条件的全部日志
     *
     * @param sql
     * @return
     */
    public List<?> getLogListBySql(final String sql) {
        return (List<?>) new HibernateTemplate().runExt(new HibernateCallbackExt() {
            @Override
            public Object execute(Connection connection)throws HibernateException, SQLException {
                LogDAOImpl impl = new LogDAOImpl();
                // sql is spliced in as an HQL where-clause over Log's properties, with an empty
                // parameter array, and results come newest first.
                return impl.findEntites("from Log where " + sql + " order by date desc ", new String[] {});
            }
        });
    }

    /**
     * 获取指定页的日志列表
     *
     * @param pageNo
     * @param sql
     * @return
     */
    public List<?> getLogList(final int pageNo, final int pageSize, final String sql) {
        return (List<?>) new HibernateTemplate().runExt(new HibernateCallbackExt() {
            @Override
            public Object execute(Connection connection)throws HibernateException, SQLException {
                LogDAOImpl impl = new LogDAOImpl();
                // Sorts newest first by Log's date property; pageNo, pageSize and the condition go
                // to findList unchanged.
                Order order = Order.desc("date");
                return impl.findList(pageNo, pageSize, sql, order);
            }
        });
    }

    public List<?> getLogListByContion(final int pageNo, final int pageSize, final String sql) {
        return (List<?>) new HibernateTemplate().run(new HibernateCallback() {

            @Override
            public Object execute() throws HibernateException {
                // pageNo is 1-based: pageNo 3 with pageSize 20 gives start 40 and end 60, so the
                // outer filter keeps rows 41 through 60.
                int V_PAGE_ROWNUM_START = (pageNo - 1) * pageSize;
                int V_PAGE_ROWNUM_END = pageNo * pageSize;

                LogDAOImpl impl = new LogDAOImpl();
                StringBuffer sb = new StringBuffer();
                sb.append(" SELECT * FROM ( ");
                // ROWNUM is assigned after the inner ORDER BY has sorted, which is why the sorted
                // query is wrapped before RN is filtered; filtering ROWNUM at the same level would
                // number rows before sorting.
                sb.append("   SELECT ROW_.*,ROWNUM RN FROM ( ");
                // The caller's sql is appended raw after WHERE and may refer to the table alias P.
                sb.append(" select * from pllog P WHERE ");
                sb.append(sql);
                sb.append(" ORDER BY PLDATE DESC ");
                sb.append("  ) ROW_ ");
                sb.append(" )WHERE RN <= ");
                sb.append(V_PAGE_ROWNUM_END);
                sb.append(" AND RN > ");
                sb.append(V_PAGE_ROWNUM_START);


                return impl.findEntites(sb.toString(), new String[]{}, "P", Log.class);
            }
        });
    }

    /**
     * 根据删除日志的要求删除日志
     *
     * @param sql
     * @param curPeriod 删除curPeriod个月之前的数据
     * @return
     */
    public boolean deleteLogBySql(final String sql, final long curPeriod) {
        // Runs the given sql with no parameters, then writes an audit row through the same impl,
        // attributed to the user name "logAutoDeleter" and this server's address; the callback
        // always returns true.
        return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
                LogDAOImpl impl = new LogDAOImpl();
                impl.createSQLQuery(sql, new String[] {});
                // For curPeriod 6 the audit text reads "删除 6 个月之前的日志 ", including the trailing
                // space.
                String result = "删除 " + curPeriod + " 个月之前的日志 ";
                writeLogDeleteLog("logAutoDeleter", getServerIP(), result, impl);
                return true;
            }

        });
    }


    private String getServerIP() {
        String ip = "127.0.0.1";
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        ;
        return ip;
    }

    /**
     * 将日志删除周期保存至配置信息表中
     *
     * @param type
     * @param period
     * @return
     */
    public boolean savePeriod(String type, String period) {
        try {
            Connection connection = HibernateSessionFactory.getSessionConnection();
            // The update runs first; when no row has plname equal to type, an insert follows, so
            // together the two steps act as an upsert keyed on plname.
            String sql = "update PLSYSTEMCONF set plvalue = ? where plname =?";
            PreparedStatement pst = connection.prepareStatement(sql);
            pst.setString(1, period);
            pst.setString(2, type);
            int count = pst.executeUpdate();
            pst.close();

            boolean res = false;
            if (count == 0) {
                // 信息不存在，新建一条新记录
                sql = "insert into PLSYSTEMCONF (PLOID, PLNAME, PLVALUE) values (?, ?, ?)";
                pst = connection.prepareStatement(sql);
                // ObjectUtility.getNewObjectID36 supplies PLOID for the new row.
                pst.setString(1, ObjectUtility.getNewObjectID36());
                pst.setString(2, type);
                pst.setString(3, period);
                res = pst.executeUpdate() > 0;
                pst.close();
            } else {
                // Any updated row counts as success, even when several rows share the name.
                res = true;
            }


            return res;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after an SQLException, which is printed and turned into false.
        return false;
    }

    /**
     * 获取配置信息表中当前自动删除日志周期
     *
     * @param type
     * @return
     */
    public int getCurPeriod(String type) {
        try {
            Connection connection = HibernateSessionFactory.getSessionConnection();
            String sql = "select PLVALUE from PLSYSTEMCONF where plname =?";
            PreparedStatement pst = connection.prepareStatement(sql);
            pst.setString(1, type);
            // Stays 0 when no row matches or PLVALUE is null; only the first matching row is read,
            // and a non-numeric value throws NumberFormatException out of the method.
            int curPeriod = 0;
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                String value = rs.getString("PLVALUE");
                if (value != null) {
                    curPeriod = Integer.parseInt(value);
                }
            }
            pst.close();
            return curPeriod;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 根据删除日志的要求删除日志
     *
     * @param deleteDate 删除该日期(yyyy-MM-dd)之前的数据，可用"##"附加额外条件
     * @return
     */
    public boolean deleteLog(final String deleteDate) {
        return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
                LogDAOImpl impl = new LogDAOImpl();
                String delDate = deleteDate;
                // The three <> filters spare every row whose type is 删除, module 日志管理 or log type
                // 一般操作, the exact values writeLogDeleteLog inserts, so audit rows survive later
                // deletes; rows with null in those columns are not matched either, since <>
                // against null is never true. to_date gives midnight of the given day, so rows
                // later on that day are kept.
                String sql = "delete from pllog where pltype<>'删除' and plmodule<>'日志管理' and pllogtype<>'一般操作' and pldate <= to_date(?,'yyyy-MM-dd') ";

                // Input "D##C" splits into date D, which is bound to the placeholder, and
                // condition C, which is appended after "and" as raw SQL; anything after a second
                // "##" is ignored.
                if (deleteDate.contains("##")) {
                    String[] dateAndCondition = deleteDate.split("##");
                    delDate = dateAndCondition[0];
                    sql = "delete from pllog where pltype<>'删除' and plmodule<>'日志管理' and pllogtype<>'一般操作'  and pldate <= to_date(?,'yyyy-MM-dd') and " + dateAndCondition[1];
                }
                impl.createSQLQuery(sql, new String[] {delDate});
                // The audit row names the user and client IP from the current VCI session info,
                // not the server address that deleteLogBySql uses.
                VCIInvocationInfo session = HibernateSessionFactory.getVciSessionInfo();
                String result = "删除 " + delDate + " 之前的日志 ";
                writeLogDeleteLog(session.userName, session.clientIPInfo, result, impl);
                return true;
            }

        });
    }

    //记录删除日志事件
    public void writeLogDeleteLog(String userName, String ip, String result, LogDAOImpl impl) {
        // A null impl is replaced, so the audit row can still be written when the caller has no
        // DAO.
        if (impl == null) {
            impl = new LogDAOImpl();
        }
        // get_uuid() and sysdate are evaluated in the database, so the id and time come from
        // there; only user, IP and result are bound parameters.
        String sql = "insert into pllog(ploid, pluser, plip, plresult, pldate, pltype, plmodule, pllogtype) values(get_uuid(),?,?,?," + "sysdate," + "'" + "删除" + "'," + "'" + "日志管理" + "'," + "'" + "一般操作" + "'" + ")";
        impl.createSQLQuery(sql, new String[] {userName, ip, result});
    }

    /**
     * 获取模块的别名
     *
     * @param modulePath
     * @return
     */
    public String getModuleAlias(final String modulePath) {
        return (String) new HibernateTemplate().run(new HibernateCallback() {

            @Override
            public Object execute() throws HibernateException {
                // Returns "" when no function has this PLRESOURCEC, when the alias is null, or
                // when it is the text "null"; with several matches only the first is used.
                String res = "";
                LogDAOImpl impl = new LogDAOImpl();
                String sql = "SELECT T.PLALIASNAME FROM PLFUNCTION T WHERE T.PLRESOURCEC = ?";
                Object values[] = new Object[]{modulePath};
                LinkedHashMap<String, Type> map = new LinkedHashMap<String, Type>();
                // Declares PLALIASNAME as a String scalar so that the query yields plain strings.
                map.put("PLALIASNAME", StringType.INSTANCE);
                List<String> list = impl.findEntitesBySQL(sql, values, map);
                if (list.size() != 0) {
                    res = list.get(0);
                    if (res == null || "null".equals(res)) {
                        res = "";
                    }
                }
                return res;
            }
        });

    }

    /**
     * 获取角色的名字
     *
     * @param modulePath
     * @param userName
     * @return
     */
    public String getRoleName(final String modulePath, final String userName) {
        return (String) new HibernateTemplate().runExt(new HibernateCallbackExt() {

            @Override
            public Object execute(Connection connection)throws HibernateException, SQLException {
                String res = "";
                LogDAOImpl impl = new LogDAOImpl();
                StringBuilder logSql = new StringBuilder();
                // Role names granted the function at modulePath are intersected with role names
                // held by userName; the first common name wins, and when none is common getMessage
                // chooses one of the user's roles instead.
                logSql.append(" select pr.plname from plrole pr where pr.pluid in ( ");
                logSql.append("  select r.plroleoid  from Plroleright r where r.plfuncoid in ( ");
                logSql.append("   select pf.ploid  from plfunction pf  where pf.plresourcec = ");
                logSql.append(" ? ");
                logSql.append(" )");
                logSql.append("  )");
                logSql.append(" intersect ");
                logSql.append(" select pr.plname from plrole pr where pr.pluid in ( ");
                logSql.append("    select ur.plroleuid from pluserrole ur where ur.pluseruid in ( ");
                logSql.append("           select pu.pluid from pluser pu where pu.plusername= ");
                logSql.append(" ? ");
                logSql.append(" ) ");
                logSql.append(" ) ");

                Object values[] = new Object[]{modulePath, userName};
                LinkedHashMap<String, Type> map = new LinkedHashMap<String, Type>();
                List<String> list = impl.findEntitesBySQL(logSql.toString(), values, map);
                if (list.size() != 0) {
                    res = list.get(0);
                } else {
                    res = getMessage(connection,userName);
                }

                return res;
            }
        });

    }

    /**
     * Maps each of the user's roles from pltype to plname, so for a repeated pltype the last row
     * read wins; a role of pltype "1" is preferred, then "2". When the user has neither, the
     * result is null, and "" comes back only after an SQLException. The statement and result set
     * are closed here, and the connection is left to the caller.
     */
    public String getMessage(Connection connection,String userName){
        String res = "";
        StringBuilder logSql = new StringBuilder();
        logSql.append(" select pr.plname ,pr.pltype from plrole pr where pr.pluid in ( ");
        logSql.append("    select ur.plroleuid from pluserrole ur where ur.pluseruid in ( ");
        logSql.append("           select pu.pluid from pluser pu where pu.plusername= ");
        logSql.append(" ? ");
        logSql.append(" ) ");
        logSql.append(" ) ");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = connection.prepareStatement(logSql.toString());
            pstmt.setString(1, userName);
            rs = pstmt.executeQuery();
            LinkedHashMap<String, String> value = new LinkedHashMap<String, String>();
            while (rs.next()) {
                value.put(rs.getString(2), rs.getString(1));
            }
            if (value.get("1") != null) {
                res = value.get("1");
            } else {
                res = value.get("2");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }
}
