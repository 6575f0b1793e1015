/*
 * Stores, updates, deletes and looks up AppConfigCategory records. Each method wraps its work in a
 * HibernateCallback passed to a new HibernateTemplate and creates a fresh AppConfigCategoryDaoImpl
 * inside the callback, so DAO calls happen only within run. Writes put the service's userEntity on
 * the record, or pass it to the delete, so the change is tied to that user.
 */
package com.taltatro.server.framework.appConfig;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;

import java.util.List;

import org.hibernate.HibernateException;

/**
 * 提供对分类模块的存取接口
 * 
 *
 */
public class AppConfigCategoryService extends BaseService {
	private static final long serialVersionUID = 1L;

	public AppConfigCategoryService(UserEntity userEntity) {
		super(userEntity);
	}

	/**
	 * 
	 * 
	 * 方法功能描述：保存一个分类对象到数据库
	 * 
	 */
	public boolean saveAppConfigCategory(final AppConfigCategory object) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				AppConfigCategoryDaoImpl impl = new AppConfigCategoryDaoImpl();
				// The user is set before saveOrUpdate so the entity holds this service's user when
				// it is written.
				object.setUserEntity(userEntity);
				impl.saveOrUpdate(object);
				return true;
			}
		});

	}

	/**
	 * 
	 * 
	 * 方法功能描述：更新一个分类对象到数据库
	 * 
	 */
	public boolean updateAppConfigCategory(final AppConfigCategory object) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				AppConfigCategoryDaoImpl impl = new AppConfigCategoryDaoImpl();
				object.setUserEntity(userEntity);
				// Loads the stored row by id. When none exists the passed object is saved as new;
				// otherwise only userEntity, id, name and desc are copied onto the loaded object,
				// so its details set stays as stored.
				AppConfigCategory objGet = impl.getById(object.getId());
				if (objGet == null){
					impl.saveOrUpdate(object);
				}
				else {
					objGet.setUserEntity(userEntity);
					objGet.setId(object.getId());
					objGet.setName(object.getName());
					objGet.setDesc(object.getDesc());
					impl.saveOrUpdate(objGet);
				}

				return true;
			}
		});
	}

	/**
	 * 
	 * 
	 * 方法功能描述：根据ID删除分类
	 * 
	 */
	public boolean deleteAppConfigCategory(final String[] ids) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				AppConfigCategoryDaoImpl impl = new AppConfigCategoryDaoImpl();

				// Builds one placeholder per id, so two ids give in (?,?) and the ids array lines
				// up with the parameters passed to deleteQueryObject.
				String hql = "delete AppConfigCategory p where p.id in (";
				int len = ids.length;
				for (int i = 0; i < len; i++) {
					hql += "?";
					if (i != len - 1) {
						hql += ",";
					}
				}
				hql += ")";
				impl.deleteQueryObject(hql, ids, userEntity);
				// True is returned once the delete call returns; it does not say how many rows
				// matched.
				return true;
			}
		});
	}
	
	/**
	 * 
	 * 
	 * 方法功能描述：取得所有的分类
	 * 
	 */
	public List<AppConfigCategory> getAppConfigCategorys() {
		return (List<AppConfigCategory>) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				AppConfigCategoryDaoImpl impl = new AppConfigCategoryDaoImpl();
				return impl.loadAll();
			}
		});
	}
	
	/**
	 * 
	 * 
	 * 方法功能描述：根据id查询分类
	 * 
	 */
	public AppConfigCategory getAppConfigCategoryById(final String id) {
		return (AppConfigCategory) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				AppConfigCategoryDaoImpl impl = new AppConfigCategoryDaoImpl();
				// The id is bound as the only query parameter rather than joined into the HQL
				// text.
				final String hql = "from AppConfigCategory t where t.id = ?";
				return impl.findEntity(hql, new Object[] { id });
			}
		});
	}
	
	/**
	 * 
	 * 
	 * 方法功能描述：根据名称查找分类
	 * 
	 */
	public AppConfigCategory getAppConfigCategoryByName(final String name) {
		return (AppConfigCategory) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				AppConfigCategoryDaoImpl impl = new AppConfigCategoryDaoImpl();
				// The entity does not make names unique, so which category comes back when several
				// share a name depends on findEntity.
				final String hql = "from AppConfigCategory t where t.name = ?";
				return impl.findEntity(hql, new Object[] { name });
			}
		});
	}
}
