/*
 * Caches button command parameters as JSON in one Redis hash keyed by plOId. For each button, a
 * 'MAP-' plus command-oid field lists its parameter oids joined with ';'. initCache clears and
 * reloads both from the command parameter entity service. getCommandParameters splits that list
 * and resolves each oid through the base class getObject.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.portal.data.PLCommandParameter;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLCommandParameterEntity;
import com.taltatro.server.portal.service.PLCommandParameterEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ButtonParamCacheUtil extends UICacheBaseUtil<PLCommandParameter> {
	private static volatile ButtonParamCacheUtil instance = null;

	/**
	 * Failures are printed and swallowed, so startup continues with a possibly partial cache.
	 */
	public static void initCache()
	{
		try
		{
			getInstance().initPLCommandParams();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
    private ButtonParamCacheUtil() {
        super("BUTTONPARAM", PLCommandParameter.class);
    }

	/**
	 * Creates the single instance lazily; the volatile field plus the second null check inside the
	 * lock stop two threads from each building one.
	 */
	public static ButtonParamCacheUtil getInstance()
	{
		if (instance == null)
		{
			synchronized (ButtonParamCacheUtil.class)
			{
				if (instance == null)
				{
					instance = new ButtonParamCacheUtil();
				}
			}
		}
		return instance;
	}

    /**
     * 有则替换，无则新增
     */
    @Override
    public void setObject(PLCommandParameter obj) {
        if (obj == null) {
            return;
        }
        String jsonObj = JSONObject.toJSONString(obj);
        RedisUtil.getInstance().hset(getName(), obj.plOId, jsonObj);
    }

    @Override
    public PLCommandParameter[] getObjects() {
        List<PLCommandParameter> list = getObjectList();
        return list.toArray(new PLCommandParameter[]{});
    }

    @Override
    public void delObject(PLCommandParameter obj) {
        if (obj == null || StringUtils.isBlank(obj.plOId)) {
            return;
        }
        RedisUtil.getInstance().hdel(getName(), obj.plOId);
    }

    /**
	 * 初始化按钮的参数列表
	 * @throws Throwable
	 */
    private void initPLCommandParams() throws Throwable
	{
        // Clearing first makes sure removed parameters and stale button mappings do not survive a
        // reload.
        RedisUtil.getInstance().del(getName());
		List<PLCommandParameterEntity> list = PLCommandParameterEntityService.getInstance().getAllPLCommandParameterEntitys();
		Map<String, List<String>> mapTemp = new HashMap<String, List<String>>();
		for (int i = 0; i < list.size(); i++)
		{
			PLCommandParameterEntity obj = list.get(i);
			PLCommandParameter cmdParam = ServerTool.getPLCommandParameter(obj);
			// Entities the converter cannot turn into a parameter are neither cached nor mapped.
			if(cmdParam==null){
				continue;
			}
			setObject(cmdParam);
			// Groups by plCommandOId; e.g. parameters c1 and c2 of button b1 give the field MAP-b1
			// = c1;c2.
			List<String> lstTemp = mapTemp.get(cmdParam.plCommandOId);
			if (lstTemp == null)
			{
				lstTemp = new ArrayList<String>();
				mapTemp.put(cmdParam.plCommandOId, lstTemp);
			}
			lstTemp.add(cmdParam.plOId);
		}
		for (String key : mapTemp.keySet())
		{
			List<String> lstTemp = mapTemp.get(key);
			//将按钮和参数的对应关系保存起来
            RedisUtil.getInstance().hset(getName(),"MAP-" + key,String.join(";",lstTemp));
		}
	}
	public PLCommandParameter[] getCommandParameters(String buttonId) throws VCIError {
		List<PLCommandParameter> lstObj = new ArrayList<PLCommandParameter>();
        // The button id is used as is, matching the keys the loader wrote without lowercasing; a
        // blank field gives an empty array.
        String temp=RedisUtil.getInstance().hget(getName(),"MAP-" + buttonId);
        if(StringUtils.isBlank(temp)){
            return new PLCommandParameter[]{};
        }
        String[] oids=temp.split(";");
        // Oids with no cached object are skipped rather than returned as null entries.
        for(String oid:oids){
            PLCommandParameter ap=getObject(oid);
            if(ap==null){
                continue;
            }
            lstObj.add(ap);
        }
        return lstObj.toArray(new PLCommandParameter[]{});
	}
}
