/*
 * Manages user accounts and their links. It creates, updates, deletes, enables and disables users,
 * checks logins, tracks wrong-password counts and password age, and replaces a user's roles,
 * department, modules and password strategy. Most methods run inside HibernateTemplate callbacks
 * with a new UserDAOImpl or UserLogonDAOImpl. Link tables are rewritten with plain JDBC on the
 * connection that runExt supplies, by deleting the old rows and then inserting the new ones.
 * Lookups mix HQL on User with native SQL on pluser mapped back to User, and paged lists wrap
 * their query in an Oracle ROWNUM window.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.user;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.base.persistence.dao.JDBCCallback;
import com.taltatro.server.base.persistence.dao.JDBCRunType;
import com.taltatro.server.base.persistence.dao.JDBCTemplate;
import com.taltatro.server.framework.timer.TimeService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.type.Type;

public class UserService extends BaseService
{
	public UserService()
	{
	}
	
	/**
	 * The writes below attach this userEntity, so build the service with the acting user before
	 * saving, deleting or updating.
	 */
	public UserService(UserEntity userEntity)
	{
		super(userEntity);
	}
	
	/**
	 * 保存用户信息
	 * @param user  用户对象
	 */
	public void saveUser(final User user) {
		new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				//保存用户基本信息
				user.setUserEntity(userEntity);
				// The user is saved before its logon row is built, because the logon row takes
				// user.getId() after the save and both are written in the same callback.
				impl.save(user);
				
				//为保存的用户设置登录数据
				UserLogonDAOImpl userLogonDAOImpl = new UserLogonDAOImpl();
				UserLogon userLogon = new UserLogon();
				
				userLogon.setPluserOid(user.getId());
				// A new account starts with zero wrong-password attempts and the current time as
				// its logon time; getUserLogonObj gives a missing row the same defaults.
				userLogon.setPlWrongNum((short)0);
				
				userLogon.setPlLogonTime(new Timestamp(System.currentTimeMillis()));
				userLogon.setUserEntity(userEntity);
				userLogonDAOImpl.save(userLogon);
				
				return user;
			}
			
		});
	}
	
	/**
	 * 更新用户信息，用户不存在时直接保存
	 * @param user  用户对象
	 */
	public void updateUser(final User user)
	{
		
		new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				//更新用户基本信息
				User cUser = impl.getById(user.getId());
				if (cUser == null)
				{
					user.setUserEntity(userEntity);
					// A missing user is saved from the argument as given, including its own
					// password time and audit fields.
					impl.saveOrUpdate(user);
					return user;
				}
				cUser.setUserName(user.getUserName());

				//判断密码是否变化，若变化则更新密码更新时间
				if (cUser.getPassword().equals(user.getPassword())){
					// An unchanged password keeps the pwdUpdateTime the caller sent, and any
					// difference stamps the current time. The comparison must run before the new
					// password is copied in below, or it would always see equal values.
					cUser.setPwdUpdateTime(user.getPwdUpdateTime());
				}else{
					cUser.setPwdUpdateTime(new Timestamp(System.currentTimeMillis()));
				}
				//end 判断密码是否变化
				
				cUser.setPassword(user.getPassword());
				cUser.setTrueName(user.getTrueName());
				cUser.setSpecialties(user.getSpecialties());
				cUser.setEmail(user.getEmail());
				cUser.setDesc(user.getDesc());
				cUser.setUserEntity(userEntity);
				// updateTime always comes from the server clock, while updateUser and grantor come
				// from the caller.
				cUser.setUpdateTime(new Timestamp(System.currentTimeMillis()));
				cUser.setUpdateUser(user.getUpdateUser());
				cUser.setGrantor(user.getGrantor());
				cUser.setStatus( user.getStatus());
				cUser.setIsDeptLeader(user.getIsDeptLeader());
				
				//设置密级
				cUser.setSecretGrade(user.getSecretGrade());
				//end 设置密级
				
				impl.saveOrUpdate(cUser);
				return cUser;
			}
			
		});
	}
	
	/**
	 * 获取所有用户对象
	 * @return 用户对象列表
	 */
	public List getAllUser()
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				// HQL over the mapped User class, with no filter and no ordering.
				String hsql = " from User";
				
				return impl.findEntities(hsql);
			}
			
		});
	}
	
	
	/**
	 * 获取除管理员以外的用户，并按姓名排序
	 * @return 用户对象列表
	 */
	public List getUserList()
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				// Leaves out the user named admin and every user whose type is 0 or less, sorted
				// by true name.
				String hsql = " from User u where u.userName <> 'admin' and u.userType > 0 order by u.trueName";

				return impl.findEntities(hsql);
			}
			
		});
	}
	
	/**
	 * 获取除去三员及管理员用户以外的所有用户，并已排序
	 * @return 用户对象列表
	 */
	public List getUserListWithOutSanYuan()
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				// Native SQL. A user is kept when at least one of their roles is not sysAdmin,
				// securityAdmin or auditAdmin, and the inner join drops users who have no role at
				// all. For example, a user holding only auditAdmin is excluded, while one holding
				// auditAdmin plus any other role is included.
				String hsql = " select * from pluser u where u.plusername  in (select u.plusername from pluser u inner join pluserrole ur on u.plusername <> 'admin' and u.plusertype > 0 "
						+ "and u.pluid = ur.pluseruid and ur.plroleuid " + " in (select r.pluid from plrole r where r.plname <> 'sysAdmin' and r.plname <> 'securityAdmin' "
						+ "and r.plname <> 'auditAdmin' )) order by u.pltruename ";
				Object[] values = new Object[0];
				// The native rows are requested as User entities under the alias u, with no bind
				// values.
				List list = impl.findEntites(hsql, values , "u" ,User.class);

				return list;
			}
			
		});
	}
	
	/**
	 * 根据条件查询结果用户信息
	 * @return 用户对象列表
	 */
	public List getUserListByCondition(final String name , final String userName ,
			final String deptId , final String roleId , final String loginName ,
			final int pageNo , final int pageSize ,final boolean filterUserType)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				
				// pageNo is 1-based, so pageNo 2 with pageSize 10 keeps RN 11 to 20.
				int V_PAGE_ROWNUM_START=( pageNo - 1) * pageSize ;
				int V_PAGE_ROWNUM_END=pageNo * pageSize ;
				
				//拼接SQL
				StringBuffer sb = new StringBuffer();
				sb.append(" SELECT * ");
				sb.append("   FROM (SELECT ROW_.*, ROWNUM RN ");
				sb.append("      FROM (");
				// When filterUserType is true, only types above 1 are kept; when it is false,
				// types above 0 are kept.
				if(filterUserType){
					sb.append(" select u.* from pluser u where u.pluserType > 1 ");
				}else{
					sb.append(" select u.* from pluser u where u.pluserType > 0 ");
				}
				
				// Each filter appends its placeholder and its value together, so params stays in
				// the same order as the ? marks. An empty string skips a filter, and the %
				// wildcards go into the bound value, not into the SQL text.
				List<Object> params = new ArrayList<Object>();
				if(!"".equals(name)){
					sb.append(" and u.PLTRUENAME like ? ");
					params.add("%" + name + "%");
				}
				if(!"".equals(userName)){
					sb.append(" and u.plusername  like ? ");
					params.add("%" + userName + "%");
				}
				if(!"".equals(deptId)){
					sb.append(" and u.pluid in (select ud.pluseruid from pluserdept ud where ud.pldeptuid = ? ) ");
					params.add(deptId);
				}
				if(!"".equals(roleId)){
					sb.append("and u.pluid in (select ur.pluseruid from PLUSERROLE ur where ur.plroleuid = ?) ");
					params.add(roleId);
				}
				//排序
				sb.append(" order by u.PLTRUENAME ");
				sb.append("  )ROW_)");
				sb.append("   WHERE RN <= ");
				sb.append(V_PAGE_ROWNUM_END);
				sb.append(" AND RN > ");
				sb.append(V_PAGE_ROWNUM_START);
				
				Object[] values = params.toArray();
				// The rows come back as User entities under the alias u, with RN as an extra
				// column.
				List<User> list = impl.findEntites(sb.toString(), values, "u", User.class);

				return list;
			}
			
		});
	}
	
	/**
	 * 根据条件查询结果用户信息，部门条件包含其下级部门
	 * @return 用户对象列表
	 */
	public List getUserListByConditionUnited(final String name , final String userName ,
			final String deptId , final String roleId , final String loginName ,
			final int pageNo , final int pageSize ,final boolean filterUserType)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				
				int V_PAGE_ROWNUM_START=( pageNo - 1) * pageSize ;
				int V_PAGE_ROWNUM_END=pageNo * pageSize ;
				
				//拼接SQL
				StringBuffer sb = new StringBuffer();
				sb.append(" SELECT * ");
				sb.append("   FROM (SELECT ROW_.*, ROWNUM RN ");
				sb.append("      FROM (");
				if(filterUserType){
					sb.append(" select u.* from pluser u where u.pluserType > 1 ");
				}else{
					sb.append(" select u.* from pluser u where u.pluserType > 0 ");
				}
				
				List<Object> params = new ArrayList<Object>();
				if(!"".equals(name)){
					sb.append(" and u.PLTRUENAME like ? ");
					params.add("%" + name + "%");
				}
				if(!"".equals(userName)){
					sb.append(" and u.plusername  like ? ");
					params.add("%" + userName + "%");
				}
				if(!"".equals(deptId)){
					// CONNECT BY walks PLDEPT from the given department down through every row
					// whose parent column points at a row already reached, so members of the
					// department and of all its sub-departments match.
					sb.append(" and u.pluid in (select ud.pluseruid from pluserdept ud where ud.pldeptuid in( select d.pluid from pldept d start with d.pluid = ? connect by prior d.pluid = d.plparentuid)) ");
					params.add(deptId);
				}
				if(!"".equals(roleId)){
					sb.append("and u.pluid in (select ur.pluseruid from PLUSERROLE ur where ur.plroleuid = ?) ");
					params.add(roleId);
				}
				//排序
				sb.append(" order by u.PLTRUENAME ");
				sb.append("  )ROW_)");
				sb.append("   WHERE RN <= ");
				sb.append(V_PAGE_ROWNUM_END);
				sb.append(" AND RN > ");
				sb.append(V_PAGE_ROWNUM_START);
				
				Object[] values = params.toArray();
				List<User> list = impl.findEntites(sb.toString(), values, "u", User.class);

				return list;
			}
			
		});
	}
	
	/**
	 * 根据条件查询结果总数
	 * @param name
	 * @param userName
	 * @param deptId
	 * @param roleId
	 * @param loginName
	 * @param filterUserType
	 * @return 结果总数
	 */
	public int getUserTotalByCondition(final String name , final String userName ,
			final String deptId , final String roleId , final String loginName,final boolean filterUserType) 
	{
		UserDAOImpl impl = new UserDAOImpl();
		String hsql = "from User user where user.userName = :name";
		User user = impl.findEntity(hsql, "name", loginName);
		int type = user.getUserType();
		if(type < 2 )
			type ++ ;
		
		//拼接SQL语句
		int res=0;//返回结果
		StringBuffer sb = new StringBuffer();
		// Counts the same filtered set as getUserListByCondition, with an exact department match,
		// so its total pairs with that list and not with the united one.
		sb.append(" SELECT COUNT(*) ");
		sb.append("      FROM (");
		if(filterUserType){
			sb.append(" select u.* from pluser u where u.pluserType >1 ");
		}else{
			sb.append(" select u.* from pluser u where u.pluserType >0 ");
		}
		List<Object> params = new ArrayList<Object>();
		if(!"".equals(name)){
			sb.append(" and u.PLTRUENAME like ? ");
			params.add("%" + name + "%");
		}
		if(!"".equals(userName)){
			sb.append(" and u.plusername  like ? ");
			params.add("%" + userName + "%");
		}
		if(!"".equals(deptId)){
			sb.append(" and u.pluid in (select ud.pluseruid from pluserdept ud where ud.pldeptuid = ? ) ");
			params.add(deptId);
		}
		if(!"".equals(roleId)){
			sb.append("and u.pluid in (select ur.pluseruid from PLUSERROLE ur where ur.plroleuid = ?) ");
			params.add(roleId);
		}
		//排序
		sb.append(" order by u.PLTRUENAME ");
		sb.append("  )");
		
		
		
		// The params list is passed in placeholder order as the JDBC bind values.
		res = (Integer) (new JDBCTemplate().run(new JDBCCallback(new HibernateTemplate().getSessionConnection(), sb.toString(),JDBCRunType.SQL,0,false,false,params.toArray())
		{
			public Object execute(ResultSet rst) throws SQLException
			{
				int ress=0;
				while(rst.next())
					ress=rst.getInt(1); 
				
				return ress;
			}

		}));	
		return res;
	}
	
	/**
	 * 根据用户id获取用户信息
	 * @param id 用户id
	 * @return 用户信息
	 */
	public List getUserInfoList(String id)
	{
		UserDAOImpl impl = new UserDAOImpl();
		// Runs outside any HibernateTemplate callback, unlike most lookups here, and binds the id
		// by position.
		String hsql = " from User u where u.id = ? order by u.trueName";
		Object[] values = new Object[]{
			id
		};
		
		return impl.findEntites(hsql, values);
	}
	
	/**
	 * 根据用户类型来获所有用户列表
	 * @param type 用户类型
	 * @return 用户列表
	 */
	public List getUserListByType(final int type)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){

			@Override
	public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				// Also leaves out the developer and root accounts, which getUserList keeps.
				String hsql = " from User u where u.userName <> 'admin' and u.userName <> 'developer' and u.userName <> 'root' and u.userType = ? order by u.trueName";

				//类型小于2时按下一级类型查询
				int userType = type ;
				// Types below 2 are raised by one: 0 becomes 1, 1 becomes 2, and 2 or more stays
				// as given.
				if(userType < 2)
					userType ++ ;
				
				// The adjusted type is bound as a short, not an int.
				Object[] values = new Object[]{
					(short) userType
				};

				return impl.findEntites(hsql, values);
			}
			
		});
	}
	
	/**
	 * 根据角色id 过滤用户列表
	 * @param roleId 角色id
	 * @param type 用户类型
	 * @return 用户列表
	 */
	public List fetchUserInfoByRoleId(final String roleId , final int type)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				int userType = type ;
				if(userType < 2){
					userType ++ ;
				}
				// Selects users who hold the given role through pluserrole, excluding admin and
				// sorted by true name.
				String hsql = new StringBuilder(" select * from pluser u where u.plusername <> 'admin'")
					.append(" and u.PLUID in  ")
					.append(" (select ur.pluseruid from pluserrole ur where ur.plroleuid = ?)" )
					.append(" order by u.pltrueName ").toString();

				Object[] values = new Object[]{roleId};
				List<User> list = impl.findEntites(hsql, values , "u" , User.class);
				return list;
			}
			
		});
	}
	
	/**
	 * 根据用户指定相关用户权限的角色来取得用户列表
	 * @param roleId    角色标识
	 * @return 	符合指定角色信息的用户对象列表
	 */
	public List fetchUsersByRoleId(final String roleId)
	{
		// Uses the same SQL text as fetchUserInfoByRoleId and selectUserByRoleId.
		return (List) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = new StringBuilder(" select * from pluser u where u.plusername <> 'admin'")
					.append(" and u.PLUID in  ")
					.append(" (select ur.pluseruid from pluserrole ur where ur.plroleuid = ?)" )
					.append(" order by u.pltrueName ").toString();
				
				Object[] values = new Object[]{roleId};
				List<User> list = impl.findEntites(hsql, values , "u" , User.class);
				return list;
			}
			
		});
	}
	
	/**
	 * 查询
	 * 根据角色标识查询具有该角色的用户对象（除管理员)
	 * @param roleId    角色标识
	 * @return 	符合指定角色信息的用户对象列表
	 */
	public List selectUserByRoleId(final String roleId)
	{
		// Uses the same SQL text as fetchUsersByRoleId.
		return (List) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = new StringBuilder(" select * from pluser u where u.plusername <> 'admin'")
					.append(" and u.PLUID in  ")
					.append(" (select ur.pluseruid from pluserrole ur where ur.plroleuid = ?)" )
					.append(" order by u.pltrueName ").toString();
			
				Object[] values = new Object[]{roleId};
				List<User> list = impl.findEntites(hsql, values , "u" , User.class);
				return list;
			}
			
		});
	}
	
	/**获取部门下面的用户
	 * @param deptId
	 * @return 取得部门下面的用户列表
	 */
	public List getUserByDeptId(final String deptId)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				// Returns direct members of one department only; getUserListByConditionUnited is
				// the variant that includes sub-departments.
				String hsql = new StringBuilder(" select * from pluser u where u.plusername <> 'admin'")
					.append(" and u.PLUID in  ")
					.append(" (select ud.pluseruid from pluserdept ud where ud.pldeptuid = ?)" )
					.append(" order by u.pltrueName ").toString();
			
				Object[] values = new Object[]{deptId};
				List<User> list = impl.findEntites(hsql, values , "u" , User.class);
				return list;
			}
			
		});
	}
	
	/**
	 * 根据模块id 过滤用户列表
	 * @param modelId 模块id
	 * @return 用户列表
	 */
	public List fetchUserInfoByModelId(final String modelId)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				// Module links are stored in PLMODELUSER as pairs of user id and module id.
				String hsql = new StringBuilder(" select * from pluser u where u.plusername <> 'admin'")
					.append(" and u.PLUID in  ")
					.append(" (select ud.PLUSERID from PLMODELUSER ud where ud.PLMODELID = ?)" )
					.append(" order by u.pltrueName ").toString();

				Object[] values = new Object[]{modelId};
				List<User> list = impl.findEntites(hsql, values , "u" , User.class);
				return list;
			}
			
		});
	}
	
	/**
	 * 根据模块名称 过滤用户列表
	 * @param model 模块名称
	 * @return 用户列表
	 */
	public List fetchUserInfoByModel(final String model)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				// Resolves the module by its plname in plmodelconfig first, so every module with
				// that name contributes users. Unlike the id variant, this query has no ORDER BY.
				String hsql = new StringBuilder(" select * from pluser u where u.plusername <> 'admin'")
					.append(" and u.PLUID in  ")
					.append(" (select ud.PLUSERID from PLMODELUSER ud where ud.PLMODELID in")
					.append(" ( select m.PLoid from plmodelconfig m where m .plname = ?" )
					.append( "))" ).toString();
				
				Object[] values = new Object[]{model};
				List<User> list = impl.findEntites(hsql, values , "u" , User.class);
				return list;
			}
			
		});
	}
	
	
	/**
	 * 根据部门id 及角色id 过滤用户列表（只取各数组的第一个元素）
	 * @param deptIds 部门id数组
	 * @param roleIds 角色id数组
	 * @return 用户列表
	 */
	public List fetchUserInfoByDeptAndRole(final String[] deptIds , final String[] roleIds)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = new StringBuilder(" select * from pluser u where u.plusername <> 'admin'")
					.append(" and u.PLUID in  ")
					.append(" (select ud.pluseruid from pluserdept ud where ud.pldeptuid = ?)" )
					.append(" and u.PLUID in (select ur.pluseruid from PLUSERROLE ur where ur.plroleuid = ?)")
					.toString();

				// Only the first element of each array is used, so both arrays must hold at least
				// one element, and any further ids are ignored.
				Object[] values = new Object[]{deptIds[0], roleIds[0]};
				List<User> list = impl.findEntites(hsql, values , "u" , User.class);
				return list;
			}

		});
	}
	
	/**
	 * 根据密级卷Id和用户类型取所属用户对象列表
	 * 
	 * @param pvolumeId	密级卷Id
	 * 
	 * @param type 用户类型
	 * 
	 * @return 用户列表
	 */
	public List fetchUserInfoByPvolumeId(final String pvolumeId , final int type)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				int userType = type ;
				if(userType < 2){
					userType ++ ;
				}
				// The adjusted type is written into the SQL as an int literal, while the volume id
				// is bound. As in getUserListByType, type 0 selects type-1 users.
				String hsql = new StringBuilder(" select * from pluser u where u.plusername <> 'admin'")
					.append(" and u.pluserType = ").append(userType).append( " ")
					.append(" and u.PLUID in  ")
					.append(" (select up.pluseruid from pluserpvolume up where up.plpvolumeuid = ?)" )
					.append(" order by u.pltrueName ").toString();

				Object[] values = new Object[]{pvolumeId};
				List<User> list = impl.findEntites(hsql, values , "u" , User.class);
				return list;
			}

		});
	}
	
	/**
	 * 根据id删除用户信息
	 * @param id用户id
	 * @return true
	 */
	public boolean deleteUser(final String id)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				
				// The user is loaded by id first because the DAO deletes an entity, not a key.
				User User1 = impl.loadById(id);
				
				User1.setUserEntity(userEntity);
				impl.delete(User1);
				//删除对应的登录信息
				UserLogonDAOImpl userLogonDAOImpl = new UserLogonDAOImpl();
				UserLogon userLogon = new UserLogon();
				// The logon row is loaded using the user id as its own key, and it is deleted
				// after the user within the same callback.
				userLogon = userLogonDAOImpl.loadById(id);
				userLogon.setUserEntity(userEntity);
				userLogonDAOImpl.delete(userLogon);

				return true;
			}

		});
	}

	/**
	 * 根据id 直接用HQL 删除用户信息
	 * @param id 用户id
	 * @return true
	 */
	public boolean deleteUserByHQL(final String id)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();

				// This bulk HQL delete touches only User; the logon row that deleteUser also
				// removes stays in place.
				String hql = "delete User u where u.id=:id";
				
				impl.deleteQueryObject(hql, "id", id,userEntity);
			
				return true;
			}

		});
	}
	/**
	 * 根据id 直接用HQL 停用或启用用户 （停用：flag=true; 启用：flag=false）
	 * @param id 用户id
	 * @return true 
	 */
	public boolean stopUsers(final String id,final boolean flag)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				String hql ="";
				// The status update goes through the same deleteQueryObject call as the single-id
				// deleteUserByHQL, with id as its only named parameter.
				if(flag){
					hql = "update  User u  set u.status = 1 where u.id=:id";
				}else{
					hql = "update  User u  set u.status = 0 where u.id=:id";
				}
				impl.deleteQueryObject(hql, "id", id,userEntity);
			
				return true;
			}

		});
	}
	/**
	 * 根据id数组 删除用户
	 * @param ids 用户id数组
	 * @return true
	 * */
	public boolean deleteUserByHQL( final String [] ids)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				
				String hql = "delete User u where u.id in (";

				int len = ids.length;
				// Adds one placeholder per id, so two ids give in (?,?), and the array is then
				// bound in that order.
				for(int i = 0 ; i < len; i ++){
					hql += "?";
					if(i != len -1){
						hql += ",";
					}
				}
				
				hql+=")";
				
				impl.deleteQueryObject(hql, ids,userEntity);

				return true;
			}

		});
	}
	/**
	 * 根据用户名称查询用户
	 * @param name 用户名
	 * @return null 用户不存在，else用户对象
	 */
	public User selectUserByName(final String name)
	{
		return (User) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = "from User user where user.userName = :name order by user.trueName";

				return impl.findEntity(hsql, "name", name);
			}

		});
	}
	
	/**
	 * 根据用户名 获取用户对象
	 * @param userName 用户名
	 * @return 用户对象
	 */
	public User getUserObjectByUserName(final String userName)
	{
		return (User) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				
				String hsql = " from User u where u.userName = ?";
				Object[] values = new Object[]{
					userName
				};
				List list = impl.findEntites(hsql, values);
				// Takes the first match when several rows share a name, and returns null when
				// there is none.
				if(list.size() != 0){
					return (User)list.get(0);
				}
				return null;
			}

		});
	}
	
	/**
	 * 用户登录验证
	 * @param userName 用户名
	 * @param password 密码
	 * @return 用户信息
	 */
	public User checkLogin(final String userName, final String password)
	{
		return (User) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				
				String hsql = " from User u where u.userName = ?";
				Object[] values = new Object[]{
					userName
				};
				List list = impl.findEntites(hsql, values);
				User user;
				if(list.size() != 0){
					user = (User)list.get(0);
					// The stored password is compared with String.equals against the value the
					// caller passed. A missing user and a wrong password both yield null, so the
					// result alone cannot tell them apart.
					if(user.getPassword().equals(password))
						return user;
					else
						//密码错误
						return null;
				}
				//该用户不存在
				return null;
			}
		});
	}
	
	/**
	 * 取得用户密码修改时间，并且算出剩余几天使用期限
	 * @param userOid 用户oid
	 * @return 密码有效期剩余天数，-1:未设置密码修改时间。
	 */
	public int getPwModifyTime(final String userOid)
	{
		return (Integer) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				// Stays -1 when there is no PLUSEROPERATION row or its time is null.
				int validity = -1;
				UserDAOImpl impl = new UserDAOImpl();
				
				String hsql = " select p.PLPWMODTIME from PLUSEROPERATION p where p.PLUSEROID = ?";
				
				List list = new ArrayList();
				
				Object[] values = new Object[]{userOid};
				
				Map<String, Type> map = new HashMap<String,Type>();
				
				list =  impl.findEntitesBySQL(hsql, values,map);
				
				
				//取得此用户最后一次修改密码的时间
				if(list.size() != 0 && list.get(0) != null){
					// The value's toString must parse with compare_date's yyyy-MM-dd HH:mm:ss
					// pattern.
					String pwModifyTime = list.get(0).toString();
					
					//根据剩余天数来判断密码是否在有效期内
					int betweenDay = compare_date(pwModifyTime,new Date());
					// logon.pwd.storagelife is read on every call and parsed as a whole number of
					// days. For example, a 90-day life with the password changed 10 days ago gives
					// 80.
					int storagelife = Integer.parseInt(CommonProperties.getStringProperty("logon.pwd.storagelife"));
					//剩余多少天 正数：密码还在有效期内。0：密码有效期为0天。  负数：密码有效期已过。
					validity = storagelife - betweenDay;
				}
				
				return validity;
			}
			
		});
	}
	
	/**
	 * Returns whole days from DATE1 to DATE2, rounded down after adding 1000000 ms. A gap of 2
	 * days less 600000 ms gives (172800000 - 600000 + 1000000) / 86400000 = 2, while 2 days less
	 * 1000001 ms gives 1.
	 */
	private int compare_date(String DATE1, Date DATE2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The product is computed in int arithmetic; 86400000 fits well within the int range.
		final long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
		Date dt1 = null;
		try {
			dt1 = df.parse(DATE1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date dt2 = DATE2;
		return (int)((dt2.getTime() - dt1.getTime()+1000000 ) / nd);
		
	}
	
	/**
	 * 给用户分配模块
	 * @param modelIds  模块id数组
	 * @param userIds  用户id数组
	 * @return true
	 */
	public boolean saveUserModel(final String[] modelIds, final String[] userIds)
	{
		return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt(){
			@Override
			public Object execute(Connection conn)
				throws HibernateException, SQLException {
				//删除用户模块关联
				String sql = "delete PLMODELUSER ur where ur.PLMODELID = ? ";
				PreparedStatement pstmt=null;
				PreparedStatement pstmt1=null;
				try {
					// Each listed module first loses all its user links, and then every user is
					// linked to every module. For example, 2 modules and 3 users give 2 delete
					// runs and 6 inserts, and users not in userIds lose access to those modules.
					pstmt = conn.prepareStatement(sql);
					//逐个模块删除
					for(String modelId : modelIds){
						pstmt.setString(1, modelId);
						pstmt.execute(); 
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}finally {
					if (pstmt != null) {
						pstmt.close();
					}
				}
				
				try {
					//模块用户关联
					String hql = "insert into PLMODELUSER values (? , ?)";
					pstmt1 = conn.prepareStatement(hql);
					for(String modelId: modelIds){
						for(int j = 0 ; j < userIds.length ; j ++ ){
							// PLMODELUSER is filled by column position, with the user id first and
							// the module id second.
							pstmt1.setString(1, userIds[j]);
							pstmt1.setString(2, modelId);
							
							pstmt1.execute();
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
					throw e;
				}finally  {
					if (pstmt1 != null) {
						pstmt1.close();
					}
				}

				return true;
			}
			
		});
	}
	
	/**
	 * 给用户分配角色
	 * @param roleIds  角色id数组
	 * @param userId  用户id
	 * @return true
	 */
	public boolean saveRights(final String[] roleIds, final String userId)
	{
		return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt(){
			@Override
			public Object execute(Connection conn)
				throws HibernateException, SQLException {
				//删除用户角色关联
				String sql = "delete pluserrole ur where ur.pluseruid = ? ";
				PreparedStatement pstmt=null;
				PreparedStatement pstmt1=null;
				try {
					// The user's existing role links are removed before the new ones are inserted,
					// so the call replaces the whole set, and an empty roleIds leaves the user
					// with no roles.
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, userId);
					pstmt.execute(); 
				} catch (SQLException e) {
					e.printStackTrace();
				}finally {
					if (pstmt != null) {
						pstmt.close();
				}}
				
				try {
					//角色用户关联
					String hql = "insert into pluserrole values (? , ?)";
					pstmt1 = conn.prepareStatement(hql);
					for(int i = 0 ; i < roleIds.length ; i ++ ){
						// pluserrole takes its values by position: the user id, then the role id.
						pstmt1.setString(1, userId);
						pstmt1.setString(2, roleIds[i]);
						
						pstmt1.execute();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					throw e;
				}finally  {
					if (pstmt1 != null) {
						pstmt1.close();
				}}
				
				return true;
			}
			
		});
	}
	
	/**
	 * 给用户分配部门
	 * @param userId  用户id
	 * @param deptId  部门id
	 * @return true
	 */
	public boolean saveUserDept(final String userId,final String deptId)
	{
		return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt(){
			@Override
			public Object execute(Connection conn)
				throws HibernateException, SQLException {
				//删除用户部门关联
				String sql = "delete pluserdept ud where ud.pluseruid = ?";
				PreparedStatement pstmt=null;
				PreparedStatement pstmt1=null;
				try {
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, userId);
					pstmt.execute(); 
				} catch (SQLException e) {
					e.printStackTrace();
				}finally {
					if (pstmt != null) {
						pstmt.close();
				}}
				
				// An empty deptId only removes the current department link, leaving the user in no
				// department.
				if(!"".equals(deptId)){
				try {
					//部门用户关联
					String hql = "insert into pluserdept values (? , ?)";
						
					pstmt1 = conn.prepareStatement(hql);
					pstmt1.setString(1, userId);
					pstmt1.setString(2, deptId);
						
					pstmt1.execute();
				} catch (SQLException e) {
					e.printStackTrace();
					throw e;
				}finally  {
					if (pstmt1 != null) {
						pstmt1.close();
				}}
			}
				return true;
			}
			
		});
	}
	
	/**
	 * 给用户分配密码策略
	 * @param userId 用户oid
	 * @param passwordStrategId 密码策略oid
	 * @return boolean
	 */
	public boolean saveUserPasswordStrateg(final String userId,final String passwordStrategId)
	{
		return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt(){
			@Override
			public Object execute(Connection conn)
				throws HibernateException, SQLException {
				//删除用户密码策略关联
				String sql = "delete PLUSERPASSWORDSTRATEGY ud where ud.pluseruid = ?";
				PreparedStatement pstmt=null;
				PreparedStatement pstmt1=null;
				try {
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, userId);
					pstmt.execute(); 
				} catch (SQLException e) {
					e.printStackTrace();
				}finally {
					if (pstmt != null) {
						pstmt.close();
				}}
				
				// Like saveUserDept, it deletes and then inserts, and an empty passwordStrategId
				// only clears the existing link.
				if(!"".equals(passwordStrategId)){
				try {
					String hql = "insert into PLUSERPASSWORDSTRATEGY values (? , ?)";
						
					pstmt1 = conn.prepareStatement(hql);
					// The column order here is strategy id first, then user id, the reverse of the
					// role and department tables.
					pstmt1.setString(1, passwordStrategId);
					pstmt1.setString(2, userId);
						
					pstmt1.execute();
				} catch (SQLException e) {
					e.printStackTrace();
					throw e;
				}finally  {
					if (pstmt1 != null) {
						pstmt1.close();
				}}
			}
				return true;
			}
			
		});
	}
	
	
	
	/**
	 * 删除所给用户的角色、部门及密码策略关联
	 * @param userId  用户id
	 */
	public void deleteRights(final String userId)
	{
		new HibernateTemplate().runExt(new HibernateCallbackExt(){
			@Override
			public Object execute(Connection conn)
				throws HibernateException, SQLException {
				// Removes role, department and password-strategy links in that order, each with
				// its own statement on the shared connection, and the callback returns null either
				// way.
				PreparedStatement pstmt=null;	
				String hql1 = "delete from  plusercompany uc where uc.pluseruid  = ?";
				String hql2 = "delete from  pluserrole ur where ur.pluseruid  = ?";
				String hql3 = "delete from  pluserdept ud where ud.pluseruid  = ?";
				String hql4 = "delete from  PLUSERPASSWORDSTRATEGY us where us.pluseruid  = ?";
				
				try {
					pstmt = conn.prepareStatement(hql2);
					//删除用户角色

					pstmt.setString(1, userId);
					pstmt.execute(); 

				} catch (SQLException e) {
					e.printStackTrace();
				}finally {
					pstmt.close();
				}
				
				try {
					pstmt = conn.prepareStatement(hql3);
					//删除用户部门
					pstmt.setString(1, userId);
					pstmt.execute(); 
				} catch (SQLException e) {
					e.printStackTrace();
				}finally {
					pstmt.close();
				}
					
					//删除密码策略
					try {
						pstmt = conn.prepareStatement(hql4);
						pstmt.setString(1, userId);
						pstmt.execute();
					} catch (SQLException e) {
						e.printStackTrace();
						return null;
					}finally {
						pstmt.close();
					}

				return null;
		
			}
			
		});
	}

	/**
	 * 获取用户登录信息表数据对象，若不存在则创建一个PLLOGONINFO表数据，该表主要记录用户登录的静态信息<br>
	 * 例如用户密码错误次数，用户最后一次登录时间。
	 * @param userId 用户id
	 * @return 用户登录信息对象
	 */
	public UserLogon getUserLogonObj(final String userId)
	{
		return (UserLogon) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserLogonDAOImpl impl = new UserLogonDAOImpl();
				
				// Looks the row up by the pluserOid property, not by its key, and returns the
				// first match.
				String hsql = " from UserLogon u where u.pluserOid = ? ";
				Object[] values = new Object[]{
					userId
				};
				List<?> list = impl.findEntites(hsql, values);
				if(list.size() != 0){
					return (UserLogon)list.get(0);
				}
				//不存在则为其创建一个登录信息
				UserLogon userLogon = new UserLogon();
				userLogon.setPluserOid(userId);
				userLogon.setPlWrongNum((short)0);
				userLogon.setPlLogonTime(new Timestamp(System.currentTimeMillis()));
				userLogon.setUserEntity(userEntity);
				
				impl.save(userLogon);
				return userLogon;
			}
		});
	}
	
	/**
	 * 从数据库服务器中获取当前时间
	 * @return 数据库当前时间
	 */
	public long getSystemTime()
	{
		// Takes the time from the database clock through TimeService, while the other methods here
		// stamp times with System.currentTimeMillis.
		return new TimeService().getDBTime();
	}

	/**
	 * 更新用户登录信息
	 * @param userId 用户ID
	 * @param flag 状态  true 密码错误次数清零 false 密码错误次数加一并更新登录时间
	 */
	public void updateLogonInfo(final String userId,final boolean flag)
	{
		new HibernateTemplate().runExt(new HibernateCallbackExt(){
			@Override
			public Object execute(Connection conn)
				throws HibernateException, SQLException {
				UserLogonDAOImpl impl = new UserLogonDAOImpl();
				//如果flag为真，则对用户密码错误次数清零
				String hql = "";
				if(flag){
					// Matches PLLOGONINFO rows by user id. When no row exists the update changes
					// nothing, and no row is created here, unlike in getUserLogonObj.
					hql = "Update PLLOGONINFO u set u.PLWRONGNUM = 0 where u.PLUSERID = ?";

					PreparedStatement  pstmt=null;
					
					try {
						pstmt = conn.prepareStatement(hql);
						pstmt.setString(1, userId);
						pstmt.executeUpdate();
					} catch (SQLException e) {
						e.printStackTrace();

					}finally {
						if (pstmt != null) {
							pstmt.close();
						}
					}
				} else {
					// The count is raised inside the UPDATE statement itself, and the logon time
					// is set to now, so each failed attempt also records when it happened.
					hql = new StringBuilder("Update PLLOGONINFO u set u.PLWRONGNUM = u.PLWRONGNUM+1 ")
					.append(",u.PLLOGONTIME = ? where u.PLUSERID = ?").toString();

					PreparedStatement  pstmt=null;
					
					try {
						
						pstmt = conn.prepareStatement(hql);
						pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
						pstmt.setString(2, userId);
						pstmt.executeUpdate();
					} catch (SQLException e) {
						e.printStackTrace();

					}finally {
						pstmt.close();
					}
				
				}
				
				return "";
			}
		});
	}
	
	public void deblock(final String [] ids){
		new HibernateTemplate().runExt(new HibernateCallbackExt(){
			@Override
			public Object execute(Connection conn)
				throws HibernateException, SQLException {
				//对用户密码错误次数清零
				String hql = "Update PLLOGONINFO u set u.PLWRONGNUM = 0 where u.PLUSERID = ?";
				// Performs the same reset as the true branch of updateLogonInfo, for many users at
				// once.
				PreparedStatement pstmt = null;
				try {
					// One statement serves every id and only the parameter is rebound. With no
					// catch, a failure stops the loop and propagates after the statement is
					// closed.
					pstmt = conn.prepareStatement(hql);
					for(int i = 0 ; i < ids.length; i ++){
						pstmt.setString(1, ids[i]);
						pstmt.executeUpdate();
					}
				} finally {
					if (pstmt != null) {
						pstmt.close();
					}
				}
				
				return "";
			}
		});
	}
	/**
	 * 分页查询用户列表
	 * @param filterString
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public List<User> fetchUserInfoByFilterString(final String filterString,final int pageNo , final int pageSize)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				int V_PAGE_ROWNUM_START=( pageNo - 1) * pageSize ;
				int V_PAGE_ROWNUM_END=pageNo * pageSize ;
				
				UserDAOImpl impl = new UserDAOImpl();
				
				//拼接SQL
				StringBuffer sb = new StringBuffer();
				sb.append("  select * from  ( "); 
			
				sb.append(" select pluser.*, ROWNUM rn from pluser  ");
				// The IN subquery reduces the rows repeated by the left joins back to one row per
				// user before ROWNUM is assigned. With no ORDER BY, pages follow the order in
				// which the database returns rows.
				sb.append("  where pluid in(  ");
				sb.append("   select pluser.pluid from pluser  ");
				sb.append("    left join pluserrole   on pluser.pluid = pluserrole.pluseruid ");
				sb.append("      left join plrole on plrole.pluid = pluserrole.plroleuid ");
				sb.append("   left join pluserdept on pluser.pluid = pluserdept.pluseruid");
				sb.append("  left join pldept on pluserdept.pldeptuid = pldept.pluid ");
				sb.append("   where pluser.plusername not in ('admin', 'secAdmin', 'developer', 'auditAdmin') ");
				sb.append("    and pluser.plusertype > 0 ");
				// filterString is appended as raw SQL after the plusertype condition, so it must
				// begin with "and", and it may refer to plrole and pldept columns through the
				// joins.
				sb.append(filterString);
				sb.append("  ) ");
				sb.append(" )  WHERE RN >");
				sb.append(V_PAGE_ROWNUM_START);
				sb.append(" and  RN <= ");
				sb.append(V_PAGE_ROWNUM_END);

				Object[] values = new Object[]{};
				List<User> list = impl.findEntites(sb.toString(), values , "u" , User.class);
				
				return list;
			}
			
		});
	}
	
	public int fetchUserInfoByFilterStringCount(final String filterString)
	{
		//拼接SQL语句
				int res=0;//返回结果
				StringBuffer sb = new StringBuffer();
				
				// Applies the same filter as fetchUserInfoByFilterString but without the ROWNUM
				// window, giving the total for its pages.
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

				
				res = (Integer) (new JDBCTemplate().run(new JDBCCallback(new HibernateTemplate().getSessionConnection(), sb.toString(),JDBCRunType.SQL,0,false,false,new Object[0])
				{
				public Object execute(ResultSet rst) throws SQLException
				{
					int ress=0;
					while(rst.next())
						ress=rst.getInt(1); 
					
					return ress;
				}
					
				}));	
				
				
				
				return res;
	}
	
	public List<User> fetchUserInfosByFilterStringsql(final String filterString)
	{
		
				// Runs the same filtered query with no paging, outside any HibernateTemplate
				// callback.
				UserDAOImpl impl = new UserDAOImpl();
				
				//拼接SQL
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
				
				Object[] values = new Object[]{};
				List<User> list = impl.findEntites(sb.toString(), values , "u" , User.class);
				return list;
			
	}
	
	
	public List<User> fetchUserInfoByNames(final String[] names)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				
				UserDAOImpl impl = new UserDAOImpl();
				
				//拼接SQL
				StringBuffer sb = new StringBuffer();
				sb.append(" from User u where 1=1 ");
				
				String userOidstr  = "";
				
				//每个用户名一个占位参数
				for(String userOid: names){
					// Adds one placeholder per name, so three names give ?,?,? and the names array
					// itself is bound in that order.
					userOidstr += "".equals(userOidstr) ? "?" : ",?";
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
	
	

	public User getUserObjectByoid(final String userOid) {
		// 根据用户OID查询用户信息
		return (User) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = "from User user where user.id = :id order by user.trueName";
				return  impl.findEntity(hsql, "id",userOid);
			}

		});
	}
	public List<User> getUserObjectByoids(final String[] userOids) {
		return (List) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				
				UserDAOImpl impl = new UserDAOImpl();
				
				//拼接SQL
				StringBuffer sb = new StringBuffer();
				sb.append(" from User u where 1=1 ");
				
				String userOidstr  = "";
				
				//每个用户oid一个占位参数
				for(String userOid: userOids){
					// Builds the placeholders the same way as fetchUserInfoByNames, one per id,
					// and binds userOids in order.
					userOidstr += "".equals(userOidstr) ? "?" : ",?";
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
	 * 修改用户密码
	 * @param idUser 用户id
	 * @param pw 新密码
	 * @return true
	 */
	public boolean chanageUserPassword(final String idUser,final String pw)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback(){
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				String hql = "";
				    
				// Only the password changes; the pwdUpdateTime that updateUser stamps when a
				// password changes stays as it was.
				hql = "update  User u  set u.password=:pw where u.id=:id";
				// The names array and the values array are matched by position, so pw binds the
				// new password and id binds idUser.
				impl.updateQueryObject(hql, idUser, new String[]{"pw","id"}, new String[]{pw,idUser},userEntity);
			
				return true;
			}

		});
	}
}
