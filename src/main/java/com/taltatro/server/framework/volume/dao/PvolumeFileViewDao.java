/*
 * Declares the data-access contract for PvolumeFileView records, keyed by String ids.
 */
package com.taltatro.server.framework.volume.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;

public interface PvolumeFileViewDao extends   GenericDao<PvolumeFileView, String> {

}
