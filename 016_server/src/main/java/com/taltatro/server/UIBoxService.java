/*
 * Runs as an IceBox service that publishes one PortalServiceImpl servant on an adapter named after
 * the service, and destroys that adapter on stop.
 */
package com.taltatro.server;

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
    protected ObjectAdapter _adapter;
    protected Identity id;

    @Override
    public void start(String name, Communicator communicator, String[] args) {
        LOGGER.info("start servant: UIService");
        _adapter = communicator.createObjectAdapter(name);
        com.zeroc.Ice.Object object = new PortalServiceImpl();
        // The identity reuses the service name, so clients reach the servant by that same string.
        id = Util.stringToIdentity(name);
        _adapter.add(object, id);

        // Activation comes after registration, so no request arrives before the servant exists.
        _adapter.activate();

        LOGGER.info("start servant success: UIService");
    }

    @Override
    public void stop() {
        LOGGER.info("UIService stoped, args");
        // Assumes start has already set _adapter.
        _adapter.destroy();
    }
}
