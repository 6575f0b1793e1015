/*
 * Keeps PLAction records as JSON in a Redis hash, one field per plOId. The same hash holds "MAP-"
 * fields that link a lowercased type name to a semicolon-joined list of action oids. A single
 * shared instance loads everything from the database in one pipeline, guarded by a field in the
 * CACHELOCK hash. getActionsByType asks the UI service to build the cache when the hash is
 * missing, then resolves each listed oid through the inherited getObject. The set and delete
 * methods update records and MAP lists by reading the stored string, changing it and writing it
 * back.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.portal.data.PLAction;
import com.taltatro.corba.portal.data.PLTypeAction;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLActionEntity;
import com.taltatro.server.portal.entity.PLTypeActionEntity;
import com.taltatro.server.portal.service.PLActionEntityService;
import com.taltatro.server.portal.service.PLTypeActionEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

public class ActionCacheUtil extends UICacheBaseUtil<PLAction> {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private volatile static ActionCacheUtil instance = null;
    public static ActionCacheUtil getInstance() {
        if (instance == null) {
            synchronized (ActionCacheUtil.class) {
                if (instance == null) {
                    instance = new ActionCacheUtil();
                }
            }
        }
        return instance;
    }
    /**
     * Any load failure is printed here and not rethrown, so callers cannot tell whether the cache
     * was filled.
     */
    public void initCache(){
        try {
            initPLAction();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    private ActionCacheUtil(){
        super("ACTION", PLAction.class);
    }

    @Override
    public void setObject(PLAction obj) {
        if(obj == null)return;
        String jsonObj = JSONObject.toJSONString(obj);
        RedisUtil.getInstance().hset(getName(),obj.plOId, jsonObj);
    }

    /**
     * Adds plOId to the list for the lowercased type name; for example, stored "a1;a2" plus "a3"
     * becomes "a1;a2;a3".
     */
    public void setTypeAction(String typeName,String plOId){
        if(StringUtils.isBlank(typeName) || StringUtils.isBlank(plOId))return;
        String temp = RedisUtil.getInstance().hget(getName(),"MAP-"+typeName.toLowerCase());
        List<String> lstOid = new ArrayList<>();
        if(StringUtils.isNotBlank(temp)){
            lstOid = new ArrayList<String>(Arrays.asList(temp.split(";")));
        }
        // An oid that is already listed is skipped, so Redis is written only when the list
        // actually grows.
        if(!lstOid.contains(plOId)){
            lstOid.add(plOId);
            RedisUtil.getInstance().hset(getName(),"MAP-"+typeName.toLowerCase(), String.join(";",lstOid));
        }
    }

    @Override
    public PLAction[] getObjects() {
        List<PLAction> list = getObjectList();
        return list.toArray(new PLAction[0]);
    }

    @Override
    public void delObject(PLAction obj) {
        if(obj == null || StringUtils.isBlank(obj.plOId))return;
        RedisUtil.getInstance().hdel(getName(),obj.plOId);
    }

    public void delObjectMap(String typeName,String plOId){
        if(StringUtils.isBlank(typeName) || StringUtils.isBlank(plOId))return;
        String temp = RedisUtil.getInstance().hget(getName(),"MAP-"+typeName);
        if(StringUtils.isBlank(temp))return;;
        String[] oids = temp.split(";");
        List<String> lastOids = new ArrayList<String>();
        // Every occurrence of plOId is dropped. If none remain, an empty string is stored, which
        // later reads treat as no list.
        for(int i = 0;i < oids.length;i++){
            if(!oids[i].equals(plOId)){
                lastOids.add(oids[i]);
            }
        }
        RedisUtil.getInstance().hset(getName(),"MAP-"+typeName,String.join(";",lastOids));
    }


    private void initPLAction() throws Throwable{
        // hsetnx returns 1 only to the caller that created the lock field, so only one loader
        // runs; others return at once without loading.
        if(RedisUtil.getInstance().hsetnx("CACHELOCK",getName(),"1") != 1){ //获取锁
            return;
        }
        Jedis jedis = null;
        try {
            List<PLActionEntity> list = PLActionEntityService.getInstance().getAllPLActionEntity();
            jedis = RedisUtil.getInstance().getJedis(getName());
            // The writes are buffered in the pipeline and sent together at sync.
            Pipeline pipeline = jedis.pipelined();
            for (int i = 0; i < list.size(); i++) {
                PLActionEntity obj = list.get(i);
                PLAction action = ServerTool.getPLAction(obj);
                // Entities that ServerTool cannot convert produce no field.
                if(action != null){
                    pipeline.hset(getName(),action.plOId, JSONObject.toJSONString(obj));
                }
            }
            // The type maps go into the same pipeline, ahead of the lock release.
            initTypeActions(pipeline);
            // The lock release is queued after all data writes, so it runs only after them.
            pipeline.hdel("CACHELOCK",getName());
            pipeline.sync();
        } catch (Throwable e) {
            // On failure the lock field is removed directly, not through the pipeline, so a later
            // initCache can try again.
            RedisUtil.getInstance().hdel("CACHELOCK",getName());
            throw e;
        } finally {
            if (jedis != null)
                jedis.close();
        }
    }

    /**
     * Groups type-action rows by type name. Rows (Part,a1), (Part,a2), (Doc,a3) give MAP-part =
     * "a1;a2" and MAP-doc = "a3".
     */
    private void initTypeActions(Pipeline pipeline) throws Throwable{
        List<PLTypeActionEntity> list = PLTypeActionEntityService.getInstance().getAllTypeAction();
        Map<String,List<String>> mapTemp = new HashMap<>();
        for(PLTypeActionEntity ent:list){
            List<String> lstId = mapTemp.get(ent.getTypeName());
            if(lstId == null){
                lstId = new ArrayList<String>();
                mapTemp.put(ent.getTypeName(),lstId);
            }
            lstId.add(ent.getActionoId());
        }

        for(String key:mapTemp.keySet()){
            List<String> lstTemp = mapTemp.get(key);
            pipeline.hset(getName(),"MAP-"+key.toLowerCase(),String.join(";",lstTemp));
        }
    }

    public PLAction[] getActionsByType(String typeName){
        // When the hash is missing entirely, the UI service builds it; a VCIError there yields an
        // empty result.
        if(!RedisUtil.getInstance().exists(getName())){
            try {
                ServerServiceProvider.getUIService().initCache(getName());
            }catch (VCIError ae){
                ae.printStackTrace();
                return new PLAction[0];
            }
        }
        RedisUtil.getInstance().checkCacheLock(getName());
        // typeName must be non-null because it is lowercased.
        String temp = RedisUtil.getInstance().hget(getName(),"MAP-"+typeName.toLowerCase());
        if(StringUtils.isBlank(temp)){
            return new PLAction[0];
        }
        String[] oids = temp.split(";");
        List<PLAction> lstObj = new ArrayList<>();
        for(String oid:oids){
            // Listed oids that have no record are left out of the result.
            PLAction ap = getObject(oid);
            if(ap != null){
                lstObj.add(ap);
            }
        }
        return lstObj.toArray(new PLAction[0]);

    }

    /**
     * List.remove(Object) drops only the first match of actionId. typeName must be non-null.
     */
    public void delTypeAction(String typeName,String actionId){

        String temp = RedisUtil.getInstance().hget(getName(),"MAP-" + typeName.toLowerCase());
        if(StringUtils.isBlank(temp)){
            return;
        }
        List<String> lstOid = new ArrayList<String>(Arrays.asList(temp.split(";")));
        lstOid.remove(actionId);
        RedisUtil.getInstance().hset(getName(),"MAP-"+typeName.toLowerCase(),String.join(";",lstOid));
    }

    public void delTypeAction(PLTypeAction typeAction){
        delTypeAction(typeAction.typeName,typeAction.actionoId);
    }

    /**
     * Does the same as the String overload, but without its blank checks, so typeName must be
     * non-null.
     */
    public void setTypeAction(PLTypeAction typeAction){
        String temp = RedisUtil.getInstance().hget(getName(),"MAP-" + typeAction.typeName.toLowerCase());
        List<String> lstOid = new ArrayList<String>();
        if(StringUtils.isBlank(temp)){
            lstOid = new ArrayList<String>();
        }else{
            lstOid = new ArrayList<String>(Arrays.asList(temp.split(";")));
        }
        if(!lstOid.contains(typeAction.actionoId)){
            lstOid.add(typeAction.actionoId);
            RedisUtil.getInstance().hset(getName(),"MAP-"+typeAction.typeName.toLowerCase(),String.join(";",lstOid));
        }
    }

    /**
     * Deletes the whole hash, including MAP fields; the next getActionsByType finds it missing and
     * rebuilds it.
     */
    public void clearCache(){
        RedisUtil.getInstance().del(getName());
    }
}
