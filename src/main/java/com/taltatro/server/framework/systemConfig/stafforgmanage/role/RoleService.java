/*
 * Exposes role maintenance and lookup operations. Each one wraps its database work in a
 * HibernateTemplate callback that builds a fresh RoleDAOImpl or UserDAOImpl inside execute. Writes
 * through the DAO attach the inherited userEntity to the entity, or pass it to the delete query,
 * before persisting. Queries mix HQL against the Role entity with native SQL against the plrole
 * and pluserrole tables, and the native results are mapped back to Role through the alias r.
 * User-role links are written directly over the JDBC Connection given to runExt callbacks, while
 * the two count methods run plain SQL through JDBCTemplate on the Hibernate session connection.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.role;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.base.persistence.dao.JDBCCallback;
import com.taltatro.server.base.persistence.dao.JDBCRunType;
import com.taltatro.server.base.persistence.dao.JDBCTemplate;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.User;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.UserDAOImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.type.Type;

public class RoleService extends  BaseService{
	
	/**
	 * 功能：保存
	 * @param role
	 */
	public  void saveRole(final Role role){
		// The callback returns the role, but the method is void, so the caller never receives it.
		new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl(); 
				// The inherited userEntity is attached before save so the DAO persists the role
				// with it set.
				role.setUserEntity(userEntity);
				impl.save(role);
				return role;
			}
		});
	}
	
	/**
	 * 功能：删除
	 * @param id
	 */
	public boolean deleteRole(final String id){
		// The stored instance is loaded by id and then deleted. The method returns true whenever
		// execute completes without throwing.
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl();
				Role role = impl.loadById(id);
				role.setUserEntity(userEntity);
				impl.delete(role);
				return true;
			}
		});
		
	}

	/**
	 * 功能：使用HQL删除角色
	 * @param id
	 * @return
	 */
	public boolean deleteRoleByMQL(final String id) {
		// Wraps the single id in a one-element array so both overloads share the same delete path.
		return deleteRoleByMQL(new String[] { id });
	}

	/**
	 * 功能：使用HQL删除角色
	 * @param ids
	 * @return
	 */
	public boolean deleteRoleByMQL(final String[] ids) {
		return  (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			
			@Override
			public Object execute() throws HibernateException {
				
				// Builds one placeholder per id, so three ids give "?,?,?". The same ids array can
				// then bind both delete statements.
				int len=ids.length;
				String inStr="";
				for(int i=0;i<len;i++){
					inStr+="?";
					if(i!=len-1){
						inStr+=",";
					}
				}
				RoleDAOImpl impl = new RoleDAOImpl();
				//删除r权限关联权限信息
				String deleteRoleRight="delete RoleRight r where r.roleId in("+inStr+")";
				impl.deleteQueryObject(deleteRoleRight, ids, userEntity);
				
				
				String hql = "delete Role r where r.id in ("+inStr+")";
				impl.deleteQueryObject(hql, ids, userEntity);
				return true;
			}
		});
	
	}
	
	/**
	 * 功能：修改
	 * @param role
	 */
	public boolean updateRole(final Role role){
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl();
				// A null result sends the incoming role to saveOrUpdate as it is. Otherwise only
				// the name, desc, type and update time/user are copied onto the stored role, and
				// its other fields are kept.
				Role cRole = impl.getById(role.getId());
				if(cRole==null){
					role.setUserEntity(userEntity);
					impl.saveOrUpdate(role);
				}else{
					cRole.setName(role.getName());
					cRole.setDesc(role.getDesc());
					cRole.setType(role.getType());
					cRole.setUpdateTime(role.getUpdateTime());
					cRole.setUpdateUser(role.getUpdateUser());
					cRole.setUserEntity(userEntity);
					impl.saveOrUpdate(cRole);
				}
				
				return true;
			}
		});
	}
	/**
	 * 功能：通过ID查询
	 * @param id
	 * @return
	 */
	public Role selectRole(final String id){
		return (Role) new HibernateTemplate().run(new HibernateCallback() {
			
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl();
				// The id is bound as the named parameter :id, and findEntity returns a single
				// Role.
				String hsql = "from Role role where role.id = :id";
				return impl.findEntity(hsql, "id", id);
			}
		});
		
	}
	
	/**
	 * 功能：通过名字查询
	 * @param name
	 * @return
	 */
	public Role selectRoleByName(final String name){
		return (Role) new HibernateTemplate().run(new HibernateCallback() {
			
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl();
				// Lookup by name goes through the same single-entity path as selectRole, bound to
				// :name.
				String hsql = "from Role role where role.name = :name";
				return impl.findEntity(hsql, "name", name);
			}
		});
	}
	
	/**
	 * 功能：查询所有
	 * @return
	 */

	public List getRoleList() {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl();
				// Returns every role, unfiltered and in whatever order the DAO gives.
				return impl.loadAll();
			}
		});
	}

	/**
	 * 功能：查询角色类型为type的角色
	 * @param type
	 * @return
	 */

	public List getRoleByRoleType(final int type) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl();
				// The int type is written into the HQL text itself, so the values array stays
				// empty. Results are ordered by name.
				String hsql = " from Role r where r.type ="+type+" order by r.name";
				Object[] values = {};
				return impl.findEntites(hsql, values);
			}
		});
	}
	
	public List getRoleListByType(final int type) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl();
				// The role types are fixed in the HQL as 1 and 2, ordered by name.
				String hsql = " from Role r where r.type in (1,2) order by r.name";
				Object[] values = {};
				return impl.findEntites(hsql, values);
			}
		});
	}
	
	public List getRoleListByTypeForMeasure(final int type) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl();
				// Selects every role whose type is at least the given value, with the value
				// written as a quoted literal.
				String hsql = " from Role r where r.type >= '" + type + "'";
				Object[] values = {};
				return impl.findEntites(hsql, values);
			}
		});
	}
	public List getRoleListByUserId(final String userId) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl();
				// Native SQL: the four-argument findEntites maps the rows of alias r to Role. Only
				// roles whose PLUID is linked to the user id in pluserrole are selected.
				String hsql = " select * from plrole r where r.PLUID in  "
								+ " (select ur.plroleuid from pluserrole ur where ur.pluseruid = ?)";
				Object[] values = {userId};
				List<Role> list= impl.findEntites(hsql, values,"r",Role.class);
				return list;
			}
		});
	}

	public List getRoleListByUserName(final String userName) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = "from User user where user.userName = :name";
				// The user is resolved by login name first, because pluserrole links roles by the
				// user's id rather than the name.
				User user = impl.findEntity(hsql, "name", userName);
				RoleDAOImpl roleImpl = new RoleDAOImpl();
				String sql = " select * from plrole r where  r.PLUID in (select ur.plroleuid from pluserrole ur "
						+ "where ur.pluseruid = ?)";
				Object[] values = {user.getId()};
				List<Role> list= roleImpl.findEntites(sql, values,"r",Role.class);
				return list;
			}
		});
	}
	
	/**
	 * 得到可以配置为某用户的角色
	 * @param userName
	 * @return
	 */
	
	public List getRoleListByUserType(final String userName) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = "from User user where user.userName = :name";
				User user = impl.findEntity(hsql, "name", userName);
				// Type 0 becomes 1 and type 1 becomes 2. Types 2 and above are used unchanged.
				int type = user.getUserType();
				//用户类型小于2时取下一类型的角色
				if(type < 2)
					type++;
				RoleDAOImpl roleImpl = new RoleDAOImpl();
				String sql = " select * from plrole r where  r.pltype = " + type;
				Object[] values = {};
				List<Role> list= roleImpl.findEntites(sql, values,"r",Role.class);
				return list;
			}
		});
	}
	
	/**
	 * 得到可以配置为某用户的角色(分页)
	 * @param userName
	 * @return
	 */
	public List getRoleListByUserName(final int pageNo, final int pageSize,final String userName) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				// Row bounds for ROWNUM paging: pageNo 2 and pageSize 10 give start 10 and end 20,
				// so rows 11 to 20 are returned.
				int V_PAGE_ROWNUM_START = (pageNo -1) * pageSize;
				int V_PAGE_ROWNUM_END = pageNo*pageSize;
				
				UserDAOImpl impl = new UserDAOImpl();
				String hsql = "from User user where user.userName = :name";
				User user = impl.findEntity(hsql, "name", userName);
				int type = user.getUserType();
				//用户类型小于2时取下一类型的角色
				if(type < 2)
					type++;
				RoleDAOImpl roleImpl = new RoleDAOImpl();
				
				StringBuffer sb = new StringBuffer();
	            sb.append(" SELECT * ");
	            // Rows are ordered by PLNAME in the innermost query before ROWNUM is assigned, so
	            // page boundaries follow name order.
	            sb.append("   FROM (SELECT ROW_.*, ROWNUM RN ");
	            sb.append("      FROM (select * from plrole r where  r.pltype = ");
	            sb.append(type);
	            sb.append("  ORDER BY R.PLNAME )");		 
	            sb.append("  ROW_)");
	            sb.append("   WHERE RN <= ");
	            sb.append(V_PAGE_ROWNUM_END);
	            sb.append(" AND RN > ");
	            sb.append(V_PAGE_ROWNUM_START);
	            
				Object[] values = {};
				List<Role> list= roleImpl.findEntites(sb.toString(), values,"r",Role.class);
				return list;
			}
		});
	}
	public int getRoleTotalByUserName(final String userName){

		// Runs outside any HibernateTemplate callback. It applies the same user lookup and type
		// shift as the paged getRoleListByUserName, so both work on the same PLTYPE.
		UserDAOImpl impl = new UserDAOImpl();
		String hsql = "from User user where user.userName = :name";
		User user = impl.findEntity(hsql, "name", userName);
		int type = user.getUserType();
		//用户类型小于2时取下一类型的角色
		if(type < 2)
			type++;
		
		int res =0;
		String sql = "SELECT COUNT(*) FROM PLROLE R WHERE R.PLTYPE = '"+type+"'";
		// The connection comes from a new HibernateTemplate's session, and the parameter array is
		// empty because the type is already in the SQL text.
		res=(Integer) new JDBCTemplate().run(new JDBCCallback(new HibernateTemplate()
				.getSessionConnection(), sql, JDBCRunType.SQL, 0, false, false, new Object[0]) {
				
				@Override
				public Object execute(ResultSet rst) throws SQLException {
					int ress = 0;
					// Keeps the value of the last row read. A COUNT query yields one row, and the
					// result stays 0 if no row comes back.
					while (rst.next()) {
						ress = rst.getInt(1);
					}
					return ress;
				}
			});
		return res;
	}
	/**
	 * 功能：查询所有角色---分页
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public List getRolePageList(final int pageNo,final int pageSize) {
		// Paging is delegated entirely to the DAO's findList with the given page number and size.
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl();
				return impl.findList(pageNo, pageSize);
			}
		});
	}

	/**
	 * 功能：分配权限
	 * @param roleId
	 * @param userIds
	 * @return
	 */
	public boolean saveRight(final String roleId, final String[] userIds) {
		// The delete and the inserts run in this order on the Connection from runExt, so the
		// role's user links are replaced rather than added to.
		return  (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection conn) throws HibernateException, SQLException {
				String sql = "delete pluserrole ur where ur.plroleuid = ? ";
				PreparedStatement pstmt = null;
				try {
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, roleId);
					pstmt.execute();
				} finally {
					if (pstmt != null)
						pstmt.close();
				}
				PreparedStatement st = null;
				try {
					// No column list is given, so the values follow the table's column order: user
					// id first, then role id, as in the explicit list in saveSpecialRole.
					st = conn.prepareStatement("insert into pluserrole values (?,?)");
					for (int i = 0; i < userIds.length; i++) {
						st.setString(1, userIds[i]);
						st.setString(2, roleId);
						st.addBatch();
						// Sends the batch every 200 rows. With 450 ids, batches go at 200 and 400,
						// and the check below sends the last 50.
						if ((i + 1) % 200 == 0) {
							st.executeBatch();
						}
					}
					// Skips the final send when the count is an exact multiple of 200, zero
					// included, because every row has already been sent.
					if (userIds.length % 200 != 0) {
						st.executeBatch();
					}

				} finally {
					if (st != null) {
						st.close();
						st = null;
					}
				}
				return true;

			}
		});
	}
	/**
	 * 添加用户的时候赋予特殊角色用
	 * @param roleId
	 * @param userIds
	 * @return
	 */
	public boolean  saveSpecialRole(final String roleId,final String[] userIds){
		return  (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection conn) throws HibernateException, SQLException {
				// Unlike saveRight, this keeps the role's existing links. Each user id is inserted
				// with its own execute call rather than in a batch.
				PreparedStatement pstmt = null;
				try {

					String hql = "insert into pluserrole (PLUSERUID, PLROLEUID) values (? , ?) ";
					pstmt = conn.prepareStatement(hql);
					for(int i=0;i<userIds.length;i++){
						pstmt.setString(1, userIds[i]);
						pstmt.setString(2, roleId);
						pstmt.execute();
					}
					
				} catch (SQLException e1) {
					// The exception is printed and then rethrown, so the template still sees the
					// failure.
					e1.printStackTrace();
					throw e1;
				} finally {
					if (pstmt != null)
						pstmt.close();
				}
				return true;
			}
		});
	}

	/**
	 * 验证角色是否已经被引用了
	 * @return
	 */
	public int checkRoleIsquotedCount(final String id){
		return (Integer) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				int count = 0;
				RoleDAOImpl impl = new RoleDAOImpl();
				// Native count over pluserrole for one role id; the map passed alongside declares
				// no scalar types.
				String hsql = "select count(*) from pluserrole u where u.PLROLEUID = ?" ;
				Object[] values = {id};
				Map<String,Type> map= new HashMap<String, Type>();
				List<?> list = impl.findEntitesBySQL(hsql, values,map);
				if(list != null){
					// The count is taken from the first row through its string form, which
					// converts whatever numeric type the query returns into an Integer.
					count = Integer.valueOf(String.valueOf(list.get(0)));
				}
				return count;
			}
		});
	}

	
	public List<Role> queryRoleInfos(String filter, int pageNo, int pageSize){
		// Page bounds are computed before the callback runs: pageNo 3 and pageSize 5 give RN > 10
		// and RN <= 15, which is rows 11 to 15.
		int V_PAGE_ROWNUM_START = (pageNo -1) * pageSize;
		int V_PAGE_ROWNUM_END = pageNo*pageSize;
		return (List<Role>) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				RoleDAOImpl impl = new RoleDAOImpl();
				StringBuffer sb = new StringBuffer();
	            sb.append(" select * from   ");
	            sb.append(" ( ");
	            // ROWNUM is assigned after the filter, with no ORDER BY, so pages follow the order
	            // in which rows come back.
	            sb.append("  select plrole.*, ROWNUM rn  from plrole  ");
	            sb.append(" where 1=1 ");
	            // The filter is appended after "where 1=1", so a non-empty filter must begin with
	            // a connective such as AND.
	            sb.append(filter);
	            sb.append("  ) ");
	            sb.append(" WHERE RN >");
	            sb.append(V_PAGE_ROWNUM_START);
	            sb.append(" AND RN <= ");
	            sb.append(V_PAGE_ROWNUM_END);
	            Object[] values = {};
	            List<Role> list = impl.findEntites(sb.toString(), values,"r",Role.class);
				return list;
			}
		});
	}

	
	public int queryRoleInfosCount(String filter){
		StringBuffer sb = new StringBuffer();
        // Builds the same filtered WHERE clause as queryRoleInfos, without paging, so it counts
        // every row that paging would cover.
        sb.append("  select count(*) from plrole  ");
        sb.append(" where 1=1 ");
        sb.append(filter);
        int res =0;
		res=(Integer) new JDBCTemplate().run(new JDBCCallback(new HibernateTemplate()
				.getSessionConnection(), sb.toString(), JDBCRunType.SQL, 0, false, false, new Object[0]) {
				
				@Override
				public Object execute(ResultSet rst) throws SQLException {
					int ress = 0;
					// As in getRoleTotalByUserName, the last row's value is kept, and the result
					// is 0 if no row is returned.
					while (rst.next()) {
						ress = rst.getInt(1);
					}
					return ress;
				}
			});
		return res;
	}

}
