/*
 * Manages password strategies: it saves and updates them while keeping the default flag
 * consistent, looks them up by secret, name, user or id, lists and pages them, counts them,
 * deletes them and counts their user assignments. Each method wraps its work in a
 * HibernateTemplate callback that creates a fresh PasswordStrategyDaoImpl. Save and update use
 * runExt, which hands the callback a Connection; the lookups use run, and the total goes through
 * JDBCTemplate. Save and update load every strategy first, so the default decision sees the whole
 * table, and save then removes the strategy's combination rows over the raw connection.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.passwordStrategy;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.base.persistence.dao.JDBCCallback;
import com.taltatro.server.base.persistence.dao.JDBCRunType;
import com.taltatro.server.base.persistence.dao.JDBCTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.type.Type;

public class PasswordStrategyService extends BaseService {
	
	/**
	 * <p>
	 * 功能描述：保存PasswordStrategy到数据库。
	 * </p>
	 */
	public boolean savePasswordStrategy(final PasswordStrategy entity)
	{
		// A strategy saved as non-default still becomes the default when no stored strategy is
		// default, for example the first one ever saved. One saved as default first clears the
		// flag on every stored default. The callback returns true once it finishes.
		boolean boo = (boolean)new HibernateTemplate().runExt(new HibernateCallbackExt(){
			@Override
			public Object execute(Connection conn) throws HibernateException, SQLException
			{
				PasswordStrategyDaoImpl impl = new PasswordStrategyDaoImpl();
				String sql = "from PasswordStrategy ";
				boolean isDefault = entity.getIsDefault();
				// Loads all strategies with no parameters; an empty table leaves isDef false, so
				// the new strategy is forced to default.
				List<PasswordStrategy> list = impl.findEntites(sql, new String[0]);
				boolean isDef = false;
				if(!isDefault){
					for(PasswordStrategy obj : list){
						if(obj.getIsDefault()){
							isDef = true;
							break;
						}
					}
					// Passes the service's userEntity to the entity before it is saved.
					entity.setUserEntity(userEntity);
					if(isDef){
						impl.saveOrUpdate(entity);
					}else{
						entity.setIsDefault(true);
						impl.saveOrUpdate(entity);
					}
				}else{
					for(PasswordStrategy obj : list){
						
						if(obj.getIsDefault()){
							// Runs an HQL update through deleteQueryObject, one statement per
							// stored default, setting its isDefault to 0 before the new default is
							// saved.
							String hsql = "update PasswordStrategy p set p.isDefault = 0 where p.id in ?";
							impl.deleteQueryObject(hsql,new String[]{obj.getId()},userEntity);
						} 
						
					}
					impl.saveOrUpdate(entity);
				}
				
				
				// Runs last, on the callback's Connection, deleting combination rows keyed by the
				// entity's id.
				saveCombinationPasswordstrategy(conn, entity);
				return true;
			}
		});
		return boo;
	}
	
	/**
	 * <p>
	 * 功能描述：修改密码策略信息。
	 * </p>
	 */
	public boolean updatePasswordStrategy(final PasswordStrategy entity)
	{
		// Copies the editable fields onto the stored copy loaded by id rather than saving the
		// incoming object, so the audit fields and grantor keep their stored values. The id must
		// name a stored strategy, because the loaded copy is used without a null check.
		boolean boo = (boolean)new HibernateTemplate().runExt(new HibernateCallbackExt(){

			@Override
			public Object execute(Connection conn) throws HibernateException, SQLException
			{
				PasswordStrategyDaoImpl impl = new PasswordStrategyDaoImpl();
				String sql = "from PasswordStrategy ";
				PasswordStrategy info = null;
				info= impl.getById(entity.getId());
				boolean isDefault = entity.getIsDefault();
				List<PasswordStrategy> list = impl.findEntites(sql, new String[0]);
				boolean isDef = false;
				// For a non-default request, the stored flag stays as it is unless no other
				// strategy is default, in which case this one is kept as default. Example: with A
				// as default and B not, unchecking default on A finds no other default, and A
				// stays default.
				if(!isDefault){
					for(PasswordStrategy obj: list){
						if(obj.getIsDefault() && !obj.getId().equals(entity.getId())){
							isDef = true;
							break;
						}
					}
					if(!isDef){
						info.setIsDefault(true);
					}
				}else{
					// For a default request, this clears the flag on every other default strategy
					// and skips this id, so the row being edited is left out of the update
					// statement.
					for(PasswordStrategy obj: list){
						
						if(obj.getIsDefault() && !obj.getId().equals(entity.getId())){
							String hsql = "update PasswordStrategy p set p.isDefault = 0 where p.id in ?";
							impl.deleteQueryObject(hsql,new String[]{obj.getId()},userEntity);
						}
					}
					info.setIsDefault(true);
				}
		
				// isDefault is never copied from entity here; only the branches above set it on
				// info.
				info.setId(entity.getId());
				info.setName(entity.getName());
				info.setPasswordLen(entity.getPasswordLen());
				
				info.setPasswordMaxLen(entity.getPasswordMaxLen());
				info.setCharTypes(entity.getCharTypes());
				info.setRequiredType(entity.getRequiredType());
				
				info.setOverdueDay(entity.getOverdueDay());
				info.setRemideDay(entity.getRemideDay());
				
				info.setLockTime(entity.getLockTime());
				info.setRetryTime(entity.getRetryTime());
				info.setDesc(entity.getDesc());
				
				info.setUserEntity(userEntity);
				impl.saveOrUpdate(info);
				return true;
			}
		});	
		return boo;
	}
	
	
	/**
	 * <p>功能描述：删除该密码策略原有的组合记录。</p>
	 */
	private void saveCombinationPasswordstrategy(Connection conn,PasswordStrategy entity)
	{
		// Deletes every PLCOMBINATIONPASSWORDSTRATEGY row whose PLPASSWORDSTRATEGYUID matches the
		// entity id, using the caller's Connection, which it leaves open. A SQLException is
		// printed and swallowed, so savePasswordStrategy still returns true.
		String sql1 = "delete PLCOMBINATIONPASSWORDSTRATEGY ud where ud.PLPASSWORDSTRATEGYUID = ?";
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		try
		{
			pstmt = conn.prepareStatement(sql1);
			pstmt.setString(1, entity.getId());
			pstmt.execute();
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}finally
		{
			if(pstmt != null)
			{
				try
				{
					// Closes only the statement, because the connection belongs to the runExt
					// callback.
					pstmt.close();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		}

	}
	
	
	public PasswordStrategy getPasswordStrBysecrtId(final String secretId)
	{
		// Finds strategies linked to the secret through PSECRETSTATEGY with a native query, maps
		// them by the alias u and takes the first in name order. It never returns null: with no
		// match it returns a new empty PasswordStrategy whose short fields are 0 and whose
		// isDefault is false.
		Object obj =  new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException
			{
				PasswordStrategyDaoImpl impl = new PasswordStrategyDaoImpl();
				String hql = "select {u.*} from PPASSWORDSTRATEGY u where u.puid in(select o.PPWSTATEGYID from PSECRETSTATEGY o where o.PSECRETID=?) order by u.pname ";
				Object[] values = new Object[]{secretId};
				List<PasswordStrategy> list = impl.findEntites(hql, values, "u", PasswordStrategy.class);
				if(list.size() >0)
				{
					return list.get(0);
				}else{
					return new PasswordStrategy();
				}
				
			}});
		return (PasswordStrategy) obj;
	}
	
	/**
	 * <p>功能描述：根据密码策略名称查询密码策略信息。</p>
	 * @param name
	 */
	
	public PasswordStrategy getPasswordObjByName(final String name)
	{
		// Returns the first strategy with exactly this name, or null when none exists, unlike the
		// secret lookup, which returns an empty object.
		Object obj =  new HibernateTemplate().run(new HibernateCallback(){
			
			@Override
			public Object execute() throws HibernateException
			{
				PasswordStrategyDaoImpl impl = new PasswordStrategyDaoImpl();
				String hql = "select {u.*} from PLPASSWORDSTRATEGY u where u.pname=?";
				Object[] values = new Object[]{name};
				List<PasswordStrategy> list = impl.findEntites(hql,values,"u",PasswordStrategy.class);
				if(list.size() > 0){
					return list.get(0);
				}else{
					return null;
				}
			}
		});
		return (PasswordStrategy) obj;
	}
	
	/**
	 * <p>功能描述：根据用户Uid查询密码策略信息，未配置时返回默认策略。</p>
	 * @param userId
	 */
	
	public PasswordStrategy getPasswordObjByUserId(final String userId)
	{
		Object obj =  new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException
			{
				PasswordStrategyDaoImpl impl = new PasswordStrategyDaoImpl();
				// When the user has several assigned strategies, the first in PNAME order is the
				// one returned.
				String hql = "select {u.*} from PLPASSWORDSTRATEGY u where u.PLUID in(select o.PLPASSWORDSTRATEGYUID from PLUSERPASSWORDSTRATEGY o where o.pluseruid = ?) order by u.PNAME ";
				Object[] values = new Object[]{userId};
				List<PasswordStrategy> list = impl.findEntites(hql, values, "u", PasswordStrategy.class);
				if(list.size() > 0){
					return list.get(0);
				}else{
					// Fallback for a user with no assignment: the strategy whose isDefault flag is
					// 1.
					String sql = "from PasswordStrategy u where u.isDefault =1";
					return impl.findEntity(sql);
				}
			}
		});
		return (PasswordStrategy) obj;
	}
	
	/**
	 * <p>功能描述：根据密码策略Uid查询密码策略信息集合。</p>
	 * @param id
	 * @return
	 */
	public List getPasswordObjById(final String id)
	{
		Object obj =  new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException
			{
				PasswordStrategyDaoImpl impl = new PasswordStrategyDaoImpl();
				String hsql = " from PasswordStrategy u where u.id = ?";
				// Returns a list of the strategies matching the id, empty if none, rather than a
				// single object.
				return impl.findEntites(hsql, new String[]{id});
			}
		});
		return (List) obj;
	}
	
	/**
	 * <p>功能描述：查询密码策略列表。</p>
	 * @return
	 */

	public List<PasswordStrategy> getPasswordStrategyList()
	{
		Object obj = new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException
			{
				PasswordStrategyDaoImpl impl = new PasswordStrategyDaoImpl();
				String sql = "from PasswordStrategy p order by p.name";
				// All strategies in name order, without paging.
				return impl.findEntities(sql);
			}
		});
		return (List<PasswordStrategy>)obj;
	}
	
	/**
	 * <p>功能描述：分页查询密码策略列表。</p>
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	
	public List<PasswordStrategy> getPasswordStrategyList(final int pageNo,final int pageSize)
	{
		Object obj =  new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException
			{
				PasswordStrategyDaoImpl impl = new PasswordStrategyDaoImpl();
				// Page bounds for Oracle ROWNUM paging, with pageNo starting at 1. pageNo 2 and
				// pageSize 10 give a start of 10 and an end of 20, so rows 11 to 20 in name order
				// come back. Both numbers are appended into the SQL text, not bound as parameters.
				int V_PAGE_ROWNUM_START = ((pageNo - 1) * pageSize);
				int V_PAGE_ROWNUM_END = (pageNo * pageSize);
				StringBuffer sb = new StringBuffer();
				sb.append(" SELECT * ");
				// ROWNUM is numbered over the inner query, which is already ordered, so RN follows
				// PNAME order.
				sb.append("   FROM (SELECT ROW_.*, ROWNUM RN ");
				sb.append("      FROM (SELECT * from PLPASSWORDSTRATEGY R ");
				sb.append(" ORDER BY R.PNAME )");
				sb.append("  ROW_)");
				sb.append("   WHERE RN <= ");
				sb.append(V_PAGE_ROWNUM_END);
				sb.append(" AND RN > ");
				sb.append(V_PAGE_ROWNUM_START);
				Object[] values = new Object[]{};
				List<PasswordStrategy> list = impl.findEntites(sb.toString(), values, "R", PasswordStrategy.class);

				return list;
			}

		});
		return (List)obj;
	}
	
	/**
	 * <p>功能描述：查询密码策略总数。</p>
	 * @return
	 */

	public int getPasswordStrategyTotal()
	{   int res = 0;
		final String sql ="SELECT COUNT(*) FROM PLPASSWORDSTRATEGY ";
		// Runs the count as plain SQL on the session connection. The loop keeps the first column
		// of the last row, and COUNT(*) yields one row; if no row came back the result would stay
		// 0.
		res=(int) new JDBCTemplate().run(new JDBCCallback(
				new HibernateTemplate().getSessionConnection(), sql, JDBCRunType.SQL,0, false, false, new Object[0]) {
			public Object execute(ResultSet rst) throws SQLException {
				int ress = 0;
				while (rst.next()) {
					ress=rst.getInt(1);
				}
				return ress;
			}
		});
		return res;
	}
	

	/**
	 * <p>功能描述：根据密码策略的Uid删除密码策略。</p>
	 * @param id
	 * @return
	 */
	public boolean deletePasswordStrategyById(final String id)
	{
		Object obj =  new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException
			{
				PasswordStrategyDaoImpl impl = new PasswordStrategyDaoImpl();
				// The id must exist, because the loaded entity is used without a null check; it is
				// given userEntity before it is deleted.
				PasswordStrategy entity = impl.getById(id);
				entity.setUserEntity(userEntity);
				impl.delete(entity);
				return true;
			}
		});
		return (boolean) obj;
	}
	
	/**
	 * <p>功能描述：检验密码策略是否被人员授权引用。</p>
	 * @param id
	 * @return
	 */
	public int checkPasswordStrategyIsquotedCount(final String id)
	{
		Object obj =  new HibernateTemplate().run(new HibernateCallback(){

			@Override
			public Object execute() throws HibernateException
			{
				 int count = 0;
				PasswordStrategyDaoImpl impl = new PasswordStrategyDaoImpl();
				// Native count of the user assignments to this strategy, run through
				// findEntitesBySQL with an empty type map.
				String hsql = "select count(*) from PLUSERPASSWORDSTRATEGY ps where ps.PLPASSWORDSTRATEGYUID = ?";
				List list = new ArrayList();
				Object[] values = new Object[]{id};
				Map<String, Type> map = new HashMap();
				list = impl.findEntitesBySQL(hsql, values, map);
				for (int i=0;i<list.size();i++)
				{
					// Each value is turned into text and then parsed, which accepts whatever
					// numeric type the driver returns. The single COUNT row gives, say, 3 for
					// three assigned users, and an empty list gives 0.
					count+=Integer.valueOf(String.valueOf(list.get(i)));
				}
				return count;
			}
		});
		return (int) obj;
	}
}
