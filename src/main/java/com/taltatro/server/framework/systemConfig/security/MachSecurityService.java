/*
 * Reads and writes terminal secret-grade rows in two ways. Single-record saves, updates, deletes
 * and lookups run inside HibernateTemplate callbacks that each build a fresh MachSecurityDAOImpl,
 * while the batch insert and batch update bind entity getters into JDBC statements on the session
 * connection. The count and filtered-page queries build their SQL text directly from the same
 * name, IP and grade filters, so a count matches the page it goes with. Every write attaches or
 * stamps the userEntity held by BaseService, and both paged lists are sorted by IP address.
 */
package com.taltatro.server.framework.systemConfig.security;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.base.persistence.dao.JDBCCallback;
import com.taltatro.server.base.persistence.dao.JDBCRunType;
import com.taltatro.server.base.persistence.dao.JDBCTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;

/**
 * Terminal secret-grade records. Batch writes stamp the creator and modifier from the
 * constructor's user entity, so use the UserEntity constructor for those calls.
 */
public class MachSecurityService extends BaseService
{
	/**
	 * 
	 * 方法说明：构造函数
	 * */
	public MachSecurityService()
	{
	}
	
	/**
	 * 
	 * 方法说明：构造函数
	 * */
	public MachSecurityService(UserEntity userEnt)
	{
		// Stores the acting user in the inherited userEntity field, which every write method below
		// reads.
		super(userEnt);
	}
	
