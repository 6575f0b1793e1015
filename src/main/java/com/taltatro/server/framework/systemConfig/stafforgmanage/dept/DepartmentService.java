/*
 * Reads and writes department rows (table PLDEPT) and their links to users (pluserdept). Nearly
 * every public method wraps its work in a HibernateTemplate callback that creates a new
 * DepartmentDAOImpl, runs one HQL or native SQL statement, and casts the Object the template
 * returns. Many queries walk the department tree with Oracle START WITH / CONNECT BY over pluid
 * and plparentuid. Writes use the userEntity inherited from BaseService: they attach it to
 * entities, pass it to the DAO, or stamp its user name into creator and modifier columns. Two
 * methods use JDBC directly instead: batchSaveDepart and gridDeptDataGridsCount.
 */
package com.taltatro.server.framework.systemConfig.stafforgmanage.dept;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.base.persistence.dao.JDBCCallback;
import com.taltatro.server.base.persistence.dao.JDBCRunType;
import com.taltatro.server.base.persistence.dao.JDBCTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;

public class DepartmentService extends BaseService {
	public DepartmentService() {
	}

	/**
	 * Hands the acting user to BaseService. The write methods below read the inherited userEntity
	 * field when they save, delete or stamp rows.
	 */
	public DepartmentService(UserEntity userEntity) {
		super(userEntity);
	}

