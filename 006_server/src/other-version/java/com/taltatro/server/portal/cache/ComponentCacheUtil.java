/*
 * Caches page definitions as JSON in one Redis hash keyed by plOId. A 'MAP-' field per tab page,
 * named by plTabPageOId, lists its definition oids joined with ';'. initCache clears and rebuilds
 * both from the page definition entity service. getComopnent reads a tab's list and resolves each
 * oid through the base class getObject. setObject and delObject change single objects but leave
 * the MAP- lists as they are.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.portal.data.PLPageDefination;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLPageDefinationEntity;
import com.taltatro.server.portal.service.PLPageDefinationEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ComponentCacheUtil extends UICacheBaseUtil<PLPageDefination> {
    private static volatile ComponentCacheUtil instance = null;

    /**
     * Prints and swallows any error, so a failed load leaves a partial or empty cache.
     */
    public static void initCache() {
        try {
            getInstance().initPLPageDefination();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private ComponentCacheUtil() {
        super("COMPONENT", PLPageDefination.class);
    }

    /**
     * Builds the single instance lazily; volatile and the re-check inside the lock keep it to one
     * construction.
     */
    public static ComponentCacheUtil getInstance() {
        if (instance == null) {
            synchronized (ComponentCacheUtil.class) {
                if (instance == null) {
                    instance = new ComponentCacheUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 有则替换，无则新增
     */
    @Override
    public void setObject(PLPageDefination obj) {
        if (obj == null) {
            return;
        }
        String jsonObj = JSONObject.toJSONString(obj);
        RedisUtil.getInstance().hset(getName(), obj.plOId, jsonObj);
    }

    @Override
    public PLPageDefination[] getObjects() {
        List<PLPageDefination> list = getObjectList();
        return list.toArray(new PLPageDefination[]{});
    }

    @Override
    public void delObject(PLPageDefination obj) {
        if (obj == null || StringUtils.isBlank(obj.plOId)) {
            return;
        }
        RedisUtil.getInstance().hdel(getName(), obj.plOId);
    }

    /**
     * 初始化页面定义组件的所有定义信息
     *
     * @throws Throwable
     */
    private void initPLPageDefination() throws Throwable {
        // Clearing the hash first removes definitions and tab mappings that no longer exist.
        RedisUtil.getInstance().del(getName());
        List<PLPageDefinationEntity> listEnt = PLPageDefinationEntityService.getInstance().getAllPLPageDefinations();
        Map<String, List<String>> mapTemp = new HashMap<String, List<String>>();
        for (PLPageDefinationEntity btn : listEnt) {
            PLPageDefination pageDef = ServerTool.getPLPageDefination(btn);
            // Definitions the converter returns null for are neither cached nor added to a tab
            // list.
            if (pageDef == null) {
                continue;
            }
            setObject(pageDef);

            // Groups definitions by tab page; e.g. d1 and d2 on tab p1 give MAP-p1 = d1;d2.
            List<String> lstTemp = mapTemp.get(pageDef.plTabPageOId);
            if (lstTemp == null) {
                lstTemp = new ArrayList<String>();
                mapTemp.put(pageDef.plTabPageOId, lstTemp);
            }
            lstTemp.add(pageDef.plOId);
        }
        for (String key : mapTemp.keySet()) {
            List<String> lstTemp = mapTemp.get(key);
            RedisUtil.getInstance().hset(getName(), "MAP-" + key, String.join(";", lstTemp));
        }
    }

    /**
     * 通过tab的OID获取对应的定义信息
     *
     * @param tabId
     * @return
     * @throws VCIError
     */
    public PLPageDefination[] getComopnent(String tabId) throws VCIError {
        // The tab id is used as is. A blank field gives an empty array, and oids not found by
        // getObject are dropped.
        String temp = RedisUtil.getInstance().hget(getName(), "MAP-" + tabId);
        if (StringUtils.isBlank(temp)) {
            return new PLPageDefination[]{};
        }
        String[] oids = temp.split(";");
        List<PLPageDefination> lstObj = new ArrayList<PLPageDefination>();
        for (String oid : oids) {
            PLPageDefination ap = getObject(oid);
            if (ap == null) {
                continue;
            }
            lstObj.add(ap);
        }
        return lstObj.toArray(new PLPageDefination[]{});
    }
}