	/**
	 * 新增终端安全等级
	 * */
	public void saveMachSecurity(final MachSecurity security)
	{
		// The saved entity is returned only to HibernateTemplate; this method discards the
		// callback's result.
		new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				// A new DAO is built inside each callback, so calls share no DAO state.
				MachSecurityDAOImpl impl = new MachSecurityDAOImpl();
				// Every single-record write here attaches the acting user before handing the
				// entity to the DAO.
				security.setUserEntity(userEntity);
				impl.save(security);
				return security;
			}
		});
	}
	
	/**
	 * 
	 * 方法说明：批量新增终端安全等级
	 * @throws SQLException 
	 */
	public void saveMachSecurities(final MachSecurity[] securities) throws SQLException
	{
		// The ten placeholders bind in this order: key, name, MAC, IP, grade, create time,
		// creator, modify time, modifier, description. MAC comes before IP here, the reverse of
		// the entity's field order.
		String sql = "INSERT INTO PLMACHINESECRET (PLUID, PLNAME, MACADDRESS, IPADDRESS, PLSECRETGRADE, PLCREATETIME, "
				+ "PLCREATOR, PLMODIFYTIME, PLMODIFIER, PLDESC) VALUES(?,?,?,?,?,?,?,?,?,?)";
		// One timestamp is taken per call, so every row in the batch gets the same create and
		// modify time.
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		// An empty array leaves pst null, so neither executeBatch runs and closePreparedStatement
		// does nothing.
		PreparedStatement pst = null;
		int index = 1;
		int batchSize = 200;
		for (int i = 0; i < securities.length; i++)
		{
			// index restarts at 1 for every record because each row binds the same ten positions.
			index = 1;
			// The statement is prepared on the first record and reused for every later one, so
			// each call needs only one statement.
			if(pst == null)
				pst = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
			pst.setString(index++, securities[i].getId());
			pst.setString(index++, securities[i].getName());
			pst.setString(index++, securities[i].getMacAddress());
			pst.setString(index++, securities[i].getIpAddress());
			pst.setInt(index++, securities[i].getSecretGrade());
        	// The creator and modifier columns both get the acting user's name and both time
        	// columns get currentTime, whatever audit values the records already hold.
        	pst.setTimestamp(index++, currentTime);
        	pst.setString(index++, userEntity.getUserName());
        	pst.setTimestamp(index++, currentTime);
        	pst.setString(index++, userEntity.getUserName());
        	pst.setString(index++, securities[i].getDescription());
        	pst.addBatch();
			
			// Flushes every 200 rows. For example, 450 records flush at i = 199 and i = 399, and
			// the final call sends the last 50.
			if(((i+1) % batchSize) == 0)
				pst.executeBatch();
		}
		// Sends whatever is left after the last full block of 200.
		if (pst != null)
			pst.executeBatch();
		// Runs after the final executeBatch, so the statement is closed only after every row has
		// been sent.
		this.closePreparedStatement(pst);
	}
	
	/**
	 * 
	 * 方法说明：批量修改终端安全等级
	 * @throws SQLException 
	 * */
	public void updateMachSecurities(final MachSecurity[] securities) throws SQLException
	{
		// Parameters are bound in SQL order, so PLUID goes last because it belongs to the WHERE
		// clause.
		String sql = "UPDATE PLMACHINESECRET SET PLNAME=?, MACADDRESS=?, IPADDRESS=?, PLSECRETGRADE=?, PLMODIFYTIME=?, "
				+ "PLMODIFIER=?, PLDESC=? WHERE PLUID=?";
		// One modify time is shared by all rows in this call.
		Timestamp curTime = new Timestamp(System.currentTimeMillis());
		PreparedStatement pst = null;
		int index = 1;
		int batchSize = 200;
		for (int i = 0; i < securities.length; i++)
		{
			index = 1;
			if(pst == null)
				pst = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
			pst.setString(index++, securities[i].getName());
			pst.setString(index++, securities[i].getMacAddress());
			pst.setString(index++, securities[i].getIpAddress());
			pst.setInt(index++, securities[i].getSecretGrade());
			pst.setTimestamp(index++, curTime);
			pst.setString(index++, userEntity.getUserName());
			pst.setString(index++, securities[i].getDescription());
			// The key is bound last to match the position of the WHERE placeholder.
			pst.setString(index++, securities[i].getId());
			pst.addBatch();
			
			if(((i+1) % batchSize) == 0)
				pst.executeBatch();
		}
		if (pst != null)
			pst.executeBatch();
		this.closePreparedStatement(pst);
	}
	
	/**
	 * Clears any pending batch and bound parameters before closing the statement. A null
	 * statement, as left by an empty array, is ignored.
	 */
	private void closePreparedStatement(PreparedStatement pst)
	  throws SQLException
	  {
	    if (pst != null)
	    {
	      pst.clearBatch();
	      pst.clearParameters();
	      pst.close();
	      pst = null;
	    }
	  }
	
	/**
	 * 转义SQL字符串常量中的单引号
	 * */
	private static String escapeSqlLiteral(String value)
	{
		// Doubles each single quote so the value stays inside a '...' literal, for example O'Neil
		// becomes O''Neil. A null value passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 删除终端安全等级
	 * */
	public boolean deleteMachSecurity(final String id)
	{
		// The Boolean cast relies on the callback returning true, and the callback has no path
		// that returns false.
		return (Boolean) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				MachSecurityDAOImpl impl = new MachSecurityDAOImpl();
				// The row is fetched by id first because the DAO's delete takes an entity, not a
				// key.
				MachSecurity security = impl.loadById(id);
				// The acting user is attached before the delete, matching the save path.
				security.setUserEntity(userEntity);
				impl.delete(security);
				return true;
			}
		});
	}
	
	/**
	 * 删除终端密级，用mql操作来执行.
	 * */
	public boolean deleteMachSecurityByMQL(String id){
		// Wraps the single id in a one-element array, which gives the placeholder list "?".
		return this.deleteMachSecurityByMQL(new String[]{id});
	}
	
	/**
	 * 删除终端密级，用mql操作来执行.批量
	 * */
	public boolean deleteMachSecurityByMQL(final String[] ids){
		return (Boolean) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				// Builds one positional placeholder per id, for example three ids give "?,?,?".
				// The ids are bound in array order.
				int len = ids.length;
				String inStr = "";
				for (int i = 0; i < len; i++)
				{
					inStr += "?";
					if (i != len - 1)
						inStr += ",";
				}

				MachSecurityDAOImpl impl = new MachSecurityDAOImpl();
				String hql = "delete MachSecurity ms where ms.id in (" + inStr + ")";
				// ids is passed as the positional values, so its length must equal the number of
				// placeholders built above. userEntity goes with the query.
				impl.deleteQueryObject(hql, ids,userEntity);
				return true; 
			}
		});
	}
	
	/**
	 * 修改终端安全等级
	 * */
	public boolean updateMachSecurity(final MachSecurity security)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				MachSecurityDAOImpl impl = new MachSecurityDAOImpl();
				
				// A missing row is saved from the argument as given. Otherwise only the fields
				// listed below are copied onto the stored row, so its creator and create time are
				// kept.
				MachSecurity secTmp = impl.getById(security.getId());
				if(secTmp == null)
				{
					security.setUserEntity(userEntity);
					impl.saveOrUpdate(security);
				}
				else
				{
					secTmp.setName(security.getName());
					secTmp.setIpAddress(security.getIpAddress());
					secTmp.setMacAddress(security.getMacAddress());
					secTmp.setSecretGrade(security.getSecretGrade());
					secTmp.setDescription(security.getDescription());
					// Modify time and modifier come from the caller here, whereas the batch update
					// stamps the current time and the acting user.
					secTmp.setModifyTime(security.getModifyTime());
					secTmp.setModifier(security.getModifier());
					secTmp.setUserEntity(userEntity);
					impl.saveOrUpdate(secTmp);
				}
				return true;
			}
		});
	}
	
	/**
	 * 查询指定终端安全等级
	 * */
	public MachSecurity selectMachSecurity(final String id)
	{
		return (MachSecurity) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				MachSecurityDAOImpl impl = new MachSecurityDAOImpl();
				// Looks the row up by key through the named parameter :id, and the caller casts
				// the result to MachSecurity.
				String hsql = "from MachSecurity ms where ms.id = :id";
				return impl.findEntity(hsql, "id", id);
			}
		});
	}
	
	/**
	 * 根据IP查询指定终端安全等级
	 * */
	public MachSecurity selectMachSecurityByIP(final String ip)
	{
		return (MachSecurity) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				MachSecurityDAOImpl impl = new MachSecurityDAOImpl();
				// Matches the IP exactly, whereas the conditional count and page queries match it
				// as a substring.
				String hsql = "from MachSecurity ms where ms.ipAddress = :ip";
				return impl.findEntity(hsql, "ip", ip);
			}
		});
	}
	
	/**
	 * 查询所有终端安全等级
	 * */
	@SuppressWarnings("rawtypes")
	public List<MachSecurity> getMachSecurityList()
	{
		return (List) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				MachSecurityDAOImpl impl = new MachSecurityDAOImpl();
				// loadAll is given no ordering here, while both page queries sort by IP.
				return (List) impl.loadAll();
			}
		});
	}
	
	/**
	 * 查询终端安全等级记录个数
	 * */
	public int getMachSecurityTolal()
	{
		int res =0;
		// Counts every row with no filter and no bind values, so it pairs with
		// fetchMachSecurityByPage, not with the conditional page.
		String sql = "SELECT COUNT(*) FROM PLMACHINESECRET S";
		
		res = (Integer)(new JDBCTemplate().run(new JDBCCallback(
				new HibernateTemplate().getSessionConnection(), sql,
				JDBCRunType.SQL,0, false, false, new Object[0])
		{
			public Object execute(ResultSet rst) throws SQLException
			{
				int ress = 0;
				// COUNT(*) returns a single row. The loop keeps the last value and stays 0 if no
				// row comes back.
				while (rst.next()){
					ress = rst.getInt(1);
				}
				return ress;
			}
		}));

		return res;
	}

	/**
	 * 查询终端安全等级记录个数，用于查询条件的统计
	 * */
	public int getMachSecurityTolal(String name,String ipAddress,int security)
	{
		int res =0;
		//支持查询条件-名称，ip地址和机密等级
		StringBuffer sbSQL = new StringBuffer();
		// Builds the same WHERE clause as fetchMachSecurityByConditionPage, so the total matches
		// the rows that query pages through.
		sbSQL.append(" select COUNT(*) from PLMACHINESECRET m ");
		//security 机密级，大于0时按该等级过滤，否则查询全部

		if(security>0){
			sbSQL.append(" where m.PLSECRETGRADE= ").append(security);
		}else{
			// 1=1 lets the name and IP filters below always start with "and", whether or not the
			// grade filter was added.
			sbSQL.append(" where 1=1 ");
		};
		// An empty string skips this filter. Any other value is matched as a substring through
		// '%...%' after its quotes are doubled.
		if(!"".equals(name)){
			// A null name is not skipped. It fails the empty check, escapeSqlLiteral passes it
			// through, and StringBuffer appends the text null, so callers pass "" to mean no
			// filter.
			sbSQL.append(" and m.PLNAME like '%").append(escapeSqlLiteral(name)).append("%' ");
		}
		if(!"".equals(ipAddress)){
			sbSQL.append(" and m.IPADDRESS  like '%").append(escapeSqlLiteral(ipAddress)).append("%' ");
		}
		
		// The finished text runs as plain SQL with an empty value array, because every criterion
		// is already in the string.
		res = (Integer)(new JDBCTemplate().run(new JDBCCallback(
				new HibernateTemplate().getSessionConnection(), sbSQL.toString(),
				JDBCRunType.SQL,0, false, false, new Object[0])
		{
			public Object execute(ResultSet rst) throws SQLException
			{
				int ress = 0;
				while (rst.next()){
					ress = rst.getInt(1);
				}
				return ress;
			}
		}));

		return res;
	}
	
	/**
	 * 
	 * 方法说明：分页查询终端安全等级
	 * @param pageNo 第几页
	 * @param pageSize 每一页数量大小
	 * */
	@SuppressWarnings("rawtypes")
	public List<MachSecurity> fetchMachSecurityByPage(final int pageNo, final int pageSize)
	{
		return (List) new HibernateTemplate().runExt(new HibernateCallbackExt()
		{
			public Object execute(Connection connection)
					throws HibernateException, SQLException
			{
				MachSecurityDAOImpl impl = new MachSecurityDAOImpl();
				// Pages are ordered by IP address ascending, the same order the conditional page
				// query uses.
				Order order = Order.asc("ipAddress");
				// Paging and ordering are left to the DAO's findList.
				return impl.findList(pageNo, pageSize, order);
			}
		});
	}

	/**
	 * 查询终端机密级 根据 name ,ipadress,seccurity  分页查询..
	 * @param name 字符串
	 * @param ipAddress 字符串
	 * @param security 数字 1,2,3..
	 * @return  list机密信息
	 */
	public List<MachSecurity> fetchMachSecurityByConditionPage(final String name,final String ipAddress,final int security, final int pageNo, final int pageSize)
	{
		return (List) new HibernateTemplate().runExt(new HibernateCallbackExt()
		{
			public Object execute(Connection connection)
					throws HibernateException, SQLException
			{
				//支持查询条件-名称，ip地址和机密等级
				MachSecurityDAOImpl impl = new MachSecurityDAOImpl();

				// pageNo is 1-based. For example, pageNo 3 with pageSize 20 gives RN > 40 and RN
				// <= 60, which is rows 41 to 60.
				int V_PAGE_ROWNUM_START = (pageNo - 1) * pageSize;
				int V_PAGE_ROWNUM_END = pageNo * pageSize;
				StringBuffer sb = new StringBuffer();
				sb.append(" SELECT * ");
				// ROWNUM is assigned as rows leave the ordered inner query. The ORDER BY must
				// therefore stay inside, and the filter on RN must stay in the outer query.
				sb.append("   FROM (SELECT ROW_.*, ROWNUM RN ");
				sb.append("      FROM (");
				//security 机密级，大于0时按该等级过滤，否则查询全部

				if(security>0){
					// security is an int, so it is appended directly without quoting.
					sb.append(" select m.* from PLMACHINESECRET m where m.PLSECRETGRADE= ").append(security);
				}else{
					sb.append(" select m.* from PLMACHINESECRET m where 1=1 ");
				};
				if(!"".equals(name)){
					sb.append(" and m.PLNAME like '%").append(escapeSqlLiteral(name)).append("%' ");
				}
				if(!"".equals(ipAddress)){
					sb.append(" and m.IPADDRESS  like '%").append(escapeSqlLiteral(ipAddress)).append("%' ");
				}
				// Rows with equal IP addresses have no defined order among themselves, so a page
				// boundary that falls between them can move from one call to the next.
				sb.append(" order by m.IPADDRESS ");
				sb.append("  )ROW_)");
				sb.append("   WHERE RN <= ");
				sb.append(V_PAGE_ROWNUM_END);
				sb.append(" AND RN > ");
				sb.append(V_PAGE_ROWNUM_START);

				// There are no bind values because every criterion is already written into the SQL
				// text.
				Object[] values = new Object[]{};
				// The native SQL result is requested as MachSecurity entities under the alias u,
				// and the extra RN column comes back with every row.
				List<MachSecurity> list = impl.findEntites(sb.toString(), values, "u", MachSecurity.class);	
				return list;
			}
		});
	}
}
