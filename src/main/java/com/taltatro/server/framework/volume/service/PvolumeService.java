/*
 * Runs each volume operation inside its own HibernateTemplate callback and creates a fresh
 * PvolumeDaoImp for each call. Saves and deletes are stamped with the userEntity field inherited
 * from BaseService. Reads use HQL against the Pvolume entity or native SQL against the PLVOLUME,
 * plvolume and plvolumefile tables. Paging wraps a native query in a ROWNUM window built by
 * getPageSQL. The preferred path is the first Pvolume row with isvalid = 1. savePvolumUser works
 * on a raw JDBC connection to replace a volume's user links.
 */
package com.taltatro.server.framework.volume.service;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateCallbackExt;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.framework.volume.dao.Pvolume;
import com.taltatro.server.framework.volume.dao.PvolumeDaoImp;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.type.Type;

public class PvolumeService extends BaseService {
	/**
	 * 保存新建pvolume
	 */
	public boolean savePvolume(final Pvolume pvolume) {

		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {

				PvolumeDaoImp impl = new PvolumeDaoImp();
				// The user comes from the BaseService field that the caller sets before this call.
				pvolume.setUserEntity(userEntity);
				impl.save(pvolume);
				return true;
			}
		});
	}

	/**
	 * 获取分页卷
	 */
	public List getPvolumesPage(final int pageIndex, final int pageSize) {
		return (List) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				PvolumeDaoImp impl = new PvolumeDaoImp();
				// Sorting by plname keeps each row on the same page between calls.
				String hsql = "select * from PLVOLUME p order by p.plname";

				// For example, pageIndex 2 and pageSize 10 wrap this query so that it keeps rows
				// 11 through 20.
				String sql = getPageSQL(hsql, pageSize, pageIndex);
				Object[] o = new Object[] {};
				return impl.findEntites(sql, o, "", Pvolume.class);

			}
		});
	}

	/**
	 * 根据参数修改，记录不存在时新建
	 */
	public boolean updatePvolume(final Pvolume pvolume) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				PvolumeDaoImp impl = new PvolumeDaoImp();

				// An unknown id inserts the given entity as a new row. Otherwise each editable
				// field is copied onto the loaded entity, which is then saved.
				Pvolume pvo = impl.getById(pvolume.getId());
				if (pvo == null) {
					pvolume.setUserEntity(userEntity);
					impl.save(pvolume);
					return true;
				}
				pvo.setService(pvolume.getService());
				pvo.setHost(pvolume.getHost());
				pvo.setName(pvolume.getName());
				pvo.setPath(pvolume.getPath());
				pvo.setType(pvolume.getType());
				pvo.setIsvalid(pvolume.getIsvalid());
				pvo.setUserEntity(userEntity);
				impl.saveOrUpdate(pvo);

				return true;
			}
		});
	}

	/**
	 * 通过ID数组来删除Pvolume记录
	 */
	public boolean deletePvolume(final String[] ids) {

		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				PvolumeDaoImp impl = new PvolumeDaoImp();
				String hql = "delete Pvolume p where p.id in (";
				int len = ids.length;

				// Builds one placeholder per id, so three ids give "in (?,?,?)" and an empty array
				// leaves "in ()".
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
	 * 批量将isvalid变成0
	 */
	public void updatePvolumeInvalid() {
		new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				PvolumeDaoImp impl = new PvolumeDaoImp();
				// The statement targets every row whose flag is currently 1.
				String hql = "update Pvolume p set p.isvalid = 0 where p.isvalid = 1";
				impl.createQuery(hql);
				return null;
			}
		});

	}

	/**
	 * 
	 * @param id
	 * @return plvolumefile中属于该卷的记录数
	 */
	public int fetchVolumnInfoByIds(final String id) {
		return (Integer) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				int count = 0;
				PvolumeDaoImp impl = new PvolumeDaoImp();
				// Native SQL counts the files whose PLVOLUMEOID equals this id. The count is read
				// from the first result through its string form, which works whatever numeric type
				// the driver returns.
				String hsql = " select count(*) from plvolumefile pfile where pfile.PLVOLUMEOID = ?";
				List<?> list = new ArrayList<>();
				Object[] values = new Object[] { id };
				Map<String, Type> map = new HashMap<String, Type>();
				list = impl.findEntitesBySQL(hsql, values, map);
				if (list != null) {
					count = Integer.valueOf(String.valueOf(list.get(0)));
				}

				return count;
			}
		});

	}

	/**
	 * 
	 * @param id
	 * @return true:该卷为首选路径;false:该卷不是首选路径
	 */
	public boolean checkDelIsvalid(final String id) {
		return (Boolean) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				boolean res = false;
				PvolumeDaoImp impl = new PvolumeDaoImp();
				// Any row with this ploid and plisvalid = 1 makes the result true.
				String hsql = "select p.* from plvolume p where p.ploid = ? and p.plisvalid = 1";
				List<?> list = new ArrayList<>();
				Object[] values = new Object[] { id };
				Map<String, Type> map = new HashMap<String, Type>();
				list = impl.findEntitesBySQL(hsql, values, map);
				if (list.size() != 0) {
					res = true;
				} else {
					res = false;
				}
				return res;
			}
		});
	}

	/**
	 * 
	 * @return 返回首选路径
	 */
	public Pvolume getIsvalidVolumeName() {
		return (Pvolume) new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				String volumepath = "";
				PvolumeDaoImp impl = new PvolumeDaoImp();
				Pvolume pvolume = new Pvolume();
				List<?> list = new ArrayList<>();
				// If several rows are flagged, the first one returned is used. If none is flagged,
				// the fresh empty Pvolume above is returned instead of null.
				String sql = " from Pvolume p " + " where p.isvalid = 1";
				list = impl.findEntities(sql);
				if (list != null && list.size() > 0) {
					pvolume = (Pvolume) list.get(0);
				}
				return pvolume;
			}
		});

	}

	/**
	 * 
	 * @return 服务端附件路径，目录不存在时创建
	 */
	public Pvolume getIsvalidVolumeNameInServerEnv() {
		// 得到当前项目所在路径
		String userDir = System.getProperty("user.dir");
		// linux /windows 环境判断
		String fileSeparator = System.getProperty("file.separator");
		// Does not touch the database. Builds the attachments folder under the working directory,
		// so /opt/app with "/" gives /opt/app/attachments/, and only the path is set.
		Pvolume res = new Pvolume();
		res.setPath(userDir + fileSeparator + "attachments" + fileSeparator);

		// 判断当前目标地址是否存在
		File f = new File(res.getPath());
		// Creates the folder and any missing parents the first time it is needed.
		if (!f.exists()) {
			f.mkdirs();
		}
		return res;
	}

	/**
	 * 
	 * @param id
	 * @return 用id查询Pvolume
	 */
	public Pvolume getProlumeById(final String id) {
		return (Pvolume) new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				PvolumeDaoImp impl = new PvolumeDaoImp();
				return impl.getById(id);
			}
		});

	}

	/**
	 * 拼接分页sql
	 * 
	 * @param sql
	 *            普通sql
	 * @return 分页sql
	 */
	public String getPageSQL(String sql, int pageSize, int pageIndex) {
		// A page index of zero or below is treated as 1. Page p of size s covers rows (p-1)*s+1 to
		// p*s, so page 3 of size 20 gives rows 41 to 60.
		if (pageIndex <= 0) {
			pageIndex = 1;
		}
		int startRownum = ((pageIndex - 1) * pageSize) + 1;
		int endRownum = pageIndex * pageSize;

		// ROWNUM is assigned in the inner select after the ordered query runs, and the outer
		// select filters on the RN alias so that both bounds apply.
		String partionSql = "SELECT * FROM( " + "\tSELECT A.*,ROWNUM RN FROM( " + sql + "\t) A " + ") WHERE RN <= "
				+ endRownum + " AND RN >= " + startRownum;
		return partionSql;
	}
	/**
	 * 保存pvolume用户关系
	 * 
	 * @param pvolumeId
	 *            卷ID
	 * @param userIds
	 *            用户ID
	 * @return
	 */
	public boolean savePvolumUser(final String pvolumeId, final String[] userIds) {
		return (Boolean) new HibernateTemplate().runExt(new HibernateCallbackExt() {
			public Object execute(Connection conn) throws HibernateException, SQLException {

				// Existing links for this volume are removed first, so the inserts that follow
				// replace the user list rather than add to it.
				String sql = "delete pluserpvolume up where up.plpvolumeuid = ? ";
				PreparedStatement pstmt = null;
				PreparedStatement pstmt1 = null;
				try {
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, pvolumeId);
					pstmt.execute();
				} catch (SQLException e) {
					// A failure of the delete is printed, and the inserts still run.
					e.printStackTrace();
				} finally {
					if (pstmt != null) {
						pstmt.close();
					}
				}
				try {
					// Binds the user id first and the volume id second, relying on the table's
					// column order because no column list is given.
					String hql = "insert into pluserpvolume values (? , ?)";
					pstmt1 = conn.prepareStatement(hql);
					for (int i = 0; i < userIds.length; i++) {
						pstmt1.setString(1, userIds[i]);
						pstmt1.setString(2, pvolumeId);
						pstmt1.execute();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					// An insert failure is rethrown to runExt after it is printed.
					throw e;
				} finally {
					if (pstmt1 != null) {
						pstmt1.close();
					}
				}
				return true;
			}
		});
	}
	public Pvolume selectPvolume(final String id) {
		return  (Pvolume) new HibernateTemplate().run(new HibernateCallback() {

			@Override
			public Object execute() throws HibernateException {
				PvolumeDaoImp impl = new PvolumeDaoImp();
				// Looks the volume up by id through a named-parameter HQL query, rather than the
				// primary-key get that getProlumeById uses.
				String hsql = "from Pvolume plvolume where plvolume.id = :id";
				return impl.findEntity(hsql, "id", id);
			}
		});
	}
}
