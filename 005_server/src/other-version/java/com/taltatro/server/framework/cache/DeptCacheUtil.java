/*
 * Caches departments in the Redis hash "DEPTS", storing each one as JSON of its DeptInfo form
 * under its id. initCache reloads every department from DepartmentService. It first takes a lock
 * field in "CACHELOCK" through hsetnx, so only the caller that creates the field does the load;
 * any other caller returns at once. The setObject and delObject overloads keep single entries in
 * step. A Department is converted to DeptInfo first, and a null or blank input does nothing.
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

    public static void initCache() {
        // autolock
        if (RedisUtil.getInstance().hsetnx("CACHELOCK", "DEPTS", "1") != 1L)
            return;
        try {
            DeptCacheUtil.getInstance().initUserCache();
        } finally {
            RedisUtil.getInstance().hdelObj("CACHELOCK", "DEPTS");
        }
    }
    
    public static void initNoLockCache() {
        // Skips the CACHELOCK check, so the load runs even while another caller holds the lock.
        DeptCacheUtil.getInstance().initUserCache();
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
        DepartmentService service = new DepartmentService();
        // Each department is written over its existing field. Fields for ids not in this list are
        // left in the hash, and clearCache empties it completely.
        List<?> depts = service.getDepartmentList();

        for (int i = 0; i < depts.size(); i++) {
            Department dept = (Department) depts.get(i);
            setObject(dept);
        }
    }

}
