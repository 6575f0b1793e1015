/*
 * Exposes state-pool operations as an Ice servant. Each call is forwarded, minus the Ice call
 * context, to the shared delegate from LCStateServerDelegate.getInstance(). Add, modify and delete
 * go through that delegate to the database and the cache, while reads are served from cached data.
 * A PLException from the delegate passes straight back to the remote caller.
 */
package com.taltatro.server.omd.statepool;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.stm.StatePool;
import com.taltatro.corba.omd.stm.StatePoolService;
import com.taltatro.server.omd.statepool.delegate.IStatePoolServerDelegate;
import com.taltatro.server.omd.statepool.delegate.LCStateServerDelegate;
import com.zeroc.Ice.Current;

public class StatePoolServiceImpl implements StatePoolService {
    /**
     * 获取生命周期的delegate对象
     */
    private IStatePoolServerDelegate getStatePoolServerDelegate()
    {
        // Looked up on every call rather than held in a field, so each request uses whatever
        // instance the delegate's getInstance() currently returns.
        IStatePoolServerDelegate StatePoolDelegate = null;
        StatePoolDelegate = LCStateServerDelegate.getInstance();
        return StatePoolDelegate;
    }

    @Override
    public boolean addStatePool(StatePool statePool, Current __current) throws PLException {
        return this.getStatePoolServerDelegate().addStatePool(statePool);
    }

    @Override
    public boolean modifyStatePool(StatePool statePool, Current __current) throws PLException {
        return this.getStatePoolServerDelegate().modifyStatePool(statePool);
    }

    @Override
    public boolean deleteStatePool(StatePool statePool, Current __current) throws PLException {
        return this.getStatePoolServerDelegate().deleteStatePool(statePool);
    }

    @Override
    public boolean deleteStatePools(StatePool[] sps, Current __current) throws PLException {
        return this.getStatePoolServerDelegate().deleteStatePools(sps);
    }

    @Override
    public StatePool[] getStatePools(Current __current) throws PLException {
        return this.getStatePoolServerDelegate().getStatePools();
    }

    @Override
    public String[] getImagePaths(Current __current) {
        // Stays null when the lookup fails: both catch blocks only print the stack trace, so the
        // caller gets null instead of an exception, since this method declares none.
        String[] ImagePaths = null;
        try {
            ImagePaths = this.getStatePoolServerDelegate().getImagePaths();
        } catch (PLException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ImagePaths;
    }

    @Override
    public StatePool getStatePool(String name, Current __current) throws PLException {
        return this.getStatePoolServerDelegate().getStatePool(name);
    }

}
