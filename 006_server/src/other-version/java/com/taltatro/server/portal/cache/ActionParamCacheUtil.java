/*
 * Caches action parameters as JSON in one Redis hash keyed by parameter oid. The same hash holds
 * one 'MAP-' field per action with that action's parameter oids joined with ';'. initCache clears
 * and rebuilds both from the action entity service. getAParamByAction reads an action's id list
 * back and resolves each id through the base class getObject.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.portal.data.PLActionParam;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLActionParamEntity;
import com.taltatro.server.portal.service.PLActionEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ActionParamCacheUtil extends UICacheBaseUtil<PLActionParam> {
    private static volatile ActionParamCacheUtil instance = null;

    /**
     * Errors are printed and swallowed, leaving whatever was loaded before the failure.
     */
    public static void initCache() {
        try {
            getInstance().initActionParam();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private ActionParamCacheUtil() {
        super("ACTIONPARAM", PLActionParam.class);
    }

    /**
     * Uses double-checked locking; the volatile field keeps other threads from seeing a partly
     * built instance.
     */
    public static ActionParamCacheUtil getInstance() {
        if (instance == null) {
            synchronized (ActionParamCacheUtil.class) {
                if (instance == null) {
                    instance = new ActionParamCacheUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 有则替换，无则新增
     */
    @Override
    public void setObject(PLActionParam obj) {
        if (obj == null) {
            return;
        }
        String jsonObj = JSONObject.toJSONString(obj);
        RedisUtil.getInstance().hset(getName(), obj.oid, jsonObj);
    }

    @Override
    public PLActionParam[] getObjects() {
        List<PLActionParam> list = getObjectList();
        return list.toArray(new PLActionParam[]{});
    }

    @Override
    public void delObject(PLActionParam obj) {
        if (obj == null || StringUtils.isBlank(obj.oid)) {
            return;
        }
        RedisUtil.getInstance().hdel(getName(), obj.oid);
    }

    /**
     * 初始化动作的参数
     *
     * @throws VCIError
     */
    private void initActionParam() throws VCIError {
        // Clearing the hash first drops parameters and mappings for actions that no longer exist.
        RedisUtil.getInstance().del(getName());
        List<PLActionParamEntity> paramList = PLActionEntityService.getInstance().getActionParams();
        // Collects parameter oids per action in memory so each action's list is written once; e.g.
        // p1 and p2 of action A1 become MAP-A1 = p1;p2.
        Map<String, List<String>> mapAct2Param = new HashMap<>();

        for (int i = 0; i < paramList.size(); i++) {
            PLActionParamEntity ent = paramList.get(i);
            PLActionParam actParam = ServerTool.getPLActionParam(ent);
            setObject(actParam);
            List<String> lstParam = mapAct2Param.get(actParam.action);
            if (lstParam == null) {
                lstParam = new ArrayList<>();
                mapAct2Param.put(actParam.action, lstParam);
            }
            lstParam.add(actParam.oid);
        }
        for (String key : mapAct2Param.keySet()) {
            List<String> lstParam = mapAct2Param.get(key);
            // The action id is used without lowercasing, so getAParamByAction must be given the id
            // in the same case.
            RedisUtil.getInstance().hset(getName(),"MAP-" + key, String.join(";", lstParam));
        }
    }

    public PLActionParam[] getAParamByAction(String actionId) throws VCIError {
        // A blank or missing mapping returns an empty array, and ids whose parameter is no longer
        // found are skipped.
        String temp=RedisUtil.getInstance().hget(getName(),"MAP-" + actionId);
        if(StringUtils.isBlank(temp)){
            return new PLActionParam[]{};
        }
        String[] items = temp.split(";");
        List<PLActionParam> lstParam = new ArrayList<>();
        for (String item : items) {
            PLActionParam ap = getObject(item);
            if (ap == null) {
                continue;
            }
            lstParam.add(ap);
        }
        return lstParam.toArray(new PLActionParam[]{});
    }
}
