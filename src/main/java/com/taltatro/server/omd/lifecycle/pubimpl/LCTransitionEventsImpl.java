/*
 * Collects the transitions of a named life cycle that start from a given state. It fetches every
 * LifeCycle through LifeCycleServiceImpl, keeps those whose name equals lcName, and adds each
 * route whose source equals currentState to the list in tVos, which each call replaces and
 * returns.
 */
package com.taltatro.server.omd.lifecycle.pubimpl;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.omd.lifecycle.LifeCycleServiceImpl;
import com.taltatro.server.omd.lifecycle.itf.ILCTransitionEvents;

import java.util.ArrayList;
import java.util.List;

public class LCTransitionEventsImpl implements ILCTransitionEvents
{

    private LifeCycleServiceImpl lifeCycleServiceImpl = new LifeCycleServiceImpl();
    private List<TransitionVO> tVos = null;

    @Override
    public List<TransitionVO> getTransitionVOListByNameAndSouce(String lcName, String currentState)
    {
        try
        {
            // The list exists before the lookup, so a PLException from getLifeCycles prints its
            // trace and an empty list, not null, is returned; same-named life cycles all
            // contribute routes.
            tVos = new ArrayList<TransitionVO>();
            LifeCycle[] lifeCyles = lifeCycleServiceImpl.getLifeCycles(null);
            for (LifeCycle lifeCycle : lifeCyles)
            {
                if (lifeCycle.name.equals(lcName))
                {
                    for (TransitionVO tv : lifeCycle.routes)
                    {
                        if (tv.source.equals(currentState))
                        {
                            tVos.add(tv);
                        }
                    }
                }
            }
        }
        catch (PLException e)
        {
            e.printStackTrace();
        }
        return tVos;
    }

}
