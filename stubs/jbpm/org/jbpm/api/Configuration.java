package org.jbpm.api;

import org.hibernate.SessionFactory;
import org.jbpm.pvm.internal.EngineImpl;

/** Stand-in for jBPM 4 (Configuration): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public class Configuration {
	private SessionFactory sessionFactory;
	public Configuration setHibernateSessionFactory(Object sessionFactory) { this.sessionFactory = (SessionFactory) sessionFactory; return this; }
	/**
	 * Ignores the stored session factory, unlike jBPM; the engine always uses the platform's own
	 * Hibernate session.
	 */
	public ProcessEngine buildProcessEngine() { return new EngineImpl(); }
}
