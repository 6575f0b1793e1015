/*
 * Saves, updates, deletes and queries PLUILayoutEntity layout records through one shared instance
 * from getInstance, and every method creates a fresh PLUILayoutEntityDaoImpl. Writes go through
 * saveOrUpdate, and an update copies the incoming fields onto the stored row when one exists.
 * Lookups use HQL strings whose text values first pass through escapeSql. The paged query builds
 * Hibernate Criteria instead and applies the same optional name and code restrictions to a second
 * row-count Criteria, so the total matches the filtered set.
 */
package com.taltatro.server.portal.service;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.portal.dao.impl.PLUILayoutEntityDaoImpl;
import com.taltatro.server.portal.entity.PLUILayoutEntity;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.omg.CORBA.IntHolder;

/**
 * <pre>
 * 该service实现了PLUILayoutEntity对象与数据库之间的各种操作，   
 * </pre>
 */
public class PLUILayoutEntityService extends BaseService {

	/**
	 * 定义单例变量
	 */
	private static PLUILayoutEntityService instance=null;
	
    /**
     * 私有构造函数，避免外部创建对象
     */
    private PLUILayoutEntityService(){
    }
    
    /**
     * 功能描述：如果对象没有建立，则新建一个对象，如果对象已有，就不再新建
     */
    public static PLUILayoutEntityService getInstance()
    {
    	// Creates the instance on the first call and returns that same object afterwards; the
    	// class declares no instance fields.
    	if( instance==null )
    		instance=new PLUILayoutEntityService();
    	return instance;
    }

    /**
     * 功能描述：转义查询字符串中的单引号
     */
    private static String escapeSql(String value) {
    	// Doubles each single quote so that a value stays inside its quoted HQL literal, e.g. it's
    	// becomes it''s; null passes through and then appears in the query as the text null.
    	return value == null ? null : value.replace("'", "''");
    }

   /**
    * 功能描述：保存UI布局
    * <pre>
    *
    * </pre>
    * @param obj UI布局Entity
    * @return 保存结果
    * @throws Throwable
    */
    public boolean savePLUILayoutEntity(PLUILayoutEntity obj) throws Throwable {
		try {
			PLUILayoutEntityDaoImpl daoImpl=new PLUILayoutEntityDaoImpl();
			// Returns true whenever saveOrUpdate does not throw, so a caller sees either true or
			// an exception.
			daoImpl.saveOrUpdate(obj);

			return true;
		} catch (Throwable e) {
			throw e;
		}
	}
    
    /**
     * 功能描述：批量保存UI布局
     * <pre>
     *
     * </pre>
     * @param objs 批量UI布局Entity
     * @return 保存结果
     * @throws Throwable
     */
     public boolean batchsavePLUILayoutEntity(PLUILayoutEntity[] objs) throws Throwable {
 		try {
 			PLUILayoutEntityDaoImpl daoImpl=new PLUILayoutEntityDaoImpl();
 			List<PLUILayoutEntity> list = new ArrayList<PLUILayoutEntity>();
 			
 			// Sends the list to saveOrUpdateAll every 200 entities: 450 layouts go out as 200,
 			// 200, and then the final 50 after the loop.
 			int batchNum = 200;
 			for (int i = 0; i < objs.length; i++) {
 				list.add(objs[i]);
 				if((i+1) % batchNum == 0){
 					daoImpl.saveOrUpdateAll(list);
 					list = new ArrayList<PLUILayoutEntity>();
 				}
 			}
 			
 			// Writes the remainder; this list is empty when the array is empty or its length is an
 			// exact multiple of 200.
 			daoImpl.saveOrUpdateAll(list);
 			return true;
 		} catch (Throwable e) {
 			throw e;
 		}
 	}

