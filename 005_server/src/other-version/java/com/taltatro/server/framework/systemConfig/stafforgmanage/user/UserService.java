/*
 * Manages user accounts and their links to roles, departments, models, password strategies and
 * logon records. Every public method does its work inside a `HibernateTemplate` callback: `run`
 * for DAO and HQL work, `runExt` when a raw JDBC `Connection` is needed for delete-then-insert
 * rewrites of link tables. A few counting and lookup methods query the DAO or the session
 * connection directly. The only state shared between calls is the `userEntity` inherited from
 * `BaseService`, which is copied onto every entity before it is saved, updated or deleted.
 * `saveUser` and `deleteUser` keep a `User` and its `UserLogon` row as a pair, and
 * `updateLogonInfo`, `deblock` and `getUserLogonObj` maintain the failure counter on that row.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.user;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.corba.framework.data.UserDeptRoleIds;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.base.persistence.dao.JDBCCallback;
import com.taltatro.server.base.persistence.dao.JDBCRunType;
import com.taltatro.server.base.persistence.dao.JDBCTemplate;
import com.taltatro.server.framework.timer.TimeService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.type.Type;

/**
 * Holds no fields of its own; DAO objects are created fresh inside each callback, so instances
 * carry nothing between calls beyond the inherited `userEntity`.
 */
public class UserService extends BaseService
{
	/**
	 * Builds the service without passing a `UserEntity` to `BaseService`; the callbacks below
	 * still stamp the inherited `userEntity` onto every entity they save or delete.
	 */
	public UserService()
	{

	}

	/**
	 * Hands the entity to `BaseService`; this is the value each callback copies onto saved,
	 * updated and deleted records through `setUserEntity`.
	 */
	public UserService(UserEntity userEntity)
	{
		super(userEntity);
	}

