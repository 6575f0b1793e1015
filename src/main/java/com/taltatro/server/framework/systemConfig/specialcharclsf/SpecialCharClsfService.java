/*
 * Service operations on special-character classifications, following the same pattern: each method
 * runs a HibernateCallback through a new HibernateTemplate with a fresh SpecialCharClsfDAOImpl.
 * The paged list uses raw SQL with Oracle ROWNUM over PLSPECCHARCLSF, and getSpecialCharClsTotal
 * counts the same table through a JDBCTemplate on the session connection. The bulk delete removes
 * the classifications, then the SpecialChar rows whose parent id is among them, using the
 * specialchar package's DAO. Save, update and bulk delete set the module on userEntity to
 * SPECIALCHARCLSF; single-id delete attaches userEntity without setting its module.
 */
package com.taltatro.server.framework.systemConfig.specialcharclsf;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.base.persistence.dao.JDBCCallback;
import com.taltatro.server.base.persistence.dao.JDBCRunType;
import com.taltatro.server.base.persistence.dao.JDBCTemplate;
import com.taltatro.server.framework.systemConfig.specialchar.SpecialCharDAOImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;

public class SpecialCharClsfService extends BaseService {
/**
 * Module label for userEntity here is a fully qualified client panel class name rather than a
 * readable label.
 */
private final String SPECIALCHARCLSF ="com.taltatro.rmip.framework.client.systemConfig.specialCharacter.SpecialCharacterClsPanel";

	/**
	 * 保存特殊字符分类信息
	 * @param clsf
	 */
	public void saveSpecialCharClsf(final SpecialCharClsf clsf){
		new HibernateTemplate().run(new HibernateCallback(){
			public Object execute() throws HibernateException{
				SpecialCharClsfDAOImpl impl = new SpecialCharClsfDAOImpl();
				userEntity.setModule(SPECIALCHARCLSF);
                clsf.setUserEntity(userEntity);
				impl.save(clsf);
				return clsf;
			}
		});
	}
	
	/**
	 * 更新特殊字符分类信息
	 * @param clsf
	 */
	public void updateSpecialCharClsf(final SpecialCharClsf clsf){
		new HibernateTemplate().run(new HibernateCallback(){
			public Object execute() throws HibernateException{
				SpecialCharClsfDAOImpl impl = new SpecialCharClsfDAOImpl();
				// Only name and desc are copied onto the loaded row; the caller's other fields are
				// ignored.
				SpecialCharClsf curClsf = impl.loadById(clsf.getId());
				curClsf.setName(clsf.getName());
				curClsf.setDesc(clsf.getDesc());
				userEntity.setModule(SPECIALCHARCLSF);
                curClsf.setUserEntity(userEntity);
				impl.saveOrUpdate(curClsf);
				return clsf;
			}
		});
	}
	
	/**
	 * 分页获得特殊字符分类信息
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public List getSpecialCharClsfList(final int pageNo, final int pageSize){
		return (List)new HibernateTemplate().run(new HibernateCallback(){
			public Object execute() throws HibernateException{
				SpecialCharClsfDAOImpl impl = new SpecialCharClsfDAOImpl();
				// pageNo is 1-based: pageNo 2 with pageSize 10 gives start 10 and end 20, keeping
				// rows RN 11 through 20.
				int V_PAGE_ROWNUM_START = (pageNo - 1) * pageSize;
				int V_PAGE_ROWNUM_END = pageNo * pageSize;
				StringBuffer sb = new StringBuffer();
				sb.append(" SELECT * ");
				sb.append("   FROM (SELECT ROW_.*, ROWNUM RN ");
				// Sorting happens in the innermost query before ROWNUM is assigned, so the row
				// numbers follow name order; numbering first would page an unsorted set.
				sb.append("      FROM (SELECT * FROM PLSPECCHARCLSF S ORDER BY S.PLNAME ");
				sb.append("  )ROW_)");
				sb.append("   WHERE RN <= ");
				sb.append(V_PAGE_ROWNUM_END);
				sb.append(" AND RN > ");
				sb.append(V_PAGE_ROWNUM_START);
				// No bind parameters are used because the page bounds are concatenated into the
				// SQL as integers.
				Object[] values = {};
				// This findEntites overload takes the SQL with the alias "S" and the entity class,
				// unlike the HQL calls elsewhere in this class.
				List<SpecialCharClsf> list = impl.findEntites(sb.toString(), values, "S", SpecialCharClsf.class);
				return list;
			}
		});
	}
	
	/**
	 * Returns SpecialChar rows, not classifications, whose parentId equals the given id, even
	 * though the query goes through the classification DAO.
	 */
	public List getbyChar(final String plscsfoId){
		return (List)new HibernateTemplate().run(new HibernateCallback(){
			public Object execute() throws HibernateException {
				SpecialCharClsfDAOImpl impl = new SpecialCharClsfDAOImpl();
				String sql=" from SpecialChar  s where s.parentId=?";
				String[] values = new String[1];
				values[0] = plscsfoId;
				return impl.findEntites(sql, values);
			}
		});
	}
	
	
	/**
	 * 获取所有的特殊字符分类
	 * @return
	 */
	public List getSpecialCharClsfList(){
		return (List)new HibernateTemplate().run(new HibernateCallback(){
			public Object execute() throws HibernateException {
				SpecialCharClsfDAOImpl impl = new SpecialCharClsfDAOImpl();
				String sql = " from SpecialCharClsf S ORDER BY S.name";
				// An empty array is passed because the query has no placeholders.
				return impl.findEntites(sql, new String[0]);
			}
		});
	}
	
