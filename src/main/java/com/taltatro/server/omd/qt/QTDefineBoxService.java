/*
 * Runs the query template service inside IceBox: start creates an adapter named after the service
 * plus "Adapter", registers a QTDefineServiceImpl behind a ServerContextInterceptor under an
 * identity parsed from the service name, and activates the adapter so calls can reach it, while
 * stop destroys that adapter.
 */
package com.taltatro.server.omd.qt;

import com.taltatro.server.mw.ServerContextInterceptor;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询模板服务的IceBox启动类
 *
 */
public class QTDefineBoxService implements Service {
    private final static Logger LOGGER = LoggerFactory.getLogger(QTDefineBoxService.class);
    //服务适配器
    protected ObjectAdapter _adapter;
    //服务对象id
    protected Identity id;

    /**
     * 启动
     *
     * @param name
     * @param iceCommunicator
     * @param iceStartArgs
     */
    public void start(String name, Communicator iceCommunicator, String[] iceStartArgs) {
        LOGGER.info("start servant: QTDService");
        //创建适配器对象
        _adapter = iceCommunicator.createObjectAdapter(name + "Adapter");
        //创建服务对象
        com.zeroc.Ice.Object object = new QTDefineServiceImpl();
        //按服务名创建Identity
        id = Util.stringToIdentity(name);
        //添加服务
        _adapter.add(new ServerContextInterceptor(object), id);
        //激活适配器
        _adapter.activate();

        LOGGER.info("start servant success: QTDService");
    }

    /**
     * 关闭方法
     */
    public void stop() {
        // _adapter is only set in start, so stop relies on start having run first; destroying the
        // adapter also drops the servant registered there.
        LOGGER.info("QTDService stoped, args");
        //中止
        _adapter.destroy();
    }
}
