/*
 * Runs one native SQL update through the current Hibernate session, optionally binding positional
 * parameters from a map whose keys are index strings, and reports whether any row changed.
 */
package com.taltatro.server.bof.service;

import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 类描述:自定义SQL服务类
 */
public class CustomSqlService
{
    private static CustomSqlService instance = null;

    private CustomSqlService()
    {

    }

    public static synchronized CustomSqlService getInstance()
    {
        if (instance == null)
        {
            instance = new CustomSqlService();
        }

        return instance;
    }

    public boolean executeUpdateSql(String sql) throws HibernateException
    {
        boolean rs = false;

        Session session = HibernateSessionFactory.getSession();

        // The session is used as the factory returns it; this class neither opens nor closes it.
        SQLQuery query = session.createSQLQuery(sql);

        int result = query.executeUpdate();

        // Zero affected rows gives false, while a failing statement throws HibernateException
        // instead of returning false.
        if (result > 0)
        {
            rs = true;
        }

        return rs;
    }


    /**
     * 方法描述:执行带参数的更新SQL，键必需为从0开始增加的整数字符串 <br>
     *
     * @param sql    带?的SQL语句
     * @param params SQL语句中的参数
     * @return 是否执行成功(受影响行数不为0的情况下)
     * @throws HibernateException
     */
    public boolean executeUpdateSql(String sql, Map<String, String> params) throws HibernateException
    {
        boolean rs = false;

        Session session = HibernateSessionFactory.getSession();

        SQLQuery query = session.createSQLQuery(sql);

        // fill params
        if (params != null && params.size() > 0)
        {
            Set<String> keys = params.keySet();

            for (Iterator<String> it = keys.iterator(); it.hasNext(); )
            {
                String key = it.next();

                // Each key is parsed as the position of a ?, so key "0" binds the first and "1"
                // the second; a non-integer key throws NumberFormatException, and every value is
                // bound as a String.
                query.setParameter(Integer.valueOf(key), params.get(key));
            }
        }

        int result = query.executeUpdate();

        if (result > 0)
        {
            rs = true;
        }

        return rs;
    }
}
