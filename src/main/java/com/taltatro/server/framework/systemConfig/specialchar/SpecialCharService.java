/*
 * Service operations on special characters, each wrapped in a HibernateCallback run by a new
 * HibernateTemplate, with a fresh SpecialCharDAOImpl created inside the callback. Every write
 * first sets the module on the inherited userEntity to SPECIALCHAR, then either attaches it to the
 * entity or hands it to the delete query. Update and single delete load the stored row by id and
 * act on that loaded object rather than on the caller's instance. Reads return single entities, or
 * lists ordered by value and optionally filtered by the parent classification id.
 */
package com.taltatro.server.framework.systemConfig.specialchar;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;

import java.util.List;

import org.hibernate.HibernateException;

public class SpecialCharService extends BaseService {

	/**
	 * Module label put on userEntity before each save, update or delete in this class; the read
	 * methods leave it untouched.
	 */
	private final String SPECIALCHAR = "特殊字符";
	/**
	 * 保存特殊字符
	 * @param schar
	 */
	public void saveSpecialChar(final SpecialChar schar){
		// The caller's own object receives userEntity and is saved directly; the returned schar is
		// discarded because the method is void.
		new HibernateTemplate().run(new HibernateCallback(){
			public Object execute() throws HibernateException{
				SpecialCharDAOImpl impl = new SpecialCharDAOImpl();
				userEntity.setModule(SPECIALCHAR);
                schar.setUserEntity(userEntity);
				impl.save(schar);
				return schar;
			}
		});
	}
	
	/**
	 * 更新特殊字符
	 * @param schar
	 */
	public void updateSpecialChar(final SpecialChar schar){
		new HibernateTemplate().run(new HibernateCallback(){

			public Object execute() throws HibernateException {
				SpecialCharDAOImpl impl = new SpecialCharDAOImpl();
				// Only value is copied from the incoming object onto the persisted row, so any
				// other field changed on schar is ignored.
				SpecialChar curChar = impl.loadById(schar.getId());
				curChar.setValue(schar.getValue());
				userEntity.setModule(SPECIALCHAR);
	               curChar.setUserEntity(userEntity);
				impl.saveOrUpdate(curChar);
				return schar;
			}
			
		});
	}
	
	/**
	 * 根据id删除特殊字符
	 * @param id
	 * @return
	 */
	public boolean deleteSpecialChar(final String id){
		// The callback returns true on every path that completes, so this result never reports
		// false.
		return (Boolean)new HibernateTemplate().run(new HibernateCallback(){

			public Object execute() throws HibernateException {
                SpecialCharDAOImpl impl = new SpecialCharDAOImpl();
                SpecialChar curChar = impl.loadById(id);
                userEntity.setModule(SPECIALCHAR);
				curChar.setUserEntity(userEntity);
				impl.delete(curChar);
				return true;
			}
		});
	}
	
	/**
	 * 根据父类id删除特殊字符
	 * @param id
	 * @return
	 */
	public  boolean deleteSpecialCharByParentId(final String id){
		return (Boolean)new HibernateTemplate().run(new HibernateCallback(){

			public Object execute() throws HibernateException {
				SpecialCharDAOImpl impl = new SpecialCharDAOImpl();
				// The named parameter :id is bound through the "id" name passed below, and it
				// removes every character whose parentId matches, i.e. a whole classification's
				// characters.
				String hql = "delete SpecialChar sc where sc.parentId =:id";
				userEntity.setModule(SPECIALCHAR);
				impl.deleteQueryObject(hql, "id", id, userEntity);
				return true;
			}
			
		});
	}
	
	/**
	 * Deletes by a batch of ids, building one positional placeholder per id; for three ids the
	 * statement becomes "delete SpecialChar where PLOID in (?,?,?)".
	 */
	public boolean deleteSpecialCharByHql(final String[] ids){
		return (Boolean)new HibernateTemplate().run(new HibernateCallback(){

			public Object execute() throws HibernateException {
				SpecialCharDAOImpl impl = new SpecialCharDAOImpl();
				String hql = "delete SpecialChar where PLOID in (";
				int len = ids.length;
				for(int i=0;i<len;i++){
					hql+="?";
					// A comma goes only between placeholders, so none trails the last one before
					// ")".
					if(i!=len-1)
						hql+=",";
				}
				hql+=")";
				userEntity.setModule(SPECIALCHAR);
				impl.deleteQueryObject(hql, ids, userEntity);
				return true;
			}
			
		});
	}
	
	/**
	 * 获得所有的特殊符号
	 * @return
	 */
	public List getSpecialCharList(){
		return (List)new HibernateTemplate().run(new HibernateCallback(){

			public Object execute() throws HibernateException {
				SpecialCharDAOImpl impl = new SpecialCharDAOImpl();
				// Every character with no filter, sorted by value.
				String hsql = "from SpecialChar schar order by schar.value";
				return impl.findEntities(hsql);
			}
		});
	}
	
	/**
	 * 根据分类id获得特殊符号列表
	 * @param id
	 * @return
	 */
	public List getSepcialCharByClsfId(final String id){
		return (List)new HibernateTemplate().run(new HibernateCallback(){

			public Object execute() throws HibernateException {
				SpecialCharDAOImpl impl = new SpecialCharDAOImpl();
				String hsql = "from SpecialChar schar where PLPARENTID = ? order by schar.value";
				// 分类id为空时返回全部特殊符号
				if(id.equals(""))
					return impl.findEntities("from SpecialChar schar order by schar.value");
				// A one-element array binds the single positional ? in hsql.
				String[] values = new String[1];
				values[0] = id;
				return impl.findEntites(hsql, values);
			}
			
		});
	}
	
	public SpecialChar getSepcialCharByClsfIdAndVal(final String id,final String val){
		return (SpecialChar)new HibernateTemplate().run(new HibernateCallback(){
			public Object execute() throws HibernateException {
				SpecialCharDAOImpl impl = new SpecialCharDAOImpl();
				// Two positional values bind in order: id to the parent column, then val to the
				// value.
				String hsql = "from SpecialChar schar where PLPARENTID = ? and schar.value = ?";
				String[] values = new String[2];
				values[0] = id;
				values[1] = val;
				return impl.findEntity(hsql, values);
			}
		});
	}
	
	public SpecialChar getSepcialCharById(final String id){
		return (SpecialChar)new HibernateTemplate().run(new HibernateCallback(){

			public Object execute() throws HibernateException {
				SpecialCharDAOImpl impl = new SpecialCharDAOImpl();
				return impl.getById(id);
			}
			
		});
	}
	
	/**
	 * 根据分类ID和值得到列表
	 * @param Id
	 * @param val
	 * @return
	 */
	public List getSameValueList(final String Id,final String val){
		return (List)new HibernateTemplate().run(new HibernateCallback(){

			public Object execute() throws HibernateException {
				SpecialCharDAOImpl impl = new SpecialCharDAOImpl();
				// An empty result means no character in that classification has this value; every
				// returned row has the same value.
				String hsql = "from SpecialChar schar where schar.parentId = ? and schar.value = ? order by schar.value";
				String[] values = new String[2];
				values[0] = Id;
				values[1] = val;
				return impl.findEntites(hsql, values);
			}
			
		});
	}
}
