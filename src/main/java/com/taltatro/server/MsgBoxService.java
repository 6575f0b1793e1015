/*
 * IceBox service that hosts the message servant. start initializes Hibernate and routes Ice
 * process logging to LOGGER, then registers a MessageServiceImpl wrapped in
 * ServerContextInterceptor on a new adapter and activates it; stop destroys that adapter.
 */
package com.taltatro.server;

import com.taltatro.server.base.log.PltLogger;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.message.MessageServiceImpl;
import com.taltatro.server.mw.ServerContextInterceptor;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

/**
 * 消息盒子服务
 */
public class MsgBoxService implements Service {
	
	private final static PltLogger LOGGER = new PltLogger(MsgBoxService.class.getName());
	
	protected ObjectAdapter _adapter;
	protected Identity id;
	
	public MsgBoxService() {
		
	}
	
	@Override
	public void start(String name, Communicator communicator, String[] args) {
		LOGGER.info("start servant: " + name);
		HibernateSessionFactory.initSessionFactory();
		// route Ice process logging to LOGGER
		Util.setProcessLogger(LOGGER);

		// The adapter is named after the service name plus "Adapter", and the servant's identity
		// is the bare service name.
		_adapter = communicator.createObjectAdapter(name + "Adapter");
		com.zeroc.Ice.Object serviceObj = new MessageServiceImpl();
		_adapter.add(new ServerContextInterceptor(serviceObj), Util.stringToIdentity(name));
		
		// Activation comes last, so requests are dispatched only after Hibernate is initialized
		// and the servant is registered.
		_adapter.activate();
		LOGGER.info("start servant success: " + name);
	}
	
	@Override
	public void stop() {
		LOGGER.info("MsgService stoped, args");
		_adapter.destroy();
	}
	
}
