/*
 * Service for the links between a type name and an action oid stored in PLTYPEACTION. Save, delete
 * and list pass straight to the link DAO. deletePLTypeActionEntityByTypeAndAction loads every link
 * for one pair and deletes each in turn. getAllPLActionEntityByType joins the actions to those
 * links to find the actions of a type. getInstance hands out one shared instance.
 */
package com.taltatro.server.portal.service;

import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.portal.dao.impl.PLActionEntityDaoImpl;
import com.taltatro.server.portal.dao.impl.PLTypeActionEntityDaoImpl;
import com.taltatro.server.portal.entity.PLActionEntity;
import com.taltatro.server.portal.entity.PLTypeActionEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class PLTypeActionEntityService extends BaseService {
    private DateFormat dFormat;

    private static PLTypeActionEntityService instance = null;

    private PLTypeActionEntityService() {
        dFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PLTypeActionEntityService getInstance() {
        if (instance == null) {
            instance = new PLTypeActionEntityService();
        }

        return instance;
    }

    public boolean savePLTypeActionEntity(PLTypeActionEntity obj) throws Throwable {
        try {
            PLTypeActionEntityDaoImpl daoImpl = new PLTypeActionEntityDaoImpl();
            daoImpl.saveOrUpdate(obj);
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Deletes the given type-action link row, not an action.
     */
    public boolean deletePLActionEntity(PLTypeActionEntity obj) throws Throwable {
        try {
            PLTypeActionEntityDaoImpl daoImpl = new PLTypeActionEntityDaoImpl();
            daoImpl.delete(obj);
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    public List<PLTypeActionEntity> getAllTypeAction() throws Throwable {
        try {
            PLTypeActionEntityDaoImpl daoImpl = new PLTypeActionEntityDaoImpl();
            return daoImpl.loadAll();
        } catch (Throwable e) {
            throw e;
        }
    }

    public boolean deletePLTypeActionEntityByTypeAndAction(String type, String actionoId) throws Throwable {
        try {
            PLTypeActionEntityDaoImpl daoImpl = new PLTypeActionEntityDaoImpl();

            StringBuilder sql = new StringBuilder();
            sql.append("select t.* from PLTYPEACTION t where t.typeName=? and t.actionoid=?");

            // The type name and action oid are bound as parameters; a list that is null or empty
            // deletes nothing.
            List<PLTypeActionEntity> loadAll = daoImpl.findEntites(sql.toString(), new Object[] { type, actionoId }, "",
                    PLTypeActionEntity.class);
            if (loadAll != null && loadAll.size() > 0) {
                for (PLTypeActionEntity action : loadAll) {
                    daoImpl.delete(action);
                }
            }
            // Returns true whether or not any link matched.
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    public List<PLActionEntity> getAllPLActionEntityByType(String type) throws Throwable {
        try {
            PLActionEntityDaoImpl daoImpl = new PLActionEntityDaoImpl();
            StringBuilder sql = new StringBuilder();
            sql.append(
                    "select p.* from PLAction p, PLTYPEACTION t where p.ploid=t.actionoId and t.typeName=? order by p.plCode");
            List<PLActionEntity> loadAll = daoImpl.findEntites(sql.toString(), new Object[] { type }, "",
                    PLActionEntity.class);
            return loadAll;
        } catch (Throwable e) {
            throw e;
        }
    }
}
