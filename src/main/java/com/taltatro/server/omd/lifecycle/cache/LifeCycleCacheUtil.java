/*
 * Mirrors lifecycle data into two Redis hashes: "LIFECYCLES" maps each lower-cased lifecycle name
 * to its JSON form, and "LCEVENTS" maps event keys to their values. `initCache` empties both
 * hashes and reloads them from `LifeCycleService`. The delegate keeps the hashes current after
 * successful writes by calling the public set and delete methods. Both setting and deleting a
 * lifecycle lower-case the name, so its entry is found whatever case the caller uses.
 */
package com.taltatro.server.omd.lifecycle.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.omd.lifecycle.service.LifeCycleService;

import org.apache.commons.lang3.StringUtils;

public class LifeCycleCacheUtil {

    /**
     * Declared volatile so that the double-checked creation in `getInstance` never lets another
     * thread see a half-built instance.
     */
    private volatile static LifeCycleCacheUtil instance = null;
    private String[] eventKeys = null;
    public static String CACHENAME = "lifecycle";

    /**
     * The first null check skips locking once the instance exists; the second one, inside the
     * lock, stops two racing threads from each creating one.
     */
    private static LifeCycleCacheUtil getInstance() {
        if (instance == null) {
            synchronized (LifeCycleCacheUtil.class) {
                if (instance == null) {
                    instance = new LifeCycleCacheUtil();
                }
            }
        }
        return instance;
    }

    private LifeCycleCacheUtil() {
    }

    /**
     * Clearing comes first so entries removed from storage do not survive a reload; any failure is
     * printed and swallowed, so this never throws and may leave lifecycles loaded without events.
     */
    public static void initCache() {
        try {
            clearCache();
            LifeCycleCacheUtil.getInstance().initLifecyle();
            LifeCycleCacheUtil.getInstance().initLCEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearCache() {
        RedisUtil.getInstance().del("LIFECYCLES");
        RedisUtil.getInstance().del("LCEVENTS");

    }

    /**
     * A null item is ignored, but a null name would throw on `toLowerCase`; for example, "Release"
     * is stored under field "release", replacing any earlier entry for that field.
     */
    public static void setLifeCycle(LifeCycle item) {
        if (item == null) {
            return;
        }
        String jsonObj = JSONObject.toJSONString(item);
        RedisUtil.getInstance().hset("LIFECYCLES", item.name.toLowerCase(), jsonObj);
    }

    /**
     * Skips blank keys and blank values alike, so an event whose value is empty or only whitespace
     * is never cached.
     */
    public static void setLCEvent(String name, String value) {
        if (StringUtils.isBlank(name) || StringUtils.isBlank(value)) {
            return;
        }
        RedisUtil.getInstance().hset("LCEVENTS", name, value);
    }

    /**
     * Lower-cases the name to match the key that `setLifeCycle` wrote, so
     * `delLifeCycle("Release")` removes field "release".
     */
    public static void delLifeCycle(String name) {
        if (StringUtils.isBlank(name)) {
            return;
        }
        RedisUtil.getInstance().hdel("LIFECYCLES", name.toLowerCase());
    }

    /**
     * Fetches the key list and then one value per key; any `Throwable`, including a null key
     * array, is rethrown as a localized error with code P0010LIFECYCLE-00015.
     */
    private void initLCEvent() throws PLException {
        try {

            String[] lceKeys = LifeCycleService.getInstance().getLCEventKeys();
            for (int i = 0; i < lceKeys.length; i++) {
                String eventValue = LifeCycleService.getInstance().getLCEventValueByKey(lceKeys[i]);
                LifeCycleCacheUtil.setLCEvent(lceKeys[i], eventValue);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            throw this.getLocalVciError("P0010LIFECYCLE-00015", ex);
        }
    }
    private void initLifecyle() throws Exception {

        // A null array here fails at `lcs.length`, and that failure reaches the catch block in
        // `initCache`.
        LifeCycle[] lcs = LifeCycleService.getInstance().getLifeCyles();

        for (int i = 0; i < lcs.length; i++) {
            LifeCycleCacheUtil.setLifeCycle(lcs[i]);
        }
    }
    protected PLException getLocalVciError(String key, Throwable e) {

        // Passes the exception's summary and detail as the message parameters, then localizes the
        // message through the "PLMLIFECYCLE" resource group.
        PLException error = new PLException(key, new String[]{VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e)});
        PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMLIFECYCLE");
        return rsError;
    }
}
