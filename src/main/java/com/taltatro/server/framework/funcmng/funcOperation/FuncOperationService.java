/*
 * Reads and writes function-to-operation links in the plfuncoperation table, joining ploperation
 * for each operation's name, unique flag and description. Each method except saveFunOper wraps its
 * JDBC work in an anonymous HibernateCallbackExt. That callback is passed to
 * HibernateTemplate.runExt, which supplies the Connection and hands back the callback's result for
 * the caller to cast. saveFunOper instead goes through the Hibernate DAO via run. Inserts fill the
 * table's six columns by position, in the order id, function id, operation id, sort number, alias
 * and validity 1/0.
 */
package com.taltatro.server.framework.funcmng.funcOperation;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;

public class FuncOperationService extends BaseService {
    public FuncOperationService(UserEntity userEntity) {
        super(userEntity);
    }

    public FuncOperationService() {

    }

    /**
     * 模块操作保存
     *
     * @return boolean
     * @param funcOperations
     *            FuncOperation[]
     */
    public boolean saveFuncOperation(final FuncOperation[] funcOperations) {
        // Inserts every given link in one transaction, numbering them after the current highest
        // sort number, and returns true after the commit. The array needs at least one element,
        // because the starting number is read for the first element's function only.
        return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {

            public Object execute(Connection connection) throws HibernateException, SQLException {
                String sql = "insert into plfuncoperation values (?,?,?,?,?,?)";

                PreparedStatement pstmt = null;
                ResultSet rs = null;

                boolean returnFlag = false;
                // With auto-commit off, the inserts below become visible together at the commit.
                // If any statement throws, the commit is never reached.
                connection.setAutoCommit(false);
                // 得到模块操作最大排序号
                String tempSql =
                        "select decode(max(p.plno),null,-1,max(p.plno)) as plno from plfuncoperation p where p.plfuncoid = ?";
                // decode turns the null maximum of a function with no links into -1, so that after
                // the increment below a first link gets number 0.
                pstmt = connection.prepareStatement(tempSql);
                pstmt.setString(1, funcOperations[0].getFuncoid());

                rs = pstmt.executeQuery();
                int number = 0;
                if (rs.next()) {
                    number = rs.getInt("plno");
                }
                rs.close();
                pstmt.close();

                // Moves one past the current maximum. For example, existing numbers 0 to 2 give a
                // max of 2, so the first new row gets 3 and the next gets 4.
                number++;

                for (FuncOperation funcOperation : funcOperations) {
                    pstmt = connection.prepareStatement(sql);

                    pstmt.setString(1, funcOperation.getId());
                    pstmt.setString(2, funcOperation.getFuncoid());
                    pstmt.setString(3, funcOperation.getOperoid());
                    // The post-increment hands consecutive numbers to the elements in array order.
                    pstmt.setInt(4, number++);
                    pstmt.setString(5, funcOperation.getOperAlias());
                    pstmt.setInt(6, (funcOperation.getIsValid() == true) ? 1 : 0);

                    pstmt.execute();

                    pstmt.close();
                }

                connection.commit();
                returnFlag = true;
                return returnFlag;
            }
        });
    }

    /**
     * 更新模块操作
     *
     * @return boolean
     * @param id
     * @param alias
     * @param isSelected
     */
    public boolean updateFuncOperation(final String id, final String alias, final boolean isSelected) {
        // Sets the alias and validity of the link whose ploid equals id, then commits. It returns
        // true whether or not a row matched, since the update count is ignored.
        return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {

            public Object execute(Connection connection) throws HibernateException, SQLException {
                String sql =
                        "update plfuncoperation t set t.plalias = ? , t.PLISVALID = ? where t.ploid = ?";

                PreparedStatement pstmt = null;

                boolean returnFlag = false;
                connection.setAutoCommit(false);

                pstmt = connection.prepareStatement(sql);

                pstmt.setString(1, alias);
                pstmt.setInt(2, (isSelected == true) ? 1 : 0);
                pstmt.setString(3, id);

                pstmt.executeUpdate();

                connection.commit();

                pstmt.close();

                returnFlag = true;
                return returnFlag;
            }
        });
    }

    /**
     * 通过模块检索操作
     *
     * @return List
     * @param functionId
     * @param operateId
     * @param onlyIsValid
     */
    public List<FuncOperation> getFuncOperationByModule(final String functionId, final String operateId,
            final boolean onlyIsValid) {
        // Lists one function's links joined with their operation details. An empty operateId means
        // every operation of that function, and onlyIsValid keeps only rows with PLISVALID = 1.
        return (List<FuncOperation>) new HibernateTemplate().runExt(new HibernateCallbackExt() {

            public Object execute(Connection connection) throws HibernateException, SQLException {
                StringBuffer sql = new StringBuffer();

                PreparedStatement pstmt = null;
                ResultSet rs = null;

                sql.append("select p.*,o.plname,o.pluniqueflag,o.pldesc from plfuncoperation p,ploperation o where p.plfuncoid = ?");
                // The operation filter and its bound value are added under the same test, so
                // placeholders and bind indexes stay in step. A null operateId is not equal to "",
                // so it adds the filter and binds null, which in SQL matches no row.
                if (!"".equals(operateId)) {
                    sql.append(" and p.ploperoid = ?");
                }
                sql.append(" and o.ploid = p.ploperoid ");
                if (onlyIsValid) {
                    sql.append(" and p.PLISVALID = 1");
                }

                pstmt = connection.prepareStatement(sql.toString());
                // The index advances once per bound value. When operateId is given, functionId
                // binds to position 1 and operateId to position 2.
                int index = 1;
                pstmt.setString(index++, functionId);
                if (!"".equals(operateId)) {
                    pstmt.setString(index++, operateId);
                }

                rs = pstmt.executeQuery();

                // Empty when nothing matches. The query has no ORDER BY, so the database decides
                // the row order rather than plno.
                List<FuncOperation> ls = new ArrayList<FuncOperation>();

                while (rs.next()) {
                    FuncOperation funcOperation = new FuncOperation();
                    funcOperation.setId(rs.getString("ploid"));
                    funcOperation.setFuncoid(rs.getString("plfuncoid"));
                    funcOperation.setOperoid(rs.getString("ploperoid"));
                    funcOperation.setOperName(rs.getString("plname"));
                    funcOperation.setOperAlias(rs.getString("plalias"));
                    funcOperation.setOperIndntify(rs.getString("pluniqueflag"));
                    funcOperation.setOperDesc(rs.getString("pldesc"));
                    funcOperation.setNumber(rs.getInt("plno"));
                    // Any non-zero PLISVALID reads as valid.
                    funcOperation.setIsValid(rs.getInt("PLISVALID") != 0);

                    ls.add(funcOperation);
                }

                rs.close();
                pstmt.close();

                return ls;
            }
        });
    }

    /**
     * 通过模块和唯一标识检索操作
     *
     * @return FuncOperation
     * @param funcId
     * @param identify
     */
    public FuncOperation getFuncOperationByIdentify(final String funcId, final String identify) {
        // Finds a function's link whose operation carries the given unique flag, reading only the
        // first matching row.
        return (FuncOperation) new HibernateTemplate().runExt(new HibernateCallbackExt() {

            public Object execute(Connection connection) throws HibernateException, SQLException {
                StringBuffer sql = new StringBuffer();

                PreparedStatement pstmt = null;
                ResultSet rs = null;

                sql.append("select p.*,o.plname,o.pluniqueflag,o.pldesc from plfuncoperation p,ploperation o where p.plfuncoid = ?");
                sql.append(" and o.pluniqueflag = ?");
                sql.append(" and o.ploid = p.ploperoid ");

                pstmt = connection.prepareStatement(sql.toString());
                pstmt.setString(1, funcId);
                pstmt.setString(2, identify);

                rs = pstmt.executeQuery();

                // Returned as-is when no row matches. A miss therefore shows up as an object with
                // a null id, number 0 and isValid true, rather than as null.
                FuncOperation funcOperation = new FuncOperation();

                if (rs.next()) {
                    funcOperation = new FuncOperation();
                    funcOperation.setId(rs.getString("ploid"));
                    funcOperation.setFuncoid(rs.getString("plfuncoid"));
                    funcOperation.setOperoid(rs.getString("ploperoid"));
                    funcOperation.setOperName(rs.getString("plname"));
                    funcOperation.setOperAlias(rs.getString("plalias"));
                    funcOperation.setOperIndntify(rs.getString("pluniqueflag"));
                    funcOperation.setOperDesc(rs.getString("pldesc"));
                    funcOperation.setNumber(rs.getInt("plno"));
                    funcOperation.setIsValid(rs.getInt("PLISVALID") != 0);
                }

                rs.close();
                pstmt.close();

                return funcOperation;
            }
        });
    }

    /**
     * 删除模块操作
     *
     * @return boolean
     * @param funcOperation
     */
    public boolean deleteFuncOperation(final FuncOperation funcOperation) {
        // Deletes every link for the argument's function and operation pair, using only those two
        // fields, and returns true regardless of how many rows were removed. It leaves the
        // connection's auto-commit setting untouched and issues no commit of its own.
        return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {

            public Object execute(Connection connection) throws HibernateException, SQLException {
                String sql =
                        "delete from plfuncoperation where plfuncoid = ? and ploperoid = ? ";

                PreparedStatement pstmt = null;

                pstmt = connection.prepareStatement(sql);
                pstmt.setString(1, funcOperation.getFuncoid());
                pstmt.setString(2, funcOperation.getOperoid());
                pstmt.execute();
                pstmt.close();

                return true;
            }
        });
    }

    /**
     * 增加方法保存功能操作
     *
     * @param entity
     * @return 主键
     */
    public String saveFunOper(final FuncOperation entity) {
        // Persists the entity through the Hibernate DAO and returns its id as read after save.
        return (String) new HibernateTemplate().run(new HibernateCallback() {
            public Object execute() throws HibernateException {
                // A fresh DAO instance is created for each call; no DAO state is kept on the
                // service.
                FuncOperationDao funopdao = new FuncOperationDaoImpl();
                funopdao.save(entity);
                return entity.getId();
            }
        });
    }

    /**
     * 模块操作保存
     *
     * @param funcOperation
     *        FuncOperation, entity
     * @return boolean
     */
    public boolean saveFuncOperation2(final FuncOperation funcOperation) {
        // Inserts a single link using the entity's own sort number instead of computing the next
        // free one, then commits.
        return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {

            public Object execute(Connection connection) throws HibernateException, SQLException {
                String sql = "insert into plfuncoperation values (?,?,?,?,?,?)";

                PreparedStatement pstmt = null;
                ResultSet rs = null;

                boolean returnFlag = false;
                connection.setAutoCommit(false);
                pstmt = connection.prepareStatement(sql);

                pstmt.setString(1, funcOperation.getId());
                pstmt.setString(2, funcOperation.getFuncoid());
                pstmt.setString(3, funcOperation.getOperoid());
                // The long sort number is cast to int, so a value outside the int range keeps only
                // its low 32 bits.
                pstmt.setInt(4, (int) funcOperation.getNumber());
                pstmt.setString(5, funcOperation.getOperAlias());
                pstmt.setInt(6, (funcOperation.getIsValid() == true) ? 1 : 0);

                pstmt.execute();

                pstmt.close();

                connection.commit();

                returnFlag = true;
                return returnFlag;
            }
        });
    }

    /**
     * 选择相同的操作
     *
     * @param dataOperName,
     *        plFuncOid
     * @return boolean
     */
    public boolean selSameOper(final String dataOperName, final String plFuncOid) {
        // Reports whether the function already has a link to an operation with the given name.
        return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {

            public Object execute(Connection connection) throws HibernateException, SQLException {
                boolean same = false;
                PreparedStatement pstmt = null;
                ResultSet rs = null;
                // The subquery matches every operation row bearing that name, so the outer query
                // can find links to any of them.
                String sql = new StringBuilder(
                        "select * from plfuncoperation where ploperoid in (select ploid from ploperation where plname=?")
                                .append(") and plfuncoid=?")
                                .toString();
                pstmt = connection.prepareStatement(sql);
                pstmt.setString(1, dataOperName);
                pstmt.setString(2, plFuncOid);
                rs = pstmt.executeQuery();
                // The loop only sets the flag, so one match or several give true, and no match
                // gives false.
                while (rs.next()) {
                    same = true;
                }
                rs.close();
                pstmt.close();
                return same;
            }
        });
    }

    /**
     * 更新模块操作
     *
     * @param funcOperation,
     *        dataOperName, plFuncOid
     * @return boolean
     */
    public boolean updateOperation(final FuncOperation funcOperation, final String dataOperName,
            final String plFuncOid) {
        // Rewrites the sort number, alias and validity of the function's links to operations named
        // dataOperName. The function is taken from plFuncOid rather than from the entity, and
        // every link to a same-named operation is changed. It returns true without checking the
        // row count and issues no commit of its own.
        return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {

            public Object execute(Connection connection) throws HibernateException, SQLException {
                PreparedStatement pstmt = null;
                boolean returnFlag = false;
                String sql = new StringBuilder(
                        "update plfuncoperation set plno = ? , plalias = ? , plisvalid = ?   where plfuncoid=?")
                                .append(" and ploperoid in (select ploid from ploperation where plname=?")
                                .append(")")
                                .toString();

                pstmt = connection.prepareStatement(sql);
                pstmt.setInt(1, (int) funcOperation.getNumber());
                pstmt.setString(2, funcOperation.getOperAlias());
                pstmt.setInt(3, (funcOperation.getIsValid() == true) ? 1 : 0);
                pstmt.setString(4, plFuncOid);
                pstmt.setString(5, dataOperName);
                pstmt.executeUpdate();
                pstmt.close();
                returnFlag = true;
                return returnFlag;
            }
        });
    }
}
