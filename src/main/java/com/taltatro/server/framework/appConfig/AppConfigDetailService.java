/*
 * Stores, updates and deletes AppConfigDetail records, and checks whether any exist for given
 * category ids. Each method runs inside a HibernateCallback given to a new HibernateTemplate and
 * creates its own AppConfigDetailDaoImpl there. Writes put the service's userEntity on the record
 * or pass it to the delete.
 */
package com.taltatro.server.framework.appConfig;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;

import java.util.List;

import org.hibernate.HibernateException;

/**
 * 提供对配置项表的存取接口
 * 
 *
 */
public class AppConfigDetailService extends BaseService {
	private static final long serialVersionUID = 1L;

	public AppConfigDetailService(UserEntity userEntity) {
		super(userEntity);
	}

	/**
	 * 
	 * 
	 * 方法功能描述：保存一个配置项对象到数据库
	 * 
	 */
	public boolean saveAppConfigDetail(final AppConfigDetail object) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				AppConfigDetailDaoImpl impl = new AppConfigDetailDaoImpl();
				object.setUserEntity(userEntity);
				impl.saveOrUpdate(object);
				return true;
			}
		});

	}

	/**
	 * 
	 * 
	 * 方法功能描述：更新一个配置项对象到数据库
	 * 
	 */
	public boolean updateAppConfigDetail(final AppConfigDetail object) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				AppConfigDetailDaoImpl impl = new AppConfigDetailDaoImpl();
				object.setUserEntity(userEntity);
				// If no row has this id, the passed object is saved as new. Otherwise id, name,
				// desc, key, value and categoryId are copied onto the loaded row, while its
				// category object is left as loaded.
				AppConfigDetail objGet = impl.getById(object.getId());
				if (objGet == null){
					impl.saveOrUpdate(object);
				}
				else {
					objGet.setUserEntity(userEntity);
					objGet.setId(object.getId());
					objGet.setName(object.getName());
					objGet.setDesc(object.getDesc());
					objGet.setKey(object.getKey());
					objGet.setValue(object.getValue());
					objGet.setCategoryId(object.getCategoryId());
					impl.saveOrUpdate(objGet);
				}

				return true;
			}
		});
	}

	/**
	 * 
	 * 
	 * 方法功能描述：根据ID删除配置项
	 * 
	 */
	public boolean deleteAppConfigDetail(final String[] ids) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				AppConfigDetailDaoImpl impl = new AppConfigDetailDaoImpl();

				// Builds one placeholder per id, so three ids give in (?,?,?) and the ids array
				// supplies the parameters in order.
				String hql = "delete AppConfigDetail p where p.id in (";
				int len = ids.length;
				for (int i = 0; i < len; i++) {
					hql += "?";
					if (i != len - 1) {
						hql += ",";
					}
				}
				hql += ")";
				impl.deleteQueryObject(hql, ids, userEntity);
				return true;
			}
		});
	}
	
	/**
	 * 
	 * 
	 * 方法功能描述：判断ids对应的配置项是否存在
	 * 
	 */
	public boolean hasAppConfigDetail(final String[] ids) {
		// ids are category ids: true when at least one of the categories holds a detail.
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				AppConfigDetailDaoImpl impl = new AppConfigDetailDaoImpl();

				// Filters on categoryId, not id, with one placeholder per category id.
				String hql = "from AppConfigDetail p where p.categoryId in (";
				int len = ids.length;
				for (int i = 0; i < len; i++) {
					hql += "?";
					if (i != len - 1) {
						hql += ",";
					}
				}
				hql += ")";
				
				// Loads every matching row only to test for at least one. With n matching details
				// the list has n entries, and any n above zero gives true.
				List<?> list = impl.findEntites(hql, ids);
				if(list.size() > 0){
					return true;
				}
				return false;
			}
		});
	}
}
