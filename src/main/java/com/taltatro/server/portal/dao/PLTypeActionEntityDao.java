package com.taltatro.server.portal.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.portal.entity.PLTypeActionEntity;

/**
 *描述：用于类型管理的动作数据库访问层
 */
public interface PLTypeActionEntityDao extends
		GenericDao<PLTypeActionEntity, String> {

}
