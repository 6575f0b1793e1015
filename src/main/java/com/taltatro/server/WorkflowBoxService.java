/*
 * Runs the workflow service as an IceBox service. start creates an object adapter named after the
 * service, registers a WorkflowServiceImpl wrapped in ServerContextInterceptor, then activates the
 * adapter. stop destroys that adapter, so it needs start to have run first.
 */
package com.taltatro.server;

import com.taltatro.server.mw.ServerContextInterceptor;
import com.taltatro.server.workflow.WorkflowServiceImpl;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowBoxService implements Service {

	private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowBoxService.class);

	protected ObjectAdapter _adapter;
	protected Identity id;

	public WorkflowBoxService() {
	}

	@Override
	public void start(String name, Communicator communicator, String[] args) {
		LOGGER.info("start servant: " + name);
		// The service name is used both as the adapter name and, parsed by Util.stringToIdentity,
		// as the servant identity, so clients address the servant by that same name.
		_adapter = communicator.createObjectAdapter(name);
		com.zeroc.Ice.Object service = new WorkflowServiceImpl();
		// The interceptor wraps the servant so that every request passes through it before
		// reaching WorkflowServiceImpl.
		_adapter.add(new ServerContextInterceptor(service), Util.stringToIdentity(name));
		// Activation comes after add, so the adapter starts dispatching only once the servant is
		// registered.
		_adapter.activate();
		LOGGER.info("start servant success: " + name);
	}

	@Override
	public void stop() {
		LOGGER.info("WorkflowService " + "stoped, args");
		_adapter.destroy();
	}
}
