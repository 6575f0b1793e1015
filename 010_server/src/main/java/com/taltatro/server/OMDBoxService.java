/*
 * Runs as an IceBox service that publishes the object-model entry servant. start creates an object
 * adapter named after the service, registers an OMDServiceImpl behind a ServerContextInterceptor
 * and activates the adapter. stop destroys that adapter, so it relies on start having run first.
 */
package com.taltatro.server;

import com.taltatro.server.mw.ServerContextInterceptor;
import com.taltatro.server.omd.OMDServiceImpl;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OMDBoxService implements Service {
	private final static Logger LOGGER = LoggerFactory.getLogger(OMDBoxService.class);
	protected ObjectAdapter _adapter;
	protected Identity id;

	@Override
	public void start(String name, Communicator communicator, String[] args) {
		LOGGER.info("start servant: "+name);
		_adapter = communicator.createObjectAdapter(name);
		com.zeroc.Ice.Object object = new OMDServiceImpl();
		// The interceptor is what gets registered, so requests for this identity pass through it
		// before reaching the servant. A name such as "cat/OMD" parses to category cat and name
		// OMD.
		_adapter.add(new ServerContextInterceptor(object), Util.stringToIdentity(name));
		_adapter.activate();
		
		LOGGER.info("start servant success: "+name);
	}

	@Override
	public void stop() {
		LOGGER.info("OQService stoped, args");
		_adapter.destroy();
	}

}
