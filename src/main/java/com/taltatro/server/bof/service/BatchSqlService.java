/*
 * Runs an array of raw SQL statements as JDBC batches on the connection of the current Hibernate
 * session, sending the batch every 200 statements, and a synchronized getter hands out one lazily
 * created instance.
 */
package com.taltatro.server.bof.service;

import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * 类描述:批量执行SQL <br>
 */
public class BatchSqlService
{
    private static BatchSqlService instance = null;

    private BatchSqlService()
    {

    }

    public static synchronized BatchSqlService getInstance()
    {
        if (instance == null)
        {
            instance = new BatchSqlService();
        }

        return instance;
    }

    /**
     * 方法描述:批量执行SQL更新操作，该方法使用Statement 进行执行，每200条执行一次批处理 <br>
     *
     * @param sqls
     * @return
     * @throws HibernateException
     * @throws SQLException
     */
    public boolean executeUpdateSqls(String[] sqls) throws HibernateException, SQLException
    {
        boolean rs = false;

        Session session = HibernateSessionFactory.getSession();

        Statement st = null;

        try
        {
            st = session.connection().createStatement();

            for (int i = 0; i < sqls.length; i++)
            {
                st.addBatch(sqls[i]);

                // Sends the batch after every 200th statement: with 450 statements, batches run
                // after the 200th and the 400th, and 50 stay queued.
                if ((i + 1) % 200 == 0)
                {
                    st.executeBatch(); // 执行批处理
                }
            }

            // Sends the remainder, so 450 % 200 = 50 statements run here; an empty array skips
            // both sends and still returns true.
            if (sqls.length % 200 != 0)
            {
                st.executeBatch();
            }

            rs = true;
        }
        finally
        {

            // Only the statement is closed, not the session obtained above.
            if (st != null)
            {
                st.close();
                st = null;
            }
        }

        // The method either returns true or throws, because any exception leaves before rs is set.
        return rs;
    }
}
