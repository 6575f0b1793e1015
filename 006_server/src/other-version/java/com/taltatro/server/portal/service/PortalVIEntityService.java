/*
 * Reads and writes PortalVIEntity records through one shared instance from getInstance, and each
 * method creates its own PortalVIEntityDaoImpl for HQL saves, updates, deletes and lookups.
 * Methods that return PortalVI arrays load entities, convert each one with ServerTool.getPortalVI
 * and leave out null conversions. The counting and paging methods build native SQL against
 * plportalvi instead, run it on the session from HibernateSessionFactory, and use Oracle rownum to
 * cut out a window of rows. Every string placed in query text passes through escapeSql first, and
 * every caught exception is rethrown unchanged.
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

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.omg.CORBA.IntHolder;

public class PortalVIEntityService extends BaseService {
	/**
	 * 定义单例变量
	 */
	private static PortalVIEntityService instance=null;
    /**
     * 私有构造函数，避免外部创建对象
     */
    private PortalVIEntityService(){
    }
    
    /**
     * 功能描述：客户端取实例化PortalVIEntityService的唯一方式
     */
    public static PortalVIEntityService getInstance()
    {
    	// Creates the instance on the first call and returns that same object afterwards; this
    	// class declares no instance fields, so each call works through the DAO it creates for
    	// itself.
    	if( instance==null )
    		instance=new PortalVIEntityService();
    	return instance;
    }

    /**
     * 功能描述：转义查询字符串中的单引号
     */
    private static String escapeSql(String value) {
    	// Doubles each single quote so that a value stays inside the quoted SQL literal it is
    	// joined into, e.g. it's becomes it''s; a null value passes through and then appears in
    	// the query as the text null.
    	return value == null ? null : value.replace("'", "''");
    }

	/**
     * <pre>
     * 功能描述：保存一个PortalVIEntity对象
     * </pre>
     * @param obj 要保存的PortalVIEntity对象
     * @return 保存是否成功
     * @throws Throwable
     */
    public boolean savePortalVIEntity(PortalVIEntity obj) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
			// The DAO's saveOrUpdate picks between insert and update; the method returns true
			// whenever nothing is thrown, so a caller only ever sees true or an exception.
			impl.saveOrUpdate(obj);
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}
    
    /**
     * <pre>
     * 功能描述：批量保存PortalVIEntity对象
     * </pre>
     * @param objs 要保存的PortalVIEntity对象数组
     * @return 保存是否成功
     * @throws Throwable
     */
    public boolean batchSavePortalVIEntity(PortalVIEntity[] objs) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
			List<PortalVIEntity> list = new ArrayList<PortalVIEntity>();
			
			// Sends the list to saveOrUpdateAll every 200 entities: with 450 objects, calls happen
			// after indexes 199 and 399 with 200 entities each, and the call after the loop writes
			// the last 50.
			int batchNum = 200;
			for (int i = 0; i < objs.length; i++) {
				list.add(objs[i]);
				if((i+1) % batchNum == 0){
					impl.saveOrUpdateAll(list);
					list = new ArrayList<PortalVIEntity>(); 
				}
			}
			
			// Writes the leftover tail; when the array is empty or its length is an exact multiple
			// of 200, this call receives an empty list.
			impl.saveOrUpdateAll(list);
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

    /**
     * <pre>
     * 功能描述：修改一个PortalVIEntity对象
     * </pre>
     * @param obj 要修改的PortalVIEntity对象
     * @return 修改是否成功
     * @throws Throwable
     */
    public boolean updatePortalVIEntity(PortalVIEntity obj) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
			// If no stored row has the incoming id, the passed object itself is saved; otherwise
			// only typeFlag, typeName, viName, viType and prm are copied onto the loaded entity,
			// so any other stored field keeps its value.
			PortalVIEntity objGet=(PortalVIEntity) impl.getById(obj.getId());
			if(objGet==null)
			{
				impl.saveOrUpdate(obj);
			}
			else
			{
				objGet.setTypeFlag( obj.getTypeFlag() );
				objGet.setTypeName( obj.getTypeName() );
				objGet.setViName( obj.getViName() );
				objGet.setViType( obj.getViType() );
				objGet.setPrm(obj.getPrm());
				impl.saveOrUpdate(objGet);
			}
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

    /**
     * <pre>
     * 功能描述：删除一个PortalVIEntity对象
     * </pre>
     * @param obj 要删除的PortalVIEntity对象
     * @return 删除是否成功
     * @throws Throwable
     */
    public boolean deletePortalVIEntity(PortalVIEntity obj) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
			impl.delete(obj);
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

    /**
     * <pre>
     * 功能描述：根据主键删除一个PortalVIEntity对象
     * </pre>
     * @param id   主键
     * @return 删除是否成功
     * @throws Throwable
     */
    public boolean deletePortalVIEntityById( String id ) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
			PortalVIEntity obj=(PortalVIEntity) impl.getById(id);
			// A missing id is not treated as an error, so true is returned even when nothing was
			// deleted.
			if(obj!=null)
				impl.delete(obj);
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

    /**
     * <pre>
     * 功能描述：根据主键获取一个PortalVIEntity对象
     * </pre>
     * @param id 主键
     * @return 获取到的PortalVIEntity对象
     * @throws Throwable
     */
    public PortalVIEntity getPortalVIEntityById( String id ) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
			PortalVIEntity obj=(PortalVIEntity) impl.getById(id);
			return obj;
		} catch (Throwable e) {
			throw e;
		}
	}

    /**
     * <pre>
     * 功能描述：根据viName获取一个PortalVIEntity对象
     * </pre>
     * @param symbol viName
     * @return 获取到的PortalVIEntity对象
     * @throws Throwable
     */
    public PortalVIEntity getPortalVIBySymbol( String symbol ) throws Throwable {
		try {
			try {
				PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
				// Looks for an exact viName match; the inner and outer catch blocks both rethrow
				// the same Throwable, so the caller gets the exception as the DAO threw it.
				PortalVIEntity obj=(PortalVIEntity) impl.findEntity("from PortalVIEntity where viName = '" + escapeSql(symbol) + "'");
				return obj;
				
			} catch (Throwable e) {
				throw e;
			}
		} catch (Throwable e) {
			throw e;
		}
	}	
    
    /**
     * <pre>
     * 功能描述：根据类型名获取PortalVI数组
     * </pre>
     * @param typeName 类型名
     * @return 获取到的PortalVI数组
     * @throws Throwable
     */
    public PortalVI[] getPortalVIArrayByTypeName( String typeName ) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
			// Matches typeName exactly; a null list gives an empty array, and dropping null
			// conversions can make the array shorter than the list of entities.
			List<PortalVIEntity> list = impl.findEntities("select p from PortalVIEntity p where typeName = '" + escapeSql(typeName) + "'");
			if( list != null && list.size() >= 0){
				List<PortalVI> list_ = new ArrayList<PortalVI>();
				for (int i = 0; i < list.size(); i++) {
					PortalVI obj = ServerTool.getPortalVI(list.get(i));
					if(obj != null)
						list_.add(obj);
				}
				return list_.toArray(new PortalVI[0]);
			}
			else
				return new PortalVI[0];
		} catch (Throwable e) {
			throw e;
		}
	}
    
    public int getPortalVICountByTypeName( String typeName ) throws Throwable{
    	try {
    		// The cast below requires the driver to return the count(*) value as a BigDecimal, and
    		// the single result row is read with get(0).
    		String sql = "select count(*) from plportalvi p where typeName = '" + escapeSql(typeName) + "'";
    		Session session = HibernateSessionFactory.getSession();
    		SQLQuery query = session.createSQLQuery(sql);
    		List queryList = query.list();
    		Object array = queryList.get(0);
    		int count = ((BigDecimal)array).intValue();
    		return count;
    		
		} catch (Throwable e) {
			throw e;
		}
    }
    
    public int getPortalVICountByCondition(String typeName, int sheetType, String sheetName) throws Throwable{
    	try {
    		String sql = "select count(*) from plportalvi p where typeName = '" + escapeSql(typeName) + "'";
			// A sheetType of -1 skips the vitype filter and any other value adds an exact match; a
			// sheetName that is blank after trim skips the substring match, and a null sheetName
			// throws NullPointerException at trim.
			if(!(sheetType == -1))
				sql += " and vitype = " + sheetType;
			if(!(sheetName.trim().equals("")))
				sql += " and viname like '%" + escapeSql(sheetName) + "%' ";
    		Session session = HibernateSessionFactory.getSession();
    		SQLQuery query = session.createSQLQuery(sql);
    		List queryList = query.list();
    		Object array = queryList.get(0);
    		int count = ((BigDecimal)array).intValue();
    		return count;
    		
		} catch (Throwable e) {
			throw e;
		}
    }
    
    /**
     * <pre>
     * 功能描述：根据类型名分页获取PortalVI数组
     * </pre>
     * @param typeName 类型名
     * @param startPage 起始行号（包含）
     * @param endPage 结束行号（不包含）
     * @return 获取到的PortalVI数组
     * @throws Throwable
     */
    public PortalVI[] getPagePortalVIArrayByTypeName( String typeName, int startPage, int endPage ) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
    		// Nested rownum window: the inner level keeps rows with rownum < endPage and the outer
    		// level keeps rn >= startPage, so startPage 11 and endPage 21 return rows 11 to 20.
    		// The innermost query has no ORDER BY, so which rows land in a window follows the
    		// order the database returns. The {c.*} placeholder lets findEntites map the columns
    		// of alias c onto PortalVIEntity.
    		String sql = "select {c.*} from " +
						 "(select * from (select a.*, rownum rn from " +
						 "(select * from plportalvi p where typeName = '" + escapeSql(typeName) + "') a where rownum < " + endPage + ") b " +
						 "where rn >= " + startPage + ") c";
			List<PortalVIEntity> list = impl.findEntites(sql,new String[]{}, "c", PortalVIEntity.class);
			if( list != null && list.size() >= 0){
				List<PortalVI> list_ = new ArrayList<PortalVI>();
				for (int i = 0; i < list.size(); i++) {
					PortalVI obj = ServerTool.getPortalVI(list.get(i));
					if(obj != null)
						list_.add(obj);
				}
				return list_.toArray(new PortalVI[0]);
			}
			else
				return new PortalVI[0];
		} catch (Throwable e) {
			throw e;
		}
	}
    
    /**
     * <pre>
     * 功能描述：根据条件分页获取页签
     * </pre>
     * @param typeName 类型名
     * @param sheetType 页签类型，-1表示不过滤
     * @param sheetName 页签名称，空表示不过滤
     * @param startPage 起始行号（包含）
     * @param endPage 结束行号（不包含）
     * @return 获取到的PortalVI数组
     * @throws Throwable
     */
    public PortalVI[] getPagePortalVIArrayByCondition( String typeName, int sheetType, String sheetName, int startPage, int endPage ) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
    		// Uses the same rownum window as the paging by type name, with the optional viType and
    		// viname filters added to the innermost query before its closing parenthesis.
    		String sql = "select {c.*} from " +
						 "(select * from (select a.*, rownum rn from " +
						 "(select * from plportalvi p where typeName = '" + escapeSql(typeName) + "'";
			//是否是过滤页签类型
			if(!(sheetType == -1))
				sql += " and viType = " + sheetType;
			//是否根据名字过滤
			if(!(sheetName.trim().equals("")))
				sql += " and viname like '%" + escapeSql(sheetName) + "%' ";
			sql += ") a where rownum < " + endPage + ") b " +
						 "where rn >= " + startPage + ") c";
			// A blank sheetName and a sheetType of -1 leave only the typeName condition, so the
			// results then match getPagePortalVIArrayByTypeName for the same bounds.
			List<PortalVIEntity> list = impl.findEntites(sql,new String[]{}, "c", PortalVIEntity.class);
			if( list != null && list.size() >= 0){
				List<PortalVI> list_ = new ArrayList<PortalVI>();
				for (int i = 0; i < list.size(); i++) {
					PortalVI obj = ServerTool.getPortalVI(list.get(i));
					if(obj != null)
						list_.add(obj);
				}
				return list_.toArray(new PortalVI[0]);
			}
			else
				return new PortalVI[0];
		} catch (Throwable e) {
			throw e;
		}
	}
    
    /**
     * <pre>
     * 功能描述：未实现，始终返回null
     * </pre>
     */
    public PortalVI[] getPortalVIByQueryInfo( String typeName,int typeFlag,String viName,int viType,IntHolder total ) {
		return null;
	}
    
    /**
     * <pre>
     * 功能描述：根据查询条件分页获取PortalVI数组
     * </pre>
     * @param typeName 类型名，空表示不过滤
     * @param viName 名称，空表示不过滤
     * @param viType 类型，-1表示不过滤
     * @param viTypeFlag 类型标识，-1表示不过滤
     * @param pageIndex 页码
     * @param pageSize  页大小
     * @param total     返回总数
     * @return 获取到的PortalVI数组
     * @throws Throwable
     */
    public PortalVI[] getPagePortalVIArrayByPageInfo( String typeName, String viName,short viType,short viTypeFlag,long pageIndex,long pageSize,IntHolder total ) throws Throwable {
    	// The column order here sets the indexes that getPortalVI reads: 0 id, 1 typename, 2
    	// viname, 3 vitype, 4 typeflag.
    	String fromField = "vi.id,vi.typename,vi.viname,vi.vitype,vi.typeflag ";
    	String countField = " count(1) count_ ";
		// 1=1 lets each optional filter start with and. An empty typeName or viName, or -1 for
		// viType or viTypeFlag, skips that filter; a null string is not equal to an empty one, so
		// it adds a filter against the text null.
		String where = "1=1";
		if(!"".equals(typeName)){
			where += " and vi.typename = '"+escapeSql(typeName)+"' ";
		}
		if(!"".equals(viName)){
			where += " and vi.viname like '%"+escapeSql(viName)+"%' ";
		}
		if(viType != -1){
			where += " and vi.vitype = "+viType+" ";
		}
		if(viTypeFlag != -1){
			where += " and vi.typeflag = "+viTypeFlag+" ";
		}
	
		String orderBy = "order by vi.viname";
	
		
		 // Page bounds are 1-based and inclusive: pageIndex 3 with pageSize 10 gives begin 21 and
		 // end 30. pageIndex 0 and pageIndex 1 both give rows 1 to pageSize.
		 long begin = (pageIndex <= 1)? 1:(pageIndex - 1)*pageSize + 1;
		 long end = (pageIndex <= 0)? pageSize:pageIndex*pageSize;
		 
		
		// rownum_ is assigned in the middle query, after the inner ORDER BY has run, so the window
		// is taken over rows already sorted by viname.
		String sql = ""+
		"select * from("+
		"	select row_.*,rownum rownum_ from("+
		"		select "+fromField+" from plportalvi vi where "+where+" "+orderBy+""+
		"	) row_"+
		") where rownum_ >= "+String.valueOf(begin)+" and rownum_ <= "+String.valueOf(end);
		
		PortalVI[] res = new PortalVI[0];
		
		List<PortalVI> vis = new ArrayList<PortalVI>();
		try {
			SQLQuery sqlQuery = HibernateSessionFactory.getSession().createSQLQuery(sql);
			List<Object[]> list = sqlQuery.list();
			for (Object[] obj : list) {
				// Each row also carries rownum_ as a sixth column, which getPortalVI does not
				// read.
				vis.add(getPortalVI(obj));
			}
			res = vis.toArray(new PortalVI[0]);
			//查询总数
			
			sql = ""+
		    	"select "+countField+" from plportalvi vi where "+where+" "+"";
			sqlQuery = HibernateSessionFactory.getSession().createSQLQuery(sql);
			
			List<BigDecimal> temp = sqlQuery.list();
			if( temp.size()>0 && temp.get(0) != null ){
				total.value = temp.get(0).intValue();
			}else{
				total.value = 0;
			}
		}catch(Exception ex){
			throw ex;
		}
		return res;
	}
	
	private PortalVI getPortalVI( Object[] row ) throws SQLException{
		PortalVI vi = new PortalVI();
		// Null id, type name and name become empty strings. viType is parsed from the column's
		// text, so a value that is not a whole number within short range throws
		// NumberFormatException. A null typeFlag becomes 0; any other value is cast to BigDecimal
		// and narrowed with shortValue.
		vi.id = (String)( row[0]==null?"":row[0]);
		vi.typeName = (String)(row[1]==null?"":row[1]);
		vi.viName = (String)(row[2]==null?"":row[2]);
		vi.viType = Short.valueOf( row[3]==null?"0":row[3].toString()).shortValue();
		vi.typeFlag = row[4]==null ? 0 : ((BigDecimal)row[4]).shortValue();
		
		return vi;
		
	}
	
	/**
     * <pre>
     * 功能描述：未实现，始终返回false
     * </pre>
     */
    public boolean deletePagePortalVIForCascade( String[] oids )throws Throwable {
    	
		
		return false;
    }

	public PortalVIEntity getPortalVIEntityByTypeNameAndVIName(String typeName,String viName) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
			// Both typeName and viName must match exactly, and findEntity supplies the single
			// result.
			PortalVIEntity obj=(PortalVIEntity) impl.findEntity("from PortalVIEntity where typeName = '" + escapeSql(typeName) + "' and viName = '" + escapeSql(viName) + "'");
			return obj;
		} catch (Throwable e) {
			throw e;
		}
	}
	
    /**
     * <pre>
     * 功能描述：根据类型名及名称模糊查询PortalVI数组
     * </pre>
     * @param viName 名称
     * @param typeName 类型名
     * @return 获取到的PortalVI数组
     * @throws Throwable
     */
	public PortalVI[] getPortalVIBySymbolAndTypeName(String viName,String typeName) throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
			// viName is wrapped in % on both sides, so an empty viName matches every entity of the
			// given type.
			List<PortalVIEntity> list = impl.findEntities("from PortalVIEntity where typeName = '" + escapeSql(typeName) + "' and viName like '%" + escapeSql(viName) + "%'");
			if( list != null && list.size() >= 0){
				List<PortalVI> list_ = new ArrayList<PortalVI>();
				for (int i = 0; i < list.size(); i++) {
					PortalVI obj = ServerTool.getPortalVI(list.get(i));
					if(obj != null)
						list_.add(obj);
				}
				return list_.toArray(new PortalVI[0]);
			} else
				return new PortalVI[0];
		} catch (Throwable e) {
			throw e;
		}
	}

	public PortalVI[] getAllPortalVI() throws Throwable {
		try {
			PortalVIEntityDaoImpl impl=new PortalVIEntityDaoImpl();
			// Loads every entity with no filter or ordering and converts them in the same way as
			// the other array methods.
			List<PortalVIEntity> list = impl.findEntities("select p from PortalVIEntity p ");
			if( list != null && list.size() >= 0){
				List<PortalVI> list_ = new ArrayList<PortalVI>();
				for (int i = 0; i < list.size(); i++) {
					PortalVI obj = ServerTool.getPortalVI(list.get(i));
					if(obj != null)
						list_.add(obj);
				}
				return list_.toArray(new PortalVI[0]);
			} else
				return new PortalVI[0];
		} catch (Throwable e) {
			throw e;
		}
	}
}
