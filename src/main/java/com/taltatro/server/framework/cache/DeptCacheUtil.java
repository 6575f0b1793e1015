/*
 * Keeps departments in the Redis hash DEPTS, one JSON value per department id. Entity objects are
 * converted to DeptInfo before writing, and every delete overload comes down to removing the id
 * field. initCache loads the full department list through DepartmentService and writes each
 * department.
 */
package com.taltatro.server.framework.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.framework.systemConfig.stafforgmanage.dept.Department;
import com.taltatro.server.framework.systemConfig.stafforgmanage.dept.DepartmentService;
import com.taltatro.server.framework.utils.ObjectConvert;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DeptCacheUtil {
	private static DeptCacheUtil _instance = null;

	private DeptCacheUtil() {

	}

	public static DeptCacheUtil getInstance() {
		if (_instance == null) {
			_instance = new DeptCacheUtil();
		}
		return _instance;
	}

	/**
	 * Only writes or overwrites fields, so departments missing from the list keep their old entry
	 * unless clearCache runs first.
	 */
	public static void initCache() {
		getInstance().initUserCache();
	}

	public void clearCache() {
		RedisUtil.getInstance().del("DEPTS");
	}

	public void setObject(Department dept) {
		if (dept == null) {
			return;
		}
		setObject(ObjectConvert.changeDepartmentToDepartmentInfo(dept));
	}

	public void setObject(DeptInfo dept) {
		if (dept == null) {
			return;
		}
		String json = JSONObject.toJSONString(dept);
		// Field names are the id exactly as given, with no case folding, unlike the config and
		// user caches.
		RedisUtil.getInstance().hset("DEPTS", dept.id, json);
	}

	public void delObject(Department dept) {
		if (dept == null || StringUtils.isBlank(dept.getId())) {
			return;
		}
		delObject(dept.getId());
	}

	public void delObject(DeptInfo user) {
		if (user == null || StringUtils.isBlank(user.id)) {
			return;
		}
		delObject(user.id);
	}

	public void delObject(String deptId) {
		if (StringUtils.isBlank(deptId)) {
			return;
		}
		RedisUtil.getInstance().hdel("DEPTS", deptId);
	}

	private void initUserCache() {
		List depts = new DepartmentService().getDepartmentList();
		for (int i = 0; i < depts.size(); i++) {
			Department dept = (Department) depts.get(i);
			setObject(dept);
		}
	}
}
