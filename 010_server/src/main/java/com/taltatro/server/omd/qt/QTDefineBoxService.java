/*
 * Runs the query template definition servant as its own IceBox service. start creates an adapter
 * named after the service, registers a QTDefineServiceImpl directly under an identity parsed from
 * that name, and activates the adapter. stop destroys the adapter.
 */
package com.taltatro.server.omd.qt;

import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QTDefineBoxService implements Service {
    private final static Logger LOGGER = LoggerFactory.getLogger(QTDefineBoxService.class);
    protected ObjectAdapter _adapter;
    protected Identity id;

    @Override
    public void start(String s, Communicator communicator, String[] strings) {
        LOGGER.info("start servant: QTDService");

        _adapter = communicator.createObjectAdapter(s);

        com.zeroc.Ice.Object object = new QTDefineServiceImpl();
        // Unlike OMDBoxService, no ServerContextInterceptor wraps this servant. The parsed
        // identity is kept in id, and requests reach the servant directly.
        id = Util.stringToIdentity(s);
        _adapter.add(object, id);
        _adapter.activate();

        LOGGER.info("start servant success: QTDService");
    }

    @Override
    public void stop() {
        LOGGER.info("QTDService stoped, args");
        _adapter.destroy();
    }
}
