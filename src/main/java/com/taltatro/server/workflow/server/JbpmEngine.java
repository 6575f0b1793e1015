/*
 * Builds a single jBPM ProcessEngine lazily on the shared Hibernate SessionFactory. The null check
 * is repeated inside the class lock, so concurrent first callers create only one engine.
 */
package com.taltatro.server.workflow.server;

import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;

import org.hibernate.SessionFactory;
import org.jbpm.api.Configuration;
import org.jbpm.api.ProcessEngine;

public class JbpmEngine {

	private static ProcessEngine singleton;

	public JbpmEngine() {
	}

	public static ProcessEngine getProcessEngine() {
		if (singleton == null) {
			synchronized (JbpmEngine.class) {
				if (singleton == null) {
					SessionFactory sessionFactory = HibernateSessionFactory.getSessionFactory();

					sessionFactory.openSession();

					singleton = new Configuration()
							.setHibernateSessionFactory(sessionFactory).buildProcessEngine();
				}

			}

		}
		return singleton;

	}

}
