/*
 * Publishes a BOFactoryServiceImpl servant as an IceBox service. start prepares the Hibernate
 * configuration, creates an adapter named after the service and registers the servant behind
 * ServerContextInterceptor before activating it. stop destroys that adapter, so it relies on start
 * having run first.
 */
package com.taltatro.server;

import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.bof.BOFactoryServiceImpl;
import com.taltatro.server.mw.ServerContextInterceptor;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * bof服务发布服务类,通过读取配置文件来配置
 *
 *
 */
public class BOFactoryBoxService implements Service {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(BOFactoryBoxService.class);
    protected ObjectAdapter _adapter;
    protected Identity id;


    public BOFactoryBoxService() {
    }

    @Override
    public void start(String name, Communicator communicator, String[] args) {
        LOGGER.info("start servant: " + name);
        // Runs before the adapter exists and its result is discarded, so whatever it sets up is in
        // place before any request arrives.
        HibernateSessionFactory.getConfiguration();

        // 创建一个adapter
        this._adapter = communicator.createObjectAdapter(name);
        com.zeroc.Ice.Object object = new BOFactoryServiceImpl();
        // The service name serves as both the adapter name and the object identity, and every
        // request passes through the interceptor first.
        _adapter.add(new ServerContextInterceptor(object), Util.stringToIdentity(name));
        // 发布服务
        _adapter.activate();
        LOGGER.info("start servant success: " + name);
    }

    @Override
    public void stop() {
        LOGGER.info("BOFactoryService stoped, args");
        // 销毁本服务的适配器
        _adapter.destroy();
    }
}
