/*
 * Runs the log servant as an IceBox service: start loads the Hibernate configuration, creates an
 * object adapter named after the service, registers a LogServiceImpl wrapped in
 * ServerContextInterceptor under an identity equal to that name, and activates it; stop destroys
 * that adapter.
 */
package com.taltatro.server;

import com.taltatro.server.base.log.PltLogger;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.log.LogServiceImpl;
import com.taltatro.server.mw.ServerContextInterceptor;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

public class LogBoxService implements Service {
    // 启动日志
    private static final PltLogger LOGGER = new PltLogger(LogBoxService.class.getName());

    protected ObjectAdapter _adapter;
    protected Identity id;

    public LogBoxService() {
    }

    @Override
    public void start(String name, Communicator communicator, String[] args) {
        LOGGER.info("start servant: " + name);

        HibernateSessionFactory.getConfiguration();
        // Routes the Ice runtime's own log output through PltLogger.
        Util.setProcessLogger(LOGGER); // Override default handling
        _adapter = communicator.createObjectAdapter(name);
        com.zeroc.Ice.Object object = new LogServiceImpl();
        ServerContextInterceptor sci = new ServerContextInterceptor(object);
        // Requests reach the servant only through the interceptor.
        _adapter.add(sci, Util.stringToIdentity(name));
        _adapter.activate();
        LOGGER.info("start servant success: " + name);
    }

    @Override
    public void stop() {
        LOGGER.info("FrameworkService stoped, args");
        // Assumes start ran first, since _adapter is set only there.
        _adapter.destroy();
    }
}
