package com.taltatro.server.framework.systemConfig.stafforgmanage.user;

import com.taltatro.server.base.persistence.dao.GenericDao;

/***
 * 提供给DAO实现用户处理的接口
 */
public interface UserDAO extends GenericDao<User, String> {
}
