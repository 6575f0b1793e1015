/*
 * Caches action classes as JSON in one Redis hash keyed by the lowercased class name. initCache
 * clears the hash and refills it from every class the action entity service returns. Set and
 * delete each touch one field.
 */
package com.taltatro.server.portal.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.portal.data.PLActionCls;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.portal.entity.PLActionClsEntity;
import com.taltatro.server.portal.service.PLActionEntityService;
import com.taltatro.server.portal.tools.ServerTool;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ActionClsCacheUtil extends UICacheBaseUtil<PLActionCls>
{
	private static volatile ActionClsCacheUtil instance = null;

    private ActionClsCacheUtil() {
        super("ACTIONCLS",PLActionCls.class);
    }


    /**
     * Prints and swallows any failure, so the server keeps running with a partly filled hash.
     */
    public static void initCache()
	{
		try
		{
			getInstance().initActionCls();
		}
		catch (Throwable e)
		{
		    e.printStackTrace();
		}
	}

	/**
	 * Double-checked locking on the class with a volatile field builds the single instance once.
	 */
	public static ActionClsCacheUtil getInstance()
	{
		if (instance == null)
		{
			synchronized (ActionClsCacheUtil.class)
			{
				if (instance == null)
				{
					instance = new ActionClsCacheUtil();
				}
			}
		}
		return instance;
	}

    /**
     * 有则替换，无则新增
     */
    @Override
    public void setObject(PLActionCls obj) {
        if(obj==null){
            return;
        }
        String jsonObj = JSONObject.toJSONString(obj);
        // Lowercasing makes 'Foo' and 'foo' share one field, and delObject lowercases the same way
        // so it hits that field.
        RedisUtil.getInstance().hset(getName(),obj.name.toLowerCase(),jsonObj);
    }

    @Override
    public PLActionCls[] getObjects() {
        List<PLActionCls> list=getObjectList();
        return  list.toArray(new PLActionCls[]{});
    }

    @Override
    public void delObject(PLActionCls obj) {
        if(obj==null|| StringUtils.isBlank(obj.name)){
            return;
        }
        RedisUtil.getInstance().hdel(getName(),obj.name.toLowerCase());
    }
    /**
	 * 初始化动作类的缓存
	 * @throws VCIError
	 */
    private void initActionCls() throws VCIError
	{
        // Clearing first removes classes deleted from the database since the last load.
        RedisUtil.getInstance().del(getName());
		List<PLActionClsEntity> clsList = PLActionEntityService.getInstance().getAllActionCls();
		for (int i = 0; i < clsList.size(); i++)
		{
			PLActionClsEntity entity = clsList.get(i);
			PLActionCls cls = ServerTool.getPLActionCls(entity);
			setObject(cls);
		}
	}
}
