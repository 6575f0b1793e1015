/*
 * Contract for server event handlers; the keys name context variables and extension attributes
 * holding semicolon-separated handler class names.
 */
package com.taltatro.server.bof.event;

import com.taltatro.server.bof.server.ServiceParams;

/**
*
* 描述：服务端事件接口类定义服务方法 。<p>
*
*/
public interface IServerEvent {
    public static final String PRE_EVENT_KEY = "serverPreEvent";

    public static final String POST_EVENT_KEY = "serverPostEvent";

    public static final String EVENT_SEP = ";";

    public void doAction(ServiceParams serviceParams) throws Exception;
}
