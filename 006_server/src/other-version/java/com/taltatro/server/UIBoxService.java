/*
 * Runs the portal service as an IceBox service. start creates an object adapter named after the
 * service, registers a PortalServiceImpl servant wrapped in a ServerContextInterceptor, and
 * activates the adapter. stop destroys that adapter.
 */
package com.taltatro.server;

import com.taltatro.server.mw.ServerContextInterceptor;
import com.taltatro.server.portal.PortalServiceImpl;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIBoxService implements Service {
    private static final Logger LOGGER = LoggerFactory.getLogger(UIBoxService.class);
    /**
     * 对象适配器
     */
    protected ObjectAdapter _adapter;
    /**
     * 标识id
     */
    protected Identity id;

    /**
     * 启动
     * @param name servant的名字，可以是""
     * @param communicator
     * @param args
     */
    public void start(String name, Communicator communicator, String[] args) {
        LOGGER.info("start servant: " + name);
        // The same name is also turned into the servant's identity below, so clients reach the
        // servant by the service name.
        _adapter = communicator.createObjectAdapter(name);
        com.zeroc.Ice.Object object = new PortalServiceImpl();
        _adapter.add(new ServerContextInterceptor(object), Util.stringToIdentity(name));

        _adapter.activate();

        LOGGER.info("start servant success: " + name);
    }

    /**
     * 停止
     */
    public void stop() {
        LOGGER.info("UIService stoped, args");
        // Relies on start having run first, since _adapter is only assigned there.
        _adapter.destroy();
    }

}
