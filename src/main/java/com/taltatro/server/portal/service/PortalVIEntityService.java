/*
 * Service for the PortalVIEntity records stored in table plportalvi, reached through one shared
 * instance from getInstance. Saves, updates and deletes go through a PortalVIEntityDaoImpl created
 * fresh for each call. Lookups run HQL or native SQL on the session from HibernateSessionFactory.
 * Results are turned into PortalVI objects, either by ServerTool.getPortalVI for entities or by
 * the private row mapper for raw column arrays. Paged queries cut their window with Oracle rownum
 * subqueries, and every caught Throwable is rethrown unchanged.
 */
package com.taltatro.server.portal.service;

import com.taltatro.corba.portal.data.PortalVI;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.portal.dao.impl.PortalVIEntityDaoImpl;
import com.taltatro.server.portal.entity.PortalVIEntity;
import com.taltatro.server.portal.tools.ServerTool;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.omg.CORBA.IntHolder;

public class PortalVIEntityService extends BaseService{
	/**
	 * The single shared instance, created on the first getInstance call and reused after that.
	 */
	private static PortalVIEntityService instance = null;
	
	/**
	 * The constructor is private, so instances can only come from getInstance.
	 */
	private PortalVIEntityService(){
		
	}
	
	public static PortalVIEntityService getInstance(){
		if(instance == null){
			instance = new PortalVIEntityService();
		}
		return instance;
	}
	
