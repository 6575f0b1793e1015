/*
 * Stores, updates, deletes and looks up tab page entities for the portal server. Saves, updates,
 * deletes and single lookups each create a new PLTabPageEntityDaoImpl. Three list queries instead
 * run HQL or native SQL on the session from HibernateSessionFactory. Every data method rethrows
 * any Throwable unchanged, so the boolean results are true whenever no exception occurs. Callers
 * reach the methods through getInstance.
 */
package com.taltatro.server.portal.service;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.portal.dao.impl.PLTabPageEntityDaoImpl;
import com.taltatro.server.portal.entity.PLTabPageEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Singleton service for tab pages; each call works through a fresh DAO.
 */
public class PLTabPageEntityService extends BaseService {

    /**
     * Holds the instance created by the first getInstance call and returned on every later call.
     */
    private static PLTabPageEntityService instance = null;

    /**
     * Private, so code outside the class can only get the object through getInstance.
     */
    private PLTabPageEntityService() {

    }

    public static PLTabPageEntityService getInstance() {
        if (instance == null)
            instance = new PLTabPageEntityService();
        return instance;
    }

    /**
     * Delegates to the DAO's saveOrUpdate and returns true unless that call throws.
     */
    public boolean savePLTabPageEntity(PLTabPageEntity obj) throws Throwable {
        try {
            PLTabPageEntityDaoImpl daoImpl = new PLTabPageEntityDaoImpl();
            daoImpl.saveOrUpdate(obj);
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    public boolean batchSavePLTabPageEntity(PLTabPageEntity[] objs) throws Throwable {

        try {
            PLTabPageEntityDaoImpl daoImpl = new PLTabPageEntityDaoImpl();
            List<PLTabPageEntity> list = new ArrayList<PLTabPageEntity>();
            int batchNum = 200;
            // Chunks of 200, as in the button batch save. A length that is a multiple of 200,
            // including 0, ends with an empty call.
            for (int i = 0; i < objs.length; i++) {
                list.add(objs[i]);
                // With 450 objects the check fires at i = 199 and i = 399, sending two lists of
                // 200. The call after the loop then sends the remaining 50.
                if ((i + 1) % batchNum == 0) {
                    daoImpl.saveOrUpdateAll(list);
                    // A new list is made rather than clearing the old one, so the list already
                    // handed to the DAO is left as it was.
                    list = new ArrayList<PLTabPageEntity>();
                }
            }
            daoImpl.saveOrUpdateAll(list);
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    public boolean updatePLTabPageEntity(PLTabPageEntity obj) throws Throwable {
        try {
            PLTabPageEntityDaoImpl daoImpl = new PLTabPageEntityDaoImpl();

            // Only the fields listed below are copied onto a stored row. Others, such as creation
            // time and page definition id, keep their stored values.
            PLTabPageEntity objGet = daoImpl.getById(obj.getId());
            // When no stored row has obj's id, the incoming object is saved whole, including its
            // creation time and page definition id.
            if (objGet == null) {
                daoImpl.saveOrUpdate(obj);
            } else {
                objGet.setPlCode(obj.getPlCode());
                objGet.setPlName(obj.getPlName());
                objGet.setPlIsOpen(obj.getPlIsOpen());
                objGet.setPlLabel(obj.getPlLabel());
                objGet.setPlDesc(obj.getPlDesc());
                objGet.setPlSeq(obj.getPlSeq());
                objGet.setPlContextOId(obj.getPlContextOId());
                // The creator user is overwritten from obj even though the creation time keeps its
                // stored value.
                objGet.setPlCreateUser(obj.getPlCreateUser());
                objGet.setPlModifyTime(obj.getPlModifyTime());
                objGet.setPlModifyUser(obj.getPlModifyUser());
                objGet.setPlLicensOrs(obj.getPlLicensOrs());
                objGet.setPlOpenExpression(obj.getPlOpenExpression());
                objGet.setPlUIParser(obj.getPlUIParser());
                objGet.setPlExtAttr(obj.getPlExtAttr());
                // Saves the loaded row, not obj, so the fields that were not copied reach storage
                // with their stored values.
                daoImpl.saveOrUpdate(objGet);
            }
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    public boolean deletePLTabPageEntity(PLTabPageEntity obj) throws Throwable {
        try {
            PLTabPageEntityDaoImpl daoImpl = new PLTabPageEntityDaoImpl();
            // Passes obj to the DAO as given, without looking it up first as
            // deletePLTabPageEntityById does.
            daoImpl.delete(obj);
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns true even when no page has this id.
     */
    public boolean deletePLTabPageEntityById(String id) throws Throwable {
        try {
            PLTabPageEntityDaoImpl daoImpl = new PLTabPageEntityDaoImpl();

            // Looking the row up first means a missing id skips the delete instead of passing null
            // to the DAO.
            PLTabPageEntity obj = daoImpl.getById(id);
            if (obj != null) {
                daoImpl.delete(obj);
            }
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    public PLTabPageEntity getPLTabPageEntityById(String plOId) throws Throwable {
        try {
            PLTabPageEntityDaoImpl daoImpl = new PLTabPageEntityDaoImpl();
            // Returns the DAO result directly. The update and delete-by-id methods treat a null
            // from getById as no stored row.
            return daoImpl.getById(plOId);
        } catch (Throwable e) {
            throw e;
        }
    }

    public List<PLTabPageEntity> getPLTabPageEntitysByPageDefinationOId(String plPageDefinationOId) throws Throwable {
        try {
            // The session comes from HibernateSessionFactory and is not closed here, so the
            // returned entities stay tied to it.
            Session session = HibernateSessionFactory.getSession();
            List<PLTabPageEntity> list = session
                    .createQuery("from PLTabPageEntity where plPageDefinationOId = :plPageDefinationOId")
                    .setString("plPageDefinationOId", plPageDefinationOId).list();
            return list;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Tab pages whose layout has the given related type and code.
     */
    public List<PLTabPageEntity> getPLTabPageEntitysByTypeANDCode(String type, String code) throws Throwable {
        try {
            Session session = HibernateSessionFactory.getSession();

            SQLQuery sql = session.createSQLQuery("select * from PLTABPAGE t join PLUILAYOUT p"
                    + " on t.plPageDefinationOId = p.plOId where p.plRelatedType = ? and p.plCode = ?");
            // Positional parameters bind in order: index 0 is the layout's related type and index
            // 1 is its code.
            sql.setString(0, type);
            sql.setString(1, code);

            List list = sql.list();

            List<PLTabPageEntity> entityList = new ArrayList<PLTabPageEntity>();

            for (int i = 0; i < list.size(); i++) {
                // select * over the join puts PLTABPAGE columns first in table order. Indexes 0 to
                // 13 depend on that order, and later PLUILAYOUT columns are ignored. A null in
                // column 3 or 6 throws, since BigDecimal is unboxed. The entities are new objects,
                // not loaded through the session.
                PLTabPageEntity entity = new PLTabPageEntity();
                Object[] objs = (Object[]) list.get(i);
                entity.setPlOId((String) objs[0]);
                entity.setPlCode((String) objs[1]);
                entity.setPlName((String) objs[2]);
                // shortValue narrows the numeric column to a short.
                entity.setPlIsOpen(((BigDecimal) objs[3]).shortValue());
                entity.setPlLabel((String) objs[4]);
                entity.setPlDesc((String) objs[5]);
                entity.setPlSeq(((BigDecimal) objs[6]).shortValue());
                entity.setPlContextOId((String) objs[7]);
                entity.setPlCreateTime((Date) objs[8]);
                entity.setPlCreateUser((String) objs[9]);
                entity.setPlModifyTime((Date) objs[10]);
                entity.setPlModifyUser((String) objs[11]);
                entity.setPlLicensOrs((String) objs[12]);
                entity.setPlOpenExpression((String) objs[13]);
                // No setter is called for page definition id, UI parser or extended attribute, so
                // those fields keep whatever a new PLTabPageEntity starts with.
                entityList.add(entity);
            }

            return entityList;
        } catch (Throwable e) {
            throw e;
        }
    }

    public List<PLTabPageEntity> getTabPageByContextIdAndType(String contextId, int type) throws Throwable {
        try {
            // Uses the same factory session as the other query methods.
            Session session = HibernateSessionFactory.getSession();
            // type is an int, so the concatenated HQL can only carry digits there. contextId is
            // matched against the page definition id.
            List<PLTabPageEntity> list = session
                    .createQuery("from PLTabPageEntity where plPageDefinationOId = :contextId and areaType = "
                            + type + " order by plSeq")
                    .setString("contextId", contextId).list();
            return list;
        } catch (Throwable e) {
            throw e;
        }
    }

    public List<PLTabPageEntity> getAllTabPages() throws Throwable {
        try {
            PLTabPageEntityDaoImpl daoImpl = new PLTabPageEntityDaoImpl();
            // Loads every tab page through the DAO, ordered by ascending plSeq, with no filter.
            List<PLTabPageEntity> list = daoImpl.findEntities("from PLTabPageEntity order by plSeq");
            return list;
        } catch (Throwable e) {
            throw e;
        }
    }

}
