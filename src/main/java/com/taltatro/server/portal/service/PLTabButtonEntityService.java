/*
 * Manages the buttons of a function (pltableoid), keeping their plseq order and the role
 * permission bits in plroleright in step. Saving or updating a button at a sequence pushes
 * conflicting buttons up by one and records each move as an old and new sequence pair.
 * updateButtonAccess then rewrites every role's right value so the bit for each sequence follows
 * its button. Deletes remove a button's command parameters first, and a read by table drops child
 * buttons whose parent is gone. The judge methods search page definitions and portal views for
 * references to a template or button.
 */
package com.taltatro.server.portal.service;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.portal.dao.impl.PLTabButtonEntityDaoImpl;
import com.taltatro.server.portal.entity.PLTabButtonEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 
 * 功能描述：按钮实体服务
 *
 */
public class PLTabButtonEntityService extends BaseService {
	/**
	 * Shared instance, created by the first getInstance call. The synchronized methods lock on it.
	 */
	private static PLTabButtonEntityService instance = null;

	private PLTabButtonEntityService() {
	}

	public static PLTabButtonEntityService getInstance() {
		if (instance == null) {
			instance = new PLTabButtonEntityService();
		}
		return instance;
	}

	/**
	 * 
	 * savePLTabButtonEntity(保存按钮数据)
	 * 
	 * @param obj
	 * @return
	 * @throws Throwable boolean
	 */
	public synchronized boolean savePLTabButtonEntity(PLTabButtonEntity obj) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();

			// Finds the other buttons of the same table at or after the requested sequence,
			// leaving out the button being saved.
			String sqloid = "select * from pltabbutton t where t.pltableoid = ? and t.plseq >= ? and t.ploid != ?";

			List<PLTabButtonEntity> loadAll = daoImpl.findEntitesBySQL(sqloid,
					new Object[] { obj.getPlTableOId(), obj.getPlSeq(), obj.getPlOId() }, "", PLTabButtonEntity.class);
			List<int[]> moves = new ArrayList<int[]>();
			if (loadAll != null && !loadAll.isEmpty()) {

				// Each one moves up by one, so saving at seq 2 with buttons at 2 and 3 moves them
				// to 3 and 4, recorded as {2,3} and {3,4}.
				for (PLTabButtonEntity plTabButtonEntity : loadAll) {
					int oldSeq = plTabButtonEntity.getPlSeq();
					plTabButtonEntity.setPlSeq((short) (plTabButtonEntity.getPlSeq() + 1));
					daoImpl.update(plTabButtonEntity);
					moves.add(new int[] { oldSeq, oldSeq + 1 });
				}
			}
			// Role bits are remapped for the shifted buttons before the saved button itself is
			// written.
			updateButtonAccess(obj.getPlTableOId(), moves);// 权限序号更新

			// A stored button with this OID gets the incoming values copied onto it; otherwise obj
			// is stored as a new row.
			PLTabButtonEntity btn = daoImpl.getById(obj.getPlOId());

