/*
 * Caches tab buttons as JSON in one Redis hash keyed by plOId. For each component, named by the
 * button's plTableOId, a 'MAP-' field lists its button oids joined with ';'. initCache clears and
 * rebuilds both from the tab button entity service. getButtons resolves a component's list through
 * the base class getObject.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.portal.data.PLTabButton;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLTabButtonEntity;
import com.taltatro.server.portal.service.PLTabButtonEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ComponentBtnCacheUtil extends UICacheBaseUtil<PLTabButton>
{
	private static volatile ComponentBtnCacheUtil instance = null;

	/**
	 * Any failure is printed and swallowed.
	 */
	public static void initCache()
	{
		try
		{
			getInstance().initPLTabButton();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

    private ComponentBtnCacheUtil() {
        super("PAGEBUTTON",PLTabButton.class);
    }

	/**
	 * Double-checked locking with a volatile field yields one shared instance.
	 */
	public static ComponentBtnCacheUtil getInstance()
	{
		if (instance == null)
		{
			synchronized (ComponentBtnCacheUtil.class)
			{
				if (instance == null)
				{
					instance = new ComponentBtnCacheUtil();
				}
			}
		}
		return instance;
	}

    /**
     * 有则替换，无则新增
     */
    @Override
    public void setObject(PLTabButton obj) {
        if(obj==null){
            return;
        }
        String jsonObj = JSONObject.toJSONString(obj);
        RedisUtil.getInstance().hset(getName(),obj.plOId,jsonObj);
    }
    /**
     * Converts an entity with the same ServerTool mapping the loader uses and stores the result.
     * It does not update the component's MAP- list.
     */
    public void setObject(PLTabButtonEntity obj) {
        if(obj==null){
            return;
        }
		PLTabButton btn=ServerTool.getPLTabButton(obj);
		setObject(btn);
    }

    @Override
    public PLTabButton[] getObjects() {
        List<PLTabButton> list=getObjectList();
        return  list.toArray(new PLTabButton[]{});
    }

    @Override
    public void delObject(PLTabButton obj) {
        if(obj==null|| StringUtils.isBlank(obj.plOId)){
            return;
        }
        RedisUtil.getInstance().hdel(getName(),obj.plOId);
    }

    /**
	 * 初始化组件的按钮信息
	 * @throws Throwable
	 */
    private void initPLTabButton() throws Throwable
	{
        // The whole hash, mappings included, is cleared before reloading so deleted buttons
        // disappear.
        RedisUtil.getInstance().del(getName());
		List<PLTabButtonEntity> listEnt = PLTabButtonEntityService.getInstance().getAllPLTabButtonEntitys();
		Map<String, List<String>> mapTemp = new HashMap<String, List<String>>();
		for (PLTabButtonEntity btn : listEnt)
		{
			PLTabButton plBtn = ServerTool.getPLTabButton(btn);
			if(plBtn==null){
				continue;
			}
			setObject(plBtn);
			// Groups buttons by component; e.g. buttons b1 and b2 on component t1 give MAP-t1 =
			// b1;b2.
			List<String> lstTemp = mapTemp.get(plBtn.plTableOId);
			if (lstTemp == null)
			{
				lstTemp = new ArrayList<String>();
				mapTemp.put(plBtn.plTableOId, lstTemp);
			}
			lstTemp.add(plBtn.plOId);
		}
		for (String key : mapTemp.keySet())
		{
			List<String> lstTemp = mapTemp.get(key);
            RedisUtil.getInstance().hset(getName(),"MAP-" + key,String.join(";",lstTemp));
		}
	}
	/**
	 * 通过组件OID获取对应的按钮信息
	 * @param componentId
	 * @return
	 * @throws VCIError
	 */
	public PLTabButton[] getButtons(String componentId) throws VCIError {
		List<PLTabButton> lstObj = new ArrayList<PLTabButton>();
        // A blank or missing list gives an empty array. Oids whose button is not found are
        // skipped, so the result can be shorter than the stored list.
        String temp=RedisUtil.getInstance().hget(getName(),"MAP-" + componentId);
        if(StringUtils.isBlank(temp)){
            return new PLTabButton[]{};
        }
        String[] oids=temp.split(";");
        for(String oid:oids){
            PLTabButton ap=getObject(oid);
            if(ap==null){
                continue;
            }
            lstObj.add(ap);
        }
        return lstObj.toArray(new PLTabButton[]{});
	}
}
