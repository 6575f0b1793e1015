/*
 * Serves user, department, role, password-strategy and combination data to callers as the Info
 * transfer types. Simple lookups read OrgCacheProvider, and the rest create a fresh service object
 * per call and convert the results with ObjectConvert or local helpers. Most write methods follow
 * one order: hand the caller's UserEntityInfo to the service with
 * UserEntityDelegate.setUserEntityToService, change the database, refresh the matching cache
 * (DeptCacheUtil, RoleCacheUtil, UserCacheUtil), then write an operation log through
 * LogRecordUtil.writeLog. Exceptions are usually replaced by a VCIError with a fixed numeric code,
 * so the original cause is lost unless it is logged first.
 */
package com.taltatro.server.framework.delegate;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.framework.data.CombinationInfo;
import com.taltatro.corba.framework.data.CombinationValueInfo;
import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.corba.framework.data.PasswordStrategyInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.framework.data.UserLogonInfo;
import com.taltatro.corba.log.data.LogType;
import com.taltatro.server.base.delegate.BaseDelegate;
import com.taltatro.server.base.delegate.UserEntityDelegate;
import com.taltatro.server.base.utility.LogHelper;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.cache.OrgCacheProvider;
import com.taltatro.server.common.ThreeDES;
import com.taltatro.server.framework.Logon.SessionInfo;
import com.taltatro.server.framework.cache.DeptCacheUtil;
import com.taltatro.server.framework.cache.RoleCacheUtil;
import com.taltatro.server.framework.cache.UserCacheUtil;
import com.taltatro.server.framework.interfac.SingleLogonInterface;
import com.taltatro.server.framework.interfac.TokenLogonInterface;
import com.taltatro.server.framework.systemConfig.stafforgmanage.combination.Combination;
import com.taltatro.server.framework.systemConfig.stafforgmanage.combination.CombinationService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.combination.CombinationValue;
import com.taltatro.server.framework.systemConfig.stafforgmanage.combination.CombinationValueService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.dept.Department;
import com.taltatro.server.framework.systemConfig.stafforgmanage.dept.DepartmentService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.passwordStrategy.PasswordStrategy;
import com.taltatro.server.framework.systemConfig.stafforgmanage.passwordStrategy.PasswordStrategyService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.role.Role;
import com.taltatro.server.framework.systemConfig.stafforgmanage.role.RoleService;
import com.taltatro.server.framework.systemConfig.stafforgmanage.session.VciSessionInfoDAOImpl;
import com.taltatro.server.framework.systemConfig.stafforgmanage.session.VciSessionInfoDO;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.User;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.UserLogon;
import com.taltatro.server.framework.systemConfig.stafforgmanage.user.UserService;
import com.taltatro.server.framework.utils.ObjectConvert;

import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps no state of its own beyond what BaseDelegate holds. The userEntityInfo field used by the
 * login methods comes from the constructor that takes a UserEntityInfo.
 */
public class RightManagementDelegate extends BaseDelegate {
	/**
	 * With this constructor the inherited userEntityInfo is left unset. The login logging in
	 * checkLogin then passes null, and LogRecordUtil fills in user name and IP from the current
	 * session.
	 */
	public RightManagementDelegate() {
	}

