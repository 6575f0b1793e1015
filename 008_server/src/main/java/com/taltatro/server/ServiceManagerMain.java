/*
 * Starts the server: reads the service list from the configuration file, builds an Ice
 * communicator, opens a Hibernate session, and registers one servant per configured service on a
 * single object adapter before blocking until shutdown. Each servant class is loaded by reflection
 * from its entry and wrapped in a ServerContextInterceptor before it is added. Configuration is
 * read before anything else starts. All services are added before the adapter is activated.
 */
package com.taltatro.server;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.resource.IceProperties;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.conf.ServiceConf;
import com.taltatro.server.conf.ServiceTempl;
import com.taltatro.server.mw.ServerContextInterceptor;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.InitializationData;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;

/**
 * 主启动类
 */
public class ServiceManagerMain {
	private static final String locatorKey = "--Ice.Default.Locator";
	/**
	 * 程序入口
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		System.out.println("");
		System.out.println("\t***************************************************************");
		System.out.println("\t* VCI-Platform V2024 www.vendor.example                       *");
		System.out.println("\t* (C)Sample Software Co. , Ltd.                               *");
		System.out.println("\t***************************************************************");
		System.out.println("");


		// A null result means the file could not be parsed, so the method returns before any Ice
		// or Hibernate setup.
		ServiceConf conf = ServiceConf.ReadConf();
		if (conf == null) {
			System.out.println("读取服务配置文件【service.xml】失败，请确认配置是否正确！");
			return;
		}
		System.getProperty("user.dir");
		ServiceTempl[] templs = conf.getServiceTempls();
		int nCount = templs.length;
		ServerWithLog4j.logger.info("共配置了【"+nCount+"】个服务");
		InitializationData initData = new InitializationData();
		// Ice options from the command line are parsed first, so the two settings below override
		// any matching values given in args.
		initData.properties = Util.createProperties(args);
		// Ice treats a value of 0 as no size limit for messages.
		initData.properties.setProperty("Ice.MessageSizeMax", "0");

		// The same endpoints value is used both as the locator here and as the adapter endpoints
		// below.
		String locator = IceProperties.Endpoints();
		initData.properties.setProperty(locatorKey, locator);
		// 初始化Session
		ServerWithLog4j.logger.info("#########   Init Session Beign  #########");
		HibernateSessionFactory.getSession();
		ServerWithLog4j.logger.info("#########   Init Session End  #########");
		// Try-with-resources destroys the communicator when the block exits, including after
		// waitForShutdown returns or an exception is thrown.
		try (Communicator communicator = Util.initialize(initData)) {
			// The hook lets JVM termination unblock waitForShutdown below.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> communicator.shutdown()));
			// 创建适配器
			
			ObjectAdapter adapter = communicator.createObjectAdapterWithEndpoints(IceProperties.Adapter(), IceProperties.Endpoints());
			// 注册服务
			HibernateSessionFactory.getSession();
			for (ServiceTempl templ : templs) {
				String entry = templ.getEntry();
				ServerWithLog4j.logger.debug(entry);
				@SuppressWarnings("unchecked")
				Class<com.zeroc.Ice.Object> objecyClass = (Class<com.zeroc.Ice.Object>) Class.forName(entry);
				com.zeroc.Ice.Object object = objecyClass.newInstance();
				String name = templ.getName();
				// For BaseService servants the name they report replaces the name from the XML as
				// the identity.
				if (object instanceof BaseService) {
					BaseService service = (BaseService) object;
					if (service != null) {
						name = service.getServiceName();
					}
				}

				// Ice rejects a second servant with an identity that is already registered.
				adapter.add(new ServerContextInterceptor(object), Util.stringToIdentity(name));

				ServerWithLog4j.logger.info(name + " started");
			}
			// Activation happens only after every servant is added, so clients never see a partial
			// set.
			adapter.activate();

			ServerWithLog4j.logger.info("Service Started!");
			communicator.waitForShutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
