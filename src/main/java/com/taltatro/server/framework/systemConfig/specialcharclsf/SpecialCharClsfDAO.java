package com.taltatro.server.framework.systemConfig.specialcharclsf;

import com.taltatro.server.base.persistence.dao.GenericDao;

/**
 * 特殊字符分类信息DAO
 */
public interface SpecialCharClsfDAO extends GenericDao<SpecialCharClsf,String> {

}