	public RightManagementDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
	}

	/**
	 * Reads the user from the organisation cache, not the database, so it behaves the same as
	 * fetchUserInfoByName.
	 */
	public UserInfo getUserObjectByUserName(String userName) throws VCIError {
		return OrgCacheProvider.getUser(userName);
	}

	/**
	 * 通过配置的外部令牌校验类登录系统
	 */
	public UserInfo loginByToken(String token) throws VCIError {
		// The config key "tokenLogonClass" names a class that implements TokenLogonInterface. When
		// it is absent or empty, token login is switched off and an empty UserInfo is returned
		// instead of an error.
		String tokenClass = new SystemCfgDelegate().getConfigValue("tokenLogonClass");
		UserInfo res = new UserInfo();

		try {
			if (null == tokenClass || tokenClass.equals("")) {
				return res;
			}

			Class<?> cls = Class.forName(tokenClass);
			if (cls == null) {
				return new UserInfo();
			}

			// The class needs a public no-argument constructor. A new instance is built for every
			// login, so the implementation keeps no state between calls.
			TokenLogonInterface logon = (TokenLogonInterface) cls.getConstructor().newInstance();
			if (logon == null) {
				return new UserInfo();
			}

			// verifyToken turns the token into a user name. A null or empty name means the token
			// was rejected, and the caller gets an empty UserInfo rather than an exception.
			String userName = logon.verifyToken(token);
			if (userName == null || userName.isEmpty()) {
				return new UserInfo();
			} else {
				// The user is then loaded from the cache by that name. A name the cache does not
				// know yields whatever OrgCacheProvider.getUser returns for it.
				res = fetchUserInfoByName(userName);
			}

			return res;
		} catch (Exception e) {
			// Any Exception, including a VCIError from the lookup, a missing class or a failed
			// cast, is logged and replaced by VCIError 120406.
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120406", new String[] {});
		} catch (Throwable e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120406", new String[] {});
		}
	}

	/**
	 * 校验账号密码：配置了外部登录类时由其校验用户是否存在，否则按用户缓存信息校验
	 */
	public UserInfo checkLogin(String userName, String password) throws VCIError {
		// The result starts as an empty UserInfo, so a failed check returns that object and not
		// null. Callers must tell success apart by the fields they read.
		UserInfo res = new UserInfo();

		try {
			// The config key "logonClass" chooses the branch. When it is empty, the password is
			// checked against the cached user. Otherwise an external SingleLogonInterface decides,
			// and no login log is written on that path.
			String logonClass = new SystemCfgDelegate().getConfigValue("logonClass");
			if (null == logonClass || logonClass.equals("")) {
				UserInfo ui = this.fetchUserInfoByName(userName);
				// A login is rejected when the user is missing, its status is not 0, or the cached
				// pwd differs from the given password. The password is compared exactly as passed,
				// so the caller must supply it in the same form the cache stores.
				if (ui == null || ui.status != 0 || !ui.pwd.equals(password)) {
					// The failure is recorded through saveLogoutLog with the text "登陆失败". With a
					// null userEntityInfo, the user name and IP come from the session.
					LogRecordUtil.saveLogoutLog("登陆失败", userEntityInfo);
				} else {
					res = ui;
					// A success log is written only on this cache-checked path, after the matched
					// user has been chosen as the result.
					LogRecordUtil.saveLoginLog(true, "登陆成功", userEntityInfo);
				}

				return res;
			}

			// The external class must implement SingleLogonInterface and have a public no-argument
			// constructor. A new instance is created for each call.
			Class<?> cls = Class.forName(logonClass);
			SingleLogonInterface logon = (SingleLogonInterface) cls.getConstructor().newInstance();
			// The external check only answers whether the user exists with that password. The
			// returned user data still comes from the cache.
			boolean rs = logon.verifyUserExist(userName, password);
			if (rs) {
				res = this.fetchUserInfoByName(userName);
			}
			return res;

		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120406", new String[] {});
		} catch (Throwable e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120406", new String[] {});
		}
	}

	/**
	 * 赋值到SessionInfo中
	 * 
	 * @param user
	 * @param sessionInfo
	 */
	private void copyUser2SessionInfo(User user, SessionInfo sessionInfo, String langCode) {
		// The user's database id is used both as the session's user oid and, further down, as its
		// portal id. The login name becomes the user id and the true name becomes the user name.
		sessionInfo.setUserOid(user.getId());
		sessionInfo.setUserId(user.getUserName());
		sessionInfo.setUserName(user.getTrueName());
		// Concatenating with an empty string turns the numeric user type into text. For example,
		// type 2 becomes "2".
		sessionInfo.setUsertype(user.getUserType() + "");
		sessionInfo.setUsertypeText("");
		// A missing secret grade is stored as an empty string, so the session never holds the text
		// "null".
		sessionInfo.setUserSecret(user.getSecretGrade() == null ? "" : user.getSecretGrade() + "");
		sessionInfo.setUserSecretText("");
		sessionInfo.setSex("");
		sessionInfo.setSexText("");
		sessionInfo.setLanguage("");
		// The language stays empty unless a non-blank langCode is given.
		if (StringUtils.isNotBlank(langCode)) {
			sessionInfo.setLanguage(langCode);
		}
		DeptInfo deptInfo = null;
		// A failed department lookup only gets logged, so the session is still filled without
		// department data. fetchDeptByUserId returns a fresh DeptInfo when the user has no
		// department, so the non-null branch below also runs in that case, using that object's
		// default fields.
		try {
			deptInfo = this.fetchDeptByUserId(user.getId());
		} catch (VCIError e) {
			ServerWithLog4j.logger.error(e);
		}
		if (deptInfo != null) {
			sessionInfo.setDeptOid(deptInfo.id);
			sessionInfo.setDeptName(deptInfo.name);
		}
		sessionInfo.setEmail(user.getEmail());
		sessionInfo.setPortalId(user.getId());
	}

	/**
	 * 判断用户是否为超级用户
	 * 
	 * @param userName 用户名
	 * @return true表示超级用户
	 */
	private boolean isSuperUser(String userName) {
		// Configuration is read on every call, so a change to the configured names takes effect
		// without a restart.
		try {
			SystemCfgDelegate conf = new SystemCfgDelegate();
			String userNameAdmin = conf.getConfigValue("user.admin");
			String userNameDeveloper = conf.getConfigValue("user.developer");
			String userNameRoot = conf.getConfigValue("user.rooter");

			// A match with any one of the three configured names, "user.admin", "user.developer"
			// or "user.rooter", makes the user a super user.
			if (userName.equals(userNameAdmin) || userName.equals(userNameDeveloper) || userName.equals(userNameRoot))
				return true;
		} catch (Exception e) {
			// Any failure, including a NullPointerException from a null userName, is logged, and
			// the user is treated as not super.
			ServerWithLog4j.logger.error(e);
		}

		return false;
	}

	/**
	 * Runs the same check as checkLogin, with the same logging and error codes.
	 */
	public UserInfo checkLoginForBS(String userName, String password) throws VCIError {
		UserInfo res = checkLogin(userName, password);
		return res;

	}

	/**
	 * Returns how many references the role has, as counted by RoleService. Any failure becomes
	 * VCIError 120307.
	 */
	public int checkRoleIsquotedCount(String id) throws VCIError {
		int count = 0;
		try {
			RoleService roleService = new RoleService();
			count = roleService.checkRoleIsquotedCount(id);
			return count;
		} catch (Exception e) {
			throw new VCIError("120307", new String[] {});
		}
	}

	/**
	 * All departments come from the organisation cache, not from a database query.
	 */
	public DeptInfo[] fetchDepartmentInfo() throws VCIError {
		return OrgCacheProvider.getDepts();
	}

	/**
	 * 根据用户名数组查询对应的部门信息。
	 */
	public DeptInfo[] fetchDeptByUserNames(String[] userNames) throws VCIError {
		// The query goes to the database through DepartmentService. Only the query is inside the
		// try, so a conversion failure in changeDepartmentToDepartmentInfos escapes as an
		// unchecked exception rather than VCIError 120101.
		List<Department> list = null;
		try {
			DepartmentService departmentService = new DepartmentService();
			list = departmentService.fetchDeptByUserNames(userNames);
		} catch (Exception e) {
			throw new VCIError("120101", new String[] {});
		}
		return changeDepartmentToDepartmentInfos(list);
	}

	public DeptInfo fetchDepartmentInfoById(String id) throws VCIError {
		return OrgCacheProvider.getDepartment(id);
	}

	/**
	 * When DepartmentService finds nothing, an empty DeptInfo is returned instead of null.
	 * Conversion errors inside the try are also reported as VCIError 120104.
	 */
	public DeptInfo fetchManageDept(String rmTypeId) throws VCIError {
		DeptInfo info = new DeptInfo();
		Department depart = null;
		try {
			DepartmentService departmentService = new DepartmentService();
			depart = departmentService.fetchManageDept(rmTypeId);
			if (depart != null) {
				info = ObjectConvert.changeDepartmentToDepartmentInfo(depart);
			}
			return info;
		} catch (Exception e) {
			throw new VCIError("120104", new String[] {});
		}
	}

	/**
	 * Same pattern as fetchManageDept, but using the materials-department query. No match gives an
	 * empty DeptInfo, and any failure gives VCIError 120104.
	 */
	public DeptInfo fetchManageOfMaterialsDept(String rmTypeId) throws VCIError {
		DeptInfo info = new DeptInfo();
		Department depart = null;
		try {
			DepartmentService departmentService = new DepartmentService();
			depart = departmentService.fetchManageOfMaterialsDept(rmTypeId);
			if (depart != null) {
				info = ObjectConvert.changeDepartmentToDepartmentInfo(depart);
			}
			return info;
		} catch (Exception e) {
			throw new VCIError("120104", new String[] {});
		}
	}

	/**
	 * A user without a department gets an empty DeptInfo, not null. copyUser2SessionInfo relies on
	 * this when it reads id and name.
	 */
	public DeptInfo fetchDeptByUserId(String userId) throws VCIError {
		Department depart = null;
		DeptInfo info = new DeptInfo();
		try {
			DepartmentService departmentService = new DepartmentService();
			depart = departmentService.fetchDeptByUserId(userId);
			if (depart != null) {
				info = ObjectConvert.changeDepartmentToDepartmentInfo(depart);
			}
			return info;
		} catch (Exception e) {
			throw new VCIError("120104", new String[] {});
		}
	}

	/**
	 * Looks up a department by name through DepartmentService. The result is the converted
	 * department or an empty DeptInfo, and failures become VCIError 120104.
	 */
	public DeptInfo fetchDeptByDeptName(String deptName) throws VCIError {
		Department depart = null;
		DeptInfo info = new DeptInfo();
		try {
			DepartmentService departmentService = new DepartmentService();
			depart = departmentService.selectDepartmentByName(deptName);
			if (depart != null) {
				info = ObjectConvert.changeDepartmentToDepartmentInfo(depart);
			}
			return info;
		} catch (Exception e) {
			throw new VCIError("120104", new String[] {});
		}
	}

	/**
	 * Matches a department by both parent id and name, so two departments with the same name under
	 * different parents can be told apart.
	 */
	public DeptInfo fetchDeptByParentIdAndName(String parentId, String deptName) throws VCIError {
		Department depart = null;
		DeptInfo info = new DeptInfo();
		try {
			DepartmentService departmentService = new DepartmentService();
			depart = departmentService.fetchDeptByParentIdAndName(parentId, deptName);
			if (depart != null) {
				info = ObjectConvert.changeDepartmentToDepartmentInfo(depart);
			}
			return info;
		} catch (Exception e) {
			throw new VCIError("120104", new String[] {});
		}
	}

	/**
	 * The true flag with an empty parent selects the top-level departments, as opposed to
	 * fetchDepartmentInfoByParentId, which passes false and a parent id.
	 */
	public DeptInfo[] fetchDepartmentInfoRoot() throws VCIError {
		List<?> list = null;
		try {
			DepartmentService departmentService = new DepartmentService();
			list = departmentService.getDepartmentListByFilter(true, "");
			// Sorts by department name with the default-locale Collator, so the order follows the
			// locale's text order, not raw char values. Elements must be Department instances, or
			// DeptNameComparator throws a ClassCastException.
			Collections.sort(list, new DeptNameComparator());
		} catch (Exception e) {
			throw new VCIError("120105", new String[] {});
		}
		return changeDepartmentToDepartmentInfos(list);
	}

	/**
	 * Returns the direct children of prtoid as the service lists them, with no sorting here.
	 */
	public DeptInfo[] fetchDepartmentInfoByParentId(String prtoid) throws VCIError {
		List<?> list = null;
		try {
			DepartmentService departmentService = new DepartmentService();
			list = departmentService.getDepartmentListByFilter(false, prtoid);
		} catch (Exception e) {
			throw new VCIError("120106", new String[] {});
		}
		return changeDepartmentToDepartmentInfos(list);
	}

	/**
	 * Returns the department list that DepartmentService gives for this id. Failures are VCIError
	 * 120107.
	 */
	public DeptInfo[] fetchDepartmentInfosById(String id) throws VCIError {
		List<?> list = null;
		try {
			DepartmentService departmentService = new DepartmentService();
			list = departmentService.getDepartmentListById(id);
		} catch (Exception e) {
			throw new VCIError("120107", new String[] {});
		}
		return changeDepartmentToDepartmentInfos(list);
	}

	/**
	 * getDepartmentPath builds on this list: it reads it from the last element to the first to
	 * form a dash-separated path.
	 */
	public DeptInfo[] fetchDepartmentInfosBySonId(String id) throws VCIError {
		List<?> list = null;
		try {
			DepartmentService departmentService = new DepartmentService();
			list = departmentService.getDepartmentListBySonId(id);
		} catch (Exception e) {
			throw new VCIError("120107", new String[] {});
		}
		return changeDepartmentToDepartmentInfos(list);
	}

	/**
	 * Role lookups by id, by name and over all roles go to the organisation cache.
	 */
	public RoleInfo fetchRoleInfoById(String roleId) throws VCIError {
		return OrgCacheProvider.getRole(roleId);
	}

	public RoleInfo fetchRoleByName(String name) throws VCIError {
		return OrgCacheProvider.getRoleByName(name);
	}

	public RoleInfo[] fetchRoleInfo() throws VCIError {
		return OrgCacheProvider.getRoles();
	}

	/**
	 * The database roles of the given type are converted one by one, keeping the service's order.
	 * Elements must be Role instances.
	 */
	public RoleInfo[] fetchRoleInfoByType(int type) throws VCIError {
		List<?> list = null;
		try {
			RoleService roleService = new RoleService();
			list = roleService.getRoleListByType(type);
		} catch (Exception e) {
			throw new VCIError("120302", new String[] {});
		}
		// The list is used after the try, so a service that returned null would fail here with a
		// NullPointerException, not with VCIError 120302.
		int size = list.size();
		RoleInfo[] roleInfo = new RoleInfo[size];
		for (int i = 0; i < size; i++) {
			roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role) list.get(i));
		}
		return roleInfo;
	}

	public RoleInfo[] fetchRoleInfoByRoleType(int type) throws VCIError {
		List<?> list = null;
		try {
			RoleService roleService = new RoleService();
			list = roleService.getRoleByRoleType(type);
		} catch (Exception e) {
			throw new VCIError("120302", new String[] {});
		}
		int size = list.size();
		RoleInfo[] roleInfo = new RoleInfo[size];
		for (int i = 0; i < size; i++) {
			roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role) list.get(i));
		}
		return roleInfo;
	}

	/**
	 * Same conversion as fetchRoleInfoByType, but using the service's measure-specific query. The
	 * error code is also 120302.
	 */
	public RoleInfo[] getRoleListByTypeForMeasure(int type) throws VCIError {
		List<?> list = null;
		try {
			RoleService roleService = new RoleService();
			list = roleService.getRoleListByTypeForMeasure(type);
		} catch (Exception e) {
			throw new VCIError("120302", new String[] {});
		}
		int size = list.size();
		RoleInfo[] roleInfo = new RoleInfo[size];
		for (int i = 0; i < size; i++) {
			roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role) list.get(i));
		}
		return roleInfo;
	}

	public RoleInfo[] fetchRoleInfoByUserId(String userId) throws VCIError {
		List<?> list = null;
		try {
			RoleService roleService = new RoleService();
			list = roleService.getRoleListByUserId(userId);
		} catch (Exception e) {
			throw new VCIError("120302", new String[] {});
		}
		int size = list.size();
		RoleInfo[] roleInfo = new RoleInfo[size];
		for (int i = 0; i < size; i++) {
			roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role) list.get(i));
		}
		return roleInfo;
	}

	public RoleInfo[] fetchRoleInfoByUserName(String userName) throws VCIError {
		List<?> list = null;
		try {
			RoleService roleService = new RoleService();
			list = roleService.getRoleListByUserName(userName);
		} catch (Exception e) {
			throw new VCIError("120302", new String[] {});
		}
		int size = list.size();
		RoleInfo[] roleInfo = new RoleInfo[size];
		for (int i = 0; i < size; i++) {
			roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role) list.get(i));
		}
		return roleInfo;
	}

	public RoleInfo[] fetchRoleInfoByUserType(String userType) throws VCIError {
		List<?> list = null;
		try {
			RoleService roleService = new RoleService();
			list = roleService.getRoleListByUserType(userType);
		} catch (Exception e) {
			throw new VCIError("120302", new String[] {});
		}
		int size = list.size();
		RoleInfo[] roleInfo = new RoleInfo[size];
		for (int i = 0; i < size; i++) {
			roleInfo[i] = ObjectConvert.changeRoleToRoleInfo((Role) list.get(i));
		}
		return roleInfo;
	}

	/**
	 * The paged variant passes pageNo and pageSize straight to RoleService. Its totals come from
	 * getRoleTotalByUserName.
	 */
	public RoleInfo[] fetchRoleInfoByUserName(int pageNo, int pageSize, String userName) throws VCIError {
		List<Role> list = null;
		try {
			RoleService roleService = new RoleService();
			list = roleService.getRoleListByUserName(pageNo, pageSize, userName);
		} catch (Exception e) {
			throw new VCIError("120302", new String[] {});
		}
		int size = list.size();
		RoleInfo[] roleInfo = new RoleInfo[size];
		for (int i = 0; i < size; i++) {
			roleInfo[i] = ObjectConvert.changeRoleToRoleInfo(list.get(i));
		}
		return roleInfo;
	}

	/**
	 * Returns the role count that goes with the paged fetchRoleInfoByUserName. Failures become
	 * VCIError 120308.
	 */
	public int getRoleTotalByUserName(String userName) throws VCIError {
		int total = 0;
		try {
			RoleService roleService = new RoleService();
			total = roleService.getRoleTotalByUserName(userName);
			return total;
		} catch (Exception e) {
			throw new VCIError("120308", new String[] {});
		}
	}

	/**
	 * All users come from the organisation cache.
	 */
	public UserInfo[] fetchUserInfo() throws VCIError {
		return OrgCacheProvider.getUsers();
	}

	/**
	 * Converts the service's user list, with its own filtering, into UserInfo in the same order.
	 */
	public UserInfo[] fetchUserInfoWithOutSanYuan() throws VCIError {
		List<?> list = null;
		try {
			UserService userService = new UserService();
			list = userService.getUserListWithOutSanYuan();
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo((User) list.get(i));
		}
		return userInfo;
	}

	public UserInfo[] fetchUserInfoByCondition(String searchName, String searchUserName, String deptId, String roleId,
			String userName, int pageNo, int pageSize) throws VCIError {
		List<?> list = null;
		try {
			// The last argument to the service is !bSuper. For example, an admin named in
			// "user.admin" passes false, and everyone else passes true.
			boolean bSuper = this.isSuperUser(userName);
			UserService userService = new UserService();
			list = userService.getUserListByCondition(searchName, searchUserName, deptId, roleId, userName, pageNo,
					pageSize, !bSuper);
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}

		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo((User) list.get(i));
		}
		return userInfo;
	}

	public UserInfo[] fetchUserInfoByConditionUnited(String searchName, String searchUserName, String deptId,
			String roleId, String userName, int pageNo, int pageSize) throws VCIError {
		List<?> list = null;
		try {
			boolean bSuper = this.isSuperUser(userName);
			UserService userService = new UserService();
			list = userService.getUserListByConditionUnited(searchName, searchUserName, deptId, roleId, userName,
					pageNo, pageSize, !bSuper);
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo((User) list.get(i));
		}
		return userInfo;
	}

	public int getUserTotalByCondition(String searchName, String searchUserName, String deptId, String roleId,
			String userName) throws VCIError {
		int total = 0;
		try {
			UserService userService = new UserService();
			// The restriction argument is false for every caller here, whereas
			// getNormalUserTotalByCondition passes !bSuper.
			total = userService.getUserTotalByCondition(searchName, searchUserName, deptId, roleId, userName, false);
			return total;
		} catch (Exception e) {
			throw new VCIError("120413", new String[] {});
		}
	}

	public UserInfo[] fetchUserInfoByType(int type) throws VCIError {
		List<?> list = null;
		try {
			UserService userService = new UserService();
			list = userService.getUserListByType(type);
		} catch (Exception e) {
			throw new VCIError("120402", new String[] {});
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo((User) list.get(i));
		}
		return userInfo;
	}

	/**
	 * Reads from the cache. loginByToken and checkLogin use this to load the logged-in user.
	 */
	public UserInfo fetchUserInfoByName(String userName) throws VCIError {
		return OrgCacheProvider.getUser(userName);
	}

	/**
	 * Converts the service's users for this role and type. saveRight and saveSpecialRole call the
	 * service's version with type 1 to read current members.
	 */
	public UserInfo[] fetchUserInfoByRoleId(String roleId, int type) throws VCIError {
		List<User> list = null;
		try {
			UserService userService = new UserService();
			list = userService.fetchUserInfoByRoleId(roleId, type);
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
		}
		return userInfo;
	}

	public UserInfo[] fetchUsersByRoleId(String roleId) throws VCIError {
		List<User> list = null;
		try {
			UserService userService = new UserService();
			list = userService.fetchUsersByRoleId(roleId);
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
		}
		return userInfo;
	}

	public UserInfo[] fetchUserInfoByDeptAndRole(String[] deptIds, String[] roleIds) throws VCIError {
		List<User> list = null;
		try {
			UserService userService = new UserService();
			list = userService.fetchUserInfoByDeptAndRole(deptIds, roleIds);
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
		}
		return userInfo;
	}

	public UserInfo[] selectUserByRoleId(String roleId) throws VCIError {
		List<User> list = null;
		try {
			UserService userService = new UserService();
			list = userService.selectUserByRoleId(roleId);
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
		}
		return userInfo;
	}

	/**
	 * Replaces a role's members and logs the difference. Current members are read before the save
	 * so that the log can compare old with new.
	 */
	public boolean saveRight(String roleId, String[] userIds, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		try {
			RoleService roleService = new RoleService();
			UserService userService = new UserService();
			UserEntityDelegate.setUserEntityToService(roleService, userEntityInfo);
			// Must run before roleService.saveRight. Reading it afterwards would return the new
			// members, and the difference would come out empty.
			List<?> lstUser = userService.fetchUserInfoByRoleId(roleId, 1);
			rs = roleService.saveRight(roleId, userIds);
			// The role is read after the save only to get its log text and id.
			Role role = roleService.selectRole(roleId);

			// Works on a modifiable copy of userIds, from which existing members are removed
			// below.
			List<String> lstUserID = new ArrayList<>();
			for (String id : userIds) {
				lstUserID.add(id);
			}
			List<User> lstDel = new ArrayList<>();
			// For example, with old members {A, B} and userIds {B, C}, A goes to lstDel, B is
			// removed from lstUserID, and C remains. The result is one add log for C and one
			// remove log for A.
			for (int i = 0; i < lstUser.size(); i++) {
				User user = (User) lstUser.get(i);
				if (lstUserID.contains(user.getId())) {
					lstUserID.remove(user.getId());
				} else {
					// remove(Object) takes out only the first equal entry. An id listed twice in
					// userIds that is not yet a member is logged twice.
					lstDel.add(user);
				}
			}

			StringBuilder log = null;
			for (String id : lstUserID) {
				log = new StringBuilder();
				log.append(role.getLogInfo() + "->[增加用户]->");
				// Each added id must resolve to at least one user. An empty list makes get(0)
				// throw, which ends as VCIError 120306 after roleService.saveRight has already
				// run.
				User user = (User) userService.getUserInfoList(id).get(0);
				log.append("[" + user.getUserName() + "(" + user.getTrueName() + ")]");
				LogRecordUtil.writeLog(userEntityInfo, "角色增加成员", "成功", log.toString(), LogType.General, role.getId());// 写操作日志
			}
			// Users removed from the role are logged from the member data read earlier, so no
			// further lookup is needed.
			for (User u : lstDel) {
				log = new StringBuilder();
				log.append(role.getLogInfo() + "->[减少用户]->");
				log.append("[" + u.getUserName() + "(" + u.getTrueName() + ")]");
				LogRecordUtil.writeLog(userEntityInfo, "角色减少成员", "成功", log.toString(), LogType.General, role.getId());// 写操作日志
			}

			return rs;
		} catch (Exception e) {
			throw new VCIError("120306", new String[] {});
		}
	}

	/**
	 * Adds members to a role through saveSpecialRole and logs only the ids that were not already
	 * members. No removal list is built here.
	 */
	public boolean saveSpecialRole(String roleId, String[] userIds, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		try {
			RoleService roleService = new RoleService();
			UserService userService = new UserService();
			UserEntityDelegate.setUserEntityToService(roleService, userEntityInfo);
			List<?> lstUser = userService.fetchUserInfoByRoleId(roleId, 1);
			rs = roleService.saveSpecialRole(roleId, userIds);
			Role role = roleService.selectRole(roleId);

			// 可修改的副本，下面会移除已有成员
			List<String> lstUserID = new ArrayList<>(Arrays.asList(userIds));
			List<User> lstDel = new ArrayList<>();
			// Already-present members are removed from the copy. For old members {A} and userIds
			// {A, B}, only B is logged as added.
			for (int i = 0; i < lstUser.size(); i++) {
				User user = (User) lstUser.get(i);
				if (lstUserID.contains(user.getId())) {
					lstUserID.remove(user.getId());
				}
			}

			StringBuilder log = null;
			for (String id : lstUserID) {
				log = new StringBuilder();
				log.append(role.getLogInfo() + "->[增加用户]->");
				User user = (User) userService.getUserInfoList(id).get(0);
				log.append("[" + user.getUserName() + "(" + user.getTrueName() + ")]");
				LogRecordUtil.writeLog(userEntityInfo, "角色增加成员", "成功", log.toString(), LogType.General, role.getId());// 写操作日志
			}

			return rs;
		} catch (Exception e) {
			throw new VCIError("120306", new String[] {});
		}
	}

	@SuppressWarnings("unchecked")
	public boolean saveRighForDept(String deptId, String[] userIds, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		try {
			DepartmentService deptService = new DepartmentService();
			UserService userService = new UserService();
			// Department members are read before deptService.saveRight, for the same reason as in
			// saveRight: the difference needs the old membership.
			List<?> lstUser = userService.getUserByDeptId(deptId);
			UserEntityDelegate.setUserEntityToService(deptService, userEntityInfo);
			rs = deptService.saveRight(deptId, userIds);

			List<String> lstUserID = new ArrayList<>();
			for (String id : userIds) {
				lstUserID.add(id);
			}
			List<User> lstDel = new ArrayList<>();

			for (int i = 0; i < lstUser.size(); i++) {
				User user = (User) lstUser.get(i);
				if (lstUserID.contains(user.getId())) {
					lstUserID.remove(user.getId());
				} else {
					lstDel.add(user);
				}
			}

			// The department path is resolved once and reused in every log line. A lookup failure
			// leaves it empty instead of aborting.
			String deptPath = getDepartmentPath(deptId);
			StringBuilder log = null;
			for (String id : lstUserID) {
				log = new StringBuilder();
				log.append("[" + deptPath + "]->[增加用户]->");
				User user = (User) userService.getUserInfoList(id).get(0);
				log.append("[" + user.getUserName() + "(" + user.getTrueName() + ")]");
				LogRecordUtil.writeLog(userEntityInfo, "部门增加成员", "成功", log.toString(), LogType.General, deptId);// 写操作日志
			}
			for (User u : lstDel) {
				log = new StringBuilder();
				log.append("[" + deptPath + "]->[减少用户]->");
				log.append("[" + u.getUserName() + "(" + u.getTrueName() + ")]");
				LogRecordUtil.writeLog(userEntityInfo, "部门减少成员", "成功", log.toString(), LogType.General, deptId);// 写操作日志
			}
			return rs;
		} catch (Exception e) {
			throw new VCIError("120111", new String[] {});
		}
	}

	/**
	 * Assigns the same set of roles to each user. The result is the value returned for the last
	 * user only.
	 */
	public boolean saveRights(String[] roleIds, String[] userIds, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		try {
			UserService userService = new UserService();
			RoleService roleService = new RoleService();
			UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
			StringBuilder log = null;

			for (String userId : userIds) {
				log = new StringBuilder();
				log.append("用户名：");
				// Each user's roles are saved one at a time. A failure for a later user leaves
				// earlier users already changed.
				rs = userService.saveRights(roleIds, userId);
				List list = userService.getUserInfoList(userId);
				// The null check does not cover an empty list, for which get(0) throws and the
				// call ends as VCIError 120111.
				if (list != null) {
					log.append(((User) list.get(0)).getUserName());
				}
				log.append("->");
				for (String roleId : roleIds) {
					Role role = roleService.selectRole(roleId);
					// Writes one log per role per user. For example, two users and three roles
					// give six records, with a data id such as "角色ID:r1 用户ID:u1".
					LogRecordUtil.writeLog(userEntityInfo, "成员分配角色", "成功",
							log.toString() + ("[" + role.getName() + "]"), LogType.General,
							"角色ID:" + roleId + " 用户ID:" + userId);// 写操作日志
				}
			}
			return rs;
		} catch (Exception e) {
			throw new VCIError("120111", new String[] {});
		}
	}

	/**
	 * Moves users into one department. Users already in it are skipped without a log, and the
	 * result is the last save result.
	 */
	public boolean saveUserDept(String[] userIds, String deptId, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		try {
			UserService userService = new UserService();
			DepartmentService departmentService = new DepartmentService();
			UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
			StringBuilder log = null;

			String deptPath = getDepartmentPath(deptId);
			log = new StringBuilder();
			for (String userId : userIds) {
				// The same builder is reused and cleared for each user, so no text carries over
				// from the previous user.
				log.setLength(0);
				List<?> list = userService.getUserInfoList(userId);
				if (list != null && list.size() >= 1) {
					Department old = departmentService.fetchDeptByUserId(userId);
					// The id comparison ignores case. A user whose current department id differs
					// only in case from deptId is also skipped.
					if (old != null && old.getId().equalsIgnoreCase(deptId)) {
						continue;
					}
					User user = (User) list.get(0);
					rs = userService.saveUserDept(userId, deptId);
					log.append("用户").append("[" + user.getUserName() + "(" + user.getTrueName() + ")]:");
					if (old != null) {
						log.append("[" + getDepartmentPath(old.getId()) + "]->");
					}
					log.append("[" + deptPath + "]");
				}
				// Runs for every id that is not skipped, even when no user was found. In that case
				// the log content is an empty string. For a move the text reads like
				// "用户[bob(Bob)]:[Root-Old]->[Root-New]".
				LogRecordUtil.writeLog(userEntityInfo, "用户分配部门", "成功", log.toString(), LogType.General,
						"部门ID:" + deptId + " 用户id：" + userId);// 写操作日志
			}

			return rs;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120111", new String[] {});
		}
	}

	/**
	 * Joins department names with "-" from the last array element to the first. For example, the
	 * array [C, B, A] gives "A-B-C". A failed lookup is logged, and the text built so far is
	 * returned.
	 */
	private String getDepartmentPath(String deptId) {
		StringBuilder sbDepName = new StringBuilder();
		try {
			DeptInfo[] depts = this.fetchDepartmentInfosBySonId(deptId);
			for (int i = depts.length - 1; i >= 0; i--) {
				if (sbDepName.length() > 0) {
					sbDepName.append("-");
				}
				sbDepName.append(depts[i].name);
			}
		} catch (VCIError e) {
			ServerWithLog4j.logger.error(e);
		}

		return sbDepName.toString();
	}

	/**
	 * A blank id gets a newly generated one, which is written back into departmentInfo so that the
	 * cached object and the saved entity share the same id.
	 */
	public String saveDepartment(DeptInfo departmentInfo, UserEntityInfo userEntityInfo) throws VCIError {
		Department department = ObjectConvert.changeDepartmentInfoToDepartment(departmentInfo);
		if (StringUtils.isBlank(department.getId())) {
			String id = ObjectUtility.getNewObjectID36();
			department.setId(id);
			departmentInfo.id = id;
		}

		try {
			DepartmentService departmentService = new DepartmentService();
			UserEntityDelegate.setUserEntityToService(departmentService, userEntityInfo);
			// The cache is updated only after the database save succeeds. A failed save skips both
			// the cache and the log.
			departmentService.saveDepartment(department);

			// 缓存
			DeptCacheUtil.getInstance().setObject(departmentInfo);

			// The log holds the name plus LogHelper's rendering of the whole new department.
			String log = String.format("添加部门：%s [%s]", department.getName(), LogHelper.toNewLogString(department));
			LogRecordUtil.writeLog(userEntityInfo, "添加", "成功", log, LogType.General, department.getId()); // 写操作日志
		} catch (Exception e) {
			throw new VCIError("120109", new String[] {});
		}
		return department.getId();
	}

	/**
	 * Saves many departments in one service call. No ids are generated and no operation log is
	 * written here, so each DeptInfo must already carry what the service needs.
	 */
	public boolean batchSaveDepart(DeptInfo[] deptInfos, UserEntityInfo userEntityInfo) throws VCIError {
		Department[] depts = new Department[deptInfos.length];
		for (int i = 0; i < deptInfos.length; i++) {
			depts[i] = ObjectConvert.changeDepartmentInfoToDepartment(deptInfos[i]);
		}

		try {
			DepartmentService departmentService = new DepartmentService();
			UserEntityDelegate.setUserEntityToService(departmentService, userEntityInfo);
			// The cache is updated only after the whole batch has been saved. Any Throwable,
			// including Errors, becomes VCIError 120112.
			departmentService.batchSaveDepart(depts);

			// 缓存
			for (DeptInfo dept : deptInfos) {
				DeptCacheUtil.getInstance().setObject(dept);
			}

			return true;
		} catch (Throwable e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120112", new String[] {});
		}
	}

	/**
	 * A role always gets a newly generated id. Any id in roleInfo is replaced, so this method only
	 * creates roles.
	 */
	public String saveRole(RoleInfo roleInfo, UserEntityInfo userEntityInfo) throws VCIError {
		Role role = ObjectConvert.changeRoleInfoToRole(roleInfo);
		// The id is made before the try so that the same value reaches the entity, the cache and
		// the return value.
		String id = ObjectUtility.getNewObjectID36();
		role.setId(id);

		try {
			RoleService roleService = new RoleService();
			UserEntityDelegate.setUserEntityToService(roleService, userEntityInfo);
			roleService.saveRole(role);

			// 缓存
			RoleCacheUtil.getInstance().setObject(role);

			String log = String.format("添加角色：%s [%s]", role.getName(), LogHelper.toNewLogString(role));
			LogRecordUtil.writeLog(userEntityInfo, "添加", "成功", log, LogType.General, role.getId());// 写操作日志
			return id;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120304", new String[] {});
		}
	}

	/**
	 * Has no try block, so service and conversion exceptions reach the caller unchanged instead of
	 * as a VCIError.
	 */
	public RoleInfo selectRole(String id) {
		RoleService roleService = new RoleService();
		Role role = roleService.selectRole(id);
		return ObjectConvert.changeRoleToRoleInfo(role);
	}

	/**
	 * Keeps a non-empty incoming id and generates one only when it is null or empty, so the same
	 * call can store a user with a chosen id.
	 */
	public String saveUser(UserInfo userInfo, UserEntityInfo userEntityInfo) throws VCIError {
		User user = ObjectConvert.changeUserInfoToUser(userInfo);
		String id = "";
		if (null == user.getId() || user.getId().equals("")) {
			id = ObjectUtility.getNewObjectID36();
			user.setId(id);
		} else
			id = user.getId();

		try {
			UserService userService = new UserService();
			UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
			userService.saveUser(user);

			// 重新设置用户缓存
			userInfo.id = id;
			// userInfo.id is set just before this, so the cache entry always carries the id
			// actually saved, including a generated one.
			UserCacheUtil.getInstance().setObject(userInfo);

			String log = String.format("添加用户：%s [%s]", user.getUserName(), LogHelper.toNewLogString(user));

			LogRecordUtil.writeLog(userEntityInfo, "添加", "成功", log, LogType.General, user.getId());// 写操作日志
			return id;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120404", new String[] {});
		}
	}

	/**
	 * Updates a department and logs a before/after comparison. The old state is read before the
	 * update so that LogHelper can compare the two.
	 */
	public boolean updateDepartment(DeptInfo deptInfo, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		Department departmentAfter = ObjectConvert.changeDepartmentInfoToDepartment(deptInfo);
		try {
			DepartmentService departmentService = new DepartmentService();
			UserEntityDelegate.setUserEntityToService(departmentService, userEntityInfo);
			Department departBefro = departmentService.selectDepartmentById(departmentAfter.getId());
			String log = "";

			// 更新日志
			log = String.format("更改部门：%s; %s", departmentAfter.getName(),
					LogHelper.toUpdataLogString(departBefro, departmentAfter));

			// The cache below is refreshed whatever rs is, so a false result still puts the new
			// data in the cache.
			rs = departmentService.updateDepartment(departmentAfter);

			// 缓存
			DeptCacheUtil.getInstance().setObject(deptInfo);

			// The log result follows rs. For example, rs false writes "失败" with the same
			// comparison text.
			if (rs) {
				LogRecordUtil.writeLog(userEntityInfo, "更新", "成功", log, LogType.General, departmentAfter.getId());// 写操作日志
			} else {
				LogRecordUtil.writeLog(userEntityInfo, "更新", "失败", log, LogType.General, departmentAfter.getId());// 写操作日志
			}

			return rs;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120110", new String[] {});
		}
	}

	/**
	 * Like updateDepartment, the old role is read first for the comparison log. Here the log says
	 * "成功" whatever updateRole returns.
	 */
	public boolean updateRole(RoleInfo roleInfo, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		Role role = ObjectConvert.changeRoleInfoToRole(roleInfo);
		try {
			RoleService roleService = new RoleService();
			UserEntityDelegate.setUserEntityToService(roleService, userEntityInfo);
			Role roleBefroe = roleService.selectRole(role.getId());
			String log = "";

			// 更新日志
			log = String.format("更改角色：%s; %s", role.getName(), LogHelper.toUpdataLogString(roleBefroe, role));

			rs = roleService.updateRole(role);

			// 重新设置角色缓存
			RoleCacheUtil.getInstance().setObject(roleInfo);

			// The return value passes rs on, while the log has already claimed success.
			LogRecordUtil.writeLog(userEntityInfo, "更新", "成功", log, LogType.General, role.getId());// 写操作日志
			return rs;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120305", new String[] {});
		}
	}

	/**
	 * Inserts or updates a user depending on whether the user name already exists, and writes no
	 * operation log.
	 */
	public boolean saveOrUpdateUser(UserInfo userInfo, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		User user = ObjectConvert.changeUserInfoToUser(userInfo);
		try {
			UserService userService = new UserService();
			UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
			// The lookup is by user name. An existing user keeps its database id, and any id in
			// userInfo is overwritten with it.
			User sysUser = userService.selectUserByName(userInfo.userName);
			if (sysUser == null) {
				String id = ObjectUtility.getNewObjectID36();
				user.setId(id);
				userService.saveUser(user);
			} else {
				user.setId(sysUser.getId());
				userService.updateUser(user);
			}

			// 重新设置用户缓存
			userInfo.id = user.getId();
			UserCacheUtil.getInstance().setObject(userInfo);

			return rs;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120405", new String[] {});
		}
	}

	/**
	 * Reads the old user by id before updating, so the log records the difference. Failures of the
	 * read, update or log all become VCIError 120405.
	 */
	public boolean updateUser(UserInfo userInfo, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		User user = ObjectConvert.changeUserInfoToUser(userInfo);
		try {
			UserService userService = new UserService();
			UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
			User userBefroe = userService.getUserObjectByoid(user.getId());
			String log = "";

			// 更新日志
			log = String.format("更改用户：%s；%s", user.getUserName(), LogHelper.toUpdataLogString(userBefroe, user));

			userService.updateUser(user);

			// 重新设置用户缓存
			UserCacheUtil.getInstance().setObject(userInfo);

			LogRecordUtil.writeLog(userEntityInfo, "更新", "成功", log, LogType.General, user.getId());// 写操作日志
			return rs;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120405", new String[] {});
		}
	}

	/**
	 * 检查用户的密码是否符合密码策略
	 */
	public String checkPasswordStrategyByUserId(String userId, String password) throws VCIError {
		// The check runs against the strategy assigned to this user. fetchPasswordStrategyByUserId
		// returns an empty object when there is none, which is why the blank id test is needed
		// besides the null test.
		try {
			PasswordStrategyInfo psi = this.fetchPasswordStrategyByUserId(userId);
			// Returns a non-empty message when no strategy is set. modifyUserPassword treats any
			// non-empty result as failure, so such users cannot change their password there.
			if (psi == null || StringUtils.isBlank(psi.id)) {
				return "没有配置密码策略";
			}

			return checkPasswordStrategy(psi, password);
		} catch (Exception e) {
			// The error code is the Chinese message itself, with the exception message as its only
			// parameter.
			throw new VCIError("检查密码策略符合性异常", new String[] { e.getMessage() });
		}
	}

	/**
	 * 更改密码
	 * 
	 * @param idUser
	 * @param oldPW
	 * @param newPW
	 * @return
	 */
	public String modifyUserPassword(String idUser, String oldPW, String newPW, UserEntityInfo userEntityInfo)
			throws VCIError {
		// Returns an empty string on success and an error text otherwise. Each failure branch
		// writes a "失败" log before returning.
		boolean rs = true;
		String error = "";
		try {
			UserService userService = new UserService();
			UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
			User user = userService.getUserObjectByoid(idUser);
			// A user whose id comes back empty is rejected here. A null user from the service
			// instead throws and becomes VCIError 120405.
			if (StringUtils.isEmpty(user.getId())) {
				error = String.format("用户ID无效:%s", idUser);
				LogRecordUtil.writeLog(userEntityInfo, "修改密码", "失败", error, LogType.General, user.getId());
				return error;
			}

			// The key is set once, before both encryptions below, because the stored password and
			// the new password must be encrypted the same way.
			ThreeDES des = new ThreeDES();
			des.getKey("THREE_DES_KEY_PLACEHOLDER");
			String log = "更改密码";

			// 比较输入旧密码时候正确；新密码是否符合密码策略
			oldPW = des.getEncString(oldPW);
			// The old password is compared only in encrypted form, so the database holds encrypted
			// passwords and the plain text is never compared directly.
			if (!user.getPassword().equals(oldPW)) {
				error = String.format("更改[%s]密码失败，输入旧密码不正确！", user.getUserName());

				// 更新日志
				LogRecordUtil.writeLog(userEntityInfo, "修改密码", "失败", error, LogType.General, user.getId());
				return error;
			}

			// The strategy is checked against the plain new password, before it is encrypted.
			error = this.checkPasswordStrategyByUserId(idUser, newPW);
			if (!StringUtils.isEmpty(error)) {
				LogRecordUtil.writeLog(userEntityInfo, "修改密码", "失败", "更改用户密码：" + user.getUserName() + "; " + error,
						LogType.General, user.getId());
				return error;
			}
			// 保存新密码
			String desPwd = des.getEncString(newPW);
			// The encrypted new password is what gets stored. A false result skips the cache
			// update, so the cache keeps the old password.
			rs = userService.chanageUserPassword(idUser, desPwd);
			if (rs == false) {
				error = "修改用户密码失败";
				// 更新日志
				LogRecordUtil.writeLog(userEntityInfo, "修改密码", "失败",
						"更改用户密码：" + user.getUserName() + "; " + error, LogType.General, user.getId());
				return error;
			}

			// 重新设置用户缓存
			user.setPassword(desPwd);
			// The cache receives the User entity with its encrypted password set, so later
			// cache-based checks see the new value.
			UserCacheUtil.getInstance().setObject(user);

			// 更新日志
			log = String.format("更改用户密码：%s", user.getUserName());
			LogRecordUtil.writeLog(userEntityInfo, "修改密码", "成功", log, LogType.General, user.getId());

			// An empty string means success to the caller. Any other value is the reason for
			// failure.
			return "";
		} catch (VCIError e) {
			throw e;
		} catch (Exception e) {
			throw new VCIError("120405", new String[] {});
		}

	}

	/**
	 * 根据密码策略检查密码是否符合要求
	 * 
	 * @param psi 密码策略
	 * @param pw  要检查的密码
	 */
	private String checkPasswordStrategy(PasswordStrategyInfo psi, String pw) throws VCIError {
		// charTypes 为允许的字符类型（数字、小写字母、大写字母、符号），requiredType 为必须包含的类型数量
		long cts = psi.charTypes;
		// Minimum and maximum length are inclusive. For example, passwordLen 6 and passwordMaxLen
		// 12 accept lengths 6 to 12.
		long pasLen = psi.passwordLen;
		long pasMaxLen = psi.passwordMaxLen;
		long requiredType = psi.requiredType;

		// 根据允许的字符类型获取密码组合说明
		String names = "";
		// Each bit enables one class: 1 digits, 2 lowercase, 4 uppercase, 8 symbols. For example,
		// charTypes 5 enables digits and uppercase, giving names "数字，大写字母".
		if ((cts & 1L) == 1L)
			names += "数字，";
		if ((cts & 2L) == 2L)
			names += "小写字母，";
		if ((cts & 4L) == 4L)
			names += "大写字母，";
		if ((cts & 8L) == 8L)
			names += "符号，";

		// Drops the trailing full-width comma left by the last appended name. When no bit is set,
		// names stays empty.
		if (names.length() > 1) {
			names = names.substring(0, names.length() - 1);
		}
		// 密码必须含有[数字，小写字母，大写字母，符号]中的[]种密码组合方式，且密码长度必须在[]- []范围内。
		String error = "密码必须中必须含有【" + names + "】中的【" + requiredType + "】种密码组合方式，且密码长度必须在【" + pasLen + "-"
				+ pasMaxLen + "】范围内。";
		// The length check runs first, so an out-of-range length returns the general message
		// before any character is examined.
		if (pw.length() < psi.passwordLen || pw.length() > psi.passwordMaxLen) {
			return error;
		}

		if (pw.length() < pasLen) {
			// 密码长度不能小于[passwordLen],且密码必须包含‘[values]’中的[]种组合!
			// 请重新输入密码!
			error = "密码长度不能小于" + pasLen + ",且密码必须包含‘" + names + "’中的" + requiredType + "种组合! 请重新输入密码!";
			return error;
		}

		if (pw.length() > pasMaxLen) {
			// 密码长度不能大于[passwordMaxLen],且密码必须包含‘[values]’中的[]种组合!
			// 请重新输入密码!
			error = "密码长度不能大于" + pasMaxLen + ",且密码必须包含‘" + names + "’中的" + requiredType + "种组合! 请重新输入密码!";
			return error;
		}

		// 判断输入的密码是否包含4种类型中的requiredType这个数量以内。
		String symbol = "[ _`~!@#$%^&*()-+={[}]|\\'\":;,.<>/?";
		// 注意数组中各元素的顺序决定了结论所代表的意义。
		int[] types = { 0, 0, 0, 0 }; // 检查输入的新密码所属的组合类型
		// Turns false on the first character of a class that the strategy does not allow.
		// Characters that are neither letters, digits nor listed symbols, such as CJK characters,
		// are ignored and neither count toward nor violate the rule.
		boolean coincident = true;
		// Character.isDigit, isLowerCase and isUpperCase are Unicode-aware, so full-width digits
		// and non-Latin letters also count in their class.
		for (int i = 0; i < pw.length(); i++) {
			char c = pw.charAt(i);

			// 新密码中必须只含有规定范围内的类型
			if (Character.isDigit(c)) // 数字
			{
				// The loop stops at the first disallowed character, so only classes seen before it
				// are marked in types.
				if ((cts & 1L) != 1L) {
					coincident = false;
					break;
				} else {
					types[0] = 1;
				}
			} else if (Character.isLowerCase(c)) // 小写字母
			{
				if ((cts & 2L) != 2L) {
					coincident = false;
					break;
				} else {
					types[1] = 1;
				}
			} else if (Character.isUpperCase(c)) // 大写字母
			{
				if ((cts & 4L) != 4L) {
					coincident = false;
					break;
				} else {
					types[2] = 1;
				}
			} else if (symbol.indexOf(c) > -1) // 符号
			{
				if ((cts & 8L) != 8L) {
					coincident = false;
					break;
				} else {
					types[3] = 1;
				}
			}
		}
		// 处理types[]数组结论
		int typeCount = 0;
		// For example, charTypes 3, requiredType 2 and password "abc123" mark digits and
		// lowercase, giving a count of 2, and the check passes.
		for (int i : types) {
			if (i == 1)
				typeCount++;
		}

		// This test comes before the coincident test. For example, with charTypes 3 the password
		// "Abc123" stops at "A" with nothing counted, so it gets this class-count message instead
		// of the disallowed-character one.
		if (typeCount < requiredType) {
			error = "密码必须包含[" + names + "]中的" + requiredType + "种类型，请重新输入密码!";
			return error;
		}
		// Reached only when enough classes were counted before a disallowed character appeared.
		if (!coincident) {
			// 您输入的密码不正确,密码必须中必须含有‘[]’中的[]种密码组合方式,
			// 或密码组合方式取值范围中不含有您输入的字符,请确认!
			error = "您输入的密码不正确,密码必须中必须含有‘" + names + "’中的" + requiredType + "种密码组合方式,\n"
					+ "或密码组合方式取值范围中不含有您输入的字符,请确认!";
			return error;
		}

		return "";
	}

	/**
	 * Deletes departments one at a time. For each, the log text and id are captured first, then
	 * the department and the subordinate departments removed with it are deleted.
	 */
	public boolean deleteDepartment(String[] id, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		try {
			DepartmentService departmentService = new DepartmentService();
			UserEntityDelegate.setUserEntityToService(departmentService, userEntityInfo);
			int size = id.length;
			// Keys are the departments' log texts, so two departments with the same log text
			// produce a single log record. The linked map keeps the deletion order for the logs.
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

			for (int i = 0; i < size; i++) {
				// Must be read before deletion, because the department cannot be loaded
				// afterwards.
				Department department = departmentService.selectDepartmentById(id[i]);
				map.put(department.getLogInfo(), department.getId());
				// 缓存中移除删除的部门及其下级部门
				for (Object removed : departmentService.deleteDepartment(id[i])) {
					// deleteDepartment returns every removed department, including subordinate
					// ones, and each is dropped from the cache so no stale child remains.
					DeptCacheUtil.getInstance().delObject(((Department) removed).getId());
				}
			}

			// Logs are written only after all deletions have succeeded. A failure in the middle
			// leaves earlier departments deleted with no log.
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String deptId = it.next();
				LogRecordUtil.writeLog(userEntityInfo, "删除", "成功", deptId, LogType.General, map.get(deptId));// 写操作日志
			}

			return rs;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120108", new String[] {});
		}
	}

	/**
	 * 更改父部门ID域
	 * 
	 * @param id       要更新的部门的Id
	 * @param parentId 新的父部门ID
	 */
	public boolean updateDeptParentId(String id, String parentId, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		try {
			DepartmentService departmentService = new DepartmentService();
			UserEntityDelegate.setUserEntityToService(departmentService, userEntityInfo);

			// The cached DeptInfo gets the new parent id before the database update runs.
			DeptInfo dept = OrgCacheProvider.getDepartment(id);
			if (dept != null) {
				dept.parentId = parentId;
			}

			// The cache write below happens whether rs is true or false, so a failed update still
			// puts the new parent into the cache.
			rs = departmentService.updateDeptParentId(id, parentId);
			// 缓存
			if (dept != null) {
				DeptCacheUtil.getInstance().setObject(dept);
			}

			// Only a successful move is logged, and the log content is just the new parent id.
			if (rs) {
				LogRecordUtil.writeLog(userEntityInfo, "更新", "成功", parentId, LogType.General, id);// 写操作日志
			}

			return rs;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120110", new String[] {});
		}
	}

	/**
	 * Reads every role first, deletes them all in one call, then removes each from the cache and
	 * logs it.
	 */
	public boolean deleteRole(String[] ids, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		try {
			RoleService roleService = new RoleService();
			UserEntityDelegate.setUserEntityToService(roleService, userEntityInfo);
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

			// The map is keyed by role id, so an id listed twice produces one cache removal and
			// one log.
			for (String id : ids) {
				Role role = roleService.selectRole(id);
				map.put(role.getId(), role.getLogInfo());
			}

			// All roles go in one call. If it fails, no cache entries are removed and nothing is
			// logged.
			rs = roleService.deleteRoleByMQL(ids);

			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String id = it.next();
				RoleCacheUtil.getInstance().delObject(id);
				LogRecordUtil.writeLog(userEntityInfo, "删除", "成功", map.get(id), LogType.General, id);// 写操作日志
			}

			return rs;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120303", new String[] {});
		}
	}

	/**
	 * Each user is read, deleted, removed from the cache and stripped of its role rights in turn.
	 * The result is the last delete's result.
	 */
	public boolean deleteUser(String[] ids, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		try {
			UserService userService = new UserService();
			UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
			int size = ids.length;
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

			for (int i = 0; i < size; i++) {
				User user = (User) userService.getUserInfoList(ids[i]).get(0);
				map.put(user.getId(), user.getLogInfo());
				// rs is overwritten for each user, so an earlier failed delete is not visible in
				// the return value.
				rs = userService.deleteUser(ids[i]);
				// 重新设置用户缓存
				UserCacheUtil.getInstance().delObjectById(ids[i]);
				// Rights are removed after the user row and the cache entry. If this fails, the
				// user is already deleted and the error becomes VCIError 120403.
				userService.deleteRights(ids[i]);
			}
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String id = it.next();
				LogRecordUtil.writeLog(userEntityInfo, "删除", "成功", map.get(id), LogType.General, id);// 写操作日志
			}

			return rs;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120403", new String[] {});
		}
	}

	/**
	 * flag true sets status 1 and false sets status 0, both in the database and in the cached
	 * user.
	 */
	public boolean stopUsers(String[] id, boolean flag, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		try {
			UserService userService = new UserService();
			UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
			int size = id.length;
			StringBuilder log = null;
			for (int i = 0; i < size; i++) {
				log = new StringBuilder();
				log.append("用户名：");
				User user = (User) userService.getUserInfoList(id[i]).get(0);
				log.append(user.getLogInfo());
				rs = userService.stopUsers(id[i], flag);
				// The cached User gets the status set here by the method, whatever the service
				// returned. The log result reflects this user's rs.
				user.setStatus(flag ? (short) 1 : (short) 0);

				// 重新设置用户缓存
				UserCacheUtil.getInstance().setObject(user);

				LogRecordUtil.writeLog(userEntityInfo, "停用、启用", rs ? "成功" : "失败", log.toString(), LogType.General,
						user.getId());// 写操作日志
			}

			// Returns only the last user's result, while each user's own result is already in its
			// log.
			return rs;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("120412", new String[] {});
		}
	}

	/**
	 * Users in a department are read from the database and converted in service order. Failures
	 * become VCIError 120411.
	 */
	public UserInfo[] getUserByDeptId(String deptId) throws VCIError {
		List<User> list = new ArrayList<User>();
		try {
			UserService userService = new UserService();
			list = userService.getUserByDeptId(deptId);
		} catch (Exception e) {
			throw new VCIError("120411", new String[] {});
		}

		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
		}

		return userInfo;
	}

	public UserInfo[] fetchUserInfoByModelId(String modelId) throws VCIError {
		List<User> list = new ArrayList<User>();
		try {
			UserService userService = new UserService();
			list = userService.fetchUserInfoByModelId(modelId);
		} catch (Exception e) {
			throw new VCIError("120411", new String[] {});
		}

		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
		}

		return userInfo;
	}

	public UserInfo[] fetchUserInfoByModel(String model) throws VCIError {
		List<User> list = new ArrayList<User>();
		try {
			UserService userService = new UserService();
			list = userService.fetchUserInfoByModel(model);
		} catch (Exception e) {
			throw new VCIError("120411", new String[] {});
		}

		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
		}

		return userInfo;
	}

	// #####################
	// 密码策略
	// #####################
	public PasswordStrategyInfo[] fetchAllPasswordStrategy() throws VCIError {
		// All password strategies are converted to Info objects. Failures of the query become
		// VCIError 555555.
		List<PasswordStrategy> list = new ArrayList<PasswordStrategy>();
		try {
			PasswordStrategyService srv = new PasswordStrategyService();
			list = srv.getPasswordStrategyList();
		} catch (Exception e) {
			throw new VCIError("555555", new String[] {});
		}

		int size = list.size();
		PasswordStrategyInfo[] infos = new PasswordStrategyInfo[size];
		for (int i = 0; i < size; i++) {
			infos[i] = ObjectConvert.changePasswordStrategyToInfo(list.get(i));
		}

		return infos;
	}

	/**
	 * The paged variant passes pageNo and pageSize to the service. The total comes from
	 * getPasswordStrategyTotal.
	 */
	public PasswordStrategyInfo[] fetchAllPasswordStrategy(int pageNo, int pageSize) throws VCIError {
		List<PasswordStrategy> list = new ArrayList<PasswordStrategy>();
		try {
			PasswordStrategyService srv = new PasswordStrategyService();
			list = srv.getPasswordStrategyList(pageNo, pageSize);
		} catch (Exception e) {
			throw new VCIError("555555", new String[] {});
		}

		int size = list.size();
		PasswordStrategyInfo[] infos = new PasswordStrategyInfo[size];
		for (int i = 0; i < size; i++) {
			infos[i] = ObjectConvert.changePasswordStrategyToInfo(list.get(i));
		}

		return infos;
	}

	public int getPasswordStrategyTotal() throws VCIError {
		int count = 0;
		try {
			PasswordStrategyService srv = new PasswordStrategyService();
			count = srv.getPasswordStrategyTotal();
			return count;
		} catch (Exception e) {
			throw new VCIError("555572", new String[] {});
		}
	}

	/**
	 * The log is written as "成功" whatever savePasswordStrategy returns. The data id is the
	 * entity's id after the save.
	 */
	public boolean savePasswordStrategy(PasswordStrategyInfo info, UserEntityInfo userEntityInfo) throws VCIError {
		boolean res = false;
		try {
			PasswordStrategyService srv = new PasswordStrategyService();
			UserEntityDelegate.setUserEntityToService(srv, userEntityInfo);

			PasswordStrategy passwordStrategy = ObjectConvert.changePassStrategyInfoToEntity(info);
			res = srv.savePasswordStrategy(passwordStrategy);

			LogRecordUtil.writeLog(userEntityInfo, "添加", "成功", passwordStrategy.getLogInfo(), LogType.General,
					passwordStrategy.getId());// 写操作日志
			return res;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("555556", new String[] {});
		}
	}

	/**
	 * The old strategy is read first so that the log holds both versions as "更新前：… 更新后：…".
	 */
	public boolean editPasswordStrategy(PasswordStrategyInfo info, UserEntityInfo userEntityInfo) throws VCIError {
		boolean res = true;
		try {
			PasswordStrategyService srv = new PasswordStrategyService();
			UserEntityDelegate.setUserEntityToService(srv, userEntityInfo);

			PasswordStrategy passwordStrategy = ObjectConvert.changePassStrategyInfoToEntity(info);
			// An id with no stored strategy makes get(0) throw, which becomes VCIError 555557.
			PasswordStrategy passwordStrategyBefore = (PasswordStrategy) srv
					.getPasswordObjById(passwordStrategy.getId()).get(0);

			StringBuilder log = new StringBuilder();
			log.append("更新前：" + passwordStrategyBefore.getLogInfo());
			log.append(" 更新后：" + passwordStrategy.getLogInfo());

			res = srv.updatePasswordStrategy(passwordStrategy);
			LogRecordUtil.writeLog(userEntityInfo, "更新", "成功", log.toString(), LogType.General,
					passwordStrategyBefore.getId());// 写操作日志
			return res;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("555557", new String[] {});
		}
	}

	/**
	 * Each strategy is read and deleted inside the loop. Logs wait until every deletion has
	 * finished.
	 */
	public boolean deletePasswordStrategy(String[] ids, UserEntityInfo userEntityInfo) throws VCIError {
		boolean res = true;
		try {
			PasswordStrategyService srv = new PasswordStrategyService();
			UserEntityDelegate.setUserEntityToService(srv, userEntityInfo);

			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

			for (String id : ids) {
				PasswordStrategy pass = (PasswordStrategy) srv.getPasswordObjById(id).get(0);
				// Keyed by log text, so strategies with identical log text collapse into one log
				// record.
				map.put(pass.getLogInfo(), pass.getId());
				res = srv.deletePasswordStrategyById(id);
			}

			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String logKey = it.next();
				LogRecordUtil.writeLog(userEntityInfo, "删除", "成功", logKey, LogType.General, map.get(logKey));// 写操作日志
			}

			return res;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("555558", new String[] {});
		}
	}

	public int checkPasswordStrategyIsquotedCount(String id) throws VCIError {
		int count = 0;
		try {
			PasswordStrategyService srv = new PasswordStrategyService();
			count = srv.checkPasswordStrategyIsquotedCount(id);
			return count;
		} catch (Exception e) {
			throw new VCIError("555565", new String[] {});
		}
	}

	/**
	 * 查询密码策略
	 * 
	 * @param userId
	 * @return
	 * @throws VCIError
	 */
	public PasswordStrategyInfo fetchPasswordStrategyByUserId(String userId) throws VCIError {
		// Returns an empty PasswordStrategyInfo, not null, when the user has no strategy. Callers
		// detect this through a blank id.
		PasswordStrategyInfo info = new PasswordStrategyInfo();
		PasswordStrategy entity = null;
		try {
			PasswordStrategyService srv = new PasswordStrategyService();
			entity = srv.getPasswordObjByUserId(userId);
		} catch (Exception e) {
			throw new VCIError("555555", new String[] {});
		}
		if (entity == null)
			return info;
		info = ObjectConvert.changePasswordStrategyToInfo(entity);

		return info;
	}

	/**
	 * The strategy is loaded once and must exist, or get(0) throws and the call ends as VCIError
	 * 555567.
	 */
	public boolean saveUserPasswordStrateg(String[] userIds, String passwordStrategId, UserEntityInfo userEntityInfo)
			throws VCIError {
		boolean rs = true;
		try {
			UserService userService = new UserService();
			PasswordStrategyService srv = new PasswordStrategyService();
			UserEntityDelegate.setUserEntityToService(userService, userEntityInfo);
			List list = srv.getPasswordObjById(passwordStrategId);
			PasswordStrategy passwordStrategy = (PasswordStrategy) list.get(0);

			StringBuilder log = null;

			// Each user gets the strategy and a log such as "用户名:[bob]->" followed by the
			// strategy's log text. The data id joins the user id and "密码策略ID:" with no separator.
			for (String userId : userIds) {
				log = new StringBuilder();
				log.append("用户名:");
				User user = (User) userService.getUserInfoList(userId).get(0);
				log.append("[" + user.getUserName() + "]");
				rs = userService.saveUserPasswordStrateg(userId, passwordStrategId);
				log.append("->");
				log.append(passwordStrategy.getLogInfo());

				// 给用户分配密码策略的日志
				LogRecordUtil.writeLog(userEntityInfo, "为成员分配密码策略", "成功", log.toString(), LogType.General,
						userId + "密码策略ID:" + passwordStrategId);
			}

			return rs;
		} catch (Exception e) {
			ServerWithLog4j.logger.error(e);
			throw new VCIError("555567", new String[] {});
		}
	}

	/**
	 * 根据用户的oid查询用户登录信息，没有记录时返回错误次数为0、登录时间为当前时间的默认信息
	 */
	public UserLogonInfo fetchUserLogonObj(String userId) throws VCIError {
		// Returns the stored login record, or a default with zero wrong attempts and the current
		// time when none exists.
		UserLogonInfo res = new UserLogonInfo();
		UserLogon userLogon = null;

		try {
			UserService userSrv = new UserService();
			userLogon = userSrv.getUserLogonObj(userId);
			if (userLogon == null) {
				// 该用户在数据库中没有相应的登录记录。
				res = new UserLogonInfo();
				res.pluserOid = userId;
				res.plWrongNum = 0;
				res.plLogonTime = System.currentTimeMillis();
			} else {
				res = ObjectConvert.changeUserLogonToUserLogonInfo(userLogon);
			}
			return res;
		} catch (Exception ex) {
			ServerWithLog4j.logger.error(ex);
			throw new VCIError("555568", new String[] {});
		}
	}

	/**
	 * 获取系统时间
	 * 
	 * @return
	 */
	public long getSystemTime() throws VCIError {
		// The time comes from UserService, not from this JVM's clock.
		long sysTime = 0L;
		try {
			UserService userSrv = new UserService();
			sysTime = userSrv.getSystemTime();
			return sysTime;
		} catch (Exception ex) {
			ServerWithLog4j.logger.error(ex);
			throw new VCIError("555569", new String[] {});
		}
	}

	/**
	 * 更新该用户的登录信息。
	 * 
	 * @param userId
	 */
	public void updateLogonInfo(String userId, boolean flag) throws VCIError {
		// The flag is passed to the service unchanged. Failures are logged and become VCIError
		// 555570.
		try {
			UserService userSrv = new UserService();
			userSrv.updateLogonInfo(userId, flag);
		} catch (Exception ex) {
			ServerWithLog4j.logger.error(ex);
			throw new VCIError("555570", new String[] {});
		}
	}

	/**
	 * 解除锁定
	 * 
	 */
	public void deblock(String[] ids, UserEntityInfo userEntityInfo) throws VCIError {
		// Unlocks all users in one call, then writes one UnlockUser log per id. A user that cannot
		// be read for its log text fails the call after the unlock.
		try {
			UserService userSrv = new UserService();
			UserEntityDelegate.setUserEntityToService(userSrv, userEntityInfo);

			userSrv.deblock(ids);
			// 日志记录
			for (String userId : ids) {
				User user = userSrv.getUserObjectByoid(userId);
				LogRecordUtil.writeLog(userEntityInfo, "解锁用户", "解锁成功", "[" + user.getLogInfo() + "]",
						LogType.UnlockUser, userId);
			}
		} catch (Exception ex) {
			ServerWithLog4j.logger.error(ex);
			throw new VCIError("555571", new String[] {});
		}
	}

	/**
	 * All combinations are converted with the local helper, which fills null text fields with ""
	 * and null times with the current time.
	 */
	public CombinationInfo[] fetchAllCombinations() throws VCIError {
		List<Combination> list = null;
		try {
			CombinationService service = new CombinationService();
			list = service.getAllList();
		} catch (Exception e) {
			throw new VCIError("120501", new String[] {});
		}

		int size = list.size();
		CombinationInfo[] info = new CombinationInfo[size];
		for (int i = 0; i < size; i++) {
			info[i] = changeCombinationToInfo(list.get(i));
		}

		return info;
	}

	/**
	 * The paged variant keeps the service's order. Failures use the same code, 120501, as the
	 * unpaged one.
	 */
	public CombinationInfo[] fetchCombinationsToPage(int pageIndex, int pageSize) throws VCIError {
		List<Combination> list = null;
		try {
			CombinationService service = new CombinationService();
			list = service.fetchCombinationsToPage(pageIndex, pageSize);
		} catch (Exception e) {
			throw new VCIError("120501", new String[] {});
		}

		int size = list.size();
		CombinationInfo[] info = new CombinationInfo[size];
		for (int i = 0; i < size; i++) {
			info[i] = changeCombinationToInfo(list.get(i));
		}

		return info;
	}

	/**
	 * A new id is generated for every combination, replacing any id in info, so this method only
	 * creates.
	 */
	public String saveCombination(CombinationInfo info, UserEntityInfo userEntityInfo) throws VCIError {
		Combination comb = changeCombinationInfoToCombination(info);
		String id = ObjectUtility.getNewObjectID36();
		comb.setId(id);
		try {
			CombinationService service = new CombinationService();
			UserEntityDelegate.setUserEntityToService(service, userEntityInfo);
			service.saveCombination(comb);

			LogRecordUtil.writeLog(userEntityInfo, "添加", "成功", comb.getLogInfo(), LogType.General, comb.getId());// 写操作日志
			return id;
		} catch (Exception e) {
			throw new VCIError("120502", new String[] {});
		}
	}

	public boolean updateCombination(CombinationInfo info, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		Combination comb = changeCombinationInfoToCombination(info);
		try {
			CombinationService service = new CombinationService();
			UserEntityDelegate.setUserEntityToService(service, userEntityInfo);

			// The old combination is read before the update for the log. A missing id makes get(0)
			// throw, giving VCIError 120503.
			Combination combinationBefore = (Combination) service.getCombinationsObjById(comb.getId()).get(0);

			rs = service.updateCombination(comb);

			StringBuilder log = new StringBuilder();
			log.append("更新前：" + combinationBefore.getLogInfo());
			log.append(" 更新后：" + comb.getLogInfo());
			// The log says "成功" even when updateCombination returned false.
			LogRecordUtil.writeLog(userEntityInfo, "更新", "成功", log.toString(), LogType.General, comb.getId());// 写操作日志

			return rs;
		} catch (Exception e) {
			throw new VCIError("120503", new String[] {});
		}
	}

	/**
	 * Reads all combinations for their log text, deletes them in one call, and logs each after the
	 * delete has succeeded.
	 */
	public boolean deleteCombination(String[] id, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;
		try {
			CombinationService service = new CombinationService();
			UserEntityDelegate.setUserEntityToService(service, userEntityInfo);

			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

			// A missing id makes get(0) throw before anything is deleted, so the whole call fails
			// with VCIError 120504.
			for (String Id : id) {
				Combination combin = (Combination) service.getCombinationsObjById(Id).get(0);
				map.put(combin.getLogInfo(), combin.getId());
			}
			rs = service.deleteCombinationByMQL(id);

			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String logKey = it.next();
				LogRecordUtil.writeLog(userEntityInfo, "删除", "成功", logKey, LogType.General, map.get(logKey));// 写操作日志
			}

			return rs;
		} catch (Exception e) {
			throw new VCIError("120504", new String[] {});
		}
	}

	public CombinationValueInfo[] fetchCombinationValuesByParentId(String parentId) throws VCIError {
		List<CombinationValue> list = null;
		try {
			CombinationValueService service = new CombinationValueService();
			list = service.getCombinationValuesByParentId(parentId);
		} catch (Exception e) {
			throw new VCIError("120505", new String[] {});
		}

		int size = list.size();
		CombinationValueInfo[] info = new CombinationValueInfo[size];
		for (int i = 0; i < size; i++) {
			info[i] = changeCombinationValueToInfo(list.get(i));
		}

		return info;
	}

	/**
	 * Every value is checked against stored values before anything is saved, so one existing
	 * duplicate rejects the whole array.
	 */
	public String saveCombinationValue(CombinationValueInfo[] valueInfos, UserEntityInfo userEntityInfo)
			throws VCIError {
		CombinationValueService service = new CombinationValueService();
		int length = valueInfos.length;
		for (int i = 0; i < length; i++) {
			List<CombinationValue> combVal = service.getCombValByClsfIdAndVal(valueInfos[i].parentId,
					valueInfos[i].value);
			if (combVal.size() > 0) {
				// This VCIError is thrown outside the try below, so it reaches the caller as is
				// and is not replaced by 120506.
				throw new VCIError("120507 ", new String[] { "" }); // Duplicate entry is not allowed!
			}
		}
		try {
			CombinationValue[] combinationValues = new CombinationValue[length];
			for (int i = 0; i < length; i++) {
				// Each value gets a new id, so ids in the incoming infos are not used.
				String id = ObjectUtility.getNewObjectID36();
				combinationValues[i] = changeCombinationValueInfoToVal(valueInfos[i]);
				combinationValues[i].setId(id);
			}

			UserEntityDelegate.setUserEntityToService(service, userEntityInfo);
			service.saveCombinationValue(combinationValues);
			for (CombinationValue value : combinationValues) {
				LogRecordUtil.writeLog(userEntityInfo, "添加", "成功", value.getLogInfo(), LogType.General, value.getId());// 写操作日志
			}

			return "";
		} catch (Exception e) {
			throw new VCIError("120506", new String[] {});
		}
	}

	/**
	 * Rejects the update when any stored value has the same parentId and value, including this
	 * record's own unchanged value.
	 */
	public boolean updateCombinationValue(CombinationValueInfo valueInfo, UserEntityInfo userEntityInfo)
			throws VCIError {
		boolean rs = true;
		CombinationValue combVal = changeCombinationValueInfoToVal(valueInfo);

		CombinationValueService service = new CombinationValueService();
		List<CombinationValue> combValSame = service.getCombValByClsfIdAndVal(valueInfo.parentId, valueInfo.value);
		if (combValSame.size() > 0) {
			throw new VCIError("120507 ", new String[] { "" }); // Duplicate entry is not allowed!

		}

		try {
			UserEntityDelegate.setUserEntityToService(service, userEntityInfo);

			// The old value is read for the log before the update. A missing id throws, giving
			// VCIError 120508.
			CombinationValue combinationValueBefroe = (CombinationValue) service
					.getCombinationValueObjById(combVal.getId()).get(0);
			StringBuilder log = new StringBuilder();
			log.append("更新前：" + combinationValueBefroe.getLogInfo());
			log.append(" 更新后：" + combVal.getLogInfo());
			rs = service.updateCombinationValue(combVal);
			LogRecordUtil.writeLog(userEntityInfo, "更新", "成功", log.toString(), LogType.General, combVal.getId());// 写操作日志

			return rs;
		} catch (Exception e) {
			throw new VCIError("120508", new String[] {});
		}
	}

	/**
	 * Writes one log for all deleted values. The prefix comes from the parent combination of the
	 * first value that is found.
	 */
	public boolean deletCombinationValues(String[] id, UserEntityInfo userEntityInfo) throws VCIError {
		boolean rs = true;

		try {
			CombinationValueService service = new CombinationValueService();
			CombinationService combinService = new CombinationService();
			Combination combin = null;
			UserEntityDelegate.setUserEntityToService(service, userEntityInfo);
			StringBuilder log = new StringBuilder();
			StringBuilder combinIds = new StringBuilder();
			StringBuilder valuesIds = new StringBuilder();
			combinIds.append("密码组合方式ID：");
			valuesIds.append("值ID: ");
			// Ids with no stored value are left out of the log text but are still passed to the
			// delete below.
			for (String ID : id) {
				List list = service.getCombinationValueObjById(ID);
				if (list.size() > 0) {
					CombinationValue value = (CombinationValue) list.get(0);
					// The parent is looked up only once, for the first value found. For example,
					// values v1 and v2 give text like "Comb->v1 v2 " and data id "密码组合方式ID：c1值ID:
					// v1 v2 ".
					if (combin == null) {
						combin = (Combination) combinService.getCombinationsObjById(value.getParentId()).get(0);
						log.append(combin.getLogInfo() + "->");
						combinIds.append(combin.getId());
					}
					log.append(value.getLogInfo() + " ");// 删除组合中的各个值，拼接成一个字符串
					valuesIds.append(value.getId() + " ");
				}
			}
			// Deletion runs after the log text is built, because the values cannot be read once
			// they are gone.
			rs = service.deleteCombinationValueByMQL(id);
			LogRecordUtil.writeLog(userEntityInfo, "删除", "成功", log.toString(), LogType.General,
					combinIds.toString() + valuesIds.toString());
			return rs;
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("120509", new String[] {});
		}
	}

	/**
	 * Returns the combinations that CombinationService links to the given strategy id. Failures
	 * become VCIError 120501.
	 */
	public CombinationInfo[] fetchCombinationsByPstId(String pstId) throws VCIError {
		List<Combination> list = null;
		try {
			CombinationService service = new CombinationService();
			list = service.fetchCombinationsByPstId(pstId);
		} catch (Exception e) {
			throw new VCIError("120501", new String[] {});
		}

		int size = list.size();
		CombinationInfo[] info = new CombinationInfo[size];
		for (int i = 0; i < size; i++) {
			info[i] = changeCombinationToInfo(list.get(i));
		}

		return info;
	}

	/**
	 * Returns how many references the combination has, as counted by the service. Failures become
	 * VCIError 120510.
	 */
	public int checkCombinationIsquotedCount(String combinationd) throws VCIError {
		int count = 0;
		try {
			CombinationService service = new CombinationService();
			count = service.checkCombinationIsquotedCount(combinationd);
			return count;
		} catch (Exception e) {
			throw new VCIError("120510", new String[] {});
		}
	}

	/**
	 * Copies only id, parentId and value. The info has no other fields to fill.
	 */
	private CombinationValueInfo changeCombinationValueToInfo(CombinationValue combValue) {
		CombinationValueInfo info = new CombinationValueInfo();
		info.id = combValue.getId();
		info.parentId = combValue.getParentId();
		info.value = combValue.getValue();
		return info;
	}

	private CombinationValue changeCombinationValueInfoToVal(CombinationValueInfo info) {
		CombinationValue val = new CombinationValue();
		val.setId((null == info.id || info.id == "") ? null : info.id);
		val.setParentId((null == info.parentId || info.parentId == "") ? null : info.parentId);
		val.setValue((null == info.value || info.value == "") ? null : info.value);
		return val;
	}

	/**
	 * Null text fields become "" and null timestamps become the current time, so the Info never
	 * carries null strings or a missing time.
	 */
	private CombinationInfo changeCombinationToInfo(Combination comb) {
		CombinationInfo info = new CombinationInfo();
		info.id = comb.getId();
		info.name = comb.getName() == null ? "" : comb.getName();
		info.description = comb.getDesc() == null ? "" : comb.getDesc();
		// A missing time is shown as the moment of conversion, so repeated reads of the same
		// record can show different times.
		info.createTime = comb.getCreateTime() == null ? System.currentTimeMillis() : comb.getCreateTime().getTime();
		info.createUser = comb.getCreateUser() == null ? "" : comb.getCreateUser();
		info.updateTime = comb.getUpdateTime() == null ? System.currentTimeMillis() : comb.getUpdateTime().getTime();
		info.updateUser = comb.getUpdateUser() == null ? "" : comb.getUpdateUser();
		info.grantor = comb.getGrantor() == null ? "" : comb.getGrantor();
		return info;
	}

	/**
	 * Public, unlike the other converters, and used by save and update before they set or keep the
	 * id.
	 */
	public Combination changeCombinationInfoToCombination(CombinationInfo info) {
		Combination comb = new Combination();
		comb.setId((null == info.id || info.id == "") ? null : info.id);
		comb.setDesc((null == info.description || info.description == "") ? null : info.description);
		comb.setName((null == info.name || info.name == "") ? null : info.name);
		// A time of 0 means unset and becomes the current time. For example, createTime 0 on save
		// stores the save moment.
		comb.setCreateTime(info.createTime == 0 ? new Timestamp(System.currentTimeMillis())
				: new Timestamp(info.createTime));
		comb.setCreateUser((null == info.createUser || info.createUser == "") ? null : info.createUser);
		comb.setUpdateTime(info.updateTime == 0 ? new Timestamp(System.currentTimeMillis())
				: new Timestamp(info.updateTime));
		comb.setUpdateUser((null == info.updateUser || info.updateUser == "") ? null : info.updateUser);
		comb.setGrantor((null == info.grantor || info.grantor == "") ? null : info.grantor);
		return comb;
	}

	/**
	 * Compares by department name with the default-locale Collator. Elements must be Department,
	 * or the casts throw a ClassCastException.
	 */
	static class DeptNameComparator implements Comparator<Object> {

		@SuppressWarnings("static-access")
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Object arg0, Object arg1) {
			Department di1 = (Department) arg0;
			Department di2 = (Department) arg1;
			// Collator.compare throws a NullPointerException for a null name.
			return collator.compare(di1.getName(), di2.getName());
		}
	}

	/**
	 * Writes a General log directly. plType is passed as the operation type and dataId as the
	 * record's data id.
	 */
	public void savelogGeneralOperation(String result, String message, UserEntityInfo userEntityInfo, String dataId,
			String plType) throws VCIError {
		LogRecordUtil.writeLog(userEntityInfo, plType, result, message, LogType.General, dataId);
	}

	/**
	 * Elements must be Department instances. The result array keeps the list's order and length.
	 */
	public DeptInfo[] changeDepartmentToDepartmentInfos(List<?> list) {
		int size = list.size();
		DeptInfo[] departmentInfo = new DeptInfo[size];
		for (int i = 0; i < size; i++) {
			departmentInfo[i] = ObjectConvert.changeDepartmentToDepartmentInfo((Department) list.get(i));
		}
		return departmentInfo;
	}

	/**
	 * Only the first match is converted. No match yields an empty DeptInfo, and the other matches
	 * are ignored.
	 */
	public DeptInfo fetchDeptByNum(String num) throws VCIError {
		List<Department> list = null;
		try {
			DepartmentService departmentService = new DepartmentService();
			list = departmentService.fetchDeptByNum(num);
		} catch (Exception e) {
			throw new VCIError("120101", new String[] {});
		}

		int size = list.size();
		DeptInfo deptInfo = new DeptInfo();
		if (size > 0) {
			deptInfo = ObjectConvert.changeDepartmentToDepartmentInfo(list.get(0));
		}

		return deptInfo;
	}

	/**
	 * Converts the service's users for the volume and type. Failures become VCIError 120401.
	 */
	public UserInfo[] fetchUserInfoByPvolumeId(String pvolumeId, int type) throws VCIError {
		List<User> list = null;
		try {
			UserService userService = new UserService();
			list = userService.fetchUserInfoByPvolumeId(pvolumeId, type);
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
		}
		return userInfo;
	}

	/**
	 * Multiple departments by id come from the organisation cache, not the database.
	 */
	public DeptInfo[] fetchDepartmentInfoByIds(String[] ids) throws VCIError {
		return OrgCacheProvider.getDepts(ids);
	}

	/**
	 * The inclusion flag and the extra filter string are passed to DepartmentService unchanged.
	 */
	public DeptInfo[] fetchChildrenDeptByParentOid(String prtoid, boolean iscontains, String otherFiterString)
			throws VCIError {
		List<Department> list = null;
		try {
			DepartmentService departmentService = new DepartmentService();
			list = departmentService.fetchChildrenDeptByParentOid(prtoid, iscontains, otherFiterString);
		} catch (Exception e) {
			throw new VCIError("120106", new String[] {});
		}
		return changeDepartmentToDepartmentInfos(list);
	}

	/**
	 * The filter and paging go straight to the service. The matching count comes from
	 * gridDeptDataGridsCount.
	 */
	public DeptInfo[] gridDeptDataGrids(String filter, int pageNo, int pageSize) throws VCIError {
		List<Department> list = null;
		try {
			DepartmentService departmentService = new DepartmentService();
			list = departmentService.gridDeptDataGrids(filter, pageNo, pageSize);
		} catch (Exception e) {
			throw new VCIError("120107", new String[] {});
		}
		return changeDepartmentToDepartmentInfos(list);
	}

	/**
	 * Returns the total for the same filter used by gridDeptDataGrids. Failures become VCIError
	 * 120307.
	 */
	public int gridDeptDataGridsCount(String filter) throws VCIError {
		int count = 0;
		try {
			DepartmentService departmentService = new DepartmentService();
			count = departmentService.gridDeptDataGridsCount(filter);
			return count;
		} catch (Exception e) {
			throw new VCIError("120307", new String[] {});
		}
	}

	/**
	 * Paged role query. Its total comes from queryRoleInfosCount with the same filter.
	 */
	public RoleInfo[] queryRoleInfos(String filter, int pageNo, int pageSize) throws VCIError {
		List<Role> list = null;
		try {
			RoleService service = new RoleService();
			list = service.queryRoleInfos(filter, pageNo, pageSize);
		} catch (Exception e) {
			throw new VCIError("120301", new String[] {});
		}
		int size = list.size();
		RoleInfo[] roleInfo = new RoleInfo[size];
		for (int i = 0; i < size; i++) {
			roleInfo[i] = ObjectConvert.changeRoleToRoleInfo(list.get(i));
		}
		return roleInfo;
	}

	public int queryRoleInfosCount(String filter) throws VCIError {
		int count = 0;
		try {
			RoleService service = new RoleService();
			count = service.queryRoleInfosCount(filter);
			return count;
		} catch (Exception e) {
			throw new VCIError("120307", new String[] {});
		}
	}

	/**
	 * Conversion runs inside the try here, so a conversion failure is also reported as VCIError
	 * 120401.
	 */
	public UserInfo[] fetchUserInfoByFilterString(String filterString, int pageNo, int pageSize) throws VCIError {
		List<User> list = null;
		try {
			UserService userService = new UserService();
			list = userService.fetchUserInfoByFilterString(filterString, pageNo, pageSize);
			int size = list.size();
			UserInfo[] userInfos = new UserInfo[size];
			for (int i = 0; i < size; i++) {
				userInfos[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
			}
			return userInfos;
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
	}

	public int fetchUserInfoByFilterStringCount(String filterString) throws VCIError {
		try {
			UserService userService = new UserService();
			return userService.fetchUserInfoByFilterStringCount(filterString);
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
	}

	/**
	 * Like fetchUserInfoByFilterString but without paging. Both query and conversion failures
	 * become VCIError 120401.
	 */
	public UserInfo[] fetchUserInfosByFilterStringsql(String filterString) throws VCIError {
		List<User> list = null;
		try {
			UserService userService = new UserService();
			list = userService.fetchUserInfosByFilterStringsql(filterString);
			int size = list.size();
			UserInfo[] userInfos = new UserInfo[size];
			for (int i = 0; i < size; i++) {
				userInfos[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
			}
			return userInfos;
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
	}

	/**
	 * Users by several names come from the organisation cache.
	 */
	public UserInfo[] fetchUserInfoByNames(String[] userNames) throws VCIError {
		return OrgCacheProvider.getUsers(userNames);
	}

	/**
	 * An unknown oid does not fail. A blank User is converted instead, so the caller gets a
	 * UserInfo with default fields.
	 */
	public UserInfo getUserObjectByoid(String userOid) throws VCIError {
		UserInfo res = new UserInfo();
		try {
			UserService userService = new UserService();
			User user = userService.getUserObjectByoid(userOid);
			if (user == null) {
				user = new User();
			}
			res = ObjectConvert.changeUserToUserInfo(user);
			return res;
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
	}

	/**
	 * Converts the users that the service finds for the given oids. Any failure becomes VCIError
	 * 120401.
	 */
	public UserInfo[] getUserObjectByoids(String[] userOids) throws VCIError {
		List<User> list = null;
		try {
			UserService userService = new UserService();
			list = userService.getUserObjectByoids(userOids);
			int size = list.size();
			UserInfo[] userInfos = new UserInfo[size];
			for (int i = 0; i < size; i++) {
				userInfos[i] = ObjectConvert.changeUserToUserInfo(list.get(i));
			}
			return userInfos;
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
	}

	/**
	 * The token is the key of the stored session record. Its JSON is returned, or an empty string
	 * when there is no record.
	 */
	public String getSessionInfo(String token) {
		VciSessionInfoDAOImpl sessionDao = new VciSessionInfoDAOImpl();
		VciSessionInfoDO sessionInfoDO = sessionDao.getById(token);
		if (sessionInfoDO != null) {
			return sessionInfoDO.getJsonString();
		}
		return "";
	}

	/**
	 * Passes true as the restriction flag for every caller, unlike fetchUserInfoByConditionUnited,
	 * which passes false for super users.
	 */
	public UserInfo[] fetchNormalUserInfoByConditionUnited(String searchName, String searchUserName, String deptId,
			String roleId, String userName, int pageNo, int pageSize) throws VCIError {
		List<?> list = null;
		try {
			UserService userService = new UserService();
			list = userService.getUserListByConditionUnited(searchName, searchUserName, deptId, roleId, userName,
					pageNo, pageSize, true);
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}
		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo((User) list.get(i));
		}
		return userInfo;
	}

	/**
	 * Decides the restriction flag from userName the same way fetchNormalUserInfoByCondition does,
	 * so the total matches that paged list.
	 */
	public int getNormalUserTotalByCondition(String searchName, String searchUserName, String deptId, String roleId,
			String userName) throws VCIError {
		int total = 0;
		try {
			boolean bSuper = this.isSuperUser(userName);
			UserService userService = new UserService();
			total = userService.getUserTotalByCondition(searchName, searchUserName, deptId, roleId, userName,
					!bSuper);
			return total;
		} catch (Exception e) {
			throw new VCIError("120413", new String[] {});
		}
	}

	/**
	 * Same query and restriction as fetchUserInfoByCondition. Super users pass false and all
	 * others pass true.
	 */
	public UserInfo[] fetchNormalUserInfoByCondition(String searchName, String searchUserName, String deptId,
			String roleId, String userName, int pageNo, int pageSize) throws VCIError {
		List<?> list = null;
		try {
			boolean bSuper = this.isSuperUser(userName);
			UserService userService = new UserService();
			list = userService.getUserListByCondition(searchName, searchUserName, deptId, roleId, userName, pageNo,
					pageSize, !bSuper);
		} catch (Exception e) {
			throw new VCIError("120401", new String[] {});
		}

		int size = list.size();
		UserInfo[] userInfo = new UserInfo[size];
		for (int i = 0; i < size; i++) {
			userInfo[i] = ObjectConvert.changeUserToUserInfo((User) list.get(i));
		}
		return userInfo;
	}
}
