package com.taltatro.server.portal.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.portal.entity.PLActionEntity;

/**
 *描述：动作实体类接口
 */
public interface PLActionEntityDao extends
		GenericDao<PLActionEntity, String> {
	
}
