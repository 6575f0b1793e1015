package com.taltatro.server.framework.systemConfig.security;

import com.taltatro.server.base.persistence.dao.GenericDao;

/**
 * 机密级别数据库操作
 *
 */
public interface MachSecurityDAO extends GenericDao<MachSecurity,String> {
}
