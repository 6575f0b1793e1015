/*
 * Provides create, update, delete and query operations on secret grade records on behalf of the
 * user held by BaseService. Single-record work runs inside a HibernateTemplate callback that
 * builds a fresh SecretGradeDAOImpl each time. Bulk insert and update send batched JDBC statements
 * over the session connection. Counts and minimums run raw SQL through JDBCTemplate. The batch
 * methods fill creator and modifier columns from the inherited userEntity's name, and the MQL
 * delete passes that entity to the DAO.
 */
package com.taltatro.server.framework.systemConfig.security;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.base.persistence.dao.JDBCCallback;
import com.taltatro.server.base.persistence.dao.JDBCRunType;
import com.taltatro.server.base.persistence.dao.JDBCTemplate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.HibernateException;

/**
 * 指定操作人的密级操作
 */
public class SecretGradeService extends BaseService
{
	/**
	 * 
	 * 方法说明：构造函数
	 * */
	public SecretGradeService()
	{
	}
	
	/**
	 * 
	 * 方法说明：构造函数
	 * */
	public SecretGradeService(UserEntity userEnt)
	{
		// Hands the operating user to BaseService, where the batch methods and the MQL delete
		// later read it as userEntity.
		super(userEnt);
	}
	
	/**
	 * 新增密级
	 * */
	public void saveSecretGrade(final SecretGrade security)
	{
		// The save runs inside HibernateTemplate.run, and the callback's return value is discarded
		// here.
		new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				SecretGradeDAOImpl impl = new SecretGradeDAOImpl();
				impl.save(security);
				return security;
			}
		});
	}
	
	/**
	 * 
	 * 方法说明：新增密级等级
	 * @throws SQLException 
	 */
	public void saveSecretGrades(final SecretGrade[] securities) throws SQLException
	{
		// The setter calls below must follow this column order: nine placeholders, ending with
		// DESCRIPTION.
		String sql = "INSERT INTO PLSECRETGRADE (OID, TYPE, NAME, VALUE, CREATETIME, "
				+ "CREATOR, MODIFYTIME, MODIFIER, DESCRIPTION) VALUES(?,?,?,?,?,?,?,?,?)";
		// Taken once before the loop, so every row in this call gets the same create and modify
		// time.
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		PreparedStatement pst = null;
		int index = 1;
		int batchSize = 200;
		for (int i = 0; i < securities.length; i++)
		{
			index = 1;
			// The statement is prepared only on the first element, so an empty array never opens
			// one and pst stays null.
			if(pst == null)
				pst = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
			pst.setString(index++, securities[i].getOid());
			pst.setInt(index++, securities[i].getType());
			pst.setString(index++, securities[i].getName());
			pst.setInt(index++, securities[i].getValue());
        	// CREATETIME and MODIFYTIME both get currentTime, and CREATOR and MODIFIER both get
        	// the user name, so a new row starts as last modified by its creator.
        	pst.setTimestamp(index++, currentTime);
        	pst.setString(index++, userEntity.getUserName());
        	pst.setTimestamp(index++, currentTime);
        	pst.setString(index++, userEntity.getUserName());
        	pst.setString(index++, securities[i].getDescription());
        	pst.addBatch();
			
			// Sends the batch every 200 rows. With 450 elements, batches run after i=199 and
			// i=399, and the last 50 go in the final executeBatch below.
			if(((i+1) % batchSize) == 0)
				pst.executeBatch();
		}
		// Sends whatever the loop left queued; for an empty array no statement exists and this is
		// skipped.
		if(pst != null)
			pst.executeBatch();
		this.closePreparedStatement(pst);
	}
	
	/**
	 * 
	 * 方法说明：修改密级等级
	 * @throws SQLException 
	 * */
	public void updateSecretGrades(final SecretGrade[] securities) throws SQLException
	{
		// OID is the WHERE key, so it is bound last as the seventh parameter, after the six SET
		// values.
		String sql = "UPDATE PLSECRETGRADE SET TYPE=?, NAME=?, VALUE=?, MODIFYTIME=?, "
				+ "MODIFIER=?, DESCRIPTION=? WHERE OID=?";
		// Only the modify columns are restamped, with one time shared by the whole call;
		// CREATETIME and CREATOR are left as stored.
		Timestamp curTime = new Timestamp(System.currentTimeMillis());
		PreparedStatement pst = null;
		int index = 1;
		int batchSize = 200;
		for (int i = 0; i < securities.length; i++)
		{
			index = 1;
			if(pst == null)
				pst = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
			pst.setInt(index++, securities[i].getType());
			pst.setString(index++, securities[i].getName());
			pst.setInt(index++, securities[i].getValue());
			pst.setTimestamp(index++, curTime);
			pst.setString(index++, userEntity.getUserName());
			pst.setString(index++, securities[i].getDescription());
			pst.setString(index++, securities[i].getOid());
			pst.addBatch();
			
			// Same 200-row sending as in saveSecretGrades, with the remainder sent after the loop.
			if(((i+1) % batchSize) == 0)
				pst.executeBatch();
		}
		if(pst != null)
			pst.executeBatch();
		this.closePreparedStatement(pst);
	}
	
	/**
	 * Clears queued batch entries and bound parameters before closing; a null statement, as left
	 * by an empty array, is ignored.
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
	 * 删除密级
	 * */
	public boolean deleteSecretGrade(final String id)
	{
		// The callback's Boolean result is unboxed, and it is true once the loaded record has been
		// passed to delete.
		return (Boolean) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				SecretGradeDAOImpl impl = new SecretGradeDAOImpl();
				SecretGrade security = impl.loadById(id);
				impl.delete(security);
				return true;
			}
		});
	}
	
	/**
	 * 删除密级，用mql操作来执行.
	 * */
	public boolean deleteSecretGradeByMQL(String id){
		// Wraps the single id in a one-element array so both forms share the same HQL path.
		return this.deleteSecretGradeByMQL(new String[]{id});
	}
	
	/**
	 * 删除密级，用mql操作来执行.批量
	 * */
	public boolean deleteSecretGradeByMQL(final String[] oids){
		return (Boolean) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				// Builds one "?" per id joined by commas: three ids give "?,?,?", matching the
				// positional values supplied from oids.
				int len = oids.length;
				String inStr = "";
				for (int i = 0; i < len; i++)
				{
					inStr += "?";
					if (i != len - 1)
						inStr += ",";
				}

				SecretGradeDAOImpl impl = new SecretGradeDAOImpl();
				String hql = "delete SecretGrade s where s.oid in (" + inStr + ")";
				// Deletes through a query without loading the entities first, passing the user
				// entity along to the DAO.
				impl.deleteQueryObject(hql, oids,userEntity);
				return true; 
			}
		});
	}
	
	/**
	 * 修改密级
	 * */
	public boolean updateSecretGrade(final SecretGrade security)
	{
		return (Boolean) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				SecretGradeDAOImpl impl = new SecretGradeDAOImpl();
				
				// When no stored record is found, the incoming object itself is saved as a new
				// record.
				SecretGrade secTmp = impl.getById(security.getOid());
				if(secTmp == null)
				{
					impl.saveOrUpdate(security);
				}
				else
				{
					// Copies only these fields onto the persisted instance; any other field keeps
					// its stored value.
					secTmp.setType(security.getType());
					secTmp.setName(security.getName());
					secTmp.setValue(security.getValue());
					secTmp.setDescription(security.getDescription());
					secTmp.setModifyTime(security.getModifyTime());
					secTmp.setModifier(security.getModifier());
					impl.saveOrUpdate(secTmp);
				}
				return true;
			}
		});
	}
	
	/**
	 * 查询指定密级
	 * */
	public SecretGrade selectSecretGrade(final String oid)
	{
		return (SecretGrade) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				SecretGradeDAOImpl impl = new SecretGradeDAOImpl();
				// The named parameter :oid is bound through findEntity, and the single result is
				// cast to SecretGrade.
				String hsql = "from SecretGrade ms where ms.oid = :oid";
				return (SecretGrade)impl.findEntity(hsql, "oid", oid);
			}
		});
	}
	
	/**
	 * 查询某一类型下的所有密级
	 * */
	@SuppressWarnings("rawtypes")
	public List<?> getSecretGradeList(final int type)
	{
		return (List) new HibernateTemplate().run(new HibernateCallback()
		{
			public Object execute() throws HibernateException
			{
				SecretGradeDAOImpl impl = new SecretGradeDAOImpl();
				// Results come back in ascending value order, so the lowest grade of the type is
				// first.
				String hsql = "from SecretGrade s where s.type = ? order by s.value";
				return (List) impl.findEntites(hsql, new Object[]{type});
			}
		});
	}	
	
	/**
	 * 查询密级记录个数
	 * */
	public int getSecretGradeTolal(int type)
	{
		int res =0;
		StringBuffer sbSQL = new StringBuffer();
		// The int type is appended straight into the SQL text; type 2 gives "... where s.TYPE=2".
		sbSQL.append(" select COUNT(*) from PLSECRETGRADE s  where s.TYPE=").append(type);
		
		res = (Integer)(new JDBCTemplate().run(new JDBCCallback(
				new HibernateTemplate().getSessionConnection(), sbSQL.toString(),
				JDBCRunType.SQL,0, false, false, new Object[0])
		{
			public Object execute(ResultSet rst) throws SQLException
			{
				int ress = 0;
				// COUNT yields one row, so the loop keeps its value; ress stays 0 only if no row
				// comes back.
				while (rst.next()){
					ress = rst.getInt(1);
				}
				return ress;
			}
		}));

		return res;
	}

	/**
	 * 查询指定类型的最小值。
	 * */
	public int getSecretGradeMinValue(int type)
	{
		int res =0;
		
		StringBuffer sbSQL = new StringBuffer();
		// Takes the minimum value across every row of the given type.
		sbSQL.append(" select min(value) minvalue from PLSECRETGRADE s  where s.TYPE=").append(type);
		
		res = (Integer)(new JDBCTemplate().run(new JDBCCallback(
				new HibernateTemplate().getSessionConnection(), sbSQL.toString(),
				JDBCRunType.SQL,0, false, false, new Object[0])
		{
			public Object execute(ResultSet rst) throws SQLException
			{
				int ress = 0;
				// getInt reads SQL NULL as 0, so a type with no rows returns 0, the same result as
				// a stored minimum of 0.
				while (rst.next()){
					ress = rst.getInt(1);
				}
				return ress;
			}
		}));

		return res;
	}

}
