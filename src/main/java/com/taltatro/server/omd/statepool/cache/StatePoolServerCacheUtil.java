/*
 * Keeps state-pool data in a Redis hash named LIFESTATES, one field per pool keyed by its
 * lower-cased name and holding the pool as JSON. The list of image paths is kept in memory on a
 * lazily created singleton. initCache must run first: it empties the hash, reloads every pool from
 * the database and captures the image list, and any failure there is printed and swallowed so
 * startup goes on. Writers call setLifeState and delLifeState after each successful database
 * change.
 */
package com.taltatro.server.omd.statepool.cache;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.stm.StatePool;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.cache.redis.RedisUtil;
import com.taltatro.server.omd.statepool.service.StatePoolService;

import org.apache.commons.lang3.StringUtils;

public class StatePoolServerCacheUtil
{
    private static volatile StatePoolServerCacheUtil instance = null;

    private String[] pathes = null;

    /**
     * this is private constructor
     */
    private StatePoolServerCacheUtil()
    {
    }

    /**
     * 启动时加载
     */
    public static void initCache()
    {
        try
        {
            // Clearing first means pools deleted from the database since the last load do not
            // survive as stale fields.
            StatePoolServerCacheUtil.clearCache(); // 初始化之前先清除
            StatePoolServerCacheUtil.getInstance().initStatePool();
            StatePoolServerCacheUtil.getInstance().initImagePaths();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 清除缓存
     */
    public static void clearCache()
    {
        RedisUtil.getInstance().del("LIFESTATES");
    }

    // *****************************缓存操作*******************************

    /**
     * 加载单个
     */
    public static void setLifeState(StatePool item)
    {
        if (item == null) return;
        String jsonObj = JSONObject.toJSONString(item);
        // Lower-casing the key makes names that differ only in case share one field, e.g. "Draft"
        // and "DRAFT" both land on "draft".
        RedisUtil.getInstance().hset("LIFESTATES", item.name.toLowerCase(), jsonObj);
    }

    /**
     * 删除单个
     */
    public static void delLifeState(String name)
    {
        if (StringUtils.isBlank(name)) return;
        RedisUtil.getInstance().hdel("LIFESTATES", name.toLowerCase());
    }

    private static StatePoolServerCacheUtil getInstance()
    {
        if (instance == null)
        {
            synchronized (StatePoolServerCacheUtil.class)
            {
                if (instance == null)
                {
                    instance = new StatePoolServerCacheUtil();
                }
            }
        }
        return instance;
    }

    private void initImagePaths() throws PLException
    {
        try
        {
            // Captured once, so later changes to the folder are not seen until initCache runs
            // again. A failure here leaves pathes at its previous value, which is null on the
            // first run.
            this.pathes = StatePoolService.getInstance().getImagePaths();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            throw getLocalVciError("P0010STATE-00009", e);
        }

    }

    private void initStatePool() throws Exception
    {

        // Reads from the database, not the cache, since the hash has just been cleared.
        StatePool[] states = StatePoolService.getInstance().getStatePools();
        for (int i = 0; i < states.length; i++)
        {
            StatePoolServerCacheUtil.setLifeState(states[i]);
        }
    }

    /**
     * 获取图片路径
     */
    public static String[] getImagePaths() throws Throwable
    {
        return StatePoolServerCacheUtil.getInstance().pathes;
    }

    /**
     * 根据错误编码和异常生成本地化的PLException
     * 
     * @param key
     * @param e
     * @return
     */
    protected PLException getLocalVciError(String key, Throwable e)
    {
        PLException error = new PLException(key,
                new String[] { VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e) });

        PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMSTATE");

        return rsError;
    }
}
