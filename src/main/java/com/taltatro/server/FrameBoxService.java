/*
 * Runs as an IceBox service. It builds the Hibernate session factory, points Ice's process logger
 * at the service log, and publishes a FrameworkServiceImpl servant on an object adapter named
 * after the service. Every request to the servant passes through a ServerContextInterceptor first.
 * stop destroys the adapter.
 */
package com.taltatro.server;

import com.taltatro.server.base.log.PltLogger;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.framework.FrameworkServiceImpl;
import com.taltatro.server.mw.ServerContextInterceptor;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

public class FrameBoxService implements Service {

    private static final PltLogger LOGGER = new PltLogger(FrameBoxService.class.getName());
    protected ObjectAdapter _adapter;
  protected Identity id;

    public FrameBoxService() {
    }

    @Override
    public void start(String name, Communicator communicator, String[] args) {
        LOGGER.info("start servant: " + name);
        // Called only for its effect of building the factory; the return value is discarded.
        HibernateSessionFactory.getSessionFactory();
        com.zeroc.Ice.Util.setProcessLogger(LOGGER);
        // Ice reads this adapter's settings, such as its endpoints, from properties prefixed with
        // name + "Adapter".
        _adapter = communicator.createObjectAdapter(name + "Adapter");
        com.zeroc.Ice.Object object = new FrameworkServiceImpl();
        // The servant is registered under the service name as its identity, and it is wrapped so
        // each call passes through the interceptor.
        _adapter.add(new ServerContextInterceptor(object), Util.stringToIdentity(name));
        // Activation comes after add, so the servant is already registered when the adapter starts
        // dispatching.
        _adapter.activate();
        LOGGER.info("start servant success: " + name);
    }

    @Override
    public void stop() {
        LOGGER.info("FrameworkService stoped, args");
        _adapter.destroy();
    }
}
