/*
 * IceBox service that serves a VolumeServiceImpl servant, wrapped in ServerContextInterceptor,
 * through an object adapter named after the service; start builds and activates the adapter, and
 * stop destroys it.
 */
package com.taltatro.server;

import com.taltatro.server.mw.ServerContextInterceptor;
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

    /**
     * Object的适配器。
     */
    protected ObjectAdapter _adapter;
    protected Identity id;

    /**
     * 父类Service的方法，此实现启动注册Servant。
     *
     * @param name          String
     * @param communicator  Communicator
     * @param args          String[]
     */
    public void start(String name, Communicator communicator, String[] args) {
        LOGGER.info("start servant: " + name);

        // Ice reads this adapter's settings, such as endpoints, from properties prefixed with the
        // service name.
        _adapter = communicator.createObjectAdapter(name);
        com.zeroc.Ice.Object object = new VolumeServiceImpl();
        // The identity is parsed from the same service name, so clients reach the servant as that
        // name.
        _adapter.add(new ServerContextInterceptor(object), Util.stringToIdentity(name));

        // 启动adapter
        _adapter.activate();
        LOGGER.info("start servant success: " + name);
    }

    /**
     * 父类Service的方法，此实现销毁adapter。
     */
    public void stop() {
        LOGGER.info("VolumeService stoped, args");
        // Requires start to have run first; otherwise _adapter is null here.
        _adapter.destroy();
    }

}
