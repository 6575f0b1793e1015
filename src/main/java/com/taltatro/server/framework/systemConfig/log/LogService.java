/*
 * Manages the PLLOG operation-log table on an Oracle schema. It reads log settings from the
 * properties file and saves Log entities. It pages and counts entries and deletes old ones,
 * recording each deletion as a new log row. It also resolves module aliases and role names for
 * LogRecordUtil. Each database method runs its work in a HibernateTemplate callback;
 * deleteLogBySql and deleteLog write their deletion record inside the same callback, with the same
 * DAO as the delete. Creating an instance runs a schema check first, so every constructor call
 * costs one dictionary query.
 */
package com.taltatro.server.framework.systemConfig.log;

import com.taltatro.common.resource.CommonProperties;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.framework.systemConfig.SystemCfg;
import com.taltatro.server.framework.systemConfig.SystemCfgDAOImpl;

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

public class LogService extends BaseService {

    /**
     * 日志删除相关配置信息变量
     */
    private final String LOG_DELETE_AUTO = "log.delete.auto";        //是否自动删除
    private final String LOG_SAVE_PERIODS = "log.save.periods";        //自动删除的时候多长时间之前的数据被删除
    private final String LOG_QUERY_PAGESIZE = "log.query.pagesize";    //查询的时候每页显示多少条数据

    /**
     * The column check runs for every new instance, not once per application.
     */
    public LogService() {
        AlterTable();
    }

    /**
     * 为现有的表添加属性
     */
    private void AlterTable() {
        // USER_TAB_COLUMNS lists the current schema's columns; a count of 0 means PLCONTENT does
        // not exist yet.
        String sql = "SELECT COUNT(1) as COLNUM FROM USER_TAB_COLUMNS WHERE TABLE_NAME='PLLOG' AND COLUMN_NAME='PLCONTENT'";
        // Only the result set and statements are closed here; the connection is left to the
        // session factory.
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
            // Closed and nulled before the ALTER so pst can be reused and the finally block does
            // not close them twice.
            rs.close();
            rs = null;
            pst.close();
            pst = null;
            if (count == 0) {
                sql = "ALTER TABLE PLLOG ADD PLCONTENT VARCHAR2(1000)";
                pst = connection.prepareStatement(sql);
                pst.execute();
            }
        } catch (SQLException e) {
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
     * 获取日志是否自动删除
     *
     * @return
     */
    public boolean getIsAutoDelete() {
        boolean res = false;
        String isAuto = CommonProperties.getStringProperty(LOG_DELETE_AUTO);
        // Only the exact string "Y" enables auto-delete; "y" or "YES" leave it false.
        if (isAuto.equals("Y")) {
            res = true;
        }
        return res;
    }

    /**
     * 获得配置文件中有关日志删除的配置项目
     *
     * @return
     */
    public LogPeriod[] getPeriods() {
        // Expects entries separated by "::", each written as code#value. For example "a#1::b#2"
        // gives two periods, (a,1) and (b,2); text after a second '#' is ignored.
        String periods = CommonProperties.getStringProperty(LOG_SAVE_PERIODS);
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
     * 获得配置文件中日志查询的时候每页显示多少条
     *
     * @return
     */
    public int getPageSize() {
        String pageSize = CommonProperties.getStringProperty(LOG_QUERY_PAGESIZE);
        // A missing setting yields 0; any other value must parse as an int.
        if (pageSize == null) {
            return 0;
        } else {
            return Integer.parseInt(pageSize);
        }
    }

    /**
     * 保存日志记录
     *
     * @param log
     */
    public void saveLog(final Log log) {

        new HibernateTemplate().run(new HibernateCallback() {
            public Object execute() throws HibernateException {
                LogDAOImpl impl = new LogDAOImpl();
                impl.save(log);
                return true;
            }
        });


    }

    /**
     * 查询获得日志记录的总数
     *
     * @return
     */
    public long getSumLogRows(final String sql) {
        // The DAO count is cast to Long, so getCountForLog must return a Long.
        return (Long) new HibernateTemplate().run(new HibernateCallback() {
            public Object execute() throws HibernateException {

                LogDAOImpl impl = new LogDAOImpl();
                return impl.getCountForLog(sql);
            }
        });
    }


    /**
     * 通过sql语句来查询记录
     *
     * @param sql 查询的sql语句
     * @return 查询结果列表
     */
    public List<Log> getLogListBySql(final String sql) {
        return (List<Log>) new HibernateTemplate().runExt(new HibernateCallbackExt() {
            @Override
            public Object execute(Connection connection) throws HibernateException, SQLException {
                LogDAOImpl impl = new LogDAOImpl();
                // The caller's text is an HQL condition on the Log entity placed after "where";
                // results come newest first.
                return impl.findEntites("from Log where " + sql + " order by date desc ", new String[0]);
            }
        });
    }

    /**
     * 分页查询获得日志记录
     *
     * @param pageNo   页码
     * @param pageSize 每页显示多少记录
     * @return 查询结果列表
     */
    public List getLogList(final int pageNo, final int pageSize, final String sql) {

        return (List) new HibernateTemplate().runExt(new HibernateCallbackExt() {
            public Object execute(Connection connection) throws HibernateException, SQLException {

                LogDAOImpl impl = new LogDAOImpl();
                // Paging and ordering are done through a Criteria order on the entity's date
                // property, newest first.
                Order order = Order.desc("date");
                return impl.findList(pageNo, pageSize, sql, order);
            }
        });

    }


    public List getLogListByContion(final int pageNo, final int pageSize, final String sql) {
        return (List) new HibernateTemplate().run(new HibernateCallback() {
            public Object execute() throws HibernateException {
                // Oracle ROWNUM paging with 1-based pages: pageNo 3, pageSize 20 gives start 40
                // and end 60, so rows 41 to 60 are returned.
                int V_PAGE_ROWNUM_START = (pageNo - 1) * pageSize;
                int V_PAGE_ROWNUM_END = pageNo * pageSize;
                LogDAOImpl impl = new LogDAOImpl();
                StringBuffer sb = new StringBuffer();
                sb.append(" SELECT * FROM ( ");
                // Sorting happens in the innermost query, before ROWNUM is assigned, so row
                // numbers follow date order.
                sb.append("   SELECT ROW_.*,ROWNUM RN FROM ( ");
                // The alias P is what findEntites maps back to Log.
                sb.append(" select * from pllog P WHERE ");
                sb.append(sql);
                sb.append(" ORDER BY PLDATE DESC ");
                sb.append("  ) ROW_ ");
                sb.append(" )WHERE RN <= ");
                sb.append(V_PAGE_ROWNUM_END);
                sb.append(" AND RN > ");
                sb.append(V_PAGE_ROWNUM_START);
                return impl.findEntites(sb.toString(), new String[0], "P", Log.class);
            }
        });
    }

    /**
     * 通过sql语句进行删除日志
     *
     * @param sql 删除语句
     * @return 删除是否成功
     */
    public boolean deleteLogBySql(final String sql, final long curPeriod) {
        return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
            public Object execute() throws HibernateException {
                LogDAOImpl impl = new LogDAOImpl();
                // Runs the caller's delete statement, then records the deletion under the name
                // logAutoDeleter with the server's IP, stating the period in months.
                impl.createSQLQuery(sql, new String[0]);
                String result = "删除 " + curPeriod + " 个月之前的日志 ";
                writeLogDeleteLog("logAutoDeleter", getServerIP(), result, impl);
                return true;
            }
        });
    }

