/*
 * Joins database writes with cache upkeep for state pools. Reads come from OMCacheProvider and
 * StatePoolServerCacheUtil, while add, modify and delete first run through StatePoolService
 * against the database and touch the LIFESTATES cache only when that call reports success. Any
 * Throwable from a write is printed and rethrown as a localized PLException built by
 * getLocalVciError, with one code per operation; single and batch delete share a code. The
 * instance is created on first use by getInstance and reused afterwards.
 */
package com.taltatro.server.omd.statepool.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.stm.StatePool;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.statepool.cache.StatePoolServerCacheUtil;
import com.taltatro.server.omd.statepool.service.StatePoolService;

public class LCStateServerDelegate implements IStatePoolServerDelegate
{
    private static IStatePoolServerDelegate instance;

    /**
     * 获取实例
     * 
     * @return
     */
    public static IStatePoolServerDelegate getInstance()
    {
        if (instance == null)
        {
            instance = new LCStateServerDelegate();
        }
        return instance;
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
        // The exception's short text and its detail become the two arguments of a PLException
        // under the given key, which ExceptionLocalHandler then turns into a localized message in
        // the PLMSTATE group.
        PLException error = new PLException(key,
                new String[] { VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e) });

        PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMSTATE");

        return rsError;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.taltatro.server.omd.statepool.delegate.IStatePoolServerDelegate#getStatePools()
     */
    @Override
    public StatePool[] getStatePools() throws PLException
    {

        // Served from the cache provider rather than the database, so it reflects what initCache
        // and the write methods have stored.
        return OMCacheProvider.getLifeStates();
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.taltatro.server.omd.statepool.delegate.IStatePoolServerDelegate#getImagePaths()
     */
    @Override
    public String[] getImagePaths() throws Throwable
    {

        return StatePoolServerCacheUtil.getImagePaths();
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.taltatro.server.omd.statepool.delegate.IStatePoolServerDelegate#getStatePool(java.lang.String)
     */
    @Override
    public StatePool getStatePool(String name) throws PLException
    {

        return OMCacheProvider.getLifeState(name);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.taltatro.server.omd.statepool.delegate.IStatePoolServerDelegate#addStatePool(com.taltatro.corba.omd.stm.StatePool)
     */
    @Override
    public boolean addStatePool(StatePool state) throws PLException
    {
        try
        {
            // StatePoolService assigns a fresh oid and timestamps on state itself before
            // returning, so the object cached next carries the database values.
            boolean success = StatePoolService.getInstance().addStatePool(state);
            if (success)
            {
                StatePoolServerCacheUtil.setLifeState(state);
            }
            return success;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            throw getLocalVciError("P0010STATE-00001", e);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.taltatro.server.omd.statepool.delegate.IStatePoolServerDelegate#modifyStatePool(com.taltatro.corba.omd.stm.StatePool)
     */
    @Override
    public boolean modifyStatePool(StatePool state) throws PLException
    {
        try
        {
            // Read before the update, because afterwards the row carries the new name and the old
            // cache key could no longer be found; this is null when no row has this oid.
            StatePool old = StatePoolService.getInstance().getStatePoolByOid(state.oid);
            boolean success = StatePoolService.getInstance().modifyStatePool(state);
            if (success)
            {
                // Stores the whole object under its current name, lower-cased; a renamed pool
                // leaves its old name.
                if (old != null && !old.name.equalsIgnoreCase(state.name))
                {
                    // Keys come from the name, so a rename needs the old field removed: "Draft"
                    // renamed "Review" drops "draft" and writes "review". A case-only change such
                    // as "Draft" to "DRAFT" skips this and overwrites the same "draft" field.
                    StatePoolServerCacheUtil.delLifeState(old.name);
                }
                StatePoolServerCacheUtil.setLifeState(state);
            }
            return success;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            throw getLocalVciError("P0010STATE-00002", e);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.taltatro.server.omd.statepool.delegate.IStatePoolServerDelegate#deleteStatePool(com.taltatro.corba.omd.stm.StatePool)
     */
    @Override
    public boolean deleteStatePool(StatePool state) throws PLException
    {
        try
        {
            boolean success = StatePoolService.getInstance().deleteStatePool(state);
            // False means no row matched both oid and ts, so the cache entry is kept.
            if (success)
            {
                StatePoolServerCacheUtil.delLifeState(state.name);
            }
            return success;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            throw getLocalVciError("P0010STATE-00003", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param sps
     * @return
     * @throws PLException
     * @see com.taltatro.server.omd.statepool.delegate.IStatePoolServerDelegate#deleteStatePools(com.taltatro.corba.omd.stm.StatePool[])
     */
    @Override
    public boolean deleteStatePools(StatePool[] sps) throws PLException
    {
        try
        {
            boolean success = StatePoolService.getInstance().deleteStatePools(sps);
            // The service returns true only when each pool matched a row, and only then are their
            // cache entries removed.
            if (success)
            {
                for (StatePool state : sps)
                {
                    StatePoolServerCacheUtil.delLifeState(state.name);
                }
            }
            return success;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            throw getLocalVciError("P0010STATE-00003", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param userName
     * @return
     * @throws PLException
     * @see com.taltatro.server.omd.statepool.delegate.IStatePoolServerDelegate#xml2DB(java.lang.String)
     */
    @Override
    public boolean xml2DB(String userName) throws PLException
    {
        return StatePoolService.getInstance().xml2DB(userName);
    }
}
