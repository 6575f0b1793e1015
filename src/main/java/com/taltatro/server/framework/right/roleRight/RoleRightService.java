/*
 * Maintains role rights stored in PLROLERIGHT, running each public method inside
 * HibernateTemplate.run with a fresh RoleRightDaoImpl. Removal goes through bulk HQL deletes,
 * either of all rights of one type for a role or of one function at a time. saveRoleRight deletes
 * a role's rights of one type and then inserts the given array, while the two reAdd methods only
 * insert, one of them skipping functions the role already holds with that type. All three insert
 * through batchSaveRoleRight, which binds rows with prepareCreateBOPsmt on the session's JDBC
 * connection. Queries return rights by role and type, by a pair of types, or by user name through
 * pluser and pluserrole.
 */
package com.taltatro.server.framework.right.roleRight;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.HibernateException;

/**
 * 说明：角色权限服务
 */
public class RoleRightService extends BaseService
{
    public RoleRightService()
    {
        super();
    }

    /**
     * Stores the user entity in BaseService; clearRoleRight builds one from the session when none
     * is set.
     */
    public RoleRightService(UserEntity userEntity)
    {
        super(userEntity);
    }

    /**
     * 清空角色的权限信息
     * @param roleId  角色ID
     * @param rightType  权限类型
     * @return 成功返回true，否则返回false
     */
    public boolean clearRoleRight(final String roleId, final int rightType)
    {
        return (Boolean) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException, SQLException, VCIError
            {
            	RoleRightDaoImpl roleRightDaoImpl = new RoleRightDaoImpl();
                // Without a user entity, one is built from the current VCI session's client IP and
                // user name with a fixed module label, and it is assigned to the service field, so
                // later calls reuse it.
                if(userEntity == null)
                {
                	userEntity = new UserEntity();
                	VCIInvocationInfo vcii = HibernateSessionFactory.getVciSessionInfo();
                	userEntity.setIp(vcii.clientIPInfo);
                	userEntity.setModule("功能模块授权");
                	userEntity.setUserName(vcii.userName);
                }

                    // Bulk HQL delete of every right of this type for the role; roleId is trimmed
                    // first, and rightType is cast to short to match the short rightType property.
                    String hql = "delete RoleRight where roleId = ? and rightType=?";
                    roleRightDaoImpl.createQuery(hql, new Object[]{roleId.trim(), (short)rightType});
                return true;
            }
        });
    }

    /**
     * 保存角色权限
     * @param roleRights  角色权限数组
     * @param roleId  角色权限
     * @param rightType  权限类型
     * @return 成功返回true，否则返回false
     */
    public boolean saveRoleRight(final RoleRight[] roleRights, final String roleId,final int rightType)
    {

        // Replaces the role's rights of one type: existing rows of that type are deleted first and
        // the array is batch-inserted afterwards, so earlier rights of that type do not remain
        // alongside the new ones.
        return (Boolean) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException, SQLException
            {
                RoleRightDaoImpl roleRightDaoImpl = new RoleRightDaoImpl();
                String hql = "delete RoleRight where rightType = ? and roleId = ? ";
                roleRightDaoImpl.createQuery(hql, new Object[]{(short)rightType, roleId});
                // Each row is written from the values on its own RoleRight, with repeated function
                // ids in the array dropped.
                batchSaveRoleRight(roleRights, roleId, rightType);
                return true;
            }
        });
    }

    /**
     * 删除角色权限
     * @param roleRights  角色权限数组
     * @param roleId  角色权限
     * @return 成功返回true
     */
    public boolean removeRoleRight(final RoleRight[] roleRights, final String roleId)
    {
        return (Boolean) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException, SQLException
            {
                String hql = "delete RoleRight where funcId = ? and roleId = ?";
                RoleRightDaoImpl roleRightDaoImpl = new RoleRightDaoImpl();
                // Deletes once per array entry, matching on that entry's function id and role id;
                // an empty array deletes nothing and still returns true.
                for (int i = 0; i < roleRights.length; i++)
                {
                    RoleRight roleRight = roleRights[i];
                    roleRightDaoImpl.createQuery(hql, new Object[]{roleRight.getFuncId(), roleRight.getRoleId()});
                }

                return true;
            }
        });
    }

    /**
     * 批量保存功能权限
     * @param roleRights 功能数组
     * @param roleId 角色ID
     * @param rightType 权限类型
     */
    private void batchSaveRoleRight(RoleRight[] roleRights, String roleId, int rightType) throws HibernateException, SQLException
    {
        // Raw JDBC on the session's connection, listing ten columns in the order
        // prepareCreateBOPsmt binds them.
        String sql = "insert into PLROLERIGHT (PLROLEOID, PLFUNCOID, PLRIGHTTYPE, PLRIGHTVALUE, PLCREATEUSER, PLCREATETIME, PLUPDATEUSER, PLUPDATETIME, PLLICENSORS, PLOID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement pst = null;
        try
        {
            pst = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
            // Batches are sent every 200 input positions: with 450 distinct rights, executeBatch
            // runs after entries 200 and 400, and the final call sends the last 50.
            int batchSize = 200;
            // Tracks function ids already queued, so only the first RoleRight per function id in
            // the array is inserted; a later entry with the same function id is skipped even if it
            // belongs to another role.
            Set<String> roleOidHasFunctionOid = new HashSet<String>();
            for (int i = 0; i < roleRights.length; i++)
            {
                RoleRight roleRight = roleRights[i];
                String roleOidFuncOid = roleRight.getFuncId();
                if (!roleOidHasFunctionOid.contains(roleOidFuncOid))
                {
                    roleOidHasFunctionOid.add(roleOidFuncOid);
                    prepareCreateBOPsmt(pst, roleRight);
                    pst.addBatch();
                    // The test uses the input index i, so a flush happens only when the entry at a
                    // multiple-of-200 position is itself queued; if that entry was a skipped
                    // duplicate, the batch keeps growing until the next such position or the final
                    // call.
                    if ((i + 1) % batchSize == 0)
                    {
                        //--装满了就提交
                        pst.executeBatch();
                    }
                }
            }
            //--提交所有的
            pst.executeBatch();
        }
        finally
        {
            // The statement is closed in finally, so a failed batch still releases it; the
            // connection is not closed here.
            if (pst != null)
            {
                pst.close();
            }
        }
    }

    /**
     * 插入功能权限
     * @param pst pst
     * @param roleRight 功能权限
     * @throws SQLException sql异常
     */
    private void prepareCreateBOPsmt(PreparedStatement pst, RoleRight roleRight) throws SQLException
    {
        // Binds the ten placeholders in insert-column order; every value, including the role id
        // and the PLOID key from getId, comes from roleRight, so the caller must supply the ids.
        pst.setString(1, roleRight.getRoleId());
        pst.setString(2, roleRight.getFuncId());
        pst.setShort(3, roleRight.getRightType());
        pst.setLong(4, roleRight.getRightValue());
        pst.setString(5, roleRight.getCreateUser());
        // Create and modify times are converted to Timestamp through their millisecond values;
        // both must be non-null, or getTime throws.
        pst.setTimestamp(6, new Timestamp(roleRight.getCreateTime().getTime()));
        pst.setString(7, roleRight.getModifyUser());
        pst.setTimestamp(8, new Timestamp(roleRight.getModifyTime().getTime()));
        pst.setString(9, roleRight.getLicensor());
        pst.setString(10, roleRight.getId());
    }

    /**
     * 重新给角色添加权限，将已有的权限过滤掉
     * @param roleRights 功能
     * @param roleId  角色ID
     * @param rightType  权限类型
     * @return 成功返回true，否则返回false
     */
    public boolean reAddRoleRight(final RoleRight[] roleRights, final String roleId, final int rightType)
    {

        return (Boolean) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException, SQLException
            {

                RoleRightDaoImpl roleRightDaoImpl = new RoleRightDaoImpl();
                String hql = "from RoleRight where rightType = ? and roleId = ? ";
                // Existing rights of this type for the role are read first, so their function ids
                // can be filtered out of the input.
                List<RoleRight> myRoleRights = roleRightDaoImpl.findEntites(hql, new Object[]{(short) rightType, roleId});
                List<String> funcIds = new ArrayList<String>();
                // A null result is treated like an empty list, so every incoming right is kept.
                if (myRoleRights != null)
                {
                    for (RoleRight roleRight: myRoleRights)
                    {
                        funcIds.add(roleRight.getFuncId());
                    }
                }
                // Keeps only incoming rights whose function id is not already stored: with A and B
                // stored and A and C given, only C is inserted.
                List<RoleRight> roleRightList = new ArrayList<RoleRight>();
                for(RoleRight right: roleRights)
                {
                    if(!funcIds.contains(right.getFuncId()))
                    {
                        roleRightList.add(right);
                    }
                }
                // No delete precedes this insert, so stored rights stay as they are and only the
                // filtered ones are added.
                batchSaveRoleRight(roleRightList.toArray(new RoleRight[roleRightList.size()]), null, rightType);
                return true;
            }
        });
    }


    /**
     * 重新给角色添加权限，不检查已有的权限
     * @param roleRights 需要添加的权限
     * @param rightType  权限类型
     */
    public boolean reAddRoleRightWithNoCheck(final RoleRight[] roleRights,  final int rightType)
    {

        return (Boolean) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException, SQLException
            {
                // Nothing is checked against stored rows; every right is inserted except repeats
                // of a function id within the array itself.
                batchSaveRoleRight(roleRights, null, rightType);
                return true;
            }
        });
    }



    /**
     * 根据角色ID和权限类型来获取角色权限信息
     * @param roleId  角色ID
     * @param rightType  权限类型
     * @return 当前权限类型的角色权限信息列表
     */
    public List<RoleRight> getRoleRightList(final String roleId, final int rightType)
    {
        return (List<RoleRight>) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                RoleRightDaoImpl roleRightDaoImpl = new RoleRightDaoImpl();
                String hql = "";
                // A rightType of 0 drops the type filter and returns every right the role holds.
                if (rightType == 0)
                {
                    //权限类型为0时查询角色的全部权限
                    hql = "from RoleRight where roleId = ? ";
                    return roleRightDaoImpl.findEntites(hql, new Object[]{roleId});
                }
                else
                {
                    hql = "from RoleRight where rightType = ? and roleId = ? ";
                    return roleRightDaoImpl.findEntites(hql, new Object[]{(short) rightType, roleId});
                }
            }
        });
    }

    /**
     * 根据权限类型查询角色权限
     * @param rightType  权限类型，取前两个
     * @return 角色权限列表
     */
    public List getRoleRightListByType(final String[] rightType)
    {

        return (List) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                RoleRightDaoImpl roleRightDaoImpl = new RoleRightDaoImpl();
                // Native SQL despite the hql name; only rightType[0] and rightType[1] are used, so
                // the array needs at least two entries, and any further entries are ignored.
                String hql = "select * from PLROLERIGHT r where r.PLRIGHTTYPE in (? , ?)";
                // Both types are bound as strings, and the alias "r" with RoleRight.class tells
                // the DAO how to map the rows.
                return roleRightDaoImpl.findEntites(hql, new String[]{String.valueOf(rightType[0]), String.valueOf(rightType[1])},"r",RoleRight.class);
                }

        });
    }

    /**
     * 根据模块信息获取角色权限
     * @param funcId 模块ID
     * @param userName 用户名
     * @return 定义的角色权限
     */
    public List<RoleRight> getRoleRightByModule(final String funcId, final String userName)
    {
        return (List<RoleRight>) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                RoleRightDaoImpl roleRightDaoImpl = new RoleRightDaoImpl();
                StringBuffer sql = new StringBuffer();
                // Walks from the user name to the pluser id, then to role ids in pluserrole, and
                // returns the plroleright rows of those roles for the given function.
                sql.append("select {t.*} from plroleright t where t.plroleoid in (");
                sql.append("  select u.plroleuid from pluserrole u where u.pluseruid in (");
                sql.append("    select pluid from pluser where plusername = ?");
                sql.append("  )");
                sql.append(") and t.plfuncoid = ?");
                // Parameters follow placeholder order: the user name for the innermost subquery
                // first, then the function id.
                return roleRightDaoImpl.findEntites(sql.toString(), new Object[]{String.valueOf(userName), String.valueOf(funcId)}, "t", RoleRight.class);
            }
        });
    }

    /**
     * 检索用户的所有权限
     * @param userName  用户名
     * @return 返回角色权限列表
     */
    public List<RoleRight> getRoleRightByUserName(final String userName)
    {
        return (List<RoleRight>) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                RoleRightDaoImpl roleRightDaoImpl = new RoleRightDaoImpl();
                StringBuffer sql = new StringBuffer();
                // Follows the same user-to-role path without a function filter; a function granted
                // through two of the user's roles comes back as two rows, one per role.
                sql.append("  select {r.*} from plroleright r where r.plroleoid in (");
                sql.append("    select u.plroleuid from pluserrole u where u.pluseruid in (");
                sql.append("      select pluid from pluser where plusername = ?");
                sql.append("    )");
                sql.append("  ) ");
                return roleRightDaoImpl.findEntites(sql.toString(), new Object[]{String.valueOf(userName)}, "r", RoleRight.class);
            }
        });
    }

    /**
     * 检索用户在功能模块上的所有权限
     * @param userName  用户名
     * @return 返回角色权限列表
     */
    public List<RoleRight> getFunctionRoleRightByUserName(final String userName)
    {
        return (List<RoleRight>) new HibernateTemplate().run(new HibernateCallback()
        {
            public Object execute() throws HibernateException
            {
                RoleRightDaoImpl roleRightDaoImpl = new RoleRightDaoImpl();
                StringBuffer sql = new StringBuffer();
                // Like getRoleRightByUserName, but only rows whose function id exists in
                // plfunction are kept, so rights on ids outside that table are dropped.
                sql.append("  select {r.*} from plroleright r where r.plfuncoid in (select ploid from plfunction) and r.plroleoid in (");
                sql.append("    select u.plroleuid from pluserrole u where u.pluseruid in (");
                sql.append("      select pluid from pluser where plusername = ?");
                sql.append("    )");
                sql.append("  ) ");
                return roleRightDaoImpl.findEntites(sql.toString(), new Object[]{String.valueOf(userName)}, "r", RoleRight.class);
            }
        });
    }



}