    /**
     * 获得服务器的ip，如果不能正确获得ip，返回127.0.0.1
     *
     * @return
     */
    private String getServerIP() {
        // Returned when the local host name cannot be resolved.
        String ip = "127.0.0.1";
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 更新数据库中多长时间之前的日志需要删除的时间段
     *
     * @param sysCfg
     * @return
     */
    public boolean savePeriod(final SystemCfg sysCfg) {
        // Upsert by name. A new config is saved with the service's userEntity; an existing row
        // keeps its id and only takes the new value and user.
        return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
            public Object execute() throws HibernateException {
                SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
                String sql = "from SystemCfg s where s.name = '" + sysCfg.getName() + "'";
                SystemCfg temp = impl.findEntity(sql);
                if (temp == null) {
                    sysCfg.setUserEntity(userEntity);
                    impl.save(sysCfg);
                } else {
                    temp.setName(sysCfg.getName());
                    temp.setValue(sysCfg.getValue());
                    temp.setUserEntity(userEntity);
                    impl.update(temp);
                }
                return true;
            }
        });
    }

    /**
     * 查询获得上次保存的日志删除时间段
     *
     * @return
     */
    public int getCurPeriod(final String type) {
        return (Integer) new HibernateTemplate().run(new HibernateCallback() {
            public Object execute() throws HibernateException {
                SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
                SystemCfg sysCfg = new SystemCfg();
                String sql;
                int curPeriod = 0;
                sql = " from SystemCfg s where s.name ='" + type + "'";
                sysCfg = impl.findEntity(sql);
                // No row gives 0; a stored value must parse as an int.
                if (sysCfg != null) {
                    curPeriod = Integer.parseInt(sysCfg.getValue());
                }
                return curPeriod;
            }
        });
    }

    /**
     * 通过时间段来删除日志记录
     *
     * @param deleteDate
     * @return
     */
    public boolean deleteLog(final String deleteDate) {
        return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
            public Object execute() throws HibernateException {
                LogDAOImpl impl = new LogDAOImpl();
                String delDate = deleteDate;
                // A row is removed only if it is on or before the date and differs from '删除',
                // '日志管理' and '一般操作' in all three columns. Rows written by writeLogDeleteLog carry
                // exactly these values, so deletion records survive.
                String sql = "delete from pllog where pltype<>'删除' and plmodule<>'日志管理' and pllogtype<>'一般操作' and pldate <= to_date(?,'yyyy-MM-dd') ";


                // The argument is a yyyy-MM-dd date, optionally followed by "##" and an extra SQL
                // condition, as in <date>##plmodule='x'. Only the date is bound as a parameter;
                // the condition is appended as written.
                if (deleteDate.contains("##")) {
                    String[] dateAndCondition = deleteDate.split("##");
                    delDate = dateAndCondition[0];
                    sql = "delete from pllog where pltype<>'删除' and plmodule<>'日志管理' and pllogtype<>'一般操作'  and pldate <= to_date(?,'yyyy-MM-dd') and " + dateAndCondition[1];
                }
                impl.createSQLQuery(sql, new String[] {delDate});
                // The deletion record is attributed to the user and client IP of the current
                // session.
                VCIInvocationInfo vcii = HibernateSessionFactory.getVciSessionInfo();
                String result = "删除 " + delDate + " 之前的日志 ";
                writeLogDeleteLog(vcii.userName, vcii.clientIPInfo, result, impl);

                return true;
            }
        });
    }

    /**
     * Inserts with database-side get_uuid() and sysdate; PLCONTENT and the other unlisted columns
     * stay null, and the message goes to PLRESULT. A null DAO is replaced with a fresh one.
     */
    public void writeLogDeleteLog(String userName, String ip, String result, LogDAOImpl impl) {
        if (impl == null) {
            impl = new LogDAOImpl();
        }
        String sql = "insert into pllog(ploid, pluser, plip, plresult, pldate, pltype, plmodule, pllogtype) values(get_uuid(),"
                + "?,"
                + "?,"
                + "?,"
                + "sysdate,"
                + "'删除',"
                + "'日志管理',"
                + "'一般操作'" + ")";
        impl.createSQLQuery(sql, new String[]{userName, ip, result});
    }

    public String getModuleAlias(final String modulePath) {

        return (String) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
                String res = "";
                LogDAOImpl impl = new LogDAOImpl();
                // PLRESOURCEC holds the module path and PLALIASNAME its display name.
                String sql = "SELECT T.PLALIASNAME FROM PLFUNCTION T WHERE T.PLRESOURCEC = ?";
                Object[] values = {modulePath};
                LinkedHashMap<String, Type> map = new LinkedHashMap<String, Type>();
                map.put("PLALIASNAME", StringType.INSTANCE);
                List<String> list = (List<String>) impl.findEntitesBySQL(sql, values, map);
                // Only the first match is used. No match, a null alias or the literal text "null"
                // all yield "".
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

    public String getRoleName(final String modulePath, final String userName) {
        return (String) new HibernateTemplate().runExt(new HibernateCallbackExt() {
            public Object execute(Connection paramConnection) throws HibernateException, SQLException {
                String res = "";
                LogDAOImpl impl = new LogDAOImpl();
                StringBuilder logSql = new StringBuilder();
                // Intersects roles granted the function with roles held by the user, taking the
                // first name. If the user has none in common, the lookup falls back to getMessage
                // on the same connection.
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
                Object[] values = {modulePath, userName};
                LinkedHashMap<String, Type> map = new LinkedHashMap<String, Type>();
                List<String> list = (List<String>) impl.findEntitesBySQL(logSql.toString(), values, map);
                if (list.size() != 0) {
                    res = list.get(0);
                } else {
                    res = getMessage(paramConnection, userName);
                }
                return res;
            }
        });
    }

    /**
     * Runs on the caller's connection and closes only its own statement and result set; an
     * SQLException yields "".
     */
    public String getMessage(Connection paramConnection, String userName) {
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
            pstmt = paramConnection.prepareStatement(logSql.toString());
            pstmt.setString(1, userName);
            rs = pstmt.executeQuery();
            LinkedHashMap<String, String> value = new LinkedHashMap<String, String>();
            while (rs.next()) {
                // Keyed by role type (column 2), so a later role of the same type replaces an
                // earlier one.
                value.put(rs.getString(2), rs.getString(1));
            }
            // A type "1" role is preferred, then type "2"; with neither, the result is null.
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
