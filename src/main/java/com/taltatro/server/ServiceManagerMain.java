/*
 * Starts an Ice server that hosts each service template listed in service.xml. It reads the
 * templates through ServiceConf and builds communicator properties from the command-line arguments
 * plus values from IceServerProperties. It then creates each template's entry class by reflection,
 * wraps the object in a context interceptor and registers it on one object adapter under its
 * service name. The adapter is activated only after every service is added, and the main thread
 * then blocks until the communicator shuts down.
 */
package com.taltatro.server;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.server.conf.IceServerProperties;
import com.taltatro.server.conf.ServiceConf;
import com.taltatro.server.conf.ServiceTempl;
import com.taltatro.server.mw.ServerContextInterceptor;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.InitializationData;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;

import org.apache.commons.lang3.StringUtils;

public class ServiceManagerMain {
	private final static String locatorKey = "--Ice.Default.Locator";
    public static void main(String[] args){
    	System.out.println("");
    	System.out.println("\t***************************************************************");
    	System.out.println("\t* Service-Platform V2024 www.platform-vendor.example          *");
    	System.out.println("\t* (C)Sample Software Technology Co. , Ltd.                    *");
    	System.out.println("\t***************************************************************");
    	System.out.println("");
		
		//读取service.xml配置文件
        ServiceConf conf  = ServiceConf.ReadConf();
        
        // ReadConf returns null when service.xml cannot be read or parsed, so startup stops here
        // before any communicator exists.
        if(conf == null){
        	System.out.println("读取服务配置文件【service.xml】失败，请确认配置是否正确！");
        	return ;
        }
        String strCurrentFolder = System.getProperty("user.dir");
        //读取所有的服务配置文件，并注册到Ice服务中
        ServiceTempl []lstServiceTempl = conf.getServiceTempls();
        int nCount = lstServiceTempl.length;
        ServerWithLog4j.logger.info(new StringBuilder("共配置了【").append(nCount).append( "】个服务").toString());
        InitializationData initData = new InitializationData();
        // Util.createProperties parses Ice options such as --Ice.Trace.Network=1 out of the
        // command-line arguments.
        initData.properties = Util.createProperties(args);
        String value = IceServerProperties.getStringProperty("Ice.MessageSizeMax");
        // getStringProperty returns "" for a missing key, so only a nonblank file value overrides
        // the size limit taken from the arguments or the Ice default.
        if(!StringUtils.isBlank(value))
        {
            initData.properties.setProperty("Ice.MessageSizeMax", value);
        }
        value = IceServerProperties.Endpoints();
        initData.properties.setProperty(locatorKey, value);
        // try-with-resources destroys the communicator on every exit path, including a failed
        // class load in the loop below.
        try (Communicator communicator = Util.initialize(initData))
        {
            //命令行方式启动，添加关闭通信钩子
            Runtime.getRuntime().addShutdownHook(new Thread(() -> communicator.shutdown()));
            ObjectAdapter adapter = communicator.createObjectAdapterWithEndpoints(IceServerProperties.Adapter(), IceServerProperties.Endpoints());
            for(ServiceTempl item : lstServiceTempl){
            	String entry = item.getEntry();
            	ServerWithLog4j.logger.debug(entry );
            	// The entry must be a fully qualified class name with an accessible no-argument
            	// constructor. A lookup, construction or cast failure on any entry leaves the loop
            	// for the catch block, so the adapter is never activated and no service is served.
            	Class<?> cl = Class.forName(entry);
            	com.zeroc.Ice.Object ob = (com.zeroc.Ice.Object) cl.newInstance();
            	BaseService service = (BaseService) ob;
            	//默认以类名作为服务名
                String name = cl.getTypeName();
            	if(service != null) {
                       name = service.getServiceName();
            	}
                // 用上下文拦截器包装服务后注册到适配器
                adapter.add(new ServerContextInterceptor(ob), Util.stringToIdentity(name));
            	ServerWithLog4j.logger.info(new StringBuilder(String.valueOf(name)).append(" started" ).toString());
            }
            // Activating after the loop means clients never reach a partly registered set of
            // services.
            adapter.activate();
            ServerWithLog4j.logger.info("Service Started!");
            communicator.waitForShutdown();
        }
        catch (Exception e){
            e.printStackTrace();
        }
           
    }
    
}
