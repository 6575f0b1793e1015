/*
 * Keeps one process-wide Hibernate SessionFactory and gives each thread its own open Session
 * through a ThreadLocal. The factory is built from an XML config file plus the mapping resources
 * listed in a classpath file. It is built once at class load; if that fails, or the config path is
 * reset, getSession and initSessionFactory rebuild it on demand. Each thread's VciSession also
 * carries the invocation info set by setVciSessionInfo, and closeSession drops both. getDbType and
 * getSessionConnection reach the JDBC connection behind the thread's session.
 */
package com.taltatro.server.base.persistence.dao;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.data.VCIInvocationInfo;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.impl.SessionImpl;
import org.hibernate.jdbc.JDBCContext;

public class HibernateSessionFactory {

	/**
	 * Relative path resolved against the process working directory, not the classpath;
	 * setConfigFile replaces it.
	 */
	private static String CONFIG_FILE_LOCATION = "properties/hibernate.cfg.xml";

	/**
	 * Classpath resource whose mapping elements name the hbm files that loadHbmFiles adds to the
	 * configuration.
	 */
	private static String MAP_FILE_RESOURCE = "/properties/hibernate.map.xml";

	/**
	 * Per-thread holder; a thread that never calls closeSession keeps its VciSession and its
	 * session.
	 */
	private static final ThreadLocal<VciSession> threadLocal = new ThreadLocal<VciSession>();
	private static Configuration configuration = new Configuration();
	private static SessionFactory sessionFactory;

	/**
	 * Cached result of getDbType; only a recognized database is kept, so Unknow is checked again
	 * on every call.
	 */
	private static DbType _dbType = DbType.Unknow;

	static {
		// Exceptions are only logged, so a failed build leaves sessionFactory null and the first
		// getSession retries through rebuildSessionFactory.
		try {
			ServerWithLog4j.logger.info("Init Hibernate");
			File file = new File(CONFIG_FILE_LOCATION);

			configuration.configure(file);
			ServerWithLog4j.logger.info("加载Hibernate对象映射:Begin");
			loadHbmFiles();
			ServerWithLog4j.logger.info("加载Hibernate对象映射:End");
			sessionFactory = configuration.buildSessionFactory();
		} catch (Exception e) {
			ServerWithLog4j.logger.error("Error Creating SessionFactory", e);
			e.printStackTrace();
		}
	}

	private HibernateSessionFactory() {
	}

	/**
	 * 返回当前线程中会话对象
	 * 
	 * @return Session
	 * @throws HibernateException
	 */
	public static synchronized Session getSession() throws HibernateException {
		// The holder is saved into the ThreadLocal only when a session is opened here; otherwise
		// it was already stored.
		VciSession vciSession = threadLocal.get();
		if(vciSession == null){
			vciSession = new VciSession();	
		}
		// A new session is opened when the thread has no session or its session is closed; if the
		// factory still cannot be built, null is stored and returned.
		if(vciSession.getSession() == null || !vciSession.getSession().isOpen()){
			 if (sessionFactory == null) {
				 rebuildSessionFactory();
			 }
			 Session session = (sessionFactory != null) ? sessionFactory.openSession(): null;
			 vciSession.setSession(session);
			 threadLocal.set(vciSession);
			 ServerWithLog4j.logger.debug("--> Open Session");
		}
		return vciSession.getSession();
	}

	/**
	 * 设置当前线程会话的调用信息
	 * 
	 * @param info
	 */
	public static void setVciSessionInfo(VCIInvocationInfo info){
		VciSession vciSession = threadLocal.get();
		// Creates and stores a holder if none exists, so info can be set before any session is
		// opened.
		if(vciSession == null){
			vciSession = new VciSession();
			threadLocal.set(vciSession);
		}
		vciSession.setVciInfo(info);   
	}
	
	public static VCIInvocationInfo getVciSessionInfo(){
		VciSession vciSession = threadLocal.get();
		// Null only when the thread has no holder; a holder without info yields a fresh empty
		// VCIInvocationInfo that is not stored, so changes made to it are lost.
		if(vciSession == null){
			return null;
		}
		VCIInvocationInfo vii = vciSession.getVciInfo();
		if(vii == null){
			vii = new VCIInvocationInfo();
		}
		return vii;
	}
	/**
	 * 在现有的VM中重建新的HibernateSession
	 */
	public static void rebuildSessionFactory() {
		try {
			File file = new File(CONFIG_FILE_LOCATION);
			// Starts from a new Configuration so mappings are not added twice. A failure leaves
			// sessionFactory unchanged.
			configuration = new Configuration();
			configuration.configure(file);
			ServerWithLog4j.logger.info("加载Hibernate对象映射:Begin");
			loadHbmFiles();
			ServerWithLog4j.logger.info("加载Hibernate对象映射:End");
			sessionFactory = configuration.buildSessionFactory();
		} catch (Exception e) {
			ServerWithLog4j.logger.error("Error Rebuild SessionFactory", e);
			e.printStackTrace();
		}
	}

