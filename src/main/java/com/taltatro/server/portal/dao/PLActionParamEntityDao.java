package com.taltatro.server.portal.dao;

import com.taltatro.server.base.persistence.dao.GenericDao;
import com.taltatro.server.portal.entity.PLActionParamEntity;

/**
 *描述：动作参数接口，类似按钮实体的参数设置
 */
public interface PLActionParamEntityDao extends
		GenericDao<PLActionParamEntity, String> {

}
