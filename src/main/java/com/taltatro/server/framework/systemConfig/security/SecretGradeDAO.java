package com.taltatro.server.framework.systemConfig.security;

import com.taltatro.server.base.persistence.dao.GenericDao;

/**
 * 密级数据库操作
 *
 */
public interface SecretGradeDAO extends GenericDao<SecretGrade,String> {
}
