/*
 * Runs the OMD service inside IceBox. start builds an object adapter named after the service,
 * registers an intercepted servant under that name and activates it. stop destroys that adapter,
 * so it relies on start having run first.
 */
package com.taltatro.server;

import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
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
	
	private static final Logger LOGGER = LoggerFactory.getLogger(OMDBoxService.class);

	protected ObjectAdapter _adapter;
	protected Identity id;

	@Override
	public void start(String name, Communicator communicator, String[] args) {
		LOGGER.info("start servant: " + name);
		// This call runs before activate, so any setup it does is finished before the servant can
		// receive calls.
		HibernateSessionFactory.getConfiguration(); // init by call

		this._adapter = communicator.createObjectAdapter(name);
		com.zeroc.Ice.Object servant = new OMDServiceImpl();
		// Calls reach OMDServiceImpl only through the interceptor, and the identity is the service
		// name, so clients address the servant by that name.
		_adapter.add(new ServerContextInterceptor(servant), Util.stringToIdentity(name));
		_adapter.activate();
		LOGGER.info("start servant success: " + name);
	}

	@Override
	public void stop() {
		LOGGER.info("OQService stoped, args");
		_adapter.destroy();
	}

}
