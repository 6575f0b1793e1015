/*
 * Stores and looks up configuration detail rows. Each method runs its work as a callback in a new
 * HibernateTemplate with a new AppConfigDetailDaoImpl, and returns the Boolean that the callback
 * produces. Saves and updates stamp the entity with userEntity before writing it, and the delete
 * passes userEntity to the DAO. The existence check does not use userEntity.
 */
package com.taltatro.server.framework.appConfig;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;

import java.util.List;

import org.hibernate.HibernateException;

/**
 * filename : com.taltatro.server.framework.appConfig.AppConfigDetailService
 * Description :
 * 系统配置信息服务层
 */
public class AppConfigDetailService extends BaseService {
    private static final long serialVersionUID = 1L;

    /**
     * 构造方法
     *
     * @param userEntity 用户实体
     */
    public AppConfigDetailService(UserEntity userEntity) {
        super(userEntity);
    }

    //////////////////////////////////////////////////////////////////////////
    ///////////////// AppConfig Method//////////////////
    //////////////////////////////////////////////////////////////////////////
    public boolean saveAppConfigDetail(final AppConfigDetail object) {
        return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
                AppConfigDetailDaoImpl impl = new AppConfigDetailDaoImpl();
                object.setUserEntity(userEntity);
                impl.saveOrUpdate(object);
                return true;
            }
        });
    }

    public boolean updateAppConfigDetail(final AppConfigDetail object) {
        return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
                AppConfigDetailDaoImpl impl = new AppConfigDetailDaoImpl();
                object.setUserEntity(userEntity);
                // Loading by id first means the update changes the instance the DAO already holds,
                // with the incoming values copied onto it. When no row has this id, the incoming
                // object itself is saved as a new row.
                AppConfigDetail objGet = (AppConfigDetail) impl.getById(object.getId());
                if (objGet == null) {
                    impl.saveOrUpdate(object);
                } else {
                    objGet.setUserEntity(userEntity);

                    objGet.setId(object.getId());
                    objGet.setName(object.getName());
                    objGet.setDesc(object.getDesc());
                    objGet.setKey(object.getKey());
                    objGet.setValue(object.getValue());
                    // Only categoryId is copied. The incoming detail's category object is not
                    // carried over.
                    objGet.setCategoryId(object.getCategoryId());
                    impl.saveOrUpdate(objGet);
                }
                return true;
            }
        });
    }

    public boolean deleteAppConfigDetail(final String[] ids) {
        return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
                AppConfigDetailDaoImpl impl = new AppConfigDetailDaoImpl();
                // One positional placeholder is added per id, so for ids {"a","b","c"} the
                // statement ends in "in (?,?,?)". The array is then bound to these placeholders in
                // order, and the id values are never placed in the HQL text.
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
     * @Title:        <p>检查给定标识的配置细则是否存在</p>
     * @Param:        @param ids
     * @Param:        @return
     */
    public boolean hasAppConfigDetail(final String[] ids) {
        return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
                AppConfigDetailDaoImpl impl = new AppConfigDetailDaoImpl();
                String hql = "from AppConfigDetail p where p.id in (";

                int len = ids.length;
                for (int i = 0; i < len; i++) {
                    hql += "?";
                    if (i != len - 1) {
                        hql += ",";
                    }
                }
                hql += ")";
                // Uses the same placeholder building as the delete. The list holds the matching
                // rows.
                List<?> list = impl.findEntites(hql, ids);

                // Returns true when at least one of the ids exists, not only when all of them do.
                if (list.size() > 0) {
                    return true;
                }

                return false;
            }
        });
    }
}
