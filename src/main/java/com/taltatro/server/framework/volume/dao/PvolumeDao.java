/*
 * Declares the data-access contract for Pvolume entities, keyed by String ids.
 */
package com.taltatro.server.framework.volume.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface PvolumeDao extends   GenericDao<Pvolume, String> {

}
