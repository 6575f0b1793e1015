/*
 * Manages Operate records. Each public method hands a callback to a new HibernateTemplate, using
 * run for DAO and HQL work and runExt for plain JDBC on the supplied Connection, and every
 * callback builds its own OperateDaoImpl. saveOperate and updateOperate refuse a record whose
 * name, identify or sequence is already used by another id, answering with a code instead of the
 * id, and attach the service's user entity before writing. Reads cover lookups by id, identify or
 * name, the full list sorted by name, operations not linked to a given module, and a reference
 * check against plfuncoperation. getAllOperitions needs a row count first, which
 * getAllOperitionsNum supplies.
 */
package com.taltatro.server.framework.funcmng.operate;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.objects.UserEntity;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;

/**
 * 说明：操作数据服务
 */
public class OperateService extends BaseService
{
    /**
     * Keeps the given user entity in BaseService; save, update and delete set it on the Operate
     * they write.
     */
    public OperateService(UserEntity userEntity)
    {
        super(userEntity);
    }

    public OperateService()
    {
        super();
    }

    /**
     * 新建操作
     * @param operate  要操作的操作实例
     * @return - "1" : 操作名称不是唯一索引
     *         - "2" : 操作标识不是唯一性
     *         - "3" : 操作排序结果值不是唯一性
     *         - oid : 操作成功时，返回oid
     */
    public String saveOperate(final Operate operate)
    {
        // The three uniqueness checks run in order and stop at the first clash, so an operate
        // whose name and identify both exist on other records yields "1", not "2"; only when all
        // three pass is the record saved and its id returned.
        return (String) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                OperateDaoImpl operateDaoImpl = new OperateDaoImpl();
                //---name不能相同
                String hql = "from Operate where name = ? and id <> ?";
                // The id <> ? clause keeps a record from clashing with its own row; the id is
                // bound as text through String.valueOf.
                List list = operateDaoImpl.findEntites(hql, new Object[]{operate.getName(), String.valueOf(operate.getId())});
                if (list.size() > 0)
                {
                    return "1";
                }
                //---identify不能相同
                hql = "from Operate where identify = ? and id <> ?";
                list = operateDaoImpl.findEntites(hql, new Object[]{operate.getIdentify(), String.valueOf(operate.getId())});
                if (list.size() > 0)
                {
                    return "2";
                }
                //---sequence不能相同
                hql = "from Operate where sequence = ? and id <> ?";
                list = operateDaoImpl.findEntites(hql, new Object[]{operate.getSequence(), String.valueOf(operate.getId())});
                if (list.size() > 0)
                {
                    return "3";
                }
                // The service's user entity is set on the operate before the DAO writes it.
                operate.setUserEntity(userEntity);
                operateDaoImpl.save(operate);
                // The id is read after save, so it is whatever id the save left on the object.
                return operate.getId();
            }
        });
    }

    /**
     * 更新操作
     * @param operate  要更新的操作实例
     * @return - "1" : 操作名称不是唯一索引
     *         - "2" : 操作标识不是唯一性
     *         - "3" : 操作排序结果值不是唯一性
     *         - oid : 操作成功时，返回oid
     */
    public String updateOperate(final Operate operate)
    {
        // Uses the same checks and return codes as saveOperate; the only difference is that the
        // record is written with saveOrUpdate rather than save.
        return (String) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                OperateDaoImpl operateDaoImpl = new OperateDaoImpl();
                //---- name不能相同
                String hql = "from Operate where name = ? and id <> ? ";
                // Example: updating record X while keeping its name, row X matches the name but is
                // excluded by id <> X, so the list is empty and the check passes.
                List list = operateDaoImpl.findEntites(hql, new Object[]{operate.getName(), String.valueOf(operate.getId())});
                if (list.size() > 0)
                {
                    return "1";
                }
                //----  identify 不能相同
                hql = "from Operate where identify = ? and id <> ? ";
                list = operateDaoImpl.findEntites(hql, new Object[]{operate.getIdentify(), String.valueOf(operate.getId())});
                if (list.size() > 0)
                {
                    return "2";
                }
                //----  sequence 不能相同
                hql = "from Operate where sequence = ? and id <> ? ";
                list = operateDaoImpl.findEntites(hql, new Object[]{operate.getSequence(), String.valueOf(operate.getId())});
                if (list.size() > 0)
                {
                    return "3";
                }
                operate.setUserEntity(userEntity);
                operateDaoImpl.saveOrUpdate(operate);
                return operate.getId();
            }
        });
    }

    /**
     * 判断操作是否能更新或者删除
     * @param operateId  操作id
     * @return 如果能更新或者删除返回0,否则返回1
     */
    public int checkOperateIsReferenced(final String operateId)
    {
        //-- 已被功能模块引用时返回1
        return (Integer) new HibernateTemplate().runExt(new HibernateCallbackExt()
        {
            // Returns 1 as soon as one plfuncoperation row points at this operation id, and 0 when
            // none does; only the first row is read.
            public Object execute(Connection conn)
                    throws HibernateException, SQLException
            {
                PreparedStatement pstmt = null;
                ResultSet rs = null;
                String sql = " select ploid from plfuncoperation p where p.ploperoid = ?" ;
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, String.valueOf(operateId));
                rs = pstmt.executeQuery();
                if (rs.next())
                {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * 删除操作
     * @param id  操作id
     * @return true
     */
    public boolean deleteOperate(final String id)
    {
        // Loads the record by id, sets the service's user entity on it, then deletes it; the
        // callback itself only ever returns true.
        return (Boolean) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                OperateDaoImpl operateDaoImpl = new OperateDaoImpl();
                Operate operate = operateDaoImpl.getById(id);
                operate.setUserEntity(userEntity);
                operateDaoImpl.delete(operate);
                return true;
            }
        });
    }

    /**
     * 检索所有的操作定义
     * @return 所有的操作的列表
     */
    public List<Operate> getOperateTreeList()
    {
        return (List<Operate>) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                OperateDaoImpl operateDaoImpl = new OperateDaoImpl();
                // The query sorts by name, so callers receive the list already ordered.
                String hql = "from Operate order by name";
                return operateDaoImpl.findEntities(hql);
            }

        });
    }

    /**
     * 检索不属于当前功能模块的所有操作
     * @param moduleId  功能模块ID
     * @return 所有的操作列表
     */
    public List<Operate> getOtherOperateListByModule(final String moduleId)
    {
        return (List<Operate>) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                OperateDaoImpl operateDaoImpl = new OperateDaoImpl();
                StringBuffer sql = new StringBuffer();
                // Native SQL: {t.*} lets the DAO map the ploperation columns under alias t onto
                // Operate, and the subquery drops every operation linked to the module through
                // plfuncoperation.
                sql.append(" select {t.*} from ploperation t where t.ploid not in (");
                sql.append(" select ploperoid from plfuncoperation where plfuncoid = ?");
                sql.append(" ) order by t.plname ");
                // The alias "t" and Operate.class passed here must match the {t.*} placeholder in
                // the query text.
                return operateDaoImpl.findEntites(sql.toString(), new Object[]{String.valueOf(moduleId)}, "t", Operate.class);
            }
        });
    }

    /**
     * 根据标识识符查找操作
     * @param identify  操作标识符
     * @return 此操作标识对应的操作实例
     */
    public Operate getOperateByIdentify(final String identify)
    {
        return (Operate) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                OperateDaoImpl operateDaoImpl = new OperateDaoImpl();
                String hql = "from Operate where identify = ? ";
                // Returns whatever single entity findEntity yields for this identify; saveOperate
                // and updateOperate keep identify unique across records.
                return operateDaoImpl.findEntity(hql, new Object[]{identify});
            }
        });
    }

    /**
     * 根据名称查找操作
     * @param name  操作名称
     * @return 此操作名称对应的操作实例
     */
    public Operate fetchOperateTypeByName(final String name)
    {
        return (Operate) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                OperateDaoImpl operateDaoImpl = new OperateDaoImpl();
                String hql = "from Operate where name = ? ";
                // Same lookup as getOperateByIdentify but on name, which save and update also keep
                // unique.
                return operateDaoImpl.findEntity(hql, new Object[]{name});
            }

        });
    }

    /**
     * 根据操作ID查找业务操作信息
     * @param id  操作ID
     * @return 一条操作信息
     */
    public Operate getOperatetById(final String id)
    {
        return (Operate) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                OperateDaoImpl operateDaoImpl = new OperateDaoImpl();
                return operateDaoImpl.loadById(id);
            }
        });
    }

    /**
     * 得到操作的总数
     * @return 返回操作的总数
     */
    public Integer getAllOperitionsNum()
    {
        // Counts rows by stepping through a full select of ploperation rather than a COUNT query,
        // and logs the first column of every row along the way: with three rows it writes three
        // log lines and returns 3.
        return (Integer) new HibernateTemplate().runExt(new HibernateCallbackExt()
        {
            public Object execute(Connection conn)
                    throws HibernateException, SQLException
            {
                int size = 0;
                PreparedStatement pstmt = null;
                ResultSet rs = null;
                String sql = "select * from ploperation";
                pstmt = conn.prepareStatement(sql);
                rs = pstmt.executeQuery();

                while (rs.next())
                {
                    size++;
                    ServerWithLog4j.logger.info(rs.getString(1));
                }
                return size;
            }
        });
    }

    /**
     * 取得所有功能操作信息
     * @param size 结果数组的行数
     * @return 操作信息以二维字符串数组返回
     */
    public String[][] getAllOperitions(final int size)
    {
        // Copies the first six columns of every ploperation row into a size-by-six array, turning
        // SQL nulls into empty strings.
        return (String[][]) new HibernateTemplate().runExt(new HibernateCallbackExt()
        {
            public Object execute(Connection conn)
                    throws HibernateException, SQLException
            {
                String[][] operationRows;
                // size is expected to be at least the row count, as returned by
                // getAllOperitionsNum; a row beyond size would index outside the array, and rows
                // left unused keep null entries.
                operationRows = new String[size][6];
                PreparedStatement pstmt = null;
                ResultSet rs = null;
                String sql = "select * from ploperation";
                pstmt = conn.prepareStatement(sql);
                rs = pstmt.executeQuery();
                int count = 0;
                while (rs.next())
                {
                    for (int i = 0; i < 6; i++)
                    {
                        // Columns are read by position 1 to 6, so the table's column order decides
                        // what lands in each slot.
                        if (rs.getString(i + 1) == null)
                        	operationRows[count][i] = "";
                        else
                        	operationRows[count][i] = rs.getString(i + 1);
                    }
                    count++;
                }
                return operationRows;
            }
        });
    }
}
