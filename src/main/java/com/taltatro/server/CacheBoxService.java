/*
 * Runs the cache server as an IceBox service: start calls
 * HibernateSessionFactory.getConfiguration, creates an object adapter named after the service,
 * registers a new CacheServerImpl under an identity parsed from that same name, then activates the
 * adapter. Because the servant fills its caches in its constructor, start returns only after every
 * cache is loaded.
 */
package com.taltatro.server;

import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.cache.CacheServerImpl;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheBoxService implements Service {
    private static final Logger LOGGER = LoggerFactory.getLogger(CacheBoxService.class);

    protected ObjectAdapter _adapter;

    protected Identity id;

    public void start(String name, Communicator communicator, String[] args)
    {
        LOGGER.info("start servant: CacheService");
        //加载配置文件
        HibernateSessionFactory.getConfiguration();

        // 创建对象适配器
        _adapter = communicator.createObjectAdapter(name);

        // 向 ASM 中添加对象
        com.zeroc.Ice.Object object = new CacheServerImpl();
        // The service name doubles as the object identity, so clients reach the servant under the
        // adapter's own name.
        id = Util.stringToIdentity(name);
        _adapter.add(object, id);

        // 激活对象适配器
        _adapter.activate();

        LOGGER.info("start servant success: CacheService");
    }

    public void stop() {
        LOGGER.info("CacheService stoped, args");
        // Relies on start having set _adapter; without it the field is null.
        _adapter.destroy();
    }
}
