package com.taltatro.server.portal.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.portal.entity.PLActionClsEntity;

/**
 *描述：动作归类接口用于标识动作的归属
 */
public interface PLActionClsEntityDao extends
		GenericDao<PLActionClsEntity, String> {

}