	/**
	 * Attaches the current user to the entity before the DAO saves it. The callback's return value
	 * is dropped because the method returns void.
	 */
	public void saveDepartment(Department dept) {
		new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				dept.setUserEntity(userEntity);

				impl.save(dept);
				return dept;
			}
		});
	}

	/**
	 * Inserts every department with one reused PreparedStatement and sends the rows in JDBC
	 * batches of 200. All rows share one creation and modification timestamp, taken once before
	 * the loop.
	 */
	public void batchSaveDepart(final Department[] depts) throws HibernateException, SQLException {

		// The twelve placeholders are filled by position, so the setter order below must match
		// PLDEPT's column order as the trailing comments list it.
		final String sql = "INSERT INTO PLDEPT VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		PreparedStatement pst = null;
		int index = 1;
		int batchSize = 200;// 每批提交数据条数
		for (int i = 0; i < depts.length; i++) {
			// The index is reset for each department so that binding starts again at the first
			// placeholder.
			index = 1;
			// The statement is prepared on the first row and then reused. An empty array therefore
			// prepares nothing, and the null checks below skip execution and closing.
			if (pst == null) {
				pst = HibernateSessionFactory.getSessionConnection().prepareStatement(sql);
			}

			pst.setString(index++, depts[i].getId()); // PLUID
			pst.setString(index++, depts[i].getName()); // PLNAME
			pst.setString(index++, depts[i].getNum()); // PLNUM
			pst.setString(index++, depts[i].getCode()); // PLCODE
			pst.setInt(index++, 0); // PLSTATUS
			pst.setString(index++, depts[i].getParentId()); // PLPARENTUID
			pst.setString(index++, depts[i].getDesc()); // PLDESCRIPTION
			pst.setTimestamp(index++, currentTime); // PLCREATEDATETIME
			pst.setString(index++, userEntity.getUserName()); // PLCREATOR
			pst.setTimestamp(index++, currentTime); // PLMODIFIDATETIME
			pst.setString(index++, userEntity.getUserName()); // PLMODIFIER
			pst.setString(index++, ""); // PLGRANTOR

			pst.addBatch();
			// This sends every full group of 200. For 450 departments, batches go out after i=199
			// and i=399, and the 50 rows left are sent by the executeBatch after the loop.
			if ((i + 1) % batchSize == 0) {
				pst.executeBatch();
			}
		}
		// Sends whatever is left in the batch after the last full group of 200. When the count is
		// an exact multiple of 200, this call has nothing left to send.
		if (pst != null) {
			pst.executeBatch();
		}
		closePreparedStatement(pst);
	}

	/**
	 * Clears pending batch entries and bound parameters before closing. A null statement is
	 * skipped, which covers the empty-input case.
	 */
	private void closePreparedStatement(PreparedStatement pst) throws SQLException {
		if (pst != null) {
			pst.clearBatch();
			pst.clearParameters();
			pst.close();
			pst = null;
		}
	}

	/**
	 * Deletes a department together with all of its descendants. It returns the rows the tree
	 * query found, or an empty list if the id matches nothing.
	 */
	public List deleteDepartment(final String id) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				// START WITH the given id and CONNECT BY child.plparentuid = parent.pluid walks
				// downward. For A with child B and grandchild C, starting at A yields A, B and C,
				// each parent before its children.
				String sql = " select * from  PLDEPT d start with d.pluid = ? connect by prior d.pluid = d.plparentuid ";
				Object[] values = new Object[] { id };
				List list = impl.findEntites(sql, values, "PLDEPT", Department.class);
				for (int i = 0; i < list.size(); i++) {
					Department object = (Department) list.get(i);
					String id = object.getId();
					// Each row from the native query is reloaded through the DAO so that a managed
					// entity, with the user attached, is passed to delete.
					Department entity = impl.loadById(id);
					entity.setUserEntity(userEntity);

					impl.delete(entity);
				}
				return list;
			}
		});
	}

	@SuppressWarnings("unchecked")
	public boolean deleteDepartmentByHQL(final String id) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				String hql = "delete Department dept where dept.id=:id";
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				impl.deleteQueryObject(hql, "id", id, userEntity);
				return true;
			}
		});
	}

	@SuppressWarnings("unchecked")
	public boolean updateByDeptCode(final String[] ids) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				String hql = "";
				hql = "update Department dept set dept.status = 2 where dept.num in(";
				int len = ids.length;
				for(int i = 0;i<len;i++){
					hql+="?";
					if(i!=len-1) hql+=",";
				}
				hql+=")";
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				impl.deleteQueryObject(hql, ids, userEntity);
				return true;
			}
		});
	}

	@SuppressWarnings("unchecked")
	public boolean updateDeptParentId(final String id, final String parentId) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				String hql = "update Department dept set dept.parentId = :parentId where dept.id = :id";
				String[] props = new String[] { "parentId", "id" };
				String[] values = new String[] { parentId, id };
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				impl.deleteQueryObject(hql, props, values, userEntity);
				return true;
			}
		});
	}

	@SuppressWarnings("unchecked")
	public boolean deleteDepartmentByHQL(final String[] ids) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				// 先删除下级部门，再删除部门本身
				String hql1 = "";
				hql1 = "delete Department dept where dept.parentId in(";
				int len1 = ids.length;
				for(int i = 0;i<len1;i++){
					hql1+="?";
					if(i!=len1-1) hql1+=",";
				}
				hql1+=")";
				String hql = "delete Department dept where dept.id in(";
				int len = ids.length;
				for(int i = 0;i<len;i++){
					hql+="?";
					if(i!=len-1) hql+=",";
				}
				hql+=")";
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				// Both statements bind the same ids array, because each IN list has exactly
				// ids.length placeholders.
				impl.deleteQueryObject(hql1, ids, userEntity);
				impl.deleteQueryObject(hql, ids, userEntity);
				return true;
			}
		});
	}
	@SuppressWarnings("unchecked")
	public boolean updateDepartment(final Department dept) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			@SuppressWarnings("static-access")
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				Department curDept = impl.getById(dept.getId());
				if(curDept==null){
					dept.setUserEntity(userEntity);
					impl.saveOrUpdate(dept);
				}else{
					curDept.setName(dept.getName());
					curDept.setNum(dept.getNum());
					curDept.setCode(dept.getCode());
					// Writes back the stored status, so the status carried by the incoming
					// department is ignored.
					curDept.setStatus(curDept.getStatus());
					curDept.setDesc(dept.getDesc());
					curDept.setSpecialties(dept.getSpecialties());
					curDept.setUpdateTime(dept.getUpdateTime());
					curDept.setUpdateUser(dept.getUpdateUser());
					curDept.setGrantor(dept.getGrantor());
					curDept.setUserEntity(userEntity);
					impl.saveOrUpdate(curDept);
				}
				return true;
			}
		});
	}

	public Department selectDepartmentById(final String id) {
		return (Department) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				Department dept = impl.loadById(id);
				return dept;
			}
		});
	}

	/**
	 * Finds the department that plmanagedept links to a classification through PlDEPTID. It
	 * returns the first match, or null if there is none. With several matches, the query has no
	 * ORDER BY to decide which comes first.
	 */
	public Department fetchManageDept(final String rmTypeId) {
		return (Department) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				String hsql = " select * from pldept d where d.PLUID in " + "  (select ud.PlDEPTID from plmanagedept ud where ud.PLCLASSIFYID = ?)";
				Object[] values = new Object[] { rmTypeId };
				List<Department> list = impl.findEntites(hsql, values, "d", Department.class);
				if (list.size() > 0) {
					return list.get(0);
				} else {
					return null;
				}
			}
		});
	}

	/**
	 * Same lookup as fetchManageDept, but follows the PLmaterialsDeptId column of plmanagedept
	 * instead.
	 */
	public Department fetchManageOfMaterialsDept(final String rmTypeId) {
		return (Department) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				String hsql = " select * from pldept d where d.PLUID in " + "  (select ud.PLmaterialsDeptId from plmanagedept ud where ud.PLCLASSIFYID = ?)";
				Object[] values = new Object[] { rmTypeId };
				List<Department> list = impl.findEntites(hsql, values, "d", Department.class);
				if (list.size() > 0) {
					return list.get(0);
				} else {
					return null;
				}
			}
		});
	}

	/**
	 * Resolves a user's department through pluserdept. It returns the first linked department, or
	 * null if the user has none.
	 */
	public Department fetchDeptByUserId(final String userId) {
		return (Department) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				String hsql = " select * from pldept d where d.PLUID in " + "  (select ud.pldeptuid from pluserdept ud where ud.pluseruid = ?)";
				Object[] values = new Object[] { userId };
				List<Department> list = impl.findEntites(hsql, values, "d", Department.class);
				if (list.size() > 0) {
					return list.get(0);
				} else {
					return null;
				}
			}
		});
	}

	public Department selectDepartmentByName(final String name) {
		return (Department) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				String hsql = "from Department dept where dept.name = :name";
				Department dept = impl.findEntity(hsql, "name", name);
				return dept;
			}
		});
	}

	/**
	 * An empty parentId means a top-level department, so the query tests parentId is null. A null
	 * parentId takes the other branch and binds null to parentId = ?.
	 */
	public Department fetchDeptByParentIdAndName(final String parentId, final String name) {
		return (Department) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				String hsql = "from Department dept where dept.name = ? ";
				Object[] values;
				if (!"".equals(parentId)) {
					hsql += "and dept.parentId = ?";
					// Bind values follow placeholder order: the name first, then the parent id.
					values = new Object[] { name, parentId };
				} else {
					hsql += "and dept.parentId is null";
					values = new Object[] { name };
				}
				List list = impl.findEntites(hsql, values);
				if (list != null && list.size() > 0) {
					return (Department) list.get(0);
				}
				return null;
			}
		});
	}

	public List getDepartmentList() {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				List list = impl.loadAll();
				return list;
			}
		});
	}

	/**
	 * There are three outcomes. With root set, or with an empty prtoid, it returns the top-level
	 * departments. A non-empty prtoid returns that department's direct children. With root false
	 * and prtoid null, neither branch runs and the method returns null.
	 */
	public List getDepartmentListByFilter(final boolean root, final String prtoid) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				List res = null;
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				String hsql = "from Department dept where ";
				if (root) {
					hsql += " dept.parentId is null";
					res = impl.findEntities(hsql);
				} else {
					if (prtoid != null && !prtoid.equals("")) {
						hsql += " dept.parentId = ?";
						Object[] values = { prtoid };
						res = impl.findEntites(hsql, values);
					} else if ("".equals(prtoid)) {
						hsql += " dept.parentId is null";
						res = impl.findEntities(hsql);
					}
				}
				return res;
			}
		});
	}

	public List getDepartmentPageList(final int pageNo, final int pageSize) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				List list = impl.findList(pageNo, pageSize);
				return list;
			}
		});
	}

	/**
	 * The id "root" returns every department. Any other id returns that department and all its
	 * descendants, with the start row included.
	 */
	public List getDepartmentListById(final String id) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				if ("root".equals(id)) {
					return impl.loadAll();
				}
				String sql = " select * from  PLDEPT d start with d.pluid = ? connect by prior d.pluid = d.plparentuid ";
				Object[] values = new Object[] { id };
				List list = impl.findEntites(sql, values, "PLDEPT", Department.class); // PLDEPT
				return list;
			}
		});
	}

	public List getDepartmentListBySonId(final String id) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				if ("root".equals(id)) {
					return impl.loadAll();
				}
				// The CONNECT BY direction is reversed here, so the walk goes upward. If C sits
				// under B, which sits under A, starting at C yields C, B and A.
				String sql = " select * from  PLDEPT d start with d.pluid = ? connect by prior  d.plparentuid=d.pluid ";
				Object[] values = new Object[] { id };
				List list = impl.findEntites(sql, values, "PLDEPT", Department.class); // PLDEPT
				return list;
			}
		});
	}

	public List getDepartmentListByType(final String type) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				String sql = " select * from  PLDEPT d start with d.PLUSERTYPE = ? connect by prior d.PLOID = d.PLPARENTOID ";
				// The parse reads the parameter, and a non-numeric value throws
				// NumberFormatException. The local declared on the next line shadows the parameter
				// from then on.
				int userType = Integer.parseInt(type);
				String type = "";
				// Only values below 2 are shifted. "0" becomes "1" and "1" becomes "2", while "2"
				// and above pass through unchanged.
				if (userType < 2)
					userType++;
				type = userType + "";
				Object[] values = new Object[] { type };
				List list = impl.findEntites(sql, values, "PLDEPT", Department.class);
				return list;
			}
		});
	}

	/**
	 * Returns top-level departments of the adjusted user type, or null when root is false. The 1=1
	 * lets each condition be appended with a leading "and".
	 */
	public List getDepartmentInfoRootByType(final boolean root, final String type) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				List res = null;
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				String hsql = "from Department dept where 1=1 ";
				if (root) {
					hsql += " and dept.parentId is null and dept.userType = ? ";
					int userType = Integer.parseInt(type);
					String type = "";
					if (userType < 2)
						userType++;
					type = userType + "";
					Object[] values = new Object[] { type };
					res = impl.findEntites(hsql, values);
				}
				return res;
			}
		});
	}

	/**
	 * Replaces the membership of a department on the connection that runExt supplies. Each
	 * statement is closed in its own finally block. An empty userIds array simply removes all
	 * members of the department.
	 */
	public boolean saveRight(final String deptId, final String[] userIds) {
		return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			public Object execute(Connection conn) throws HibernateException, SQLException {
				String sql = null;

				sql = "delete pluserdept ud where ud.pldeptuid = ? ";

				PreparedStatement pstmt = null;
				PreparedStatement pstmt1 = null;
				try {
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, deptId);
					// The first delete drops every current member of the department, so users left
					// out of userIds lose their link to it.
					pstmt.execute();
				} finally {
					if (pstmt != null) {
						pstmt.close();
					}
				}

				try {
					String hql = "delete pluserdept ud where ud.pluseruid = ?";
					pstmt1 = conn.prepareStatement(hql);
					// The second delete removes each listed user's links to any department, so the
					// inserts below leave each user linked only to deptId.
					for (int i = 0; i < userIds.length; i++) {
						pstmt1.setString(1, userIds[i]);
						pstmt1.execute();
					}
				} finally {
					if (pstmt1 != null) {
						pstmt1.close();
					}
				}

				try {
					String hql = "insert into pluserdept values (? , ?)";
					pstmt1 = conn.prepareStatement(hql);
					for (int i = 0; i < userIds.length; i++) {
						// Binds the user id first and the department id second, so this relies on
						// the column order of pluserdept.
						pstmt1.setString(1, userIds[i]);
						pstmt1.setString(2, deptId);
						pstmt1.execute();
					}
				} finally {
					if (pstmt1 != null) {
						pstmt1.close();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Maps user names to user ids, then to each user's department, then walks upward to every
	 * ancestor. One placeholder is built per name, and the names array itself supplies the bind
	 * values. Each starting department yields its own path, so shared ancestors can appear more
	 * than once.
	 */
	public List<Department> fetchDeptByUserNames(final String[] userNames) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				String names = "";
				for (int i = 0; i < userNames.length; i++) {
					names += "?";
					if (i < userNames.length - 1)
						names += ",";
				}
				String sql = " select p.* from pldept p start with p.pluid in( " + "   select up.pldeptuid from pluserdept up where up.pluseruid in( " + "      select u.pluid from pluser u where u.plusername in(" + names + ") " + "   )" + " )"
						+ " connect by prior p.plparentuid = p.pluid ";
				Object[] values = userNames;
				List<Department> list = impl.findEntites(sql, values, "Department", Department.class);
				return list;
			}
		});
	}

	/**
	 * Returns every department whose plnum equals the value, so it may return several rows or
	 * none.
	 */
	public List<Department> fetchDeptByNum(final String num) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				String sql = "select p.* from pldept p where p.plnum =  ?";
				Object[] values = new Object[] { num };
				List<Department> list = impl.findEntites(sql, values, "Department", Department.class);
				return list;
			}
		});
	}
	/**
	 * Appends the caller's fragment directly after "where 1=1" with no bind values. The fragment
	 * must therefore start with a connector such as "and" and carry its values inline.
	 */
	public List<Department> fetchDepartmentInfoByIds(final String otherFiterString) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				StringBuffer sql = new StringBuffer();
				sql.append(" select p.* from pldept p where 1=1  ");
				sql.append(otherFiterString);
				Object[] values = new Object[] {};
				List<Department> list = impl.findEntites(sql.toString(), values, "Department", Department.class);
				return list;
			}
		});
		
	}

	/**
	 * With iscontains set, it returns a subtree: the whole forest from top-level rows when prtoid
	 * is blank, otherwise prtoid and its descendants. Without it, it returns prtoid itself plus
	 * its direct children. A non-empty otherFiterString is appended at the end of whichever
	 * statement was built.
	 */
	public List fetchChildrenDeptByParentOid(final String prtoid, final boolean iscontains , final String otherFiterString ) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				StringBuffer sb = new StringBuffer();
				sb.append(" select * from PLDEPT ");
				Object[] values = new Object[] {};
				if (iscontains) {
					if (StringUtils.isBlank(prtoid)) {
						// Top-level rows are those whose plparentuid is either null or empty.
						sb.append(" start with " + " (plparentuid is null or plparentuid = '') ");
					} else {
						sb.append(" start with " + "pluid = ?");
						values = new Object[] { prtoid };
					}
					sb.append(" connect by prior pluid= plparentuid ");					
				} else {
					// The same id is bound twice, once for the parent test and once for the self
					// test.
					sb.append(" where ( plparentuid=? or pluid=? )");
					values = new Object[] { prtoid, prtoid };
				}
				if(!"".equals(otherFiterString)){
					sb.append(otherFiterString);
				}
				List list = impl.findEntites(sb.toString(), values, "PLDEPT", Department.class);
				return list;
			}
		});
	}

	/**
	 * Returns one page of departments. pageNo counts from 1: pageNo 3 with pageSize 20 gives a
	 * start of 40 and an end of 60, which selects RN 41 to 60.
	 */
	public List<Department> gridDeptDataGrids(final String filter, int pageNo, int pageSize) {
		// 分页计算pageNO从1开始，不是0
		int V_PAGE_ROWNUM_START = (pageNo - 1) * pageSize;
		// PageNO从1开始，不是0
		int V_PAGE_ROWNUM_END = (pageNo) * pageSize;
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				DepartmentDAOImpl impl = new DepartmentDAOImpl();
				StringBuffer sb = new StringBuffer();
				sb.append(" select * from   ");
				sb.append(" ( ");
				// The filter is appended inside the inner query, so rownum is numbered over the
				// filtered rows only. There is no ORDER BY, so the order of rows across pages is
				// whatever the database returns.
				sb.append("  select pldept.*,rownum RN from pldept  ");
				sb.append(" where 1=1 ");
				sb.append(filter);
				sb.append("  ) ");
				sb.append(" WHERE RN >");
				sb.append(V_PAGE_ROWNUM_START);
				sb.append(" AND RN <= ");
				sb.append(V_PAGE_ROWNUM_END);
				Object[] values = new Object[] {};
				List<Department> list = impl.findEntites(sb.toString(), values, "u", Department.class);
				return list;
			}

		});
	}

	/**
	 * Counts rows with the same filter fragment as gridDeptDataGrids, so the two together give a
	 * page and the total.
	 */
	public int gridDeptDataGridsCount(final String filter) {
		StringBuffer sb = new StringBuffer();
		sb.append("  select count(*) from pldept  ");
		sb.append(" where 1=1 ");
		sb.append(filter);
		int res = 0;
		res = (Integer) new JDBCTemplate().run(new JDBCCallback(new HibernateTemplate().getSessionConnection(), sb.toString(), JDBCRunType.SQL, 0, false, false, new Object[] {}) {
			@SuppressWarnings("unused")
			public Object execute(ResultSet rst) throws SQLException {
				int ress = 0;
				// A count query returns one row. The loop keeps the last value it reads and leaves
				// 0 if no row comes back.
				while (rst.next()) {
					ress = rst.getInt(1);
				}
				return ress;
			}
		});
		return res;
	}

}
