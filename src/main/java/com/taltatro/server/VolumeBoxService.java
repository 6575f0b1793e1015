/*
 * Plugs the volume service into an IceBox container: start creates an object adapter, registers
 * one VolumeServiceImpl servant under the service name and activates it, and stop destroys that
 * adapter, so stop relies on start having run first.
 */
package com.taltatro.server;

import com.taltatro.server.volume.VolumeServiceImpl;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VolumeBoxService implements Service {
	private static final Logger LOGGER = LoggerFactory.getLogger(VolumeBoxService.class);
	protected ObjectAdapter _adapter;
	protected Identity id;

	@Override
	public void start(String name, Communicator communicator, String[] args) {
		// 当启动VolumeBoxService服务的时候，将servant结点对象加入通讯器中
		LOGGER.info("start servant: " + name);
		// Ice reads this adapter's settings, such as its endpoints, from properties prefixed with
		// the service name plus Adapter.
		_adapter = communicator.createObjectAdapter(name + "Adapter");
		com.zeroc.Ice.Object object = new VolumeServiceImpl();
		_adapter.add(object, Util.stringToIdentity(name));
		_adapter.activate();
		LOGGER.info("start servant success: " + name);
	}

	@Override
	public void stop() {
		LOGGER.info("VolumeService stoped, args");
		_adapter.destroy();
	}
}
