/*
 * Runs as an IceBox service that serves the portal servant. On start it sets up the Hibernate
 * session factory, creates an object adapter named after the service, and registers a
 * PortalServiceImpl wrapped in ServerContextInterceptor. It activates the adapter last, and stop
 * destroys that same adapter.
 */
package com.taltatro.server;

import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.mw.ServerContextInterceptor;
import com.taltatro.server.portal.PortalServiceImpl;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;
import com.zeroc.Ice.Util;
import com.zeroc.IceBox.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIBoxService implements Service {

  private static final Logger LOGGER = LoggerFactory.getLogger(UIBoxService.class);

  @Override
  public void start(String servantName, Communicator communicator, String[] args) {
    LOGGER.info("start servant: " + servantName);
    // The session factory is ready before activation, so no call can reach the servant before it
    // exists.
    HibernateSessionFactory.initSessionFactory();
    // The adapter name is servantName plus "Adapter", so "Portal" gives "PortalAdapter"; Ice reads
    // that adapter's endpoints from properties under this name.
    _adapter = communicator.createObjectAdapter(servantName  + "Adapter");
    com.zeroc.Ice.Object servant = new PortalServiceImpl();
    // The identity is parsed from servantName itself, and every request goes through the
    // interceptor before it reaches the servant.
    _adapter.add(new ServerContextInterceptor(servant),Util.stringToIdentity(servantName));
    _adapter.activate();
    LOGGER.info("start servant success: " + servantName);
  }

  @Override
  public void stop() {
    LOGGER.info("UIService stoped, args");
    this._adapter.destroy();
  }

  /**
   * Only start assigns this field, and stop destroys it.
   */
  protected ObjectAdapter _adapter;

  protected Identity id;
}