	/**
	 * 保存用户
	 * 
	 * @param user
	 */
	public void saveUser(final User user)
	{
		// Both inserts run in one callback: the `User` first, then a `UserLogon` row tied to the
		// user's id with zero failed attempts and the current time, so a later `getUserLogonObj`
		// finds an existing record. The id is read after `save`, so the logon row carries whatever
		// id the save left on the user.
		new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				user.setUserEntity(userEntity);
				impl.save(user);

				// 存储用户的登录信息
				UserLogonDAOImpl userLogonDAOImpl = new UserLogonDAOImpl();
				UserLogon userLogon = new UserLogon();
				userLogon.setPluserOid(user.getId());
				userLogon.setPlWrongNum((short) 0);
				userLogon.setPlLogonTime(new Timestamp(System.currentTimeMillis()));
				userLogon.setUserEntity(userEntity);
				userLogonDAOImpl.save(userLogon);

				return user;
			}
		});
	}

	/**
	 * 更新用户
	 * 
	 * @param user
	 */
	public void updateUser(final User user)
	{
		// Copies fields onto the stored copy rather than saving the argument, so fields not copied
		// below, such as `userType`, keep their database values. An id that is not found falls
		// through to a plain `saveOrUpdate` of the argument as a new user.
		new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				User cUser = (User) impl.getById(user.getId());
				// 若用户在database中不存在，则作为新用户保存进系统
				if (cUser == null)
				{
					user.setUserEntity(userEntity);
					impl.saveOrUpdate(user);
					return user;
				}
				// 只更新字段
				cUser.setUserName(user.getUserName());
				// Password timestamp rule: an unchanged password keeps the caller's
				// `pwdUpdateTime`, while any change stamps the current time. Example: stored "a",
				// incoming "b" gives a `pwdUpdateTime` of now; stored "a", incoming "a" keeps the
				// caller's value.
				if (cUser.getPassword().equals(user.getPassword()))
				{
					cUser.setPwdUpdateTime(user.getPwdUpdateTime());
				}
				else
				{
					cUser.setPwdUpdateTime(new Timestamp(System.currentTimeMillis()));
				}
				cUser.setPassword(user.getPassword());
				cUser.setTrueName(user.getTrueName());
				cUser.setSpecialties(user.getSpecialties());
				cUser.setEmail(user.getEmail());
				cUser.setDesc(user.getDesc());
				cUser.setUserEntity(userEntity);
				// `updateTime` always comes from this JVM's clock, whatever the caller put on the
				// argument.
				cUser.setUpdateTime(new Timestamp(System.currentTimeMillis()));
				cUser.setUpdateUser(user.getUpdateUser());
				cUser.setGrantor(user.getGrantor());
				cUser.setStatus(user.getStatus());
				cUser.setIsDeptLeader(user.getIsDeptLeader());
				cUser.setSecretGrade(user.getSecretGrade());

				impl.saveOrUpdate(cUser);

				return cUser;
			}
		});
	}

	/**
	 * 返回所有User对象
	 * 
	 * @return
	 */
	public List<?> getAllUser()
	{
		// HQL over the mapped `User` entity with no filter, so admin and type-0 accounts are
		// included, unlike `getUserList`.
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = " from User";
				return impl.findEntities(hsql);
			}
		});
	}

	/**
	 * 查询所有用户
	 * 
	 * @return
	 */
	public List<?> getUserList()
	{
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				// Excludes the account named admin and any `userType` of 0 or below, sorted by
				// true name.
				String hsql = " from User u where u.userName <> 'admin' and u.userType > 0 order by u.trueName";
				return impl.findEntities(hsql);
			}
		});
	}

	/**
	 * 查询所有用户(除去所有的三员)
	 *
	 * @return
	 */
	public List<?> getUserListWithOutSanYuan()
	{
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				// Native SQL: a user qualifies if at least one of their roles is not named
				// sysAdmin, securityAdmin or auditAdmin. Because of the inner join, users with no
				// role at all are left out. A user holding one of those three roles plus another
				// role is kept. The admin name and `plusertype` of 0 or below are also excluded.
				String sql = " select * from pluser u where u.plusername  in (select u.plusername from pluser u inner join pluserrole ur on u.plusername <> 'admin' and u.plusertype > 0 and u.pluid = ur.pluseruid and ur.plroleuid  in (select r.pluid from plrole r where r.plname <> 'sysAdmin' and r.plname <> 'securityAdmin' and r.plname <> 'auditAdmin' )) order by u.pltruename ";

				Object[] values = new Object[]{};

				List<?> list = impl.findEntitesBySQL(sql,values,"u",User.class);

				return list;
			}
		});
	}

	/**
	 * Returns one page of users matching optional filters; an empty string turns a filter off.
	 * `name` and `userName` match by substring, `deptId` and `roleId` match exactly.
	 * `filterUserType` raises the type floor from above 0 to above 1.
	 */
	public List<?> getUserListByCondition(final String name, final String userName, final String deptId,
			final String roleId, final String loginName, final int pageNo, final int pageSize,
			final boolean filterUserType)
	{
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{

				UserDAOImpl impl = new UserDAOImpl();
				// 计算页码开始序号及结束序号。
				int V_PAGE_ROWNUM_START = (pageNo - 1) * pageSize;
				int V_PAGE_ROWNUM_END = pageNo * pageSize;
				// 利用sql的分页功能。
				StringBuffer sb = new StringBuffer();
				sb.append(" SELECT * ");
				// Oracle ROWNUM paging: the innermost query is sorted first, then ROW_ numbers the
				// sorted rows as RN, and the outer WHERE keeps one window. Numbering must sit
				// outside the ORDER BY, or ROWNUM would follow fetch order instead of true-name
				// order.
				sb.append("   FROM (SELECT ROW_.*, ROWNUM RN ");
				sb.append("      FROM (");
				if (filterUserType)
				{
					sb.append(" select u.* from pluser u where u.pluserType > 1 ");
				}
				else
				{
					sb.append(" select u.* from pluser u where u.pluserType > 0 ");
				}
				// Each filter appends its ? clause and its value together, so `params` stays
				// aligned with the placeholders in order.
				List<Object> params = new ArrayList<Object>();
				// The comparison is against the empty string, so an empty argument skips the
				// filter. The % wildcards are added here, so callers pass the bare text.
				if (!"".equals(name))
				{
					sb.append(" and u.PLTRUENAME like ? ");
					params.add("%" + name + "%");
				}

				if (!"".equals(userName))
				{
					sb.append(" and u.plusername  like ? ");
					params.add("%" + userName + "%");
				}

				if (!"".equals(deptId))
				{
					sb.append(" and u.pluid in (select ud.pluseruid from pluserdept ud where ud.pldeptuid = ? ) ");
					params.add(deptId);
				}

				if (!"".equals(roleId))
				{
					sb.append("and u.pluid in (select ur.pluseruid from PLUSERROLE ur where ur.plroleuid = ?) ");
					params.add(roleId);
				}

				sb.append(" order by u.PLTRUENAME ");

				sb.append("  )ROW_)");
				sb.append("   WHERE RN <= ");
				// The page bounds are ints computed in Java and written into the SQL text; only
				// the filter values are bound as parameters.
				sb.append(V_PAGE_ROWNUM_END);
				sb.append(" AND RN > ");
				sb.append(V_PAGE_ROWNUM_START);

				Object[] values = params.toArray();

				List<User> list = impl.findEntitesBySQL(sb.toString(), values, "u", User.class);

				return list;
			}
		});
	}

	/**
	 * Same paging and filters as `getUserListByCondition`, except that the department filter also
	 * covers every descendant department.
	 */
	public List<?> getUserListByConditionUnited(final String name, final String userName, final String deptId,
			final String roleId, final String loginName, final int pageNo, final int pageSize,
			final boolean filterUserType)
	{
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{

				UserDAOImpl impl = new UserDAOImpl();

				// 计算页码开始序号及结束序号。
				int V_PAGE_ROWNUM_START = (pageNo - 1) * pageSize;
				int V_PAGE_ROWNUM_END = pageNo * pageSize;
				// 利用sql的分页功能。
				StringBuffer sb = new StringBuffer();
				sb.append(" SELECT * ");
				sb.append("   FROM (SELECT ROW_.*, ROWNUM RN ");
				sb.append("      FROM (");
				if (filterUserType)
				{
					sb.append(" select u.* from pluser u where u.pluserType > 1 ");
				}
				else
				{
					sb.append(" select u.* from pluser u where u.pluserType > 0 ");
				}
				List<Object> params = new ArrayList<Object>();
				if (!"".equals(name))
				{
					sb.append(" and u.PLTRUENAME like ? ");
					params.add("%" + name + "%");
				}

				if (!"".equals(userName))
				{
					sb.append(" and u.plusername  like ? ");
					params.add("%" + userName + "%");
				}

				if (!"".equals(deptId))
				{// 查询该部门及其所有子部门下的用户
					// START WITH / CONNECT BY walks `pldept` from the given department down
					// through `plparentuid` links, so a user in any sub-department matches as
					// well.
					sb.append(
							" and u.pluid in (select ud.pluseruid from pluserdept ud where ud.pldeptuid in( select d.pluid from pldept d start with d.pluid = ? connect by prior d.pluid = d.plparentuid)) ");
					params.add(deptId);
				}

				if (!"".equals(roleId))
				{
					sb.append("and u.pluid in (select ur.pluseruid from PLUSERROLE ur where ur.plroleuid = ?) ");
					params.add(roleId);
				}

				sb.append(" order by u.PLTRUENAME ");

				sb.append("  )ROW_)");
				sb.append("   WHERE RN <= ");
				sb.append(V_PAGE_ROWNUM_END);
				sb.append(" AND RN > ");
				sb.append(V_PAGE_ROWNUM_START);

				Object[] values = params.toArray();
				List<User> list = impl.findEntitesBySQL(sb.toString(), values, "u", User.class);

				return list;
			}
		});
	}

	/**
	 * Counts the rows `getUserListByCondition` would return before paging, using the same filters
	 * and type floor, so the two can drive a pager together. It first looks up the `User` named
	 * `loginName` through the DAO. It runs outside `HibernateTemplate.run`, passing the session
	 * connection straight to `JDBCTemplate`.
	 */
	public int getUserTotalByCondition(final String name, final String userName, final String deptId,
			final String roleId, final String loginName, final boolean filterUserType)
	{
		UserDAOImpl impl = new UserDAOImpl();

		String hsql = "from User user where user.userName = :name";

		User user = (User) impl.findEntity(hsql, "name", loginName);
		int type = user.getUserType();
		if (type < 2)
		{
			type = type + 1;
		}
		int res = 0;
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT COUNT(*) ");
		sb.append("      FROM (");
		if (filterUserType)
		{
			sb.append(" select u.* from pluser u where u.pluserType >1 ");
		}
		else
		{
			sb.append(" select u.* from pluser u where u.pluserType >0 ");
		}
		List<Object> params = new ArrayList<Object>();
		if (!"".equals(name))
		{
			sb.append(" and u.PLTRUENAME like ? ");
			params.add("%" + name + "%");
		}

		if (!"".equals(userName))
		{
			sb.append(" and u.plusername  like ? ");
			params.add("%" + userName + "%");
		}

		if (!"".equals(deptId))
		{
			sb.append(" and u.pluid in (select ud.pluseruid from pluserdept ud where ud.pldeptuid = ? ) ");
			params.add(deptId);
		}

		if (!"".equals(roleId))
		{
			sb.append("and u.pluid in (select ur.pluseruid from PLUSERROLE ur where ur.plroleuid = ?) ");
			params.add(roleId);
		}

		sb.append(" order by u.PLTRUENAME ");

		// The closing parenthesis ends the subquery that COUNT(*) wraps; the ORDER BY inside it
		// does not change the total.
		sb.append("  )");

		// COUNT(*) yields a single row; the loop keeps the last value read, and 0 if no row
		// arrives, which is then unboxed as an `Integer`.
		res = ((Integer) new JDBCTemplate().run(
				new JDBCCallback(new HibernateTemplate().getSessionConnection(), sb.toString(), JDBCRunType.SQL, 0,
						false, false, params.toArray())
				{
					public Object execute(ResultSet rst) throws SQLException
					{
						int ress = 0;
						while (rst.next())
						{
							ress = rst.getInt(1);
						}
						return ress;
					}
				}));

		return res;
	}

	/**
	 * Calls the DAO directly with a positional ? bound to `id`, without a `HibernateTemplate`
	 * callback; the result is a list of matching users ordered by true name.
	 */
	public List<?> getUserInfoList(String id)
	{
		UserDAOImpl impl = new UserDAOImpl();
		String hsql = " from User u where u.id = ? order by u.trueName";
		return impl.findEntites(hsql, new Object[] { id });
	}

	public List<?> getUserListByType(final short type)
	{
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{

				UserDAOImpl impl = new UserDAOImpl();
				// Excludes the admin, developer and root accounts by name before matching the
				// type.
				String hsql = " from User u where u.userName <> 'admin' and u.userName <> 'developer' and u.userName <> 'root' and u.userType = ? order by u.trueName";

				short userType = type;
				// Types below 2 are shifted up by one before matching: 0 becomes 1, 1 becomes 2,
				// while 2 stays 2 and 3 stays 3, so inputs 1 and 2 select the same users.
				if (userType < 2)
				{
					userType = (short) (userType + 1);
				}

				Object[] values = new Object[] { userType };
				return impl.findEntites(hsql, values);
			}
		});
	}

	public List<?> fetchUserInfoByRoleId(final String roleId, final short type)
	{
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();

				int userType = type;
				if (userType < 2)
				{
					userType = userType + 1;
				}
				// Native SQL with the role id bound to the single ?; rows are filtered on role
				// membership through `pluserrole` and on the admin name.
				String hsql = " select * from pluser u where u.plusername <> 'admin' and "
						+ "u.PLUID in   (select ur.pluseruid from pluserrole ur where "
						+ "ur.plroleuid = ?) " + "order by u.pltrueName ";
				Object[] values = new Object[] { roleId };

				List<User> list = impl.findEntitesBySQL(hsql, values, "u", User.class);

				return list;
			}
		});
	}

	/**
	 * 根据角色的uid获取用户的信息。
	 * 
	 * @param roleId
	 * @return
	 */
	public List<?> fetchUsersByRoleId(final String roleId)
	{
		// Same role-membership query as `fetchUserInfoByRoleId`, taking only the role id.
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				// 实例化dao对象
				UserDAOImpl impl = new UserDAOImpl();

				// 构造hsql查询语句
				String hsql = " select * from pluser u where u.plusername <> 'admin' and "
						+ "u.PLUID in   (select ur.pluseruid from pluserrole ur where "
						+ "ur.plroleuid = ?) " + "order by u.pltrueName ";
				// 执行查询
				Object[] values = new Object[] { roleId };

				List<User> list = impl.findEntitesBySQL(hsql, values, "u", User.class);

				return list;
			}
		});
	}

	/**
	 * 根据角色oid查询用户信息
	 * 
	 * @param roleId
	 * @return
	 */
	public List<?> selectUserByRoleId(final String roleId)
	{
		// Same role-membership query again; all three role lookups return non-admin users ordered
		// by true name.
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{

				UserDAOImpl impl = new UserDAOImpl();
				String hsql = " select * from pluser u where u.plusername <> 'admin' and "
						+ "u.PLUID in   (select ur.pluseruid from pluserrole ur where "
						+ "ur.plroleuid = ?) " + "order by u.pltrueName ";
				Object[] values = new Object[] { roleId };

				List<User> list = impl.findEntitesBySQL(hsql, values, "u", User.class);

				return list;
			}
		});
	}

	public List getUserByDeptId(final String deptId)
	{
		// Membership through `pluserdept` for exactly this department, with no sub-departments and
		// admin excluded.
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{

				UserDAOImpl impl = new UserDAOImpl();
				String hsql = " select * from pluser u where u.plusername <> 'admin' and "
						+ "u.PLUID in   (select ud.pluseruid from pluserdept ud where "
						+ "ud.pldeptuid = ?) " + "order by u.pltrueName ";
				Object[] values = new Object[] { deptId };

				List<User> list = impl.findEntitesBySQL(hsql, values, "u", User.class);

				return list;
			}
		});
	}

	public List fetchUserInfoByModelId(final String modelId)
	{
		// Users linked to a model through `PLMODELUSER`, the table `saveUserModel` rewrites,
		// ordered by true name.
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{

				UserDAOImpl impl = new UserDAOImpl();
				String hsql = " select * from pluser u where u.plusername <> 'admin' and u.PLUID in   (select ud.PLUSERID from PLMODELUSER ud where ud.PLMODELID = ?) order by u.pltrueName ";

				Object[] values = new Object[] { modelId };

				List<User> list = impl.findEntitesBySQL(hsql, values, "u", User.class);
				return list;
			}
		});
	}

	// 根据模型名称
	public List fetchUserInfoByModel(final String model)
	{
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{

				UserDAOImpl impl = new UserDAOImpl();
				// Resolves the model by its `plname` in `plmodelconfig`, then to users through
				// `PLMODELUSER`; unlike the id-based variant, no ORDER BY is applied.
				String hsql = " select * from pluser u where u.plusername <> 'admin' and u.PLUID in   (select ud.PLUSERID from PLMODELUSER ud where ud.PLMODELID in ( select m.PLoid from plmodelconfig m where m .plname = ?))";

				Object[] values = new Object[] { model };

				List<User> list = impl.findEntitesBySQL(hsql, values, "u", User.class);
				return list;
			}
		});
	}

	/**
	 * 根据部门id的集合与角色id的集合获取用户信息
	 * 
	 * @param deptIds
	 * @param roleIds
	 * @return 用户实体集合
	 */
	public List fetchUserInfoByDeptAndRole(final String[] deptIds, final String[] roleIds)
	{
		// A user must appear in at least one of `deptIds` and at least one of `roleIds`; each
		// array is bound as a named collection parameter filling its IN list.
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{

			public Object execute() throws HibernateException
			{

				UserDAOImpl impl = new UserDAOImpl();
				String hsql = " select u.* from pluser u where u.plusername <> 'admin' and u.PLUID in   (select ud.pluseruid from pluserdept ud where ud.pldeptuid in (:deptIds)) and u.PLUID in (select ur.pluseruid from PLUSERROLE ur where ur.plroleuid in (:roleIds))";

				String[] names =
				{ "deptIds", "roleIds" };

				List<Collection<String>> valueList = new ArrayList<Collection<String>>();
				// `names` and `valueList` are matched by position, so `deptIds` must stay first
				// and `roleIds` second in both.
				List<String> deptIdList = Arrays.asList(deptIds);
				List<String> roleIdList = Arrays.asList(roleIds);
				valueList.add(deptIdList);
				valueList.add(roleIdList);

				List<User> list = impl.findEntitesBySQL(hsql, names, valueList, "u", User.class);

				return list;
			}
		});
	}

	/**
	 * 根据项目id查询用户
	 */

	public List<?> fetchUserInfoByPvolumeId(final String pvolumeId, final int type)
	{
		// Users of one adjusted type linked to a pvolume through `pluserpvolume`, ordered by true
		// name.
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();

				int userType = type;
				if (userType < 2)
				{
					userType = userType + 1;
				}
				// `userType` is an int, shifted as in `getUserListByType`, and concatenated into
				// the SQL text; only `pvolumeId` is bound.
				String hsql = " select * from pluser u where u.plusername <> 'admin' and u.pluserType = " + userType
						+ "  and u.PLUID in  "
						+ " (select up.pluseruid from pluserpvolume up where up.plpvolumeuid = ?) "
						+ "order by u.pltrueName ";
				Object[] values = new Object[] { pvolumeId };

				List<User> list = impl.findEntitesBySQL(hsql, values, "u", User.class);

				return list;
			}
		});
	}

	/**
	 * 删除用户
	 * 
	 * @param id
	 */
	public boolean deleteUser(final String id)
	{
		// Deletes the `User` and then the `UserLogon` loaded under the same id, both in one
		// callback, undoing the pair `saveUser` creates. Each record is loaded first so that the
		// inherited `userEntity` can be set on it before delete.
		return (Boolean) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{

				// delete User
				UserDAOImpl impl = new UserDAOImpl();
				User user = (User) impl.loadById(id);
				user.setUserEntity(userEntity);
				impl.delete(user);

				// delete UserLogon Object
				UserLogonDAOImpl userLogonDAOImpl = new UserLogonDAOImpl();
				UserLogon userLogon = new UserLogon();
				userLogon = (UserLogon) userLogonDAOImpl.loadById(id);
				userLogon.setUserEntity(userEntity);
				userLogonDAOImpl.delete(userLogon);
				return true;
			}
		});
	}

	/**
	 * A single bulk HQL delete by id; unlike `deleteUser`, it leaves the `UserLogon` row in place.
	 */
	public boolean deleteUserByHQL(final String id)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				String hql = "delete User u where u.id=:id";
				impl.deleteQueryObject(hql, "id", id, userEntity);

				return true;
			}
		});
	}
	
	/**
	 * Sets `status` to 1 when `flag` is true and to 0 otherwise, for one user id. The update HQL
	 * is handed to the DAO's `deleteQueryObject` with the id bound to `:id`.
	 */
	public boolean stopUsers(final String id, final boolean flag)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				String hql = "";
				if(flag){
					hql = "update  User u  set u.status = 1 where u.id=:id";
				}
				else 
				{
					hql = "update  User u  set u.status = 0 where u.id=:id";
				}
				
				impl.deleteQueryObject(hql, "id", id, userEntity);

				return true;
			}
		});
	}

	/**
	 * 根据id删除用户
	 */
	public boolean deleteUserByHQL(final String[] ids)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				// Builds one placeholder per id: three ids give "delete User u where u.id in
				// (?,?,?)", then the array is bound in the same order.
				String hql = "delete User u where u.id in (";
				int len = ids.length;

				for (int i = 0; i < len; i++)
				{
					hql = hql + "?";
					if (i != len - 1)
					{
						hql = hql + ",";
					}
				}
				hql = hql + ")";
				impl.deleteQueryObject(hql, ids, userEntity);
				return true;
			}
		});
	}

	/**
	 * 根据用户名查询用户
	 * 
	 * @param name
	 * @return
	 */
	public User selectUserByName(final String name)
	{
		// Name lookup through `findEntity` with `:name` bound; the ORDER BY only matters if
		// several users share a name.
		return (User) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = "from User user where user.userName = :name order by user.trueName";
				return impl.findEntity(hsql, "name", name);
			}
		});
	}

	/**
	 * 根据用户名查询用户对象
	 * 
	 * @param userName
	 * @return
	 */
	public User getUserObjectByUserName(final String userName)
	{
		// Returns the first user with this exact `userName`, or null when there is none.
		return (User) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = " from User u where u.userName = ?";
				Object[] values = new Object[] { userName };
				List<?> list = impl.findEntites(hsql, values);
				if (list.size() != 0)
				{
					return (User) list.get(0);
				}
				else
				{
					return null;
				}
			}
		});

	}

	/**
	 * 用户登录验证。
	 * 
	 * @param userName
	 *            用户名。
	 * @param password
	 *            密码
	 * @return 如果为null说明登录失败，否则登录成功。
	 */

	public User checkLogin(final String userName, final String password)
	{

		// Returns the user only when the stored password equals the given one by `String.equals`.
		// An unknown name and a wrong password both give null, so the caller cannot tell them
		// apart.
		return (User) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = " from User u where u.userName = ?";
				Object[] values = new Object[] { userName };
				List<?> list = impl.findEntites(hsql, values);
				if (list.size() != 0)
				{
					User user = (User) list.get(0);

					if (user.getPassword().equals(password))
					{
						return user;
					}
					else
					{
						return null;
					}
				}
				else
				{
					return null;
				}

			}
		});
	}

	public int getPwModifyTime(final String userOid)
	{
		// Returns the days of password life left: `logon.pwd.storagelife` minus the days since
		// `PLPWMODTIME`, or -1 when there is no row or the time is null. Example: a life of 90
		// with the last change 30 days ago gives 60. A password 91 days old also gives -1, the
		// same value as a missing record.
		return (Integer) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				int validity = -1;
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = " select p.PLPWMODTIME from PLUSEROPERATION p where p.PLUSEROID = ?";
				Object[] values = new Object[] { userOid };
				Map<String, Type> map = new HashMap<String, Type>();
				List<?> list = impl.findEntitesBySQL(hsql, values, map);
				if ((list.size() != 0) && (list.get(0) != null))
				{
					// The timestamp is turned into text and parsed again by `compare_date`, so
					// that text must start with yyyy-MM-dd HH:mm:ss; `DateFormat.parse` ignores
					// any trailing fractional seconds.
					String pwModifyTime = list.get(0).toString();
					int betweenDay = compare_date(pwModifyTime, new Date());
					// The property is read and parsed on every call; a non-numeric value throws
					// `NumberFormatException` out of the callback.
					int storagelife = Integer.parseInt(CommonProperties
							.getStringProperty("logon.pwd.storagelife"));
					validity = storagelife - betweenDay;
				}
				return validity;
			}
		});
	}

	// 比较两个日期相差天数
	private int compare_date(String DATE1, Date DATE2)
	{

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Milliseconds in one day, 86,400,000, which still fits in int arithmetic before being
		// widened to long.
		long nd = 1000 * 24 * 60 * 60;
		long diff;
		Date dt1 = null;
		try
		{
			dt1 = df.parse(DATE1);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		Date dt2 = DATE2;
		// 获得两个时间的毫秒时间差异
		diff = dt2.getTime() - dt1.getTime() + 1000000L;
		// Whole days from DATE1 to DATE2, truncated toward zero after adding 1,000,000 ms.
		// Example: a gap of 23h50m (85,800,000 ms) becomes 86,800,000 and divides to 1 day, while
		// a gap of 23h00m becomes 83,800,000 and stays 0.
		return (int) (diff / nd);
	}

	/**
	 * 保存用户模型关联表的关系对象
	 * 
	 * @param modelIds
	 * @param userIds
	 * @return
	 */
	public boolean saveUserModel(final String[] modelIds, final String[] userIds)
	{
		// Replaces model-user links. It first removes every existing `PLMODELUSER` row for each
		// model, then inserts one row per user-model pair, so 2 models and 3 users give 2 deletes
		// and 6 inserts. Delete errors are printed and skipped; insert errors are printed and
		// rethrown.
		return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt()
		{
			public Object execute(Connection conn) throws HibernateException, SQLException
			{
				String sql = "delete PLMODELUSER ur where ur.PLMODELID = ? ";
				PreparedStatement pstmt = null;
				PreparedStatement pstmt1 = null;
				try
				{
					pstmt = conn.prepareStatement(sql);

					for (String modelId : modelIds)
					{
						pstmt.setString(1, modelId);
						pstmt.execute();
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (pstmt != null)
					{
						pstmt.close();
					}
				}
				try
				{
					// insert
					String hql = "insert into PLMODELUSER values (? , ?)";
					pstmt1 = conn.prepareStatement(hql);
					for (String modelId : modelIds)
					{
						for (int j = 0; j < userIds.length; j++)
						{
							// Bound as user id first and model id second, because the INSERT has
							// no column list and follows the table's column order.
							pstmt1.setString(1, userIds[j]);
							pstmt1.setString(2, modelId);
							pstmt1.execute();
						}

					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					throw e;
				}
				finally
				{
					if (pstmt1 != null)
					{
						pstmt1.close();
					}
				}
				return Boolean.valueOf(true);
			}
		});
	}

	/**
	 * 添加用户角色关系数据
	 * 
	 * @param roleIds
	 * @param userId
	 * @return
	 */
	public boolean saveRights(final String[] roleIds, final String userId)
	{
		// Replaces a user's roles: all `pluserrole` rows for `userId` are deleted, then one row
		// per role id is inserted with the user id first. An empty `roleIds` leaves the user with
		// no roles.
		return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt()
		{
			public Object execute(Connection conn) throws HibernateException, SQLException
			{
				// 删除原始关联关系数据
				String sql = "delete pluserrole ur where ur.pluseruid = ? ";
				PreparedStatement pstmt = null;
				PreparedStatement pstmt1 = null;
				try
				{
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, userId);
					pstmt.execute();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (pstmt != null)
					{
						pstmt.close();
					}
				}
				// 加入新的角色关系数据

				try
				{
					String hql = "insert into pluserrole values (? , ?)";
					pstmt1 = conn.prepareStatement(hql);
					for (int i = 0; i < roleIds.length; i++)
					{
						pstmt1.setString(1, userId);
						pstmt1.setString(2, roleIds[i]);
						pstmt1.execute();
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					throw e;
				}
				finally
				{
					if (pstmt1 != null)
					{
						pstmt1.close();
					}
				}
				return Boolean.valueOf(true);
			}
		});
	}

	/**
	 * Leaves the user with at most one department row from this method: existing links are deleted
	 * and one new link inserted. An empty `deptId` only clears the link. Errors in either step are
	 * printed, not thrown, and true is returned either way.
	 */
	public boolean saveUserDept(final String userId, final String deptId)
	{
		return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt()
		{
			public Object execute(Connection conn) throws HibernateException, SQLException
			{
				// 删除原始关联关系数据
				String sql = "delete pluserdept ud where ud.pluseruid = ?";
				PreparedStatement pstmt = null;
				PreparedStatement pstmt1 = null;
				try
				{
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, userId);
					pstmt.execute();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (pstmt != null)
					{
						pstmt.close();
					}
				}
				if (!"".equals(deptId))
				{
					// 加入新的部门数据

					try
					{
						String hql = "insert into pluserdept values (? , ?)";
						pstmt1 = conn.prepareStatement(hql);
						pstmt1.setString(1, userId);
						pstmt1.setString(2, deptId);
						pstmt1.execute();
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (pstmt1 != null)
						{
							pstmt1.close();
						}
					}
				}
				return Boolean.valueOf(true);
			}
		});
	}

	/**
	 * Same delete-then-insert pattern for the password strategy link, but the insert binds the
	 * strategy id first and the user id second.
	 */
	public boolean saveUserPasswordStrateg(final String userId, final String passwordStrategId)
	{
		return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt()
		{
			public Object execute(Connection conn) throws HibernateException, SQLException
			{
				// 删除原始关联关系数据
				String sql = "delete PLUSERPASSWORDSTRATEGY ud where ud.pluseruid = ?";
				PreparedStatement pstmt = null;
				PreparedStatement pstmt1 = null;
				try
				{
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, userId);
					pstmt.execute();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (pstmt != null)
					{
						pstmt.close();
					}
				}
				if (!"".equals(passwordStrategId))
				{// 加入新的密码策略数据

					try
					{
						String hql = "insert into PLUSERPASSWORDSTRATEGY values (? , ?)";
						pstmt1 = conn.prepareStatement(hql);
						pstmt1.setString(1, passwordStrategId);
						pstmt1.setString(2, userId);
						pstmt1.execute();
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (pstmt1 != null)
						{
							pstmt1.close();
						}
					}
				}
				return Boolean.valueOf(true);
			}
		});
	}

	/**
	 * 清除此用户的角色、部门及密码策略关系数据
	 * 
	 * @param userId
	 */
	public void deleteRights(String userId)
	{
		// 删除原始关联关系数据
		final String id = userId;
		// Runs separate deletes in order for roles, departments and password strategy, each with
		// its own statement. A failure in the first two is printed and the next delete still runs;
		// every path returns null.
		new HibernateTemplate().runExt(new HibernateCallbackExt()
		{
			public Object execute(Connection conn) throws HibernateException, SQLException
			{
				PreparedStatement pstmt = null;
				String hql1 = "delete from  plusercompany uc where uc.pluseruid  = ?";
				String hql2 = "delete from  pluserrole ur where ur.pluseruid  = ?";
				String hql3 = "delete from  pluserdept ud where ud.pluseruid  = ?";
				String hql4 = "delete from  PLUSERPASSWORDSTRATEGY us where us.pluseruid  = ?";

				try
				{
					pstmt = conn.prepareStatement(hql2);
					pstmt.setString(1, id);
					pstmt.execute();

				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				finally
				{
					pstmt.close();
				}

				try
				{
					pstmt = conn.prepareStatement(hql3);
					pstmt.setString(1, id);
					pstmt.execute();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				finally
				{
					pstmt.close();
				}

				try
				{
					pstmt = conn.prepareStatement(hql4);
					pstmt.setString(1, id);
					pstmt.execute();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					return null;
				}
				finally
				{
					pstmt.close();
				}

				return null;
			}
		});
	}

	/**
	 * 根据OID Get UserLogon Object
	 * 
	 * @param userId
	 * @return
	 */
	public UserLogon getUserLogonObj(final String userId)
	{
		// Returns the user's logon record. When none exists, it creates and saves one with zero
		// failures and the current time, so the method never returns null.
		return (UserLogon) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{

				UserLogonDAOImpl impl = new UserLogonDAOImpl();
				String hsql = " from UserLogon u where u.pluserOid = ? ";
				Object[] values = new Object[] { userId };
				List<?> list = impl.findEntites(hsql, values);
				if (list.size() != 0)
				{
					return (UserLogon) list.get(0);
				}
				else
				{
					UserLogon userLogon = new UserLogon();
					userLogon.setPluserOid(userId);
					userLogon.setPlWrongNum((short) 0);
					userLogon.setPlLogonTime(new Timestamp(System.currentTimeMillis()));
					userLogon.setUserEntity(userEntity);
					impl.save(userLogon);
					return userLogon;
				}

			}
		});

	}

	public long getSystemTime()
	{
		TimeService timeService = new TimeService();
		// Uses a new `TimeService` on each call and returns its `getDBTime` value as is.
		return timeService.getDBTime();
	}

	/**
	 * 更新用户登录失败次数
	 * 
	 * @param userId
	 * @param flag
	 */

	public void updateLogonInfo(final String userId, final boolean flag)
	{
		// When `flag` is true, resets `PLWRONGNUM` to 0; when false, adds one to it and stamps
		// `PLLOGONTIME` with the current time. An id with no `PLLOGONINFO` row updates nothing.
		new HibernateTemplate().runExt(new HibernateCallbackExt()
		{
			public Object execute(Connection conn) throws HibernateException, SQLException
			{

				UserLogonDAOImpl impl = new UserLogonDAOImpl();
				StringBuilder hql = new StringBuilder();
				if (flag)
				{
					hql.append("Update PLLOGONINFO u set u.PLWRONGNUM = 0 where u.PLUSERID = ?");
					PreparedStatement pstmt = conn.prepareStatement(hql.toString());
					try
					{
						pstmt.setString(1, userId);
						pstmt.executeUpdate();
					}
					finally
					{
						pstmt.close();
					}
				}
				else
				{
					hql.append(
							"Update PLLOGONINFO u set u.PLWRONGNUM = u.PLWRONGNUM+1 ,u.PLLOGONTIME = ? where u.PLUSERID = ?");

					PreparedStatement pstmt = null;
					try
					{
						pstmt = conn.prepareStatement(hql.toString());
						// The logon time comes from this JVM's clock, not from `getSystemTime`.
						pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
						pstmt.setString(2, userId);
						pstmt.executeUpdate();
					}
					catch (SQLException e)
					{
						e.printStackTrace();
						return "";
					}
					finally
					{
						pstmt.close();
					}

				}
				return "";
			}
		});
	}

	/**
	 * 解封用户
	 * 
	 * @param ids
	 */

	public void deblock(final String[] ids)
	{
		// Resets the failure counter for each id with its own statement on the session connection.
		// The first failure becomes a `HibernateException` with a fixed message, and later ids are
		// not processed.
		new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserLogonDAOImpl impl = new UserLogonDAOImpl();
				String hql = "";
				for (int i = 0; i < ids.length; i++)
				{
					hql = "Update PLLOGONINFO u set u.PLWRONGNUM = 0 where u.PLUSERID = ?";
					try
					{
						PreparedStatement pstmt = HibernateSessionFactory.getSessionConnection().prepareStatement(hql);
						pstmt.setString(1, ids[i]);
						pstmt.executeUpdate();
						pstmt.close();
					}
					catch (Exception e)
					{
						throw new HibernateException("Update PLLOGONINFO exception");
					}
				}
				return "";
			}
		});
	}

	/**
	 * 根据条件获取系统用户信息(所有条件)
	 * 
	 * @param filterString
	 * @return
	 */
	public List<User> fetchUserInfoByFilterString(final String filterString, final int pageNo, final int pageSize)
	{
		// `filterString` is appended verbatim after "plusertype > 0", so it must be empty or begin
		// with " and ", and it may refer to `pluser`, `pluserrole`, `plrole`, `pluserdept` and
		// `pldept`. The left joins can repeat a user, and the IN subquery collapses those repeats
		// to one `pluser` row each.
		return (List<User>) new HibernateTemplate().run(new HibernateCallback()
		{

			@Override
			public Object execute() throws HibernateException
			{
				// 计算页码开始序号及结束序号。
				int V_PAGE_ROWNUM_START = (pageNo - 1) * pageSize;
				int V_PAGE_ROWNUM_END = pageNo * pageSize;

				UserDAOImpl impl = new UserDAOImpl();
				StringBuffer sb = new StringBuffer();
				sb.append("  select * from  ( ");
				// ROWNUM is assigned here without an ORDER BY, so pages follow the database's row
				// order; the window works as in `getUserListByCondition`, so page 2 of 20 gives RN
				// 21 to 40.
				sb.append(" select pluser.*, ROWNUM rn from pluser  ");
				sb.append("  where pluid in(  ");
				sb.append("   select pluser.pluid from pluser  ");
				sb.append("    left join pluserrole   on pluser.pluid = pluserrole.pluseruid ");
				sb.append("      left join plrole on plrole.pluid = pluserrole.plroleuid ");
				sb.append("   left join pluserdept on pluser.pluid = pluserdept.pluseruid");
				sb.append("  left join pldept on pluserdept.pldeptuid = pldept.pluid ");
				// The built-in accounts admin, secAdmin, developer and auditAdmin are never listed
				// by any of the filter-string queries.
				sb.append("   where pluser.plusername not in ('admin', 'secAdmin', 'developer', 'auditAdmin') ");
				sb.append("    and pluser.plusertype > 0 ");
				sb.append(filterString);
				sb.append("  ) ");
				sb.append(" )  WHERE RN >");
				sb.append(V_PAGE_ROWNUM_START);
				sb.append(" and  RN <= ");
				sb.append(V_PAGE_ROWNUM_END);
				Object[] values = new Object[0];
				List<User> list = impl.findEntitesBySQL(sb.toString(), values, "u", User.class);
				return list;
			}
		});
	}

	/**
	 * 获取系统用户个数(所有条件)
	 * 
	 * @param filterString
	 * @return
	 */
	public int fetchUserInfoByFilterStringCount(final String filterString)
	{
		// Same text as the paged list query without the ROWNUM window, so the total matches the
		// set being paged for the same `filterString`.
		StringBuffer sb = new StringBuffer();
		sb.append("  select count(*) from pluser  ");
		sb.append("  where pluid in(  ");
		sb.append("   select pluser.pluid from pluser  ");
		sb.append("    left join pluserrole   on pluser.pluid = pluserrole.pluseruid ");
		sb.append("      left join plrole on plrole.pluid = pluserrole.plroleuid ");
		sb.append("   left join pluserdept on pluser.pluid = pluserdept.pluseruid");
		sb.append("  left join pldept on pluserdept.pldeptuid = pldept.pluid ");
		sb.append("   where pluser.plusername not in ('admin', 'secAdmin', 'developer', 'auditAdmin') ");
		sb.append("    and pluser.plusertype > 0 ");
		sb.append(filterString);
		sb.append("  ) ");
		int res = 0;
		res = ((Integer) new JDBCTemplate().run(
				new JDBCCallback(new HibernateTemplate().getSessionConnection(), sb.toString(), JDBCRunType.SQL, 0,
						false, false, new Object[0])
				{
					public Object execute(ResultSet rst) throws SQLException
					{
						int ress = 0;
						while (rst.next())
						{
							ress = rst.getInt(1);
						}
						return ress;
					}
				}));
		return res;
	}

	/**
	 * 获取系统用户信息（sql脚本方式）
	 * 
	 * @param filterString
	 * @return
	 */
	public List<User> fetchUserInfosByFilterStringsql(String filterString)
	{
		// Unpaged variant of the filter-string query, called on the DAO directly without a
		// `HibernateTemplate` callback.
		UserDAOImpl impl = new UserDAOImpl();
		StringBuffer sb = new StringBuffer();
		sb.append("  select * from pluser  ");
		sb.append("  where pluid in(  ");
		sb.append("   select pluser.pluid from pluser  ");
		sb.append("    left join pluserrole   on pluser.pluid = pluserrole.pluseruid ");
		sb.append("      left join plrole on plrole.pluid = pluserrole.plroleuid ");
		sb.append("   left join pluserdept on pluser.pluid = pluserdept.pluseruid");
		sb.append("  left join pldept on pluserdept.pldeptuid = pldept.pluid ");
		sb.append("   where pluser.plusername not in ('admin', 'secAdmin', 'developer', 'auditAdmin') ");
		sb.append("    and pluser.plusertype > 0 ");
		sb.append(filterString);
		sb.append("  ) ");
		Object[] values = new Object[0];
		List<User> list = impl.findEntitesBySQL(sb.toString(), values, "u", User.class);
		return list;
	}

	/**
	 * 根据用户名获取用户信息。
	 * 
	 * @param names
	 * @return
	 */
	public List<User> fetchUserInfoByNames(final String[] names)
	{
		return (List<User>) new HibernateTemplate().run(new HibernateCallback()
		{

			@Override
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				StringBuffer sb = new StringBuffer();
				sb.append(" from User u where 1=1 ");
				String userOidstr = "";
				for (String userOid : names)
				{
					// One ? per name: ["a","b","c"] gives "u.userName in (?,?,?)", and the array
					// itself is then the parameter list.
					userOidstr = userOidstr + ("".equals(userOidstr) ? "?" : ",?");
				}
				sb.append(" and u.userName  in ( ");
				sb.append(userOidstr);
				sb.append(")");
				sb.append("order by u.trueName");
				Object[] values = names;
				List<User> list = impl.findEntites(sb.toString(), values);
				return list;
			}
		});
	}

	/**
	 * 根据用户的id获取用户对象。
	 * 
	 * @param userOid
	 * @return
	 */
	public User getUserObjectByoid(final String userOid)
	{

		return (User) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = "from User user where user.id = :id order by user.trueName";
				// Id lookup through `findEntity` with `:id` bound.
				return impl.findEntity(hsql, "id", userOid);
			}
		});

	}

	/**
	 * 根据用户的id获取用户对象。
	 * 
	 * @param userOids
	 * @return
	 */
	public List<User> getUserObjectByoids(final String[] userOids)
	{

		return (List<User>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				StringBuffer sb = new StringBuffer();
				sb.append(" from User u where 1=1 ");
				String userOidstr = "";
				for (String userOid : userOids)
				{
					// Same placeholder building as `fetchUserInfoByNames`, matching on id: two ids
					// give "u.id in (?,?)".
					userOidstr = userOidstr + ("".equals(userOidstr) ? "?" : ",?");
				}
				sb.append(" and u.id  in ( ");
				sb.append(userOidstr);
				sb.append(")");
				sb.append("order by u.trueName");
				Object[] values = userOids;
				List<User> list = impl.findEntites(sb.toString(), values);
				return list;
			}
		});

	}

	/**
	 * 修改用户的密码
	 *
	 * @param idUser
	 * @param pw
	 * @return
	 */
	public boolean chanageUserPassword(final String idUser, final String pw)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback()
		{

			@Override
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				String hql = "";
				// Sets the password and `PLPWDUPDATETIME` in one update; the time comes from the
				// database's `sysdate`, unlike `updateUser`, which uses the JVM clock.
				hql = "update  User u  set u.password=:pw, PLPWDUPDATETIME=sysdate where u.id=:id";
				// `idUser` is passed both as its own argument and as the value for `:id`; the name
				// and value arrays are matched by position.
				impl.updateQueryObject(hql, idUser, new String[]
				{ "pw", "id" }, new String[]
				{ pw, idUser }, userEntity);
				return true;
			}
		});
	}

	/**
	 * 根据部门id集合获取用户信息
	 * 
	 * @param deptIds
	 * @return 用户实体集合
	 */
	public List<User> getUserByDeptIds(final String[] deptIds)
	{
		return (List<User>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				// Exact membership in any of `deptIds`, admin excluded, with no ORDER BY; the list
				// is bound as the named collection `deptIds`.
				String hsql = " select u.* from pluser u where u.plusername <> 'admin' and u.PLUID in   (select ud.pluseruid from pluserdept ud where ud.pldeptuid in (:deptIds))";
				List<String> deptIdList = Arrays.asList(deptIds);
				List<User> list = impl.findEntitesBySQL(hsql, "deptIds", deptIdList, "u", User.class);

				return list;
			}
		});
	}

	/**
	 * 根据一组角色id查询用户的信息
	 * 
	 * @param roleIds
	 * @return
	 */
	public List<?> fetchUsersByRoleIds(final String[] roleIds)
	{
		return (List<?>) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				UserDAOImpl impl = new UserDAOImpl();
				// Membership in any of `roleIds`, admin excluded, with no ORDER BY; a user with
				// several matching roles appears once, because the filter is an IN subquery.
				String hsql = " select u.* from pluser u where u.plusername <> 'admin' and "
						+ "u.PLUID in (select ur.pluseruid from PLUSERROLE ur where "
						+ "ur.plroleuid in (:roleIds))";
				List<String> roleIdList = Arrays.asList(roleIds);
				List<User> list = impl.findEntitesBySQL(hsql, "roleIds", roleIdList, "u", User.class);

				return list;
			}
		});
	}

	public UserDeptRoleIds[] fetchUserDeptRoleIds()
	{
		// The join starts from `PLUSERDEPT`, so users with role rows but no department row are
		// absent, and a user with a department but no role gets one row with a null role.
		String sql = "SELECT p.PLUSERUID, p.PLDEPTUID, r.PLROLEUID  FROM PLUSERDEPT p LEFT JOIN PLUSERROLE r ON r.PLUSERUID = p.PLUSERUID";
		UserDeptRoleIds[] res = ((UserDeptRoleIds[]) new JDBCTemplate().run(
				new JDBCCallback(new HibernateTemplate().getSessionConnection(), sql, JDBCRunType.SQL, 0, false, false,
						new Object[0])
				{
					// Per-user accumulator filled while scanning rows: the department kept for the
					// user and every role id seen.
					class DeptRoles
					{
						public String deptId = "";
						public List<String> lstRoleId = new ArrayList<String>();
					}

					public Object execute(ResultSet rst) throws SQLException
					{
						Map<String, DeptRoles> mapIds = new HashMap<String, DeptRoles>();
						while (rst.next())
						{
							String userId = rst.getString("PLUSERUID");
							String deptId = rst.getString("PLDEPTUID");
							String roleId = rst.getString("PLROLEUID");
							if (StringUtils.isBlank(userId))
							{
								continue;
							}

							// The first row for a user seeds the entry; later rows fill a blank
							// department and append roles. A user in two departments with roles r1
							// and r2 produces four rows, so each role is listed once per
							// department row, and the first non-blank department is kept.
							DeptRoles ids = mapIds.get(userId);
							if (ids == null)
							{
								ids = new DeptRoles();
								ids.deptId = deptId;
								if (!StringUtils.isBlank(roleId))
								{
									ids.lstRoleId.add(roleId);
								}
								mapIds.put(userId, ids);
							}
							else
							{
								if (StringUtils.isBlank(ids.deptId) && !StringUtils.isBlank(deptId))
								{
									ids.deptId = deptId;
								}
								if (!StringUtils.isBlank(roleId))
								{
									ids.lstRoleId.add(roleId);
								}
							}
						}
						rst.close();

						// The array is sized from the map, and its order follows `HashMap` key
						// iteration, so callers get users in no set order.
						UserDeptRoleIds[] udrIds = new UserDeptRoleIds[mapIds.size()];
						int index = 0;
						for (String userId : mapIds.keySet())
						{
							DeptRoles ids = mapIds.get(userId);
							UserDeptRoleIds idMap = new UserDeptRoleIds();
							idMap.userId = userId;
							idMap.deptId = ids.deptId;
							idMap.roleIds = ids.lstRoleId.toArray(new String[] {});
							udrIds[index] = idMap;
							index++;
						}
						return udrIds;
					}
				}));
		return res;
	}

	public Map fetchUserDept()
	{
		// Maps user id to department id for users still present in `pluser`; if a user has several
		// rows, the last one read wins.
		return (Map) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				String sql = "select PLUSERUID, PLDEPTUID from pluserdept u where u.PLUSERUID in (select pluid from pluser)";
				try
				{
					Statement stmt = HibernateSessionFactory.getSessionConnection().createStatement();
					ResultSet rs = stmt.executeQuery(sql);
					Map<String, String> map = new HashMap<String, String>();
					while (rs.next())
					{
						String userId = rs.getString("PLUSERUID");
						String deptId = rs.getString("PLDEPTUID");
						map.put(userId, deptId);
					}
					return map;
				}
				catch (Exception e)
				{
					// Any failure, including SQL errors, surfaces as a `HibernateException` with a
					// fixed message.
					throw new HibernateException("Query pluserdept exception");
				}
			}

		});
	}

}
