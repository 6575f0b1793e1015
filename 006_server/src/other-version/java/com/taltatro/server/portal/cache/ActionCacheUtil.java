/*
 * Keeps portal actions in one Redis hash. Each action is stored as JSON under its plOId. Each
 * type's action ids are stored in the same hash under "MAP-" plus the lowercased type name, joined
 * with ';'. initCache clears the hash and reloads both parts. The type methods then read and
 * rewrite those id lists, resolving ids back to actions through the base class getObject.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.portal.data.PLAction;
import com.taltatro.corba.portal.data.PLTypeAction;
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

public class ActionCacheUtil extends UICacheBaseUtil<PLAction>
{
	private static volatile ActionCacheUtil instance = null;

	/**
	 * Builds the single instance lazily with double-checked locking; the volatile field keeps
	 * other threads from seeing a partly built instance.
	 */
	public static ActionCacheUtil getInstance()
	{
		if (instance == null)
		{
			synchronized (ActionCacheUtil.class)
			{
				if (instance == null)
				{
					instance = new ActionCacheUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Prints and swallows any failure, so a load that stops part way leaves whatever was written
	 * before the error.
	 */
	public static void initCache()
	{
		try
		{
			getInstance().initPLAction();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

    private ActionCacheUtil() {
        super("ACTION",PLAction.class);
    }

    /**
     * 有则替换，无则新增
     */
    @Override
    public void setObject(PLAction obj) {
        if(obj==null){
            return;
        }
        // Writing an existing plOId again overwrites its field, which gives the replace-or-add
        // behaviour.
        String jsonObj = JSONObject.toJSONString(obj);
        RedisUtil.getInstance().hset(getName(),obj.plOId,jsonObj);
    }

    @Override
    public PLAction[] getObjects() {
        List<PLAction> list=getObjectList();
        return  list.toArray(new PLAction[]{});
    }

    @Override
    public void delObject(PLAction obj) {
        if(obj==null|| StringUtils.isBlank(obj.plOId)){
            return;
        }
        RedisUtil.getInstance().hdel(getName(),obj.plOId);
    }

    /**
	 * 初始化动作的缓存
	 * @throws Throwable
	 */
    private void initPLAction() throws Throwable
	{
        // Clearing the whole hash first drops stale actions and every MAP- field; initTypeActions
        // then rebuilds the MAP- fields afterwards.
        RedisUtil.getInstance().del(getName());
		//获取系统所有的动作对象信息
		List<PLActionEntity> list = PLActionEntityService.getInstance().getAllPLActionEntity();
		for (int i = 0; i < list.size(); i++)
		{
			PLActionEntity obj = list.get(i);
			PLAction action = ServerTool.getPLAction(obj);
			if(action==null){
					continue;
			}
			setObject(action);
		}
		//初始化类型和动作的映射表
		initTypeActions();
	}

	/**
	 * 初始化TypeAction的对应关系
	 * @throws Throwable
	 */
	private void initTypeActions() throws Throwable{
		List<PLTypeActionEntity> list=PLTypeActionEntityService.getInstance().getAllTypeAction();
		// Groups action ids by type in memory so each type is written with one hset; e.g. rows
		// (Part,a1), (Part,a2), (Doc,a3) give MAP-part = a1;a2 and MAP-doc = a3.
		Map<String, List<String>> mapTemp = new HashMap<String, List<String>>();
		for(PLTypeActionEntity ent:list){
			List<String>lstId=mapTemp.get(ent.getTypeName());
			if(lstId==null){
				lstId=new ArrayList<>();
				mapTemp.put(ent.getTypeName(),lstId);
			}
			lstId.add(ent.getActionoId());
		}
		for (String key : mapTemp.keySet())
		{
			List<String> lstTemp = mapTemp.get(key);
			//将类型和动作的对应关系保存起来
            RedisUtil.getInstance().hset(getName(),"MAP-" + key.toLowerCase(), String.join(";", lstTemp));
		}
	}

	/**
	 * 通过类型获取关联的action信息
	 * @param typeName 类型的名称
	 * @return 返回对应的Actions
	 */
	public PLAction[] getActionsByType(String typeName) {
        // Type names are lowercased on both write and read, so the lookup ignores case; a missing
        // or blank field yields an empty array.
        String temp=RedisUtil.getInstance().hget(getName(),"MAP-" + typeName.toLowerCase());
        if(StringUtils.isBlank(temp)){
            return new PLAction[]{};
        }
        // Ids whose action is not found are skipped, so the result can be shorter than the stored
        // list.
        String[] oids=temp.split(";");
        List<PLAction> lstObj = new ArrayList<PLAction>();
        for(String oid:oids){
            PLAction ap=getObject(oid);
            if(ap==null){
                continue;
            }
            lstObj.add(ap);
        }
        return lstObj.toArray(new PLAction[]{});
	}

	/**
	 * 根据typeName 和actionId删除对象
	 * @param typeName
	 * @param actionId
	 */
	public void delTypeAction(String typeName,String actionId)  {
        String temp=RedisUtil.getInstance().hget(getName(),"MAP-" + typeName.toLowerCase());
        if(StringUtils.isBlank(temp)){
            return;
        }
        // The list is copied into an ArrayList because Arrays.asList is fixed size and would
        // reject remove. Removing the last id writes an empty string, which later reads treat as
        // no mapping.
        List<String> lstOid= new ArrayList<>(Arrays.asList(temp.split(";")));
        lstOid.remove(actionId);
        RedisUtil.getInstance().hset(getName(),"MAP-" + typeName.toLowerCase(),String.join(";",lstOid));
	}
	/**
	 * 删除type和action的关系数据
	 * @param typeAction
	 */
	public void delTypeAction(PLTypeAction typeAction)  {
		delTypeAction(typeAction.typeName,typeAction.actionoId);
	}
	/**
	 * 不存在则添加
	 * @param typeAction
	 */
	public void setTypeAction(PLTypeAction typeAction)  {
        String temp=RedisUtil.getInstance().hget(getName(),"MAP-" + typeAction.typeName.toLowerCase());
        // A type without a mapping gets a new MAP- field holding just this id.
        if(StringUtils.isBlank(temp)){
            RedisUtil.getInstance().hset(getName(),"MAP-" + typeAction.typeName.toLowerCase(),typeAction.actionoId);
            return;
        }
        // The field is rewritten only when the id is new; e.g. 'a1;a2' plus a2 stays unchanged,
        // and 'a1;a2' plus a3 becomes 'a1;a2;a3'.
        List<String> lstOid= new ArrayList<>(Arrays.asList(temp.split(";")));
        if(!lstOid.contains(typeAction.actionoId)){
            lstOid.add(typeAction.actionoId);
            RedisUtil.getInstance().hset(getName(),"MAP-" + typeAction.typeName.toLowerCase(),String.join(";",lstOid));
        }
	}
}
