/*
 * Keeps the buttons of each table ordered by plseq, and keeps the role bitmasks in plroleright in
 * step with those sequences. Save and update shift colliding buttons up by one and collect
 * old-to-new sequence pairs. updateButtonAccess then rewrites every role row for the table so each
 * access bit follows its button. The delete methods first remove the button's command parameters,
 * and the object delete refuses to run while child buttons exist. Most methods use the shared
 * Hibernate session, and getInstance hands out one shared instance whose writing methods
 * synchronize on it.
 */
package com.taltatro.server.portal.service;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.portal.dao.impl.PLTabButtonEntityDaoImpl;
import com.taltatro.server.portal.entity.PLTabButtonEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class PLTabButtonEntityService extends BaseService {

	private static PLTabButtonEntityService instance = null;

	private PLTabButtonEntityService() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PLTabButtonEntityService getInstance() {
		if (instance == null)
			instance = new PLTabButtonEntityService();
		return instance;
	}

	/**
	 * Insertion shifts every other button of the same table at or after the new sequence up by one,
	 * moving each one's access bit along, then stores the button. Returns true or rethrows.
	 */
	public synchronized boolean savePLTabButtonEntity(PLTabButtonEntity obj) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();

			StringBuilder sqloid = new StringBuilder();
			// The table oid is bound as a parameter and the sequence is appended as a number,
			// selecting the rows that sit at or after the insert point.
			sqloid.append("select * from pltabbutton t where t.pltableoid = ?");
			sqloid.append(" and t.plseq >= ");
			sqloid.append(obj.getPlSeq());
			List<PLTabButtonEntity> loadAll = daoImpl.findEntites(sqloid.toString(),
					new Object[] { obj.getPlTableOId() }, "", PLTabButtonEntity.class);
			List<int[]> moves = new ArrayList<int[]>();
			if (loadAll != null && !loadAll.isEmpty()) {
				// Rows come back in no set order. That is fine, because the bits all move at once.
				for (PLTabButtonEntity plTabButtonEntity : loadAll) {
					// When the button already exists, its own row is skipped so that it is not
					// shifted along with the others.
					if (plTabButtonEntity.getPlOId().equals(obj.getPlOId()))
						continue;
					int oldSeq = plTabButtonEntity.getPlSeq();
					plTabButtonEntity.setPlSeq((short) (plTabButtonEntity.getPlSeq() + 1));
					daoImpl.update(plTabButtonEntity);
					// Inserting at 2 over buttons at 2 and 3 records the moves (2,3) and (3,4).
					moves.add(new int[] { oldSeq, oldSeq + 1 });
				}
			}
			// With no moves every role row is still rewritten, but each keeps its value.
			updateButtonAccess(obj.getPlTableOId(), moves);

			// For an existing id, the fields of obj are copied onto the loaded instance and that
			// instance is saved; otherwise obj itself is saved.
			PLTabButtonEntity btn = (PLTabButtonEntity) daoImpl.getById(obj.getPlOId());
			if (btn == null) {
				daoImpl.saveOrUpdate(obj);
			} else {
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

			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Rewrites the right value of every role-right row for this table so the bit for each move's
	 * move[0] moves to move[1]. It does nothing when no rows match.
	 */
	private void updateButtonAccess(String pltableoid, List<int[]> moves) {
		Session session = HibernateSessionFactory.getSession();
		// Role rows are matched by plfuncoid against the table oid, so one row holds the bits for
		// every button of that table.
		String sql = "select ploid,plrightvalue from plroleright where plfuncoid = ?";
		SQLQuery query = session.createSQLQuery(sql);
		query.setString(0, pltableoid);
		List<?> list = query.list();
		if (list.size() <= 0)
			return;
		for (int i = 0; i < list.size(); i++) {
			Object[] row = (Object[]) list.get(i);
			String ploid = (String) row[0];
			// The numeric column is read as a BigDecimal and narrowed to a long.
			BigDecimal value = (BigDecimal) row[1];
			long rightValue = value.longValue();
			// Sequence n is bit 2^n of the right value. Moving seq 2 to 3 makes 5 into 9, and a role
			// without bit 2 keeps its value. The long holds exact bits only for sequences 0 to 62.
			long newValue = rightValue;
			// Every source bit is cleared before any target bit is set. With moves (2,3) and (3,4)
			// and value 12, clearing gives 0 and setting bits 3 and 4 gives 24; moving one pair at
			// a time would lose bit 3.
			for (int[] move : moves) {
				newValue &= ~(1L << move[0]);
			}
			for (int[] move : moves) {
				// The test reads the original rightValue, so a bit set earlier in this loop is
				// never taken as a source.
				if ((rightValue & (1L << move[0])) != 0) {
					newValue |= 1L << move[1];
				}
			}
			SQLQuery update = session.createSQLQuery("update plroleright set plrightvalue = ? where ploid = ?");
			update.setLong(0, newValue);
			update.setString(1, ploid);
			update.executeUpdate();
		}
	}

	/**
	 * Stores the buttons as given, with no sequence shifting and no change to access bits.
	 */
	public synchronized boolean bacthSavePLTabButtonEntity(PLTabButtonEntity objs[]) throws Throwable {

		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
			List<PLTabButtonEntity> list = new ArrayList<PLTabButtonEntity>();
			// Writes every 200 buttons; the rest go out after the loop, and that final list is
			// empty when the count is a multiple of 200.
			int batchNum = 200;
			for (int i = 0; i < objs.length; i++) {
				list.add(objs[i]);
				if ((i + 1) % batchNum == 0) {
					daoImpl.saveOrUpdateAll(list);
					list = new ArrayList<PLTabButtonEntity>();
				}
			}
			daoImpl.saveOrUpdateAll(list);
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

	public synchronized boolean updatePLTabButtonEntity(PLTabButtonEntity obj) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();

			StringBuilder sql = new StringBuilder();
			sql.append("select * from pltabbutton t where t.pltableoid = ?");
			sql.append(" and t.plseq = ");
			sql.append(obj.getPlSeq());
			sql.append(" and t.ploid != ?");

			sql = new StringBuilder();
			sql.append("select * from pltabbutton t where t.pltableoid = ?");
			sql.append(" and t.plseq >= ");
			sql.append(obj.getPlSeq());
			sql.append(" and t.ploid != ?");

			Session session = HibernateSessionFactory.getSession();
			// The stored sequence is read before the update so that the button's own move from old
			// to new can be recorded; an unknown oid records no move.
			String oldsql = "select plseq from pltabbutton where ploid = ?";
			SQLQuery query = session.createSQLQuery(oldsql);
			query.setString(0, obj.getPlOId());
			List<?> list = query.list();
			List<int[]> moves = new ArrayList<int[]>();
			if (list.size() > 0) {
				BigDecimal value = (BigDecimal) list.get(0);
				moves.add(new int[] { value.intValue(), obj.getPlSeq() });
			}
			// Loads the other buttons at or after the new sequence before obj is written.
			List<PLTabButtonEntity> loadAll = daoImpl.findEntites(sql.toString(),
					new Object[] { obj.getPlTableOId(), obj.getPlOId() }, "", PLTabButtonEntity.class);
			daoImpl.update(obj);

			// Even with no neighbours to shift, the button's own bit is still moved.
			if (loadAll == null || loadAll.isEmpty()) {
				updateButtonAccess(obj.getPlTableOId(), moves);
				return true;
			}
			// Ascending order handles the lowest sequences first, so a shift can push the next
			// button up in turn.
			Collections.sort(loadAll, new Comparator<PLTabButtonEntity>() {
				public int compare(PLTabButtonEntity a, PLTabButtonEntity b) {
					return a.getPlSeq() - b.getPlSeq();
				}
			});
			for (PLTabButtonEntity plTabButtonEntity : loadAll) {
				StringBuilder sqlsec = new StringBuilder();
				sqlsec.append("select * from pltabbutton t where t.pltableoid = ?");
				sqlsec.append(" and t.plseq = ");
				sqlsec.append(plTabButtonEntity.getPlSeq());
				sqlsec.append(" and t.ploid != ?");

				List<PLTabButtonEntity> loadAlls = daoImpl.findEntites(sqlsec.toString(),
						new Object[] { plTabButtonEntity.getPlTableOId(), plTabButtonEntity.getPlOId() }, "",
						PLTabButtonEntity.class);
				// A button moves only when another row holds its sequence, so a gap stops the
				// shifting: a lone button at 5 stays where it is.
				if (loadAlls.size() != 0) {
					int oldSeq = plTabButtonEntity.getPlSeq();
					plTabButtonEntity.setPlSeq((short) (plTabButtonEntity.getPlSeq() + 1));
					daoImpl.update(plTabButtonEntity);
					moves.add(new int[] { oldSeq, oldSeq + 1 });
				}
			}
			// The own move and all the shifts are applied to the role rows together.
			updateButtonAccess(obj.getPlTableOId(), moves);
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

	public synchronized boolean deletePLTabButtonEntity(PLTabButtonEntity obj) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();

			StringBuilder sql = new StringBuilder();
			// Any button naming this one as its parent makes the method return false without
			// deleting anything.
			sql.append("select * from pltabbutton t where t.plparentoid = ?");

			List<PLTabButtonEntity> loadAll = daoImpl.findEntites(sql.toString(), new Object[] { obj.getPlOId() },
					"", PLTabButtonEntity.class);

			if (loadAll != null && !loadAll.isEmpty()) {
				return false;
			}

			Session session = HibernateSessionFactory.getSession();
			// Command parameter rows keyed by this button's oid are removed before the button
			// itself; sequences and access bits are left as they are.
			SQLQuery deleteParams = session
					.createSQLQuery("delete from plcommandparameter t where t.plcommandoid = ?");
			deleteParams.setString(0, obj.getPlOId());
			deleteParams.executeUpdate();

			daoImpl.delete(obj);
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Unlike the object delete, this runs without synchronization and without the child check, and
	 * it returns true even when the id is not found.
	 */
	public boolean deletePLTabButtonEntityById(String id) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();

			PLTabButtonEntity obj = (PLTabButtonEntity) daoImpl.getById(id);
			if (obj != null) {
				Session session = HibernateSessionFactory.getSession();
				SQLQuery deleteParams = session
						.createSQLQuery("delete from plcommandparameter t where t.plcommandoid = ?");
				deleteParams.setString(0, obj.getPlOId());
				deleteParams.executeUpdate();
				// The parameter delete is flushed before the button is deleted.
				daoImpl.flush();

				daoImpl.delete(obj);
			}
			return true;
		} catch (Throwable e) {
			throw e;
		}
	}

	public PLTabButtonEntity getPLTabButtonEntityById(String plOId) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
			return (PLTabButtonEntity) daoImpl.getById(plOId);
		} catch (Throwable e) {
			throw e;
		}
	}

	public List<PLTabButtonEntity> getPLTabButtonEntitysByTableOId(String plTableOId) throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
			Session session = HibernateSessionFactory.getSession();
			List<PLTabButtonEntity> list = session
					.createQuery("from PLTabButtonEntity where plTableOId = :plTableOId order by plSeq")
					.setString("plTableOId", plTableOId).list();
			// An oid map of this table's buttons lets each parent reference be checked.
			Map<String, PLTabButtonEntity> mapBtn = new HashMap<String, PLTabButtonEntity>();
			for (PLTabButtonEntity btn : list) {
				mapBtn.put(btn.getPlOId(), btn);
			}

			List<PLTabButtonEntity> listNew = new ArrayList<PLTabButtonEntity>();
			// Buttons with no parent, and buttons whose parent is in this table, are returned in
			// plSeq order. Any other button is deleted as a side effect of the read.
			for (PLTabButtonEntity btn : list) {
				if (btn.getPlParentOid() == null || btn.getPlParentOid().equals("")) {
					listNew.add(btn);
				} else {
					if (mapBtn.containsKey(btn.getPlParentOid()) == true) {
						listNew.add(btn);
					} else {
						daoImpl.delete(btn);
					}
				}
			}
			return listNew;
		} catch (Throwable e) {
			throw e;
		}
	}

	public List<PLTabButtonEntity> getPLTabButtonEntitysByActionOId(String plActionOid) throws Throwable {
		try {
			Session session = HibernateSessionFactory.getSession();
			List<PLTabButtonEntity> list = session
					.createQuery("from PLTabButtonEntity where plActionOId = :plActionOId order by plSeq")
					.setString("plActionOId", plActionOid).list();
			return list;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Returns true when any page definition holds both a templateId element equal to name and a
	 * showType (type 0) or linkType (type 1) element equal to typeName.
	 */
	public boolean judgeUpdateButton(int type, String name, String typeName) {
		boolean flag = false;
		Session session = HibernateSessionFactory.getSession();

		String judgeType = "";
		if (type == 0) {

			judgeType = "showType";

		} else if (type == 1) {
			judgeType = "linkType";
		}
		StringBuffer sql = new StringBuffer("select t.ploid from plpagedefination t where");

		// dbms_lob.instr searches the definition text for the whole tag, built by concatenating
		// the bound value inside it.
		sql.append(" dbms_lob.instr(t.pldefination,'<templateId>' || ? || '</templateId>',1,1 )>0  ");

		sql.append("and dbms_lob.instr(t.pldefination,'<").append(judgeType).append(">' || ? || '</")
				.append(judgeType).append(">',1,1 )>0 ");

		SQLQuery query = session.createSQLQuery(sql.toString());
		query.setString(0, name);
		query.setString(1, typeName);

		List<?> list = query.list();

		if (list != null && list.size() > 0) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Returns true when any plportalvi row of typeName has a prm text containing a JD_inObj
	 * element equal to id.
	 */
	public boolean judgeDeleteButton(String id, String typeName) {
		boolean flag = false;
		Session session = HibernateSessionFactory.getSession();
		StringBuffer sql = new StringBuffer("select t.id from plportalvi t where 1=1 ");
		sql.append("and dbms_lob.instr(t.prm,'<JD_inObj>' || ? || '</JD_inObj>',1,1 )>0  ");
		sql.append("and t.typename = ? ");

		SQLQuery queryList1 = session.createSQLQuery(sql.toString());
		queryList1.setString(0, id);
		queryList1.setString(1, typeName);
		List<?> resultList1 = queryList1.list();

		if (resultList1 != null && resultList1.size() > 0) {
			flag = true;
		}

		return flag;
	}

	public List<PLTabButtonEntity> getAllPLTabButtonEntitys() throws Throwable {
		try {
			PLTabButtonEntityDaoImpl daoImpl = new PLTabButtonEntityDaoImpl();
			// Lists the buttons of every table together, ordered only by plSeq.
			List<PLTabButtonEntity> list = daoImpl.findEntities("from PLTabButtonEntity order by plSeq");
			return list;
		} catch (Throwable e) {
			throw e;
		}
	}

}