			if (btn == null) {
				daoImpl.saveOrUpdate(obj);
			} else {

				// Fields not set below keep their stored values.
				btn.setPlTableOId(obj.getPlTableOId());
				btn.setPlPageOId(obj.getPlPageOId());
				btn.setPlActionOId(obj.getPlActionOId());
				btn.setPlLabel(obj.getPlLabel());
				btn.setPlDesc(obj.getPlDesc());
				btn.setPlSeq(obj.getPlSeq());
				btn.setPlAreaType(obj.getPlAreaType());
				btn.setPlCreateUser(obj.getPlCreateUser());
				btn.setPlModifyTime(obj.getPlModifyTime());
				btn.setPlModifyUser(obj.getPlModifyUser());
				btn.setPlLicensOrs(obj.getPlLicensOrs());
				btn.setPlParentOid(obj.getPlParentOid());
				btn.setDisplayMode(obj.getDisplayMode());
				btn.setIconPath(obj.getIconPath());
				btn.setAuthorization(obj.getAuthorization());
				daoImpl.saveOrUpdate(btn);
			}
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * updateButtonAccess(更新按钮权限，将权限值中每个move的序号move[0]对应的位移到move[1])
	 * 
	 * @param pltableoid
	 * @param moves void
	 */
	private void updateButtonAccess(String pltableoid, List<int[]> moves) {
		// Reads every role right row for the function, since each row holds one bit per button
		// sequence.
		Session session = HibernateSessionFactory.getSession();
		PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
		String sql = "select ploid,plrightvalue from plroleright where plfuncoid=?";

		SQLQuery query = session.createSQLQuery(sql);
		query.setParameter(0, pltableoid);
		List<?> list = query.list();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Object[] row = (Object[]) list.get(i);
				String ploid = (String) row[0];
				BigDecimal value = (BigDecimal) row[1];
				// plrightvalue is read as a BigDecimal and handled as a long, so sequence n stands
				// for bit n.
				long rightValue = value.longValue();
				// All bits move at once, each only where the role has it.
				long newValue = rightValue;
				for (int[] move : moves) {
					newValue &= ~(1L << move[0]);
				}
				for (int[] move : moves) {
					if ((rightValue & (1L << move[0])) != 0) {
						newValue |= 1L << move[1];
					}
				}
				// With no moves the value stays the same but the row is still rewritten. The OID
				// is bound as a parameter.
				String sql2 = "update plroleright set plrightvalue=" + newValue + " where ploid = ?";
				daoImpl.createSQLQuery(sql2, new String[] { ploid });
			}
		}
	}

	/**
	 * 
	 * bacthSavePLTabButtonEntity(批量保存按钮数据)
	 * 
	 * @param objs
	 * @return
	 * @throws Throwable boolean
	 */
	public synchronized boolean bacthSavePLTabButtonEntity(PLTabButtonEntity[] objs) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
			List<PLTabButtonEntity> list = new ArrayList<PLTabButtonEntity>();
			// Saves in chunks of 200, so 450 buttons are written at 200, at 400, and then the last
			// 50 by the call after the loop.
			int batchNum = 200;
			for (int i = 0; i < objs.length; i++) {
				list.add(objs[i]);

				if ((i + 1) % batchNum == 0) {
					daoImpl.saveOrUpdateAll(list);
					list = new ArrayList<PLTabButtonEntity>();
				}
			}
			// Writes the remainder. When the count is a multiple of 200 this list is empty.
			daoImpl.saveOrUpdateAll(list);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * updatePLTabButtonEntity(按钮数据更新)
	 * 
	 * @param obj
	 * @return
	 * @throws Throwable boolean
	 */
	public synchronized boolean updatePLTabButtonEntity(PLTabButtonEntity obj) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();

			String sqlequl = "select * from pltabbutton t where t.pltableoid = ? and t.plseq = ? and t.ploid != ?";

			String sqloid = "select * from pltabbutton t where t.pltableoid = ? and t.plseq >= ? and t.ploid != ? order by t.plseq";

			// 更新权限值
			Session session = HibernateSessionFactory.getSession();
			// The stored sequence is read before the update, so the first move takes this button's
			// bit from its old sequence to its new one.
			String oldsql = "select plseq from pltabbutton where ploid=?";
			SQLQuery query = session.createSQLQuery(oldsql);
			query.setParameter(0, obj.getPlOId());
			List<?> list = query.list();
			List<int[]> moves = new ArrayList<int[]>();
			if (list.size() > 0) {
				BigDecimal value = (BigDecimal) list.get(0);
				moves.add(new int[] { value.intValue(), obj.getPlSeq() });
			}

			// Candidates are loaded ordered by sequence, before obj is written.
			List<PLTabButtonEntity> loadAll = daoImpl.findEntitesBySQL(sqloid,
					new Object[] { obj.getPlTableOId(), obj.getPlSeq(), obj.getPlOId() }, "",
					PLTabButtonEntity.class);

			// obj is written before the shift loop, so the check below can find it at its new
			// sequence.
			daoImpl.update(obj);

			if (loadAll != null && !loadAll.isEmpty()) {

				for (PLTabButtonEntity plTabButtonEntity : loadAll) {

					String sqlsec = "select * from pltabbutton t where t.pltableoid = ? and t.plseq = ? and t.ploid != ?";
					// A button moves only when another row holds its sequence at that moment. If
					// obj moves to 2 and buttons sit at 2 and 5, only the one at 2 shifts.
					List<PLTabButtonEntity> loadAlls = daoImpl.findEntitesBySQL(sqlsec,
							new Object[] { plTabButtonEntity.getPlTableOId(), plTabButtonEntity.getPlSeq(),
									plTabButtonEntity.getPlOId() },
							"", PLTabButtonEntity.class);
					if (loadAlls.size() != 0) {

						int oldSeq = plTabButtonEntity.getPlSeq();
						plTabButtonEntity.setPlSeq((short) (plTabButtonEntity.getPlSeq() + 1));
						daoImpl.update(plTabButtonEntity);
						moves.add(new int[] { oldSeq, oldSeq + 1 });

					}
				}
			}
			// The moves are obj's own change plus every shift made in the loop.
			updateButtonAccess(obj.getPlTableOId(), moves);

		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * deletePLTabButtonEntity(删除按钮数据，存在子按钮时不删除并返回false)
	 * 
	 * @param obj
	 * @return
	 * @throws Throwable boolean
	 */
	public synchronized boolean deletePLTabButtonEntity(PLTabButtonEntity obj) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
			// Child buttons point to their parent through plparentoid.
			String sql = "select * from pltabbutton t where t.plparentoid = ?";
			List<PLTabButtonEntity> loadAll = daoImpl.findEntitesBySQL(sql, new Object[] { obj.getPlOId() }, "",
					PLTabButtonEntity.class);
			// Any child stops the delete, and false is returned with nothing removed.
			if (loadAll != null && !loadAll.isEmpty()) {
				return false;
			}
			// 同时删除按钮中的参数;
			String sql2 = "delete from plcommandparameter t where t.plcommandoid = ?";
			daoImpl.createSQLQuery(sql2, new String[] { obj.getPlOId() });
			daoImpl.delete(obj);
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * deletePLTabButtonEntityById(按钮ID删除数据)
	 * 
	 * @param id
	 * @return
	 * @throws Throwable boolean
	 */
	public boolean deletePLTabButtonEntityById(String id) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
			PLTabButtonEntity obj = daoImpl.getById(id);
			// Unlike deletePLTabButtonEntity there is no child check here, and an unknown id still
			// returns true.
			if (obj != null) {
				// 同时删除按钮参数
				String sql = "delete from plcommandparameter t where t.plcommandoid = ?";
				daoImpl.createSQLQuery(sql, new String[] { obj.getPlOId() });
				daoImpl.flush();
				daoImpl.delete(obj);
			}
		} catch (Throwable e) {
			throw e;
		}
		return true;
	}

	/**
	 * 
	 * getPLTabButtonEntityById(根据ID获取按钮)
	 * 
	 * @param plOId
	 * @return
	 * @throws Throwable PLTabButtonEntity
	 */
	public PLTabButtonEntity getPLTabButtonEntityById(String plOId) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
			return daoImpl.getById(plOId);
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * 
	 * getPLTabButtonEntitysByTableOId(根据功能OID获取对应的按钮数据，父按钮不存在的子按钮会被删除)
	 * 
	 * @param plTableOId
	 * @return
	 * @throws Throwable List<PLTabButtonEntity>
	 */
	public List<PLTabButtonEntity> getPLTabButtonEntitysByTableOId(String plTableOId) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
			List<PLTabButtonEntity> list = daoImpl
					.findEntities("from PLTabButtonEntity where plTableOId = '" + quoteLiteral(plTableOId)
							+ "' order by plSeq");
			// Buttons are indexed by OID so each parent can be looked up among this table's
			// buttons.
			Map<String, PLTabButtonEntity> mapBtn = new HashMap<String, PLTabButtonEntity>();
			for (PLTabButtonEntity btn : list) {
				mapBtn.put(btn.getPlOId(), btn);
			}
			List<PLTabButtonEntity> listNew = new ArrayList<PLTabButtonEntity>();
			for (PLTabButtonEntity btn : list) {
				// A button is kept if it has a null or empty parent, or if its parent is in this
				// table's list. Otherwise it is deleted from storage and left out of the result.
				if (btn.getPlParentOid() == null || btn.getPlParentOid().equals("")) {
					listNew.add(btn);
				} else if (mapBtn.containsKey(btn.getPlParentOid())) {
					listNew.add(btn);
				} else {
					daoImpl.delete(btn);
				}
			}
			return listNew;
		} catch (Throwable e) {
			throw e;
		}

	}

	/**
	 * 
	 * getPLTabButtonEntitysByActionOId(根据动作OID获取对应的按钮数据)
	 * 
	 * @param plActionOid
	 * @return
	 * @throws Throwable List<PLTabButtonEntity>
	 */
	public List<PLTabButtonEntity> getPLTabButtonEntitysByActionOId(String plActionOid) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
			List<PLTabButtonEntity> list = daoImpl
					.findEntities("from PLTabButtonEntity where plActionOId = '" + quoteLiteral(plActionOid)
							+ "' order by plSeq");
			return list;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Doubles single quotes for HQL literals and passes null through.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 
	 * judgeUpdateButton(更新按钮根据条件关联页面的模板对应的按钮是否在使用)
	 * 
	 * @param type
	 * @param name
	 * @param typeName
	 * @return boolean
	 */
	public boolean judgeUpdateButton(int type, String name, String typeName) {
		boolean flag = false;
		Session session = HibernateSessionFactory.getSession();
		String judgeType = "";
		// 0 searches showType tags, 1 searches linkType tags, and any other type leaves the tag
		// name empty.
		if (type == 0) {
			judgeType = "showType";
		} else if (type == 1) {
			judgeType = "linkType";
		}
		StringBuffer sql = new StringBuffer("select t.ploid from plpagedefination t where")
				.append(" dbms_lob.instr(t.pldefination,?,1,1 )>0  ")
				.append("and dbms_lob.instr(t.pldefination,?,1,1 )>0 ");
		SQLQuery query = session.createSQLQuery(sql.toString());
		// For example, template "t1" is searched for as "<templateId>t1</templateId>".
		query.setParameter(0, "<templateId>" + name + "</templateId>");
		query.setParameter(1, "<" + judgeType + ">" + typeName + "</" + judgeType + ">");
		List<?> list = query.list();
		// True when at least one page definition matches.
		if (list != null && list.size() > 0) {
			flag = true;
		}
		return flag;

	}

	/**
	 * 
	 * judgeDeleteButton(根据按钮ID和类型名判断按钮是否被引用)
	 * 
	 * @param id
	 * @param typeName
	 * @return boolean
	 */
	public boolean judgeDeleteButton(String id, String typeName) {
		boolean flag = false;
		Session session = HibernateSessionFactory.getSession();
		StringBuffer sql = new StringBuffer("select t.id from plportalvi t where 1=1 ")
				.append("and dbms_lob.instr(t.prm,?,1,1 )>0  ")
				.append("and t.typename = ? ");
		SQLQuery query = session.createSQLQuery(sql.toString());
		// Matches portal views whose prm contains the id inside JD_inObj tags and whose typename
		// equals the given one.
		query.setParameter(0, "<JD_inObj>" + id + "</JD_inObj>");
		query.setParameter(1, typeName);
		List<?> list = query.list();
		if (list != null && list.size() > 0) {
			flag = true;
		}
		return flag;

	}

	/**
	 * 
	 * getAllPLTabButtonEntitys(获取所有的按钮实体数据)
	 * 
	 * @return
	 * @throws Throwable List<PLTabButtonEntity>
	 */
	public List<PLTabButtonEntity> getAllPLTabButtonEntitys() throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
			List<PLTabButtonEntity> list = daoImpl.findEntities("from PLTabButtonEntity ");
			return list;
		} catch (Throwable e) {
			throw e;
		}
	}

}
