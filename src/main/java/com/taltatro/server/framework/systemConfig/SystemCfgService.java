/*
 * Serves system configuration entries and related checks; each public method runs its work inside
 * a HibernateTemplate callback that creates its own SystemCfgDAOImpl. Code-type entries are tied
 * to a code item through the link table plcodeclsfbasconfig. saveSystemCfgByCodeType writes the
 * entry plus a link row whose PLNAMETYPE is the entry's name, and the code-type queries match both
 * plname and PLNAMETYPE against the same type. The three can-delete and can-change checks count
 * referencing rows and return true only when the count is zero. getDataSourceInfo and getLogSize
 * read Oracle dictionary views through plain JDBC and fill a DataSourceInfo in place.
 */
package com.taltatro.server.framework.systemConfig;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.framework.data.DataSourceInfo;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.Type;

public class SystemCfgService extends BaseService {
	
	/**
	 *  保存内容
	 * @param cfg
	 */
	public void saveSystemCfg(final SystemCfg cfg, final UserEntity userEntity){
		HibernateTemplate template = new HibernateTemplate();
		template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				// userEntity is attached before saving. Unlike saveIsCheck, there is no lookup by
				// id first.
				cfg.setUserEntity(userEntity);
				impl.save(cfg);
				return cfg;
			}
		});
	}
	/**
	 * DESC：注释SystemCfg
	 * select sc.* from plsystemconf sc where sc.plname = 'Y'
	 * and sc.ploid in (select p.PLBASECONFIGID  from plcodeclsfbasconfig p where p.PLCODEID= '1503828386124' and p.plnametype = 'Y')
	 * @param type
	 * @return
	 */
	public List<SystemCfg> selectSystemCfgByCodeType(final String type,final String codeItemPid){
		HibernateTemplate template = new HibernateTemplate();
		return (List<SystemCfg>)template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				StringBuilder sbSql = new StringBuilder();
				sbSql.append("select * from plsystemconf cfg where cfg.plname = ");
				sbSql.append("?");
				sbSql.append(" and cfg.PLOID in (");
				sbSql.append("select p.PLBASECONFIGID  from plcodeclsfbasconfig p where p.PLCODEID=? and p.PLNAMETYPE=?");
				sbSql.append(")");
				// type is bound twice, once for plname and once for PLNAMETYPE, so the values
				// follow placeholder order: type, codeItemPid, type.
				Object[] values = {type, codeItemPid, type};
				return impl.findEntites(sbSql.toString(),values,"",SystemCfg.class);
			}});
	}
	/**
	 * 按类型保存时将关系表也保存
	 * @param cfg
	 */
	public void saveSystemCfgByCodeType(final SystemCfg cfg, final String codeItemPid,final UserEntity userEntity){
		HibernateTemplate template = new HibernateTemplate();
		template.runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection aConnection) throws HibernateException, SQLException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				cfg.setUserEntity(userEntity);
				impl.save(cfg);
				// cfg.getId() is read only after impl.save, so the link row points at the id the
				// save left on cfg. cfg's name becomes PLNAMETYPE, which the code-type queries
				// later match against their type argument.
				String id = ObjectUtility.getNewObjectID36();//随机ID
				
				StringBuilder sb = new StringBuilder();
				sb.append("insert into plcodeclsfbasconfig (PLOID,PLCODEID,PLBASECONFIGID,PLNAMETYPE)");
				sb.append(" VALUES (?,?,?,?)");
				PreparedStatement psmt = aConnection.prepareStatement(sb.toString());
				try{
					psmt.setString(1, id);
					psmt.setString(2, codeItemPid);
					psmt.setString(3, cfg.getId());
					psmt.setString(4, cfg.getName());
					psmt.execute();
				}catch(Exception e){
					e.printStackTrace();
					throw new SQLException(e);
				}finally{
					psmt.close();
				}
				return cfg;
			}
			
		});
	}
	/**
	 * Runs the given SQL on the caller's connection and returns the result of
	 * PreparedStatement.execute, which is true only when the first result is a ResultSet.
	 * Execution errors are printed and swallowed, giving false; only a failure in prepareStatement
	 * or close reaches the caller.
	 */
	public boolean doFolowRelation(Connection aConnection,String sql)throws SQLException{
		boolean result = false;
		PreparedStatement psmt = aConnection.prepareStatement(sql);
		try{
			result = psmt.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			psmt.close();
		}
		return result;
	}
	
	public boolean saveIsCheck(final SystemCfg cfg){
		HibernateTemplate template = new HibernateTemplate();
		return (boolean)template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				// If a row exists for cfg's id, name and value are copied onto that loaded row and
				// it is saved; otherwise cfg itself is saved. userEntity is not a parameter of
				// this method. Returns true whenever no exception escapes.
				SystemCfg sysCfg = impl.getById(cfg.getId());
				if(sysCfg != null){
					sysCfg.setId(cfg.getId());
					sysCfg.setName(cfg.getName());
					sysCfg.setValue(cfg.getValue());
					sysCfg.setUserEntity(userEntity);
					impl.saveOrUpdate(sysCfg);
				}else{
					cfg.setUserEntity(userEntity);
					impl.saveOrUpdate(cfg);
				}
				return true;
			}
		});
	}
	
	public SystemCfg getIsCheck(){
		HibernateTemplate template = new HibernateTemplate();
		return (SystemCfg)template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				// Looks up the entry by the literal name 'isCheck'; no id is involved.
				String hql= "from SystemCfg s where s.name = 'isCheck'";
				SystemCfg cfg = impl.findEntity(hql);
				return cfg;
			}
		});
	}
	
	/**
	 * 更新内容
	 * @param cfg
	 */
	public void updateSystemCfg(final SystemCfg cfg,final UserEntity userEntity){
		HibernateTemplate template = new HibernateTemplate();
		template.run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				// Only name, value and userEntity are set on the loaded entity; its id stays as
				// loaded.
				SystemCfg curCfg = impl.loadById(cfg.getId());
				curCfg.setName(cfg.getName());
				curCfg.setValue(cfg.getValue());
				curCfg.setUserEntity(userEntity);
				impl.saveOrUpdate(curCfg);
				return curCfg;
			}
		});
	}
	/**
	 * 根据ID删除内容
	 * @param id
	 */
	public boolean deleteSystemCfgByMQL(final String id) {
		HibernateTemplate template = new HibernateTemplate();
		return (boolean) template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				String hql = "delete SystemCfg sc where sc.id =:id";
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				// userEntity is not a parameter of this overload. The named parameter id binds the
				// single value.
				impl.deleteQueryObject(hql,"id", id,userEntity);
				return true;
			}
		});
	}
	/***
	 * 根据id删除
	 * @param id
	 * @return
	 */
	public boolean deleteSystemCfgById(final String id){
		HibernateTemplate template = new HibernateTemplate();
		return (boolean) template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				// The entity is loaded first so that the delete can carry userEntity, which is not
				// a parameter here.
				SystemCfg cfg = impl.loadById(id);
				cfg.setUserEntity(userEntity);
				impl.delete(cfg);
				return true;
			}
		});
	}
	/**
	 * 根据ID删除内容
	 * @param ids
	 */
	public boolean deleteSystemCfgByMQL(final String[] ids,final UserEntity userEntity) {
		HibernateTemplate template = new HibernateTemplate();
		return (boolean) template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				// Builds one placeholder per id: three ids give "delete SystemCfg sc where sc.id
				// in (?,?,?)", and an empty array gives "in ()".
				String hql = "delete SystemCfg sc where sc.id in (";
				int len = ids.length;
				for(int i = 0 ; i < len ; i++){
					hql+="?";
					if(i!=len-1){
						hql+=",";
					}
				}
				hql+=")";
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				impl.deleteQueryObject(hql, ids, userEntity);
				return true;
			}
		});
	}
	
	
	/**
	 * 根据ID查询内容
	 * @param id
	 */
	public SystemCfg selectSystemCfg(final String id) {
		HibernateTemplate template = new HibernateTemplate();
		return (SystemCfg) template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				return impl.loadById(id);
			}
		});
	}
	/**
	 * 根据类型查询内容
	 * @param type
	 */
	public List selectSystemCfgByType(final String type){
		HibernateTemplate template = new HibernateTemplate();
		return (List)template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				String hsql= "from SystemCfg cfg where cfg.name = :name order by cfg.value";
				return impl.findEntities(hsql, "name", type);
			}});
	}
	
	/**
	 * 根据类型和值查询内容
	 * @param type
	 * @param val
	 * @param ruleId
	 */
	public SystemCfg selectSystemCfgByTypeAndVal(final String type,final String val,final String ruleId){
		HibernateTemplate template = new HibernateTemplate();
		return (SystemCfg)template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				String hsql = " select * from plsystemconf cfg where cfg.plname = ? and  cfg.plvalue = ?"
						+" and cfg.ploid in ("
						+" select p.PLBASECONFIGID from plcodeclsfbasconfig p where p.PLCODEID = ? and p.PLNAMETYPE = ?)";
				// Placeholder order is plname, plvalue, PLCODEID, PLNAMETYPE, so type fills the
				// first and last positions. Only the first match is returned, or null when there
				// is none.
				Object[] values = {type, val, ruleId, type};
				List<SystemCfg> list = impl.findEntites(hsql,values,"",SystemCfg.class);
				if(list.size()!=0){
					return list.get(0);
				}else{
					return null;
				}
			}});
	}
	/**
	 * DESC：注释SystemCfg
	 * select * from plsystemconf cfg where cfg.plname = 'Y' and cfg.plvalue = '-'
	 * and cfg.ploid in(select p.PLBASECONFIGID  from plcodeclsfbasconfig p where p.PLCODEID= '1503828386124' and p.plnametype = 'Y')
	 * @param type
	 * @param val
	 * @param codeItemPid
	 * @return
	 */
	public SystemCfg selectSystemCfgByTypeAndValByCodeType(final String type,final String codeItemPid,final String val){
		HibernateTemplate template = new HibernateTemplate();
		return (SystemCfg)template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				// 所有条件值均通过参数绑定查询；"{"的值通过会话直接查询
				if("{".equals(val)){
					Session session = HibernateSessionFactory.getSession();
					String hsql = ("select * from plsystemconf cfg where cfg.PLNAME = ? and cfg.PLVALUE = ? and cfg.ploid in(")
							+ ("select p.PLBASECONFIGID  from plcodeclsfbasconfig p where p.PLCODEID= ? and p.plnametype=?)");
					Query query = session.createSQLQuery(hsql).addEntity("", SystemCfg.class);
					query.setParameter(0, type);
					query.setParameter(1, "{");
					query.setParameter(2, codeItemPid);
					query.setParameter(3, type);
					List<SystemCfg> list = query.list();
					SystemCfg found = null;
					if(list.size()!=0){
						found = list.get(0);
					}
					return found;
				}else{
					SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
					String hsql = ("select * from plsystemconf cfg where cfg.PLNAME = ? and cfg.PLVALUE= ? and cfg.ploid in(")
							+ ("select p.PLBASECONFIGID  from plcodeclsfbasconfig p where p.PLCODEID= ? and p.plnametype=?)");
					List<SystemCfg> list = impl.findEntites(hsql,new Object[]{type, val, codeItemPid, type},"",SystemCfg.class);
					SystemCfg found = null;
					if(list.size()!=0){
						found = list.get(0);
					}
					return found;
				}
			}});
	}
	
	/**
	 * 获取所有配置信息
	 * @return
	 */
	public List getSystemCfgList(){
		HibernateTemplate template = new HibernateTemplate();
		return (List)template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				return impl.loadAll();
			}});
	}
	
	public List getSystemCfgPageList(final int pageNo,final int pageSize){
		HibernateTemplate template = new HibernateTemplate();
		return (List)template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				return impl.findList(pageNo,pageSize);
			}});
	}
	
	/**
	 * 删除日期格式校验
	 * @param ruleId
	 * @param value
	 * @return
	 */
	public boolean checkDateFmtCanDelete(final String ruleId, final String value){
		HibernateTemplate template = new HibernateTemplate();
		return (boolean)template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				// Counts pldatesec rows with this format whose section belongs to group ruleId
				// with PLSECTYPE 3. A count of 2 returns false and a count of 0 returns true. A
				// null list leaves count at 0 and returns true, while an empty list makes get(0)
				// throw.
				int count = 0;
				boolean res = false;
				String hql = 
						"select count(*) from pldatesec p where p.plfrt = ?"+
						" and p.ploid in (select t.ploid from plsection t where t.plsecgrpoid = ?"+
						" AND T.PLSECTYPE = 3 )";
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				List list = new ArrayList();
           
                Object[] values = new Object[]{value, ruleId};
                Map<String,Type> map = new HashMap<String, Type>();
                list = impl.findEntitesBySQL(hql,values,map);
                if(list != null){
                	count = Integer.valueOf(String.valueOf(list.get(0)));
                }
				if (count >= 1){
					res = false;
				}else{
					res = true;
				}
				return res;
			}});
	}
	
	/**
	 * 校验是否可被删除
	 * @param unitOid
	 * @return
	 */
	public boolean checkUnitCanDelete(final String unitOid){
		HibernateTemplate template = new HibernateTemplate();
		return (boolean)template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				
				// Uses the same counting pattern as checkDateFmtCanDelete: returns true only when
				// no plrmtemplateattrconf row references unitOid.
				int count = 0;
				boolean res = false;
				String hql = 
						"select count(*) from plrmtemplateattrconf p where p.plunitoid = ?";
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				List list = new ArrayList();
           
                Object[] values = new Object[]{unitOid};
                Map<String,Type> map = new HashMap<String, Type>();
                list = impl.findEntitesBySQL(hql,values,map);
                if(list != null){
                	count = Integer.valueOf(String.valueOf(list.get(0)));
                }
				if (count >= 1){
					res = false;
				}else{
					res = true;
				}
				return res;
			}});
	}
	
	/**
	 * 检验填充字符是否可被改变
	 * @param value
	 * @return
	 */
	public boolean fillCharCanChange(final String value){
		HibernateTemplate template = new HibernateTemplate();
		return (boolean)template.run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				// Returns true only when no PLFLOWSEC row uses value as its fill character. The
				// count is parsed from the first result through its string form.
				int count = 0;
				boolean res = false;
				String hql = 
						"select count(*) from PLFLOWSEC p where p.PLFILCHAR = ?";
				SystemCfgDAOImpl impl = new SystemCfgDAOImpl();
				List list = new ArrayList();
           
                Object[] values = new Object[]{value};
                Map<String,Type> map = new HashMap<String, Type>();
                list = impl.findEntitesBySQL(hql,values,map);
                if(list != null){
                	count = Integer.valueOf(String.valueOf(list.get(0)));
                }
				if (count >= 1){
					res = false;
				}else{
					res = true;
				}
				return res;
			}});
	}
	
	/**
	 * 获取表空间使用率
	 */
	public void getDataSourceInfo(DataSourceInfo info){
		// Sizes are in megabytes. Total is max(b.bytes)/1024/1024 for the user's default
		// tablespace, and used is that total minus the summed free bytes, with nvl counting
		// missing free space as 0. For example, 104857600 bytes with 31457280 free gives a total
		// of 100 and used of 70.
		String sql = " select b.tablespace_name ts_name, (max(b.bytes)/1024/1024) total_size," +
				"  (max(b.bytes) - sum(nvl(a.bytes, 0)))/1024/1024 used_size " +
				" from dba_free_space a, dba_data_files b " +
				" where a.file_id = b.file_id " +
				" and b.tablespace_name=(select default_tablespace from user_users)" +
				" group by b.tablespace_name";
		
		PreparedStatement prep = null;
		try {
			prep = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
			ResultSet query = prep.executeQuery();
			// Each row overwrites all three fields, so if there are several rows the last one
			// wins. A SQLException is printed and leaves info as filled so far; only the statement
			// is closed in finally.
			while(query.next()){
				info.tbSpaceName = query.getString("ts_name");
				info.tbSpaceTotal = query.getString("total_size");
				info.tbSpaceUsed = query.getString("used_size");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(prep != null){
				try {
					prep.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void getLogSize(DataSourceInfo info){
		// File size is the block count times 8192 bytes, converted to megabytes, so 1280 blocks
		// give 10. log_count is the number of pllog rows. If user_tables has no PLLOG entry, no
		// row comes back and info stays unchanged.
		String sql = " select t.table_name, t.blocks*8192/1024/1024 log_file_size, l.log_count " +
				" from user_tables t, (select count(ploid) log_count from pllog) l " +
				" where t.table_name = 'PLLOG'" ;
		PreparedStatement prep = null;
		try {
			prep = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
			ResultSet query = prep.executeQuery();
			while(query.next()){
				info.pllogCount = query.getString("log_count");
				info.pllogFileSize = query.getString("log_file_size");
				}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(prep != null){
				try {
					prep.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