	public int  getSpecialCharClsTotal(){
		int res = 0;
		String sql = "SELECT COUNT(*) FROM PLSPECCHARCLSF ";
		// The callback reads the COUNT(*) result set; the value it returns replaces the res
		// declared above.
		res = (Integer)new JDBCTemplate().run(new JDBCCallback(new HibernateTemplate().getSessionConnection(), sql, JDBCRunType.SQL, 0, false, false, new Object[]{}){

			@Override
			public Object execute(ResultSet rst) throws SQLException {
				int res = 0;
				// COUNT(*) yields one row, so the loop stores that count; res stays 0 if no row
				// comes back.
				while (rst.next()) {
					res = rst.getInt(1);
				}
				return res;
			}
			

			
		});
	    return res;
	}
	
	/**
	 * Loads the row by id and deletes it; the module on userEntity is not set here, so it keeps
	 * whatever value it last had.
	 */
	public boolean deleteSpecialCharClsfByHQL(final String id){
		return (Boolean)new HibernateTemplate().run(new HibernateCallback(){
			public Object execute() throws HibernateException{
				SpecialCharClsfDAOImpl impl = new SpecialCharClsfDAOImpl();
				SpecialCharClsf curClsf = impl.loadById(id);
				curClsf.setUserEntity(userEntity);
				impl.delete(curClsf);
				return true;
			}
		});
	}
	
	public boolean deleteSpecialCharClsfByHQL(final String[] ids){
		return (Boolean)new HibernateTemplate().run(new HibernateCallback(){
			public Object execute() throws HibernateException {
				SpecialCharClsfDAOImpl impl = new SpecialCharClsfDAOImpl();
				// One placeholder per id, commas only between them: two ids give "delete
				// SpecialCharClsf where PLOID in (?,?)".
				String hql = "delete SpecialCharClsf where PLOID in (";
				int len = ids.length;
				for(int i=0;i<len;i++){
					hql+="?";
					if(i!=len-1)
						hql+=",";
				}
				hql+=")";
				userEntity.setModule(SPECIALCHARCLSF);
				impl.createQuery(hql, ids);
				// The child characters are SpecialChar rows, so the specialchar package's DAO runs
				// the second delete.
				SpecialCharDAOImpl charImpl = new SpecialCharDAOImpl();
				// The same ids and placeholder count are reused, matching characters whose parent
				// column holds any of the deleted classification ids.
				String charHql = "delete SpecialChar sc where PLPARENTID in (";
				for(int i=0;i<len;i++){
					charHql+="?";
					if(i!=len-1)
						charHql+=",";
				}
				charHql+=")";
				charImpl.createQuery(charHql, ids);
				return true;
			}
		});
	}
	
	public SpecialCharClsf selectSpecialCharClsfById(final String id){
		return (SpecialCharClsf)new HibernateTemplate().run(new HibernateCallback(){

			public Object execute() throws HibernateException {
				SpecialCharClsfDAOImpl impl = new SpecialCharClsfDAOImpl();
				return impl.loadById(id);
			}
			
		});
	}
	
	public SpecialCharClsf selectSpecialCharClsfByName(final String name){
		return (SpecialCharClsf)new HibernateTemplate().run(new HibernateCallback(){

			public Object execute() throws HibernateException {
				SpecialCharClsfDAOImpl impl = new SpecialCharClsfDAOImpl();
				// Exact name match; the single positional value binds name.
				String hsql = "from SpecialCharClsf clsf where clsf.name = ?";
				String[] values = new String[1];
				values[0] = name;
				return impl.findEntity(hsql, values);
			}
			
		});
	}
}
