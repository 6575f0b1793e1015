/*
 * Reads and maintains the plfunction module tree, in which each Function row points at its parent
 * through parentId. It creates, updates and deletes modules, lists them by parent, validity flag,
 * resourceB presence or a user's role rights, and exports the subtree under the fixed parent id
 * 'modelManagmentNode' as flat string arrays. Most methods open a new HibernateTemplate per call.
 * They run either a HibernateCallback that queries through a FunctionDaoImpl with HQL or native
 * SQL, or a HibernateCallbackExt that receives a raw JDBC Connection. Tree walks use Oracle start
 * with / connect by queries. Saves and updates stamp the userEntity held by the BaseService parent
 * onto the entity. Two static helpers split lists into chunks of 500 and build quoted IN lists.
 */
package com.taltatro.server.framework.funcmng.function;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.util.CollectionUtils;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;

/**
 * The userEntity referenced by the callbacks below is not declared here; it comes from BaseService
 * through whichever constructor was used.
 */
public class FunctionService extends BaseService{

	/**
	 * Passes the acting user to BaseService so later saves and updates record it on the Function.
	 */
	public FunctionService(UserEntity u) {
		super(u);
	}

	public FunctionService() {
		super();
	}

	/**
	 * Returns the saved id on success, or the literal "1" when another row with the same name
	 * already exists under the same parentId; callers must tell the two apart. The "id <> ?"
	 * clause leaves the entity's own row out of the clash check, so saving an existing module
	 * under its own name is not a conflict. For example, saving "Reports" under parent P while a
	 * row "Reports" with a different id exists under P returns "1" and writes nothing.
	 */
	public String saveModule(Function entity) {
		return (String) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				String hql = "from Function where name = ? and parentId = ? and id <> ? ";
				Object[] values = new Object[3];
				values[0] = entity.getName();
				values[1] = entity.getParentId();
				values[2] = entity.getId();
				List<Function> list = impl.findEntites(hql,values);
				// The duplicate check runs before the user is stamped and before save, so a clash
				// leaves both the entity and the table untouched.
				if(list.size()>0) {
					return "1";//已存在相同名字的模块
				}
				entity.setUserEntity(userEntity);
				impl.save(entity);
				return entity.getId();
			}
		});
	}
	
	/**
	 * Saves with no duplicate-name check. It always returns null; the id produced inside the
	 * callback is discarded.
	 */
	public String importModules(Function function) {
		new HibernateTemplate().run(new HibernateCallback() {
			
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				function.setUserEntity(userEntity);
				impl.save(function);
				return function.getId();
			}
		});
		return null;
	}


	/**
	 * Loads the stored row by id, copies the editable fields of the passed entity onto it, and
	 * saves it through saveOrUpdate. Any field not copied below, such as moduleNo, keeps its
	 * stored value. Returns the id, or "1" when more than one row carries that id.
	 */
	public String updateModule(Function entity) {
		return (String) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				String hql = "from Function where id = ?";
				Object[] values = new Object[1];
				values[0] = entity.getId();
				List<Function> list = impl.findEntites(hql,values);
				if(list.size()>1) {
					return "1";//发现相同id的模块
				}
				// Requires the id to exist. When no row matches, the list is empty and get(0)
				// throws IndexOutOfBoundsException inside the callback.
				Function func = list.get(0);
				func.setAliasName(entity.getAliasName());
				func.setDesc(entity.getDesc());
				func.setImage(entity.getImage());
				func.setIsValid(entity.getIsValid());
				func.setName(entity.getName());
				func.setParentId(entity.getParentId());
				func.setResourceB(entity.getResourceB());
				func.setResourceC(entity.getResourceC());
				func.setResourceDotNet(entity.getResourceDotNet());
				func.setResourceMobile(entity.getResourceMobile());
				func.setSequence(entity.getSequence());
				func.setSuffixB(entity.getSuffixB());
				func.setSuffixC(entity.getSuffixC());
				// The acting user replaces whatever user was stored on the row.
				func.setUserEntity(userEntity);
				impl.saveOrUpdate(func);
				return func.getId();
			}
		});
	}
	
	/**
	 * Deletes a module together with its whole subtree through three native deletes on one
	 * connection. Each subquery starts at the given ploid and follows plparentid links downward,
	 * so it covers the node and all of its descendants. Returns the given id whether or not any
	 * row was removed.
	 */
	public String deleteModule(String id) {
		return (String) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection connection) throws HibernateException, SQLException {
				PreparedStatement pstmt = null;
				StringBuffer sql = new StringBuffer();

                //根据ID值，确定要删除的模块下所有的角色权限
				sql = new StringBuffer();
				sql.append("delete from plroleright r where r.plfuncoid in ( ");
				sql.append(" select f.ploid from plfunction f start with f.ploid = ? connect by prior f.ploid = f.plparentid");
				sql.append(")");
                pstmt = connection.prepareStatement(sql.toString());
                pstmt.setString(1, id);
                pstmt.execute();
                
                //根据ID值，删除模块的相关操作
                sql = new StringBuffer();
				sql.append(" delete from plfuncoperation o where o.plfuncoid in (");
				sql.append(" select f.ploid from plfunction f start with f.ploid = ? connect by prior f.ploid = f.plparentid");
				sql.append(")");
                pstmt = connection.prepareStatement(sql.toString());
                pstmt.setString(1, id);
                pstmt.execute();

                //删除模块自身
                sql = new StringBuffer();
				// This last statement removes the function rows themselves, including every
				// descendant found by the same walk.
				sql.append(" delete from plfunction f where f.ploid in (");
				sql.append(" select f.ploid from plfunction f start with f.ploid = ? connect by prior f.ploid = f.plparentid");
				sql.append(")");
                pstmt = connection.prepareStatement(sql.toString());
                pstmt.setString(1, id);
                pstmt.execute();
                
                pstmt.close();
				
				return id;
			}
		});
	}
	
	/**
	 * Returns only the direct children of parentId, ordered by sequence. When isAll is false, only
	 * rows with isValid = 1 are kept.
	 */
	public List<Function> getModuleListByParentId(String parentId,boolean isAll) {
		return (List<Function>)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				String sql = "";
				if(isAll) {
					sql =" from Function p where p.parentId = ? order by p.sequence";
				}else {
					sql =" from Function p where p.parentId = ? and p.isValid = 1 order by p.sequence";
				}
				return impl.findEntites(sql, new Object[]{parentId});
			}
		});
	}
	
	/**
	 * Returns every descendant of parentId, not just its children, as Function entities mapped
	 * through the alias t. In an Oracle hierarchical query the WHERE filter applies after the
	 * walk. So with isAll false an invalid node is dropped from the result, but its valid
	 * descendants still appear.
	 */
	public List<Function> getChildrenFunctionsByParentId(String parentId,boolean isAll) {
		return (List<Function>)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				StringBuffer sb =  new StringBuffer();
				sb.append("select {t.*} from plfunction t");
				//根据isAll判断是否返回无效的数据
				if(!isAll) {
					sb.append(" where t.plisvalid = 1 ");
				}
				// The walk starts at the children of parentId, so the parent row itself is never
				// in the result.
				sb.append(" start with  t.plparentid = ?");
		        // The final order by sorts the whole result by plmodulesequence, which flattens
		        // the tree order. A grandchild with sequence 1 comes before a child with sequence
		        // 2.
		        sb.append(" connect by prior t.ploid = t.plparentid").append(" order by t.plmodulesequence");
				return impl.findEntites(sb.toString(),new Object[]{parentId},"t",Function.class);
			}
		});
	}

	/**
	 * Same as getModuleListByParentId, except that only rows whose resourceB is set are returned.
	 */
	public List<Function> getModuleListByParentIdForBS(String parentId,boolean isAll) {
		return (List<Function>)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				String sql = "";
				if(isAll) {
					sql =" from Function p where p.parentId = ? and p.resourceB is not null order by p.sequence";
				}else {
					sql =" from Function p where p.parentId = ? and p.isValid = 1 and p.resourceB is not null order by p.sequence";
				}
				return impl.findEntites(sql, new Object[]{parentId});
			}
		});
	}
	
	/**
	 * Same as getModuleListByParentId, except that only rows whose resourceB is null are returned.
	 */
	public List<Function> getModuleListByParentIdForCS(String parentId,boolean isAll) {
		return (List<Function>)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				String sql = "";
				if(isAll) {
					sql =" from Function p where p.parentId = ? and p.resourceB is null order by p.sequence";
				}else {
					sql =" from Function p where p.parentId = ? and p.isValid = 1 and p.resourceB is null order by p.sequence";
				}
				return impl.findEntites(sql, new Object[]{parentId});
			}
		});
	}
	
	public Function getModuleById(String id) {
		return (Function)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				// Delegates to the DAO's primary-key load. What a missing id yields depends on
				// FunctionDaoImpl.
				return impl.loadById(id);
			}
		});
	}
	
	/**
	 * Returns the valid direct children of parentId on which any role of the named user holds a
	 * right. The nested IN chain runs from pluser to pluserrole to plroleright to plfunction.
	 * Because membership is tested with IN, a function granted through several roles still appears
	 * once. The bound values go in the order userName, then parentId, matching the order of the
	 * placeholders.
	 */
	public List<Function> getModuleListByRoleRight(String parentId,String userName) {
		return (List<Function>)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();

				StringBuffer sql = new StringBuffer();
                sql.append("select {t.*} from plfunction t where t.ploid in (");
                sql.append("  select r.plfuncoid from plroleright r where r.plroleoid in (");
                sql.append("    select u.plroleuid from pluserrole u where u.pluseruid in (");
                sql.append("      select pluid from pluser where plusername = ?");
                sql.append("    )");
                sql.append("  ) )");
                sql.append(" and t.plparentid = ?");
                sql.append(" and t.plisvalid = 1");
                sql.append(" order by t.PLMODULESEQUENCE");
                
                return impl.findEntites(sql.toString(),new Object[]{userName, parentId},"t",Function.class);
			}
		});
	}
	
	/**
	 * Same role-right lookup as getModuleListByRoleRight, further restricted to rows whose
	 * plresourceb is not null.
	 */
	public List<Function> getModuleListByRoleRightForBS(String parentId,String userName) {
		return (List<Function>)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();

				StringBuffer sql = new StringBuffer();
                sql.append("select {t.*} from plfunction t where t.ploid in (");
                sql.append("  select r.plfuncoid from plroleright r where r.plroleoid in (");
                sql.append("    select u.plroleuid from pluserrole u where u.pluseruid in (");
                sql.append("      select pluid from pluser where plusername = ?");
                sql.append("    )");
                sql.append("  ) )");
                sql.append(" and t.plparentid = ?");
                sql.append(" and t.plisvalid = 1 and t.plresourceb is not null");
                sql.append(" order by t.PLMODULESEQUENCE");
                
                return impl.findEntites(sql.toString(),new Object[]{userName, parentId},"t",Function.class);
			}
		});
	}
	
	/**
	 * Looks a module up by resourceC. When several rows share the path, the descending moduleNo
	 * order puts the highest moduleNo first for findEntity.
	 */
	public Function getModuleByClass(String classPath) {
		return (Function) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				String hql = "from Function where resourceC = ? order by moduleNo desc";
				Object[] values = { classPath };
				return impl.findEntity(hql, values);
			}
		});
	}
	/**
	 * 获取功能对象
	 * */
	public Function getFunctionObjectById(String funcOid) {
		// Looks a module up by id through an HQL query rather than through loadById.
		return (Function) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				String hql = "from Function where id = ? order by moduleNo desc";
				Object[] values = {funcOid};
				return impl.findEntity(hql, values);
			}
		});
	}
	/**
	 * 批量获取功能对象
	 * @param funcOidList
	 * 			要批量获取的功能对象Oid集合
	 * @return
	 * 			返回所有的功能对象
	 * */
	public List<Function> batchGetFunctionObjectByOid(final List<String> funcOidList) {
		// A null or empty id list returns a new empty list without touching the database.
		if(funcOidList == null || funcOidList.size() == 0){
			return new ArrayList<Function>();
		}else {
			return (List<Function>) new HibernateTemplate().run(new HibernateCallback() {
				@Override
				public Object execute() throws HibernateException {
					FunctionDaoImpl impl = new FunctionDaoImpl();
					// The single "(?)" acts as a template. Each chunk replaces it with one
					// placeholder per id.
					String hql = "from Function where id in (?) order by moduleNo desc";
					List<Function> allFunction =new ArrayList<>();
					// The ids are queried in chunks of 500. A list of up to 500 ids gives one
					// chunk; a longer one gives floor(size/500)+1 chunks. For 1200 ids,
					// (1200-200)/500+1 = 3 chunks: [0,500), [500,1000) and [1000,1200). For
					// exactly 1000 ids the formula also gives 3, and the third chunk is empty.
					int muti = 1;
					if(funcOidList.size()>500){
						muti = (funcOidList.size()-(funcOidList.size()%500))/500+1;
					}
					for(int i = 0;i<muti;i++){
						int start = i*500;
						int end = start+500;
						if(end>funcOidList.size()){
							end = funcOidList.size();
						}
						List<String> subOidList = funcOidList.subList(start, end);
						// Skips the empty trailing chunk that occurs when the size is an exact
						// multiple of 500 above 500. An empty chunk would otherwise produce an
						// empty "in ()" clause.
						if(subOidList.isEmpty()){
							continue;
						}
						StringBuilder sb = new StringBuilder();
						for(int j = 0; j < subOidList.size(); j++){
							sb.append("?,");
						}
						// Builds "?,?,?" for a three-id chunk by dropping the trailing comma.
						// String.replace swaps the only "?" in the template for that list.
						String subHql = hql.replace("?", sb.substring(0, sb.length()-1));
						Object[] values = subOidList.toArray();
						// Results are appended chunk by chunk. The moduleNo ordering therefore
						// holds within each chunk, but not across the combined list.
						List<Function> tempFunctions = impl.findEntites(subHql,values);
						if(tempFunctions!=null){
							allFunction.addAll(tempFunctions);
						}
					}
					return allFunction;
				}
			});
		}
	}
	/**
	 * 根据名称获取功能对象
	 * */
	public Function getModuleByName(String moduleName) {
		// Looks a module up by name. When several rows share the name, the descending moduleNo
		// order puts the highest moduleNo first.
		return (Function) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				String hql = "from Function where name = ? order by moduleNo desc";
				Object[] values = {moduleName};
				return impl.findEntity(hql, values);
			}
		});
	}
	
	/**
	 * 查看指定的模块信息是否有效
	 * */
	public boolean checkModuleOrOperationIsValid(String objId) {
		// Returns true only when a row matches on resource and its isValid is true. When no row
		// matches, the method returns false.
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				FunctionDaoImpl impl = new FunctionDaoImpl();
				boolean res = false;
				String sql = " from PlFunctionEntity p where p.resource = ?";
				Function module = impl.findEntity(sql, new Object[]{objId});
				if(module != null) {
					if(module.getIsValid()) {
						res = true;
					}else {
						res = false;
					}
				}
				return res;
			}
		});
	}
	
	/**
	 * 判断模块是否存在子模块或相关操作
	 * @return
	 * 		0 没有子模块和相关操作
	 * 		1 存在子模块
	 * 		2 存在相关操作
	 * */
	public int checkChildObject(String moduleId) {
		// Checks direct children first and operations second, so a module with both returns 1.
		// Grandchildren are not examined.
		return (int) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection connection) throws HibernateException, SQLException {
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				
				//判断是否存在子模块
				String sql = " select ploid from plfunction f where f.plparentid = ?";
				pstmt =connection.prepareStatement(sql);
				pstmt.setString(1, moduleId);
				rs = pstmt.executeQuery();
				if(rs.next()) {
					return 1;
				}
				
				sql = " select ploid from plfuncoperation p where p.plfuncoid = ?";
				pstmt =connection.prepareStatement(sql);
				pstmt.setString(1, moduleId);
				rs = pstmt.executeQuery();
				if(rs.next()) {
					return 2;
				}
				return 0;
			}
		});
	}
	/**
	 * Counts the rows of the 'modelManagmentNode' subtree, where each module counts once and each
	 * of its plfuncoperation rows counts once more. For example, two modules with 3 and 0
	 * operations give 2 + 3 = 5. This matches the number of array rows that getAllDatas and
	 * checkLevel fill.
	 */
	public Integer getAllModelManagementNum(){
		return (Integer) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection connection) throws HibernateException, SQLException {
				String[] firstLevel = new String[2];
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				ResultSet rs2 = null;
				ResultSet rs3 = null;
        		//获得模型信息
        		String sql = "select * from (select  f.*  ,level leaf from plfunction f start with f.plparentid ='modelManagmentNode' connect by  f.plparentid=prior f.ploid)";
            	pstmt =connection.prepareStatement(sql);    			
      			rs = pstmt.executeQuery();
      			int m=0;
      			while(rs.next()){
      				m++;
      				ServerWithLog4j.logger.info(rs.getString(1));
      				// Runs one extra query per module, keyed by the ploid in column 1, to count
      				// that module's operations.
      				sql = new StringBuilder("select * from plfuncoperation where plfuncoid='").append(rs.getString(1)).append("'").toString();
      				pstmt = connection.prepareStatement(sql);
      				rs3 = pstmt.executeQuery();
      				while(rs3.next()){
      					m++;
      				}
      				pstmt.close();
      			}
				return m;
			}
		});	
	}
	/**
	 * Fills a size-by-23 array with one row per module followed by one row per operation of that
	 * module. size must be at least the module-plus-operation total, such as the value
	 * getAllModelManagementNum returns, or the writes run past the array. Any rows beyond the
	 * filled count stay null.
	 */
	public String[][] getAllDatas(int size){
		return (String[][]) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection connection) throws HibernateException, SQLException {
				String[] firstLevel = new String[2];
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				ResultSet rs2 = null;
				ResultSet rs4 = null;
				ResultSet rs5 = null;
				String sql;
				String[][] bb = new String[size][23];
				//判断plfunction中模型管理的级别
				String sql4 = "select * from (select  f.*  ,level leaf from plfunction f start with f.plparentid ='modelManagmentNode' connect by  f.plparentid=prior f.ploid)";
				pstmt =connection.prepareStatement(sql4);
				rs2 = pstmt.executeQuery();
				int count = 0;
				while(rs2.next()){
					//获取模型基本信息
					for (int i = 1; i <19; i++) {
						if (i > 17){
							for (int d = 17; d < 23; d++) {
								bb[count][d] = "";
							}
						} else {
							if(rs2.getString(i)== null){
								bb[count][i - 1] = "";
							}else{
								bb[count][i - 1] = rs2.getString(i);
							}
						}
					}
					//获取模型操作
					sql = new StringBuilder("select * from plfuncoperation where plfuncoid='").append(rs2.getString(1)).append("'").toString();
					pstmt = connection.prepareStatement(sql);
					rs4 = pstmt.executeQuery();
					while(rs4.next()){
						// count advances before each operation row is written, so operations land
						// directly after their module's row. The increment after the inner loop
						// then moves past the last row written.
						count++;
						for(int c=0;c<16;c++){
							bb[count][c] = "";
						}
						// An operation row has indices 0 to 15 blank and "-1" at index 16. Indices
						// 17 to 22 hold the first six plfuncoperation columns.
						bb[count][16] = "-1";//根据这个值来区分功能和操作
						bb[count][17] = rs4.getString(1);
						bb[count][18] = rs4.getString(2);
						bb[count][19] = rs4.getString(3);
						bb[count][20] = rs4.getString(4);
						bb[count][21] = rs4.getString(5);
						bb[count][22] = rs4.getString(6);
						//获取模型操作名称
						sql = new StringBuilder("select * from ploperation where ploid='").append(rs4.getString(3)).append("'").toString();
					}
					pstmt.close();
					count++;
				}
				return bb;
			}
		});
	}
	//返回二维数组-每一个元素代表一个模型信息(包括该模型的操作类型和模型的父级)
	public String[][] checkLevel(){
		// Runs two passes over the same 'modelManagmentNode' walk. The first pass counts modules
		// plus operations to size the array exactly; the second pass fills it. The sizes agree
		// only while the data does not change between the two passes.
		return (String[][]) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection connection) throws HibernateException, SQLException {
				String[] firstLevel = new String[2];
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				ResultSet rs2 = null;
				ResultSet rs3 = null;
				ResultSet rs4 = null;
				ResultSet rs5 = null;
				String sql;
				//判断模型管理层级的数量
        		//获得模型信息
        		sql = "select * from (select  f.*  ,level leaf from plfunction f start with f.plparentid ='modelManagmentNode' connect by  f.plparentid=prior f.ploid)";
            	pstmt =connection.prepareStatement(sql);    			
      			rs = pstmt.executeQuery();
      			int m=0;
      			while(rs.next()){
      				m++;
      				ServerWithLog4j.logger.info(rs.getString(1));
      				sql = new StringBuilder("select * from plfuncoperation where plfuncoid='").append(rs.getString(1)).append("'").toString();
      				pstmt = connection.prepareStatement(sql);
      				rs3 = pstmt.executeQuery();
      				while(rs3.next()){
      					m++;
      				}
      				pstmt.close();
      			}
      			//初始化返回二维数组
				String[][] bb = new String[m][23];
				//判断plfunction中模型管理的级别
				String sql4 = "select * from (select  f.*  ,level leaf from plfunction f start with f.plparentid ='modelManagmentNode' connect by  f.plparentid=prior f.ploid)";
				pstmt =connection.prepareStatement(sql4);
				rs2 = pstmt.executeQuery();
				int count = 0;
				while(rs2.next()){
					//获取模型基本信息
					for (int i = 1; i < 17; i++) {
						if (i >= 16){
							for (int d = 15; d < 23; d++) {
								bb[count][d] = "";
							}
						} else {
							if(i==1){
								if(rs2.getString(2)== null){
									bb[count][i - 1] = "";
								}else{
									bb[count][i - 1] = rs2.getString(2);
								}
							}
							else{
								if(rs2.getString(i+2)== null){
									bb[count][i - 1] = "";
								}else{
									
									bb[count][i - 1] = rs2.getString(i+2);
								}
							}
						}
					}
					//获取模型操作
					sql = new StringBuilder("select * from plfuncoperation where plfuncoid='").append(rs2.getString(1)).append("'").toString();
					pstmt = connection.prepareStatement(sql);
					rs4 = pstmt.executeQuery();
					while(rs4.next()){
						count++;
						// An operation row has indices 0 to 13 blank and "-1" at index 14. Index
						// 15 takes operation column 5, index 16 column 4 and index 17 column 6.
						for(int c=0;c<14;c++){
							bb[count][c] = "";
						}
						bb[count][14] = "-1";//根据这个值来区分功能和操作
						bb[count][15] = rs4.getString(5);
						bb[count][16] = rs4.getString(4);
						bb[count][17] = rs4.getString(6);
						//获取模型操作名称
						sql = new StringBuilder("select * from ploperation where ploid='").append(rs4.getString(3)).append("'").toString();
						pstmt = connection.prepareStatement(sql);
						rs5 = pstmt.executeQuery();
						// Columns 2 to 6 of the matched ploperation row go into indices 18 to 22.
						// If several rows match, the last one wins; if none match, those indices
						// stay null.
						while(rs5.next()){
							int sign =2;
							for(int j=18;j<23;j++){								
								if (rs5.getString(sign)== null){
									bb[count][j] = "";
								} else {
									bb[count][j] = rs5.getString(sign);
								}
								sign++;
							}
						}
					}
					pstmt.close();
					count++;
				}
				return bb;
			}
		});
	}

	/**判断模型管理下的一级模型名称是否存在
	 * @param plName
	 * @return
	 */
	public boolean firstLevel(String plName){
		// Returns true when at least one row named plName sits directly under
		// 'modelManagmentNode'.
		return (boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection connection) throws HibernateException, SQLException {
				boolean bl=false;
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				String sql = "select * from plfunction where plname=? and plparentid= 'modelManagmentNode'";
				pstmt = connection.prepareStatement(sql);
				pstmt.setString(1, plName);
				rs = pstmt.executeQuery();
				while(rs.next()){
					bl = true;
				}
				rs.close();
				pstmt.close();
				return bl;
			}
		});
	}
	/**更新模型管理下的一级模型名称的同时，返回此节点的主键
	 * @param function
	 * @param plName
	 * @return
	 */
	public String changeFirstLevel(Function function,String plName){
		// First reads the ploid of the top-level row named plName, keeping the last one seen when
		// several rows match. It then updates the editable columns of every top-level row with
		// that name. The name and parent are not changed, so the update's WHERE clause still
		// matches after the read. Returns "" when no row matches, in which case the update changes
		// nothing.
		return (String) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection connection) throws HibernateException, SQLException {
				String fParentId = "";
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				ResultSet rs2 = null;
				String sql2 = "select * from plfunction where plname=? and plparentid= 'modelManagmentNode'";
				pstmt = connection.prepareStatement(sql2);
				pstmt.setString(1, plName);
				rs2 = pstmt.executeQuery();
				while(rs2.next()){
					ServerWithLog4j.logger.info("*****"+rs2.getString(1));
					fParentId = rs2.getString(1);//获取该条数据的主键，给模型管理下的二级节点使用
				}
				rs2.close();
				String sql = "update plfunction set plresourcec = ? , plsuffixc = ? , plresourceb = ? , plsuffixb = ? , pldesc = ? , plisvalid = ? , plimage = ? , plmodulesequence = ? , plaliasname = ? , plresourcedotnet = ? , plresourcemobil = ?  where plname=? and plparentid= 'modelManagmentNode'";
                pstmt = connection.prepareStatement(sql);
                pstmt.setString(1,function.getResourceC());
                pstmt.setString(2, function.getSuffixC());
                pstmt.setString(3, function.getResourceB());
                pstmt.setString(4, function.getSuffixB());
                pstmt.setString(5, function.getDesc());
                // isValid is stored as 1 or 0.
                pstmt.setInt(6,function.getIsValid() ? 1 : 0);
                pstmt.setString(7, function.getImage());
                // The sequence is narrowed to int before binding.
                pstmt.setInt(8, (int)function.getSequence());
                pstmt.setString(9, function.getAliasName());
                pstmt.setString(10, function.getResourceDotNet());
                pstmt.setString(11, function.getResourceMobile());
                pstmt.setString(12, plName);
                pstmt.executeUpdate();
				pstmt.close();
				return fParentId;
			}
		});
	}
	/**判断模型管理下的二级模型名称是否存在
	 * @param plName
	 * @return
	 */
	public boolean secondLevel(String plName,String fParentId){
		// Same existence check as firstLevel, but under the given parent id, such as the id
		// changeFirstLevel returns.
		return (boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection connection) throws HibernateException, SQLException {
				boolean bl=false;
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				String sql = "select * from plfunction where plname=? and plparentid= ?";
				pstmt = connection.prepareStatement(sql);
				pstmt.setString(1, plName);
				pstmt.setString(2, fParentId);
				rs = pstmt.executeQuery();
				while(rs.next()){
					bl = true;
				}
				rs.close();
				pstmt.close();
				return bl;
			}
		});
	}
	/**更新模型管理下的二级模型信息
	 * @param function
	 * @param plName
	 * @return
	 */
	public String changeSecondLevel(Function function,String plName,String fParentId){
		// Mirrors changeFirstLevel for rows named plName under fParentId. Returns the matched
		// row's ploid, or "" when none matches.
		return (String) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			@Override
			public Object execute(Connection connection) throws HibernateException, SQLException {
				ServerWithLog4j.logger.info("******"+function.getAliasName());
				String sParentId = "";
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				ResultSet rs2 = null;
				String sql2 = "select * from plfunction where plname=? and plparentid= ?";
				pstmt = connection.prepareStatement(sql2);
				pstmt.setString(1, plName);
				pstmt.setString(2, fParentId);
				rs2 = pstmt.executeQuery();
				while(rs2.next()){
					ServerWithLog4j.logger.info("*****"+rs2.getString(1));
					sParentId = rs2.getString(1);//获取该条数据的主键，给模型管理下的二级节点使用
				}
				rs2.close();
				String sql = "update plfunction set plresourcec = ? , plsuffixc = ? , plresourceb = ? , plsuffixb = ? , pldesc = ? , plisvalid = ? , plimage = ? , plmodulesequence = ? , plaliasname = ? , plresourcedotnet = ? , plresourcemobil = ?  where plname=? and plparentid= ?";
                pstmt = connection.prepareStatement(sql);
                pstmt.setString(1,function.getResourceC());
                pstmt.setString(2, function.getSuffixC());
                pstmt.setString(3, function.getResourceB());
                pstmt.setString(4, function.getSuffixB());
                pstmt.setString(5, function.getDesc());
                pstmt.setInt(6,function.getIsValid() ? 1 : 0);
                pstmt.setString(7, function.getImage());
                pstmt.setInt(8, (int)function.getSequence());
                pstmt.setString(9, function.getAliasName());
                pstmt.setString(10, function.getResourceDotNet());
                pstmt.setString(11, function.getResourceMobile());
                pstmt.setString(12, plName);
                pstmt.setString(13, fParentId);
                pstmt.executeUpdate();
				pstmt.close();
				return sParentId;
			}
		});
	}
	
	/**
	 * 对传入的List按每500个一组进行切割，用于Oracle的in查询
	 * 
	 * @param list
	 *            传入的list集合
	 * @return 切割后的list集合，每个子集合最多500个元素
	 */
	public static <T extends Object> List<List<T>> switchListForOracleIn(List<T> list) {
		// A null list yields an empty result, while an empty list yields a single empty chunk. The
		// chunks are subList views of a fresh copy, so later changes to the input list do not show
		// through them.
		List<List<T>> listHasList = new ArrayList<List<T>>();
		if (list == null) {
			return listHasList;
		}

		List<T> newList = new ArrayList<T>();
		for (Object obj : list) {
			newList.add((T) obj);
		}
		
		// The chunk count is size/500 rounded up. For 1000 elements the balance is 0, giving 2
		// chunks; for 1001 elements it gives 3, the last holding 1 element. Unlike
		// batchGetFunctionObjectByOid, this formula never produces an empty trailing chunk.
		int muti = 1;
		if(newList.size()>500){
			int balance = newList.size()%500;
			muti = (newList.size() - balance) / 500 + (balance == 0 ? 0 : 1);
		}

		for (int i = 0; i < muti; i++) {
			int start = i * 500;
			int end = start + 500;
			if (i == muti - 1 || end > newList.size()) {
				end=newList.size();
			}
			List<T> subList = newList.subList(start, end);
			listHasList.add(subList);
		}
		
		return listHasList;
	}
	
	/**
	 * 转换为Sql格式
	 * 
	 * @param s
	 * @return
	 */
	public static String toInSql(String[] s) {
		// Wraps each element in single quotes, separated by commas, so ["a","b"] gives "'a','b'".
		// Null, blank and quote-leading elements are left out. A null or empty array gives "".
		if (s != null && s.length > 0) {
			StringBuilder sb = new StringBuilder();
			if (s != null && s.length > 0) {
				for (int i = 0; i < s.length; i++) {
					if (s[i] != null && s[i].trim().length() > 0 && !s[i].startsWith("'")) {
						sb.append("'").append(s[i]).append("'");
						if (i != (s.length - 1)) {
							sb.append(",");
						}
					}
				}
			}
			return sb.toString();
		} else {
			return "";
		}
	}
	
	//根据功能OID集合，获取这些功能所在树的根功能
	public List<Function> listRootFunctionByOids(List<String> functionOids){
		// Despite the comment above, no upward walk is made. The method returns only those
		// Functions among the given ids whose own parentId is 'modelManagmentNode'. The ids are
		// queried in chunks of 500.
		List<Function> functions = new ArrayList<Function>();
		List<List<String>> functionOidLists = switchListForOracleIn(functionOids);
		FunctionDaoImpl impl = new FunctionDaoImpl();

		for(List<String> oids : functionOidLists) {
			List<Object> params = new ArrayList<Object>();
			StringBuilder placeholders = new StringBuilder();
			for (String oid : oids) {
				// Applies the same element filter as toInSql, except that ids are bound as
				// parameters rather than quoted into the text.
				if (oid != null && oid.trim().length() > 0 && !oid.startsWith("'")) {
					if (placeholders.length() > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
					params.add(oid);
				}
			}
			// A chunk with no usable ids is skipped, so the query never contains an empty "in ()".
			if (params.isEmpty()) {
				continue;
			}
			String hql = new StringBuilder("from Function where id in (")
					.append(placeholders).append(") and parentId = ?").toString();
			// The fixed parent value is added last to match the trailing "parentId = ?"
			// placeholder.
			params.add("modelManagmentNode");
			Object[] values = params.toArray();
			List<Function> list = impl.findEntites(hql, values);
			if(!CollectionUtils.isEmpty(list)) {
				functions.addAll(list);
			}
		}
		return functions;
	}
}
