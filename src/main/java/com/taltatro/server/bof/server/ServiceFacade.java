/*
 * Base for services: doBefore and doAfter hand the params field to ServerPreEvent and
 * ServerPostEvent, and subclasses put the service's own work in doAction.
 */
package com.taltatro.server.bof.server;

import com.taltatro.server.bof.event.ServerPostEvent;
import com.taltatro.server.bof.event.ServerPreEvent;

/**
 * <ul>
 * <li>执行业务流程的前置事件和后置事件</li>
 * </ul>
 */
public abstract class ServiceFacade extends ServiceFacadeUtil
{

    protected ServiceParams params = null;

    protected void doBefore() throws Throwable
    {
        ServerPreEvent.getInstance().doAction(this.params);
    }

    protected abstract Object doAction() throws Throwable;

    protected void doAfter() throws Throwable
    {
        ServerPostEvent.getInstance().doAction(this.params);
    }

}