	/**
	 * @description 将PortalVIEntity的信息保存到数据库中 
	 * @param obj
	 * @return
	 * @throws Throwable   
	 */
	public boolean savePortalVIEntity(PortalVIEntity obj) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl = new PortalVIEntityDaoImpl();
			impl.saveOrUpdate(obj);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}
	
	/**
	 * 批量保存
	 * @param objs
	 * @return
	 * @throws Throwable
	 */
	public boolean batchSavePortalVIEntity(PortalVIEntity[] objs) throws Throwable {
		// Saves in chunks of batchNum entities. For example, 450 objects flush after index 199 and
		// after index 399, and the last 50 go through the call after the loop. When the length is
		// a multiple of 200, or the array is empty, that final call receives an empty list.
		try {
			PortalVIEntityDaoImpl impl = new PortalVIEntityDaoImpl();
            List<PortalVIEntity> list = new ArrayList<PortalVIEntity>();
			int batchNum = 200;
			for (int i=0;i<objs.length;i++){
            	list.add(objs[i]);
            	// i is zero-based, so i+1 counts the objects added so far. A fresh list after each
            	// flush keeps one batch from being saved again in the next.
            	if((i+1) % batchNum == 0){
            		impl.saveOrUpdateAll(list);
            		list = new ArrayList<PortalVIEntity>();
            	}
            }
			impl.saveOrUpdateAll(list);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}
	
	/**
	 * @description 更新PortalVIEntity的信息 
	 * @param obj
	 * @return
	 * @throws Throwable   
	 */
	public boolean updatePortalVIEntity(PortalVIEntity obj) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl = new PortalVIEntityDaoImpl();
			// If no row has this id, the passed object is saved as it is. Otherwise only the five
			// copied fields change on the loaded entity, and its id and any other fields stay as
			// loaded.
			PortalVIEntity objGet = impl.getById(obj.getId());
			if (objGet == null) {
				impl.saveOrUpdate(obj);
			} else {
				objGet.setTypeFlag(obj.getTypeFlag());
				objGet.setTypeName(obj.getTypeName());
				objGet.setViName(obj.getViName());
				objGet.setViType(obj.getViType());
				objGet.setPrm(obj.getPrm());
				
				impl.saveOrUpdate(objGet);
			}
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}
	
	
	/**
	 * @description 将PortalVIEntity从数据库中删除 
	 * @param obj
	 * @return
	 * @throws Throwable   
	 */
	public boolean deletePortalVIEntity(PortalVIEntity obj) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl = new PortalVIEntityDaoImpl();
			impl.delete(obj);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}
	
	/**
	 * @description 根据ID将PortalVIEntity从数据库中删除 
	 * @param id
	 * @return
	 * @throws Throwable   
	 */
	public boolean deletePortalVIEntityById(String id) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl = new PortalVIEntityDaoImpl();
			PortalVIEntity obj = impl.getById(id);
            // An id with no row is skipped silently, and the method still returns true.
            if (obj != null) {
            	impl.delete(obj);
            }
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}
	
	/**
	 * @description 根据PortalVIEntity id获得PortalVIEntity 
	 * @param id
	 * @return PortalVIEntity  
	 * @throws Throwable   
	 */
	public PortalVIEntity getPortalVIEntityById(String id) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl = new PortalVIEntityDaoImpl();
			PortalVIEntity obj = impl.getById(id);
			return obj;
		} catch (Throwable e) {
			throw e;
		}
	}	
	
	/**
	 * @description 根据VI编号查询出VI对象
	 * @param symbol
	 * @return
	 * @throws Throwable   
	 */
	public PortalVIEntity getPortalVIBySymbol(String symbol) throws Throwable {
		try {
			try {
				// Exact match on viName. When several rows share a name, only the first row of the
				// result list is returned.
				List list = findByHQL("from PortalVIEntity where viName = :viName",
						new String[]{"viName"}, new String[]{symbol});
				PortalVIEntity obj = (list == null || list.isEmpty()) ? null : (PortalVIEntity) list.get(0);
				return obj;
			} catch (Throwable e) {
				throw e;
			}
		} catch (Throwable e) {
			throw e;
		}
	}
	
	/**
	 * 根据typeName得到portalVIEntity对象的实体集合
	 * @throws Throwable 
	 */
	public PortalVI[] getPortalVIArrayByTypeName(String typeName) throws Throwable{
		try {
			// Each matching entity is converted by ServerTool.getPortalVI, and conversions that
			// return null are left out of the array.
			List<PortalVIEntity> list = findByHQL("select p from PortalVIEntity p where typeName = :typeName",
					new String[]{"typeName"}, new String[]{typeName});
			if (list != null && list.size() >= 0) {
				List<PortalVI> list_ = new ArrayList<PortalVI>();
				for (int i = 0; i < list.size(); i++) {
					PortalVI obj = ServerTool.getPortalVI(list.get(i));
					if (obj != null) {
						list_.add(obj);
					}
				}
				return list_.toArray(new PortalVI[0]);
			}
			return new PortalVI[0];
		} catch (Throwable e) {
			throw e;
		}
	}
	
	//根据typeName得到对应数据的条目个数
	public int getPortalVICountByTypeName(String typeName) throws Throwable {
		try {

			// Native count on the table. The cast below expects the driver to return the count as
			// a BigDecimal.
			String sql = "select count(*) from plportalvi p where typeName = ?";
			Session session = HibernateSessionFactory.getSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setString(0, typeName);
			List queryList = query.list();
			int count = ((BigDecimal) queryList.get(0)).intValue();
			
			return count;
		} catch (Throwable e) {
			throw e;
		}
	}
	
	//根据条件得到对应数据的条目个数
	public int getPortalVICountByCondition(String typeName,int sheetType,String sheetName) throws Throwable {
		try {

			String sql = "select count(*) from plportalvi p where typeName = ?";
			// A sheetType of -1 turns off the type filter. Any other value is appended to the SQL
			// text as a literal, not bound.
			if(sheetType != -1){
				sql +=  " and vitype = " + sheetType;
			}
			// The blank test uses the trimmed name, but the LIKE pattern below wraps the untrimmed
			// name in % for a substring match. A null sheetName throws here.
			if(!sheetName.trim().equals("")){
				sql +=  " and viname like ? ";
			}
			Session session = HibernateSessionFactory.getSession();
			SQLQuery query = session.createSQLQuery(sql);
			// Positional parameters are zero-based: typeName is always 0, and the name pattern is
			// 1 only when it was appended.
			query.setString(0, typeName);
			if(!sheetName.trim().equals("")){
				query.setString(1, "%" + sheetName + "%");
			}
			List queryList = query.list();
			int count = ((BigDecimal) queryList.get(0)).intValue();
			
			return count;
		} catch (Throwable e) {
			throw e;
		}
	}
	
	//得到多个工况规范视图
	public PortalVI[] getPagePortalVIArrayByTypeName(String typeName, int startPage, int endPage) throws Throwable {
		try {
			// The inner rownum < endPage and the outer rn >= startPage keep rows startPage through
			// endPage-1, counted from 1. For example, start 1 and end 11 return ten rows. There is
			// no ORDER BY, so the row order is whatever the database returns. The {c.*}
			// placeholder lets the alias registered in findPortalVIEntitiesBySQL map columns to
			// the entity.
			String sql = "select {c.*} from ("
					   + "select * from (select a.*, rownum rn from (select * from plportalvi p where typeName = ?) a where rownum < " + endPage + ") b where rn >= " + startPage + ") c";
			List<String> params = new ArrayList<String>();
			params.add(typeName);
			List<PortalVIEntity> list = findPortalVIEntitiesBySQL(sql, params);
			if (list != null && list.size() >= 0) {
				List<PortalVI> list_ = new ArrayList<PortalVI>();
				for (int i = 0; i < list.size(); i++) {
					PortalVI obj = ServerTool.getPortalVI(list.get(i));
					if (obj != null) {
						list_.add(obj);
					}
				}
				return list_.toArray(new PortalVI[0]);
			}
			return new PortalVI[0];
		} catch (Throwable e) {
			throw e;
		}
	}
	
	//得到多个条件规范视图
		public PortalVI[] getPagePortalVIArrayByCondition(String typeName,int sheetType,String sheetName,int startPage, int endPage) throws Throwable {
			try {
				String sql = "select {c.*} from ("
						   + "select * from (select a.*, rownum rn from (select * from plportalvi p where typeName = ?";
				List<String> params = new ArrayList<String>();
				params.add(typeName);
				if(sheetType != -1){
					sql +=  " and viType = " + sheetType;
				}
				if(!sheetName.trim().equals("")){
					sql +=  " and viname like ? ";
					params.add("%" + sheetName + "%");
				}
				// Closes the inner select and applies the same window as above: rows startPage to
				// endPage-1.
				sql +=	  ") a where rownum < " + endPage + ") b where rn >= " + startPage + ") c";
				List<PortalVIEntity> list = findPortalVIEntitiesBySQL(sql, params);
				if (list != null && list.size() >= 0) {
					List<PortalVI> list_ = new ArrayList<PortalVI>();
					for (int i = 0; i < list.size(); i++) {
						PortalVI obj = ServerTool.getPortalVI(list.get(i));
						if (obj != null) {
							list_.add(obj);
						}
					}
					return list_.toArray(new PortalVI[0]);
				}
				return new PortalVI[0];
			} catch (Throwable e) {
				throw e;
			}
		}

	public PortalVI[] getPortalVIByQueryInfo(String typeName,
			int typeFlag, String viName, int viType, IntHolder total) {
		return null;
	}

	public PortalVI[] getPagePortalVIArrayByPageInfo(String typeName, String viName, short viType, short viTypeFlag,
			long pageIndex, long pageSize, IntHolder total) throws Throwable
	{
		// The column order here is the index order that the private getPortalVI reads from each
		// result row.
		String fromField = "vi.id,vi.typename,vi.viname,vi.vitype,vi.typeflag ";
		String countField = " count(1) count_ ";
		//查询条件
		String where = "1=1";
		List<String> params = new ArrayList<String>();
		// An empty typeName or viName skips that filter. viName matches as a substring through the
		// % wrapping.
		if(!"".equals(typeName)){
			where += " and vi.typename = ? ";
			params.add(typeName);
		}
		if(!"".equals(viName)){
			where += " and vi.viname like ? ";
			params.add("%" + viName + "%");
		}
		if( viType != -1){ //-1表示不进行类型筛选
			where += " and vi.vitype = " + viType + " ";
		}
		if( viTypeFlag != -1){ //-1表示不进行标识符筛选
			where += " and vi.typeflag = " + viTypeFlag + " ";
		}
		//排序
		String orderBy = "order by vi.viname";
		
		// Converts a 1-based page number into an inclusive rownum range. For example, pageIndex 3
		// with pageSize 20 gives rows 41 to 60. A pageIndex of 1 or less starts at row 1, and 0 or
		// less ends at pageSize.
		long begin = pageIndex <= 1? 1 : (pageIndex - 1) * pageSize + 1;
		long end = pageIndex <= 0? pageSize : pageIndex * pageSize;
		
		// Sorting by viname happens inside the innermost select, before rownum is assigned, so the
		// numbering follows name order.
		String sql = 
				"select * from(" +
			    "	select row_.*,rownum rownum_ from(" +
			    "		select " + fromField + " from plportalvi vi where " + where + " " + orderBy +
			    "	) row_" +
			    ") where rownum_ >= " + String.valueOf(begin) + " and rownum_ <= " + String.valueOf(end) + "";
		PortalVI[] res = new PortalVI[0];
		List<PortalVI> vis = new ArrayList<PortalVI>();
		try{
			SQLQuery sqlQuery = com.taltatro.server.base.persistence.dao.HibernateSessionFactory.getSession().createSQLQuery(sql);
			for(int i = 0; i < params.size(); i++){
				sqlQuery.setString(i, params.get(i));
			}
			List<Object[]> list = sqlQuery.list();
			for(Object[] obj : list){
				vis.add(this.getPortalVI(obj));
			}
			res = vis.toArray(new PortalVI[0]);
			
			// The count reuses the same where clause and the same params in the same order, so the
			// total matches the filtered set and ignores the page window.
			sql = "select " + countField + " from plportalvi vi where " + where + " ";
			sqlQuery = com.taltatro.server.base.persistence.dao.HibernateSessionFactory.getSession().createSQLQuery(sql);
			for(int i = 0; i < params.size(); i++){
				sqlQuery.setString(i, params.get(i));
			}
			List<BigDecimal> temp = sqlQuery.list();
			//通过sql得到的对象的类型是BigDecimal，需要将其转换为int
			if(temp.size() > 0 && temp.get(0) != null ){
				total.value = temp.get(0).intValue();
			}else{
				total.value = 0;
			}
		}catch(Exception ex){
			throw ex;
		}
		return res;
	}
	/**
	 * 从SQL查询结果行中获取PortalVI对象
	 * @param obj
	 * @return
	 */
	private PortalVI getPortalVI(Object[] obj) throws SQLException{
		PortalVI vi = new PortalVI();
		// Null columns become an empty string or 0. viType goes through toString, so it accepts
		// any numeric column type, while typeFlag must arrive as a BigDecimal.
		vi.id = obj[0] == null ? "":(String)obj[0];
		vi.typeName = obj[1] == null ? "":(String)obj[1];
		vi.viName = obj[2] == null ? "":(String)obj[2];
		vi.viType = Short.valueOf( obj[3] == null ? "0":obj[3].toString() );
		vi.typeFlag = obj[4] == null ? 0 : ((BigDecimal)obj[4]).shortValue();
		return vi;
	}
	
	public boolean deletePagePortalVIForCascade(String[] oids)
			throws Throwable {
		return false;
	}

	/**
	 * @description 根据PortalVIEntity typeName与viName获得PortalVIEntity 
	 * @param typeName
	 * @param viName
	 * @return PortalVIEntity  
	 * @throws Throwable   
	 */
	public PortalVIEntity getPortalVIEntityByTypeNameAndVIName(String typeName,String viName) throws Throwable {
		try {
				// Exact match on both fields. Only the first row is returned, or null when there
				// is none.
				List list = findByHQL("from PortalVIEntity where typeName = :typeName and viName = :viName",
						new String[]{"typeName", "viName"}, new String[]{typeName, viName});
				PortalVIEntity obj = (list == null || list.isEmpty()) ? null : (PortalVIEntity) list.get(0);
				return obj;
		}catch (Throwable e){
			throw e;
		}
	}
	
	/**
	 * @description 根据VIEntity typeName与 viName 获得PortalVIEntity对应的List
	 * @param viName
	 * @param typeName
	 * @return PortalVI [] 
	 * @throws Throwable   
	 */
	public PortalVI[] getPortalVIBySymbolAndTypeName(String viName,String typeName) throws Throwable{
		try {
			// typeName must match exactly, while viName is matched as a substring, so any % or _
			// the caller passes keeps its LIKE meaning.
			List<PortalVIEntity> list = findByHQL("from PortalVIEntity where typeName = :typeName and viName like :viName",
					new String[]{"typeName", "viName"}, new String[]{typeName, "%" + viName + "%"});
			if (list != null && list.size() >= 0) {
				List<PortalVI> list_ = new ArrayList<PortalVI>();
				for (int i = 0; i < list.size(); i++) {
					PortalVI obj = ServerTool.getPortalVI(list.get(i));
					if (obj != null) {
						list_.add(obj);
					}
				}
				return list_.toArray(new PortalVI[0]);
			}
			return new PortalVI[0];
		} catch (Throwable e) {
			throw e;
		
		}
	}
	/**
	 * @description 查询所有VI
	 * @return PortalVI [] 
	 * @throws Throwable   
	 */
	private List findByHQL(String hql, String[] names, String[] values) {
		// Named parameters are bound by pairing names[i] with values[i], so values needs at least
		// as many entries as names. Every value is bound as a string.
		Query query = HibernateSessionFactory.getSession().createQuery(hql);
		for (int i = 0; i < names.length; i++) {
			query.setString(names[i], values[i]);
		}
		return query.list();
	}

	/**
	 * Runs native SQL mapped to PortalVIEntity under alias c. The SQL must therefore select {c.*},
	 * and params are bound to ? positions from 0 in list order.
	 */
	private List findPortalVIEntitiesBySQL(String sql, List<String> params) {
		SQLQuery query = HibernateSessionFactory.getSession().createSQLQuery(sql);
		query.addEntity("c", PortalVIEntity.class);
		for (int i = 0; i < params.size(); i++) {
			query.setString(i, params.get(i));
		}
		return query.list();
	}

	public PortalVI[] getAllPortalVI() throws Throwable{
		try {
			PortalVIEntityDaoImpl impl = new PortalVIEntityDaoImpl();
			// Loads every row in the table with no filter or paging, then converts them the same
			// way as the typeName query.
			List<PortalVIEntity> list = impl.findEntities("select p from PortalVIEntity p ");
			if (list != null && list.size() >= 0) {
				List<PortalVI> list_ = new ArrayList<PortalVI>();
				for (int i = 0; i < list.size(); i++) {
					PortalVI obj = ServerTool.getPortalVI(list.get(i));
					if (obj != null) {
						list_.add(obj);
					}
				}
				return list_.toArray(new PortalVI[0]);
			}
			return new PortalVI[0];
		} catch (Throwable e) {
			throw e;
		}
	}
	
}
