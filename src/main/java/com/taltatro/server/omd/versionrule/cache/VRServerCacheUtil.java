/*
 * Keeps version rules in one Redis hash named VERRULES. Each rule has one field, keyed by its name
 * in lower case and holding the rule as JSON from fastjson. initCache rebuilds the hash from the
 * rules VRService returns, while setVersionRule and delVersionRule let writers keep single entries
 * in step after a successful change.
 */
package com.taltatro.server.omd.versionrule.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.vrm.VersionRule;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.omd.versionrule.service.VRService;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;

public class VRServerCacheUtil {
    private static volatile VRServerCacheUtil instance = null;

    public static void initCache() {
        try {
            // Clearing first drops fields for rules no longer in storage. Checked exceptions are
            // only printed, so a failed load returns normally and leaves the hash either empty or
            // holding the rules set before the failure.
            clearCache();
            getInstance().initVerRules();
        } catch (PLException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    public static void clearCache() {
        RedisUtil.getInstance().del("VERRULES");
    }

    public static void setVersionRule(VersionRule item) {
        if (item == null)
            return;
        String jsonObj = JSONObject.toJSONString(item);
        // Lower-casing the field makes lookups case-blind: rules named "Draft" and "DRAFT" share
        // the field "draft", and the later write replaces the earlier one. A null item is ignored.
        RedisUtil.getInstance().hset("VERRULES", item.name.toLowerCase(), jsonObj);
    }

    public static void delVersionRule(String name) {
        if (StringUtils.isBlank(name))
            return;
        // Blank names are skipped, so no Redis call is made.
        RedisUtil.getInstance().hdel("VERRULES", name.toLowerCase());
    }

    private VRServerCacheUtil() {
    }

    private static VRServerCacheUtil getInstance() {
        if (instance == null) {
            instance = new VRServerCacheUtil();
        }
        return instance;
    }

    private void initVerRules() throws PLException, SQLException, IOException, DocumentException {
        VersionRule[] vrs = VRService.getInstance().getVersionRules();
        for (int i = 0; i < vrs.length; i++) {
            setVersionRule(vrs[i]);
        }
    }

    protected PLException getLocalVciError(String errorCode, Throwable e) {
        PLException rsError = new PLException(errorCode, new String[]{VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e)});
        rsError = ExceptionLocalHandler.getInstance().getLocalString(rsError, "PLMVERSION");
        return rsError;
    }
}