	/**
	 * 服务启动时建立session factory：类加载时已建立则沿用，未建立则重建
	 */
	public static synchronized void initSessionFactory() {
		if (sessionFactory == null) {
			rebuildSessionFactory();
		}
	}

	/**
	 * 关闭Session
	 * 
	 * @throws HibernateException
	 */
	public static void closeSession() throws HibernateException {
		VciSession vcisession = threadLocal.get();
		// The holder is cleared before the session is closed, so the thread's invocation info is
		// dropped too and a later getSession starts a new holder.
		threadLocal.set(null);
		Session session = (vcisession != null) ? vcisession.getSession() : null;
		if (session != null) {
			session.close();
			session = null;
			ServerWithLog4j.logger.debug("<--Close Session");
		}
	}

	/**
	 * 返回session factory
	 * 
	 * @return
	 */
	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * 设置Hibernate配置文件目录
	 * 
	 * @param configFile
	 */
	public static void setConfigFile(String configFile) {
		CONFIG_FILE_LOCATION = configFile;
		// Forces the next getSession or initSessionFactory to build a factory from the new path.
		sessionFactory = null;
	}

	/**
	 * 重置session factory，下次获取会话时重建；传入的文件集合不被使用
	 * 
	 * @param hbmFileArr
	 */
	public static void setHbmFiles(String[] hbmFileArr) {
		sessionFactory = null;
	}

	/**
	 * 返回Hibernate 的Configuration引用
	 * 
	 * @return Configuration
	 */
	public static Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * 返回当前会话的Connection引用
	 * 
	 * @return
	 */
	public static Connection getSessionConnection() {
		Session session = HibernateSessionFactory.getSession();
		SessionImpl sessionImpl = (SessionImpl) session;
		JDBCContext jDBCContext = sessionImpl.getJDBCContext();
		// The cast requires the session to be Hibernate's SessionImpl; the connection stays owned
		// by the session, which is left open.
		Connection con = jDBCContext.getConnectionManager().getConnection();
		return con;
	}

	/**
	 * description:判断数据库类型
	 * 
	 * @return 数据库类型
	 */
	public static DbType getDbType() {
		if (_dbType != DbType.Unknow) {
			return _dbType;
		}

		// Asks the database through the thread's session, opening one if needed.
		Connection con = getSessionConnection();
		
		try {
			DatabaseMetaData dbmd = con.getMetaData();
			String driveName = dbmd.getDriverName();
			String productName = dbmd.getDatabaseProductName();

			ServerWithLog4j.logger.info("DB driveName=" + driveName + ";   DB ProductName="
					+ productName);
			// Oracle is recognized by product name and DM by driver name, both compared
			// case-insensitively.
			if (productName.equalsIgnoreCase("Oracle")) {
				_dbType = DbType.ORACL;
			} else if (driveName.equalsIgnoreCase("Dm dbms")) {
				_dbType = DbType.DM8;
			} else {
				_dbType = DbType.Unknow;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			_dbType = DbType.Unknow;
		}

		return _dbType;
	}
	
	private static void loadHbmFiles(){
		 
		try {
			// A missing resource adds no mappings and logs nothing; a failure in addResource is
			// not a DocumentException, so it reaches the caller's catch.
			InputStream is = HibernateSessionFactory.class.getResourceAsStream(MAP_FILE_RESOURCE);
			if(is != null){
				SAXReader reader = new SAXReader();
				
				Document doc = reader.read(is);
				
				Element root = doc.getRootElement();
				// Only mapping elements directly under the root are read, and those without a
				// resource attribute are skipped.
				List lst = root.elements("mapping");
				for(Object el : lst){
					Attribute at = ((Element)el).attribute("resource");
					if(at != null){
						String hbmFile = at.getValue();
						configuration.addResource(hbmFile);
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			ServerWithLog4j.logger.error("加载对象映射失败", e);
		} 
		
	}

}