   /**
    * 功能描述：更新UI布局
    * <pre>
    *
    * </pre>
    * @param obj UI布局Entity
    * @return 更新结果
    * @throws Throwable
    */
    public boolean updatePLUILayoutEntity(PLUILayoutEntity obj) throws Throwable {
		try {
			PLUILayoutEntityDaoImpl daoImpl=new PLUILayoutEntityDaoImpl();
			// If no row has the id, the passed object is saved as given; otherwise only the fields
			// set below are copied onto the loaded entity, and every other stored field keeps its
			// value.
			PLUILayoutEntity objGet=daoImpl.getById(obj.getId());
			if(objGet==null)
			{
				daoImpl.saveOrUpdate(obj);
			}
			else
			{
				objGet.setPlCode(obj.getPlCode());
				objGet.setPlName(obj.getPlName());
				objGet.setPlRelatedType(obj.getPlRelatedType());
				objGet.setPlStyle(obj.getPlStyle());
				objGet.setPlDesc(obj.getPlDesc());
			    objGet.setPlIsShowTab(obj.getPlIsShowTab());
			    objGet.setPlIsShowForm(obj.getPlIsShowForm());
			    objGet.setPlIsShowNavigator(obj.getPlIsShowNavigator());
			    objGet.setPlCreateUser(obj.getPlCreateUser());
				objGet.setPlModifyTime(obj.getPlModifyTime());
				objGet.setPlModifyUser(obj.getPlModifyUser());
				objGet.setPlLicensOrs(obj.getPlLicensOrs());
				daoImpl.saveOrUpdate(objGet);
			}
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

   /**
    * 功能描述：删除UI布局
    * <pre>
    *
    * </pre>
    * @param obj UI布局Entity
    * @return 删除结果
    * @throws Throwable
    */
    public boolean deletePLUILayoutEntity(PLUILayoutEntity obj) throws Throwable {
		try {
			PLUILayoutEntityDaoImpl daoImpl=new PLUILayoutEntityDaoImpl();
			daoImpl.delete(obj);
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

   /**
    * 功能描述：根据Id删除UI布局
    * <pre>
    *
    * </pre>
    * @param id UI布局主键Id
    * @return 删除结果
    * @throws Throwable
    */
    public boolean deletePLUILayoutEntityById( String id ) throws Throwable {
		try {
			PLUILayoutEntityDaoImpl daoImpl=new PLUILayoutEntityDaoImpl();
			PLUILayoutEntity obj=daoImpl.getById(id);
			// An unknown id still returns true, since only a found entity is deleted.
			if( obj!=null )
				daoImpl.delete(obj);
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

   /**
    * 功能描述：根据 Id 获取UI布局
    * <pre>
    *
    * </pre>
    * @param plOId UI布局主键
    * @return UI布局Entity
    * @throws Throwable
    */
    public PLUILayoutEntity getPLUILayoutEntityById( String plOId ) throws Throwable {
		try {
			PLUILayoutEntityDaoImpl daoImpl=new PLUILayoutEntityDaoImpl();
			return daoImpl.getById(plOId);
		} catch (Throwable e) {
			throw e;
		}
	}

   /**
    * 功能描述：根据所属Code获取UI布局
    * <pre>
    *
    * </pre>
    * @param plRelatedType UI布局所属Code
    * @return UI布局Entity列表
    * @throws Throwable
    */
    public List<PLUILayoutEntity> getPLUILayoutsByRelatedType( String plRelatedType ) throws Throwable {
		try {
			PLUILayoutEntityDaoImpl daoImpl=new PLUILayoutEntityDaoImpl();
			// plRelatedType must match exactly; the list comes straight from findEntities.
			List<PLUILayoutEntity> list=daoImpl.findEntities("from PLUILayoutEntity where plRelatedType = '" + escapeSql(plRelatedType) + "'");
			return list;
		} catch (Throwable e) {
			throw e;
		}
	}
    
    /**
     * 功能描述：根据所属Code获取UI布局
     * <pre>
     *
     * </pre>
     * @param plRelatedType UI布局所属Code
     * @param name          查询条件名称
     * @param code          查询条件代号
     * @param pageIndex     页码
     * @param pageSize      页面大小（显示条数）
     * @return UI布局Entity列表
     * @throws Throwable
     */
     public List<PLUILayoutEntity> getPLUILayoutsByRelatedTypeAndQueryInfo( String plRelatedType,String name,String code,int pageIndex,int pageSize, IntHolder total ) throws Throwable {
 		try {
 			PLUILayoutEntityDaoImpl daoImpl = new PLUILayoutEntityDaoImpl();
 			Criteria cter = daoImpl.createCriteria();
 			cter.add(Restrictions.eq("plRelatedType", plRelatedType));
 			// pageIndex is 1-based: pageIndex 2 with pageSize 20 skips 20 rows and returns at most
 			// rows 21 to 40.
 			cter.setFirstResult((pageIndex - 1) * pageSize);
 			cter.setMaxResults(pageSize);
 			
 			// Collects the optional name and code restrictions so they can be added again to the
 			// count query; a null or empty filter adds nothing.
 			List<Criterion> cs = new ArrayList<Criterion>();
 			if( name!=null && !"".equals(name)){
 				// MatchMode.ANYWHERE turns the value into a substring match, like %value%.
 				Criterion c = Restrictions.like("plName", name, MatchMode.ANYWHERE);
 				cter.add(c);
 				cs.add(c);
 			}
 			if( code!=null && !"".equals(code) ){
 				Criterion c = Restrictions.like("plCode", code, MatchMode.ANYWHERE);
 				cter.add(c);
 				cs.add(c);
 			}
 			// Ordering by plCode keeps the page contents consistent from one page to the next.
 			cter.addOrder(Order.asc("plCode"));
 			List<PLUILayoutEntity> list = cter.list();
 			
 			// A second Criteria is used because the first one carries the offset, limit and
 			// ordering; this one keeps only the filters and projects rowCount, whose single result
 			// is read as a Number.
 			Criteria cterCount = daoImpl.createCriteria();
 			cterCount.add(Restrictions.eq("plRelatedType", plRelatedType));
 			cterCount.setProjection(Projections.rowCount());
 			for (Criterion criterion : cs) {
 				cterCount.add(criterion);
 			}
 			int totalValue = ((Number)cterCount.list().get(0)).intValue();
 			total.value=totalValue;
 			return list;
 		} catch (Throwable e) {
 			throw e;
 		}
 	}
    
    /**
     * 功能描述：根据所属Code、以及code获取UI布局
     * <pre>
     *
     * </pre>
     * @param plRelatedType UI布局所属Code
     * @param code UI布局Code
     * @return UI布局Entity列表
     * @throws Throwable
     */
     public List<PLUILayoutEntity> getPLUILayoutEntity( String plRelatedType,String  code ) throws Throwable {
 		try {
 			PLUILayoutEntityDaoImpl daoImpl=new PLUILayoutEntityDaoImpl();
 			// Both plRelatedType and plCode must match exactly, so the list normally holds the
 			// layouts that share one code.
 			List<PLUILayoutEntity> list=daoImpl.findEntities("from PLUILayoutEntity where plRelatedType = '" + escapeSql(plRelatedType) + "' and plCode = '" + escapeSql(code) + "'");
 			return list;
 		} catch (Throwable e) {
 			throw e;
 		}
 	}
     
    /**
     * 功能描述：根据name、code模糊查询UI布局
     * <pre>
     *
     * </pre>
     * @param contentStr 名称或Code中包含的内容
     * @return UI布局Entity列表
     * @throws Throwable
     */
     public List<PLUILayoutEntity> getPLUILayoutEntity( String contentStr ) throws Throwable {
 		try {
 			PLUILayoutEntityDaoImpl daoImpl=new PLUILayoutEntityDaoImpl();
 			// Matches a substring of either plName or plCode; an empty contentStr matches every
 			// layout.
 			List<PLUILayoutEntity> list=daoImpl.findEntities("from PLUILayoutEntity where plName like '%" + escapeSql(contentStr) + "%' or plCode like '%" + escapeSql(contentStr) + "%'");
 			return list;
 		} catch (Throwable e) {
 			throw e;
 		}
 	}

   /**
    * 功能描述：得到所有UI布局
    * <pre>
    *
    * </pre>
    *
    * @return UI布局Entity列表
    * @throws Throwable
    */
    public List<PLUILayoutEntity> getAllPLUILayoutEntitys( ) throws Throwable {
		try {
			PLUILayoutEntityDaoImpl daoImpl=new PLUILayoutEntityDaoImpl();
			// Loads every layout with no filter or ordering.
			List<PLUILayoutEntity> list=daoImpl.findEntities("from PLUILayoutEntity");
			return list;
		} catch (Throwable e) {
			throw e;
		}
	}

}
