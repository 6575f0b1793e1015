/*
 * Creates, updates, deletes and queries approval-comment records for the user given to the
 * constructor. Every operation runs as a callback in a HibernateTemplate with a new DAO, and that
 * user is stamped on records before saving and passed along on delete. The paging query runs the
 * same custom filter twice: once for a row count and once for the page of data.
 */
package com.taltatro.server.workflow.server.task.approve;

import com.taltatro.common.objects.QueryParam;
import com.taltatro.common.objects.QueryResult;
import com.taltatro.common.objects.UserEntity;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.workflow.dao.FlowApproveContentDaoImpl;
import com.taltatro.server.workflow.objects.FlowApproveContent;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * FlowApproveContentService 操作类
 */
public class FlowApproveContentService extends BaseService {
	private static final long serialVersionUID = 1L;
	
	  /**
	   * The UserEntity is passed to BaseService, and the userEntity that every method below stamps
	   * on records or hands to the DAO comes from there.
	   */
	  public FlowApproveContentService(UserEntity userEntity) {
	        super(userEntity);
	    }
	/**
	 * 新建FlowApproveContent
	 *
	 * @param object
	 * @return
	 */
	public boolean saveFlowApproveContent(final FlowApproveContent object) {
		return (Boolean) new HibernateTemplate().run( new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FlowApproveContentDaoImpl impl = new FlowApproveContentDaoImpl();
				// The record is tagged with this service's user before saving, overwriting any
				// user already set on the object.
				object.setUserEntity(userEntity);
				impl.saveOrUpdate(object);
				return true;
			}
		});
	}

	/**
	 * 修改FlowApproveContent
	 *
	 * @param object
	 * @return
	 */
	public boolean updateFlowApproveContent(final FlowApproveContent object) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FlowApproveContentDaoImpl impl = new FlowApproveContentDaoImpl();
				object.setUserEntity(userEntity);
				// Looking up by id decides the path: when no record exists the incoming object is
				// saved as a new one, and otherwise its values are copied onto the loaded record,
				// which is then saved.
				FlowApproveContent objGet = impl.getById(object.getId());

				if (objGet == null) {
					impl.saveOrUpdate(object);
				} else {
					objGet.setUserEntity(userEntity);
						objGet.setId(object.getId());
						objGet.setUserId(object.getUserId());
						objGet.setApproveContent(object.getApproveContent());
						objGet.setSeq(object.getSeq());
					// Every field is copied over, creation fields included, so a null in the
					// incoming object clears the stored value rather than keeping it.
					objGet.setCreateTime(object.getCreateTime());
					objGet.setCreateUser(object.getCreateUser());
					objGet.setCreateRole(object.getCreateRole());
					objGet.setCreateOrg(object.getCreateOrg());
					objGet.setModifyTime(object.getModifyTime());
					objGet.setModifyUser(object.getModifyUser());
					objGet.setModifyRole(object.getModifyRole());
					objGet.setModifyOrg(object.getModifyOrg());
					objGet.setLicensors(object.getLicensors());
					impl.saveOrUpdate(objGet);
				}
				return true;
			}
		});
	}

	/**
	 * 删除FlowApproveContent
	 *
	 * @param ids
	 * @return
	 */
	public boolean deleteFlowApproveContent(final String[] ids) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FlowApproveContentDaoImpl impl = new FlowApproveContentDaoImpl();
				String hql = "delete FlowApproveContent p where p.id in (";
				int len = ids.length;
				// Adds one placeholder per id, comma-separated; three ids give "delete
				// FlowApproveContent p where p.id in (?,?,?)", with the ids bound in array order.
				for (int i = 0; i < len; i++) {
					hql += "?";
					if (i != len - 1) {
						hql += ",";
					}
				}
				hql += ")";
				// The delete runs through the DAO together with this service's user, so the user
				// travels with the bulk delete.
				impl.deleteQueryObject(hql, ids, userEntity);
				return true;
			}
		});
	}

	/**
	 * 查询FlowApproveContent 集合
	 *
	 * @return
	 */
	public List<FlowApproveContent> getFlowApproveContents() {
		return (List<FlowApproveContent>) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FlowApproveContentDaoImpl impl = new FlowApproveContentDaoImpl();
				return impl.loadAll();
			}
		});
	}
	
	
    /**
     * 获取签核意见分页数据
     *
     * @param queryParam
     *            分页，排序 和 条件的查询参数
     * @return
     */
    public QueryResult<FlowApproveContent> getFlowApproveContentByPageing(final QueryParam queryParam) {
        return (QueryResult<FlowApproveContent>) new HibernateTemplate().run(new HibernateCallback() {
            @Override
            public Object execute() throws HibernateException {
            	QueryResult<FlowApproveContent> res = new QueryResult<FlowApproveContent>();
                FlowApproveContentDaoImpl impl = new FlowApproveContentDaoImpl();
                String filter = queryParam.getCustomQueryString();
                Criteria countCriteria = impl.createCriteria();
                // The custom filter is raw SQL applied as a restriction, and it is skipped when
                // null or blank, so the count then covers every row.
                if (filter != null && filter.trim().length() > 0) {
                	countCriteria.add(Restrictions.sqlRestriction(filter));
                }
                List<Object> list =  countCriteria.setProjection(Projections.rowCount()).list();
                int total =0;
                // The row-count projection is expected to come back as a single Long; if the list
                // is empty or holds another type, total stays 0.
                if(list.size()>0&&list.get(0) instanceof Long){
                	total = ((Long)list.get(0)).intValue();
                }
				res.setTotal(total);
				String sql = queryParam.getCustomQueryString();
				// The page uses the same filter string as the count, so total is the number of all
				// matching rows while datas holds only one page of them, sorted by seq ascending.
				res.setDatas(impl.findList(queryParam.getPageIndex(), queryParam.getPageSize(), sql, Order.asc("seq"))
						.toArray(new FlowApproveContent[0]));
                return res;
            }
        });
    }

	/**
	 * Id  获得FlowApproveContent对象
	 *
	 * @param id
	 * @return
	 */
	public FlowApproveContent getFlowApproveContentById(final String id) {
		return (FlowApproveContent) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FlowApproveContentDaoImpl impl = new FlowApproveContentDaoImpl();
				String hql = "from FlowApproveContent t where t.id = ?";
				// findEntity takes an HQL query with the id bound as its single parameter.
				return impl.findEntity(hql, new Object[] { id });
			}
		});
	}
}
