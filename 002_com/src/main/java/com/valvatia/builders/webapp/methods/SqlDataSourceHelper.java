/*
 * Looks up a JNDI DataSource from this builder's settings and hands out connections from it. When
 * no acquire timeout is set, the caller's thread opens the connection itself. Otherwise a
 * ConnectionRequest is queued for a worker thread, and the caller waits on the request until the
 * worker fills it or the timeout passes. initialize may first call the webapp's refresh method,
 * then takes the worker from a static cache keyed by the lookup settings, so builders with the
 * same key share one worker and one DataSource. releaseConnection rolls back uncommitted work and
 * closes the connection, with optional timed stats and webapp events on both acquire and release.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.servlet.ObjectLifeCycleHandler;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class SqlDataSourceHelper implements SqlDataSource, Serializable {
  protected String builderName = null;
  protected String refreshMethodName = null;
  protected String dataSourceName = null;
  protected String dataSourceUser = null;
  protected String dataSourcePassword = null;
  /**
   * Passed to DataSource.setLoginTimeout after lookup; null leaves the data source's own setting
   * alone.
   */
  protected Integer loginTimeout = null;
  /**
   * In seconds, since it is multiplied by 1000 for the wait; null makes acquisition run directly
   * on the caller's thread with no timeout.
   */
  protected Integer acquireTimeout = null;
  protected String contextFactory = null;
  protected String jndiUrl = null;
  protected String jndiPrincipal = null;
  protected String jndiCredentials = null;
  protected boolean logServerStats = false;
  protected boolean fireAcquireEvents = false;
  protected boolean fireReleaseEvents = false;

  /**
   * Handoff object shared by one waiting caller and the worker thread; the connection, the
   * exception and the wake-up are passed under the request's own monitor.
   */
  protected static class ConnectionRequest {
    protected String dataSourceUser = null;
    protected String dataSourcePassword = null;
    protected boolean cancelled = false;
    protected Connection connection = null;
    protected Exception exception = null;

    public ConnectionRequest() {}
    public ConnectionRequest(String dataSourceUser, String dataSourcePassword) {
      this.dataSourceUser = dataSourceUser;
      this.dataSourcePassword = dataSourcePassword;
    }
    public String getUser() { return dataSourceUser; }
    public String getPassword() { return dataSourcePassword; }
    public Connection getConnection() { return connection; }
    public Exception getException() { return exception; }
    public void setConnection(Connection connection) { this.connection = connection; }
    public void setException(Exception exception) { this.exception = exception; }
    public void cancel() { cancelled = true; }
    public boolean wasCancelled() { return cancelled; }
    /**
     * shutdown sets the connection back to null, so a request it cancels reads as unfulfilled.
     */
    public boolean wasFulfilled() { return connection != null; }
  }

  /**
   * Worker thread that serves queued requests one at a time in arrival order, so a slow
   * getConnection delays every request queued behind it.
   */
  protected static class DataSourceHandler extends Thread implements ObjectLifeCycleHandler.ShutdownAwareObject {
    protected DataSource dataSource = null;
    protected final List<ConnectionRequest> requestList = new ArrayList<ConnectionRequest>();
    public DataSourceHandler(DataSource dataSource) {
      this.dataSource = dataSource;
      // Any failure to read or set the name is ignored and the thread keeps its default name.
      try { setName(Messages.getString("SqlDataSourceHelper.0")); } catch (Exception ignore) { ; } //$NON-NLS-1$
      ObjectLifeCycleHandler.registerObject(this);
    }
    public Connection acquireConnection() throws SQLException {
      return acquireConnection(null, null);
    }
    public Connection acquireConnection(String dataSourceUser, String dataSourcePassword) throws SQLException {
      // If either credential is null both are dropped and the no-argument getConnection is used,
      // so a user without a password falls back to the data source's defaults.
      return (dataSourceUser == null || dataSourcePassword == null ? dataSource.getConnection() : dataSource.getConnection(dataSourceUser, dataSourcePassword));
    }
    public Connection acquireConnection(int acquireTimeout) throws Exception {
      return acquireConnection(acquireTimeout, null, null);
    }
    /**
     * Returns null on timeout with no recorded exception; for example acquireTimeout 5 waits at
     * most 5000 ms, 0 waits until notified, and a negative value makes wait throw
     * IllegalArgumentException.
     */
    public Connection acquireConnection(int acquireTimeout, String dataSourceUser, String dataSourcePassword) throws Exception {
      Connection connection = null;
      ConnectionRequest request = new ConnectionRequest(dataSourceUser, dataSourcePassword);
      // Queue the request for the worker thread.
      //
      synchronized (requestList) {
        requestList.add(request);
        requestList.notify();
      }
      // Wait up to the timeout for the worker thread; if no connection arrived, cancel
      // the request and rethrow any exception the worker recorded.
      //
      synchronized (request) {
        // Checked under the request's lock because the worker may already have finished before the
        // caller got here, and its notify would then be lost.
        if (!request.wasFulfilled() && request.getException() == null) {
          // An interrupt ends the wait early and is swallowed, so it is handled like a timeout.
          try { request.wait(acquireTimeout * 1000); } catch (InterruptedException ignore) {}
        }
        if (request.wasFulfilled()) {
          connection = request.getConnection();
        }
        else {
          // Cancelling tells the worker to close a connection that arrives later, since no caller
          // will take it.
          request.cancel();
          if (request.getException() != null) {
        	  throw request.getException();
          }
        }
      }
      return connection;
    }
    public void run() {
      ConnectionRequest request = null;
      String user = null;
      String password = null;
      Connection connection = null;
      // interrupted() clears the flag; the usual exit is the InterruptedException from the wait
      // below.
      while (!interrupted()) {
        // Wait for the next request that has not been cancelled; an interrupt ends the thread.
        //
        synchronized (requestList) {
          while (request == null) {
            while (requestList.isEmpty()) {
              try {
                requestList.wait();
              }
              catch (InterruptedException ie) {
                return;
              }
            }
            // A request whose caller timed out before the worker reached it is dropped here
            // without opening a connection.
            request = requestList.remove(0);
            if (request.wasCancelled()) {
              request = null;
            }
          }
        }
        try {
          try {
            user = request.getUser();
            password = request.getPassword();
            // Opened outside both locks so callers can keep queueing and timing out while the data
            // source is slow.
            connection = acquireConnection(user, password);
            // Hand the connection to the waiting caller, or close it if the caller has
            // already given up on the request.
            //
            synchronized (request) {
              if (!request.wasCancelled()) {
                request.setConnection(connection);
                request.notify();
              }
              else {
                // The caller already gave up, so the connection is closed here.
                connection.close();
              }
            }
          }
          catch (Exception e) {
            // Acquisition failed.  Pass the exception to the waiting caller.
            //
            synchronized (request) {
              // Set even on a cancelled request; its caller has already returned and never reads
              // it.
              request.setException(e);
              request.notify();
            }
            LogEvent.writeLogEntry(Severity.ERROR, Component.DB, e);
          }
        }
        finally {
          // Cleared so the next pass blocks for a new request instead of serving this one again.
          request = null;
        }
      }
    }
    public void shutdown() throws Exception {
      // Stop the worker thread, then cancel every pending request, closing any connection
      // already handed to it, and wake its waiting caller.
      //
      interrupt();
      synchronized (requestList) {
        Iterator<ConnectionRequest> requests = requestList.iterator();
        while (requests.hasNext()) {
          ConnectionRequest request = requests.next();
          synchronized (request) {
            request.cancel();
            Connection connection = request.getConnection();
            // The connection is cleared before closing so a caller woken here sees no connection
            // and gets null.
            try { if (connection != null) { request.setConnection(null); connection.close(); } } catch (SQLException ignore) {}
            request.notify();
          }
        }
        requestList.clear();
      }
    }
  }

  /**
   * Both transient fields start over after deserialization: the stats index is registered again
   * here, and the handler stays null until getDataSourceHandler reloads it.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    initServerStatsIndex();
  }

  private void initServerStatsIndex() {
    if (logServerStats) {
      // The returned index is passed to every logTimedEvent call made by this helper.
      builderStatsIndex = ServerStats.addServerStatsEvent(serverStatsPrefix);
    }
  }

  // Handlers shared by all builder instances, keyed by the JNDI lookup settings.
  //
  protected static final HashMap<String,DataSourceHandler> dataSourceHandlerCache = new HashMap<String,DataSourceHandler>();
  /**
   * Points at the shared cached handler; this builder does not own it.
   */
  protected transient DataSourceHandler dataSourceHandler = null;

  protected static final String serverStatsPrefix = "SqlDataSource"; //$NON-NLS-1$
  /**
   * Stays -1 while logServerStats is false.
   */
  protected transient int builderStatsIndex = -1;

  /**
   * Without a WebAppAccess the refresh is skipped and the current settings are used; with one, a
   * null refreshMethodName is an error.
   */
  public void initialize(WebAppAccess webAppAccess) {
    if (webAppAccess != null) {
      if (refreshMethodName == null) {
        String fmt = Messages.getString("SqlDataSourceHelper.null_refresh_method"); //$NON-NLS-1$
        throw new WebAppRuntimeException(StringUtil.printf(fmt, builderName));
      }
      webAppAccess.callMethod(refreshMethodName, this);
    }
    initServerStatsIndex();
    // Forced reload re-reads the cache on every call, so settings changed by the refresh method
    // can lead to a different handler.
    dataSourceHandler = getDataSourceHandler(true);
  }

  protected DataSourceHandler getDataSourceHandler(boolean forceReload) {
    if (dataSourceHandler == null || forceReload) {
      String cacheKey = createCacheKey();
      synchronized (dataSourceHandlerCache) {
        // Check and create under one lock so two builders with the same key never start two worker
        // threads.
        if ((dataSourceHandler = dataSourceHandlerCache.get(cacheKey)) == null) {
          // The JNDI lookup runs while the cache is locked, so lookups are serialized; if it
          // throws, nothing is cached and no thread is started.
          dataSourceHandler = new DataSourceHandler(getNewDataSource());
          dataSourceHandlerCache.put(cacheKey, dataSourceHandler);
          dataSourceHandler.start();
        }
      }
    }
    return dataSourceHandler;
  }

  /**
   * For example dataSourceName "jdbc/orders" with no factory or URL gives
   * "[jdbc/orders][null][null]"; builders that differ only in JNDI principal or credentials share
   * the handler created first.
   */
  protected String createCacheKey() {
    StringBuffer key = new StringBuffer();
    // the key covers the lookup settings only, not the per-builder user and password
    //
    key.append("[").append(dataSourceName).append("]");
    key.append("[").append(contextFactory).append("]");
    key.append("[").append(jndiUrl).append("]");
    return key.toString();
  }

  protected DataSource getNewDataSource() {
    Context context = null;
    DataSource dataSource = null;
    Hashtable environment = new Hashtable();
    if (contextFactory != null) {
      environment.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
    }
    if (jndiUrl != null) {
      environment.put(Context.PROVIDER_URL, jndiUrl);
    }
    if (jndiPrincipal != null) {
      environment.put(Context.SECURITY_PRINCIPAL, jndiPrincipal);
    }
    if (jndiCredentials != null) {
      environment.put(Context.SECURITY_CREDENTIALS, jndiCredentials);
    }
    long startTime = System.currentTimeMillis();
    try {
      // With no settings at all, the default InitialContext built from system and resource
      // properties is used.
      context = (environment.size() == 0 ? new InitialContext() : new InitialContext(environment));
      dataSource = (DataSource)context.lookup(dataSourceName);
      // Failures to set the login timeout are ignored and the lookup still counts as a success.
      try { if (loginTimeout != null) { dataSource.setLoginTimeout(loginTimeout.intValue()); } } catch (Exception ignore) {}
      if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, (System.currentTimeMillis() - startTime), builderName, "JndiLookup"); //$NON-NLS-1$
    }
    catch (NamingException ne) {
      if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, (System.currentTimeMillis() - startTime), builderName, "JndiLookup/NamingException"); //$NON-NLS-1$
      // The context is still closed by the finally block before the wrapped exception reaches the
      // caller.
      throw new WebAppRuntimeException(ne);
    }
    finally {
      if (context != null) {
        try { context.close(); } catch (Exception ignore) {}
      }
    }
    return dataSource;
  }

  /**
   * Turns "" or "   " into null so blank settings count as unset; null stays null, and other
   * values are returned untrimmed, so " x " stays " x ".
   */
  protected String suppressBlankString(String value) {
    return (value != null && value.trim().length() == 0 ? null : value);
  }

  public void setName(String builderName) {
    this.builderName = suppressBlankString(builderName);
  }

  public void setRefreshMethodName(String refreshMethodName) {
    this.refreshMethodName = suppressBlankString(refreshMethodName);
  }

  public void setDataSourceName(String dataSourceName) {
    this.dataSourceName = suppressBlankString(dataSourceName);
  }

  public void setDataSourceUser(String dataSourceUser) {
    this.dataSourceUser = suppressBlankString(dataSourceUser);
  }

  public void setDataSourcePassword(String dataSourcePassword) {
    this.dataSourcePassword = suppressBlankString(dataSourcePassword);
  }

  public void setLoginTimeout(Integer loginTimeout) {
    this.loginTimeout = loginTimeout;
  }

  public void setAcquireTimeout(Integer acquireTimeout) {
    this.acquireTimeout = acquireTimeout;
  }

  public void setLogServerStats(Boolean logServerStats) {
    // A null Boolean counts as false, as in the two event setters below.
    this.logServerStats = (logServerStats != null ? logServerStats.booleanValue() : false);
  }

  public void setFireAcquireEvents(Boolean fireAcquireEvents) {
    this.fireAcquireEvents = (fireAcquireEvents != null ? fireAcquireEvents.booleanValue() : false);
  }

  public void setFireReleaseEvents(Boolean fireReleaseEvents) {
    this.fireReleaseEvents = (fireReleaseEvents != null ? fireReleaseEvents.booleanValue() : false);
  }

  public void setContextFactory(String contextFactory) {
    this.contextFactory = suppressBlankString(contextFactory);
  }

  public void setJndiUrl(String jndiUrl) {
    this.jndiUrl = suppressBlankString(jndiUrl);
  }

  public void setPrincipal(String jndiPrincipal) {
    this.jndiPrincipal = suppressBlankString(jndiPrincipal);
  }

  public void setCredentials(String jndiCredentials) {
    this.jndiCredentials = suppressBlankString(jndiCredentials);
  }

  public Connection acquireConnection(WebAppAccess webAppAccess) {
    // Timed before initialize, so the Acquire stats include the refresh and the JNDI lookup.
    long startTime = System.currentTimeMillis();
    initialize(webAppAccess); // refresh the datasource handler instance
    // Uses the builder's configured user and password; the overload below takes them from the
    // caller.
    return acquireConnection(webAppAccess, dataSourceUser, dataSourcePassword, startTime);
  }

  public Connection acquireConnection(WebAppAccess webAppAccess, String dataSourceUser, String dataSourcePassword) {
    long startTime = System.currentTimeMillis();
    initialize(webAppAccess); // refresh the datasource handler instance
    return acquireConnection(webAppAccess, dataSourceUser, dataSourcePassword, startTime);
  }

  protected Connection acquireConnection(WebAppAccess webAppAccess, String dataSourceUser, String dataSourcePassword, long startTime) {
    Connection connection = null;
    try {
      // The untimed path opens the connection on the caller's thread; the timed path returns null
      // on timeout and rethrows an exception recorded by the worker.
      connection =
        (acquireTimeout == null ? getDataSourceHandler(false).acquireConnection(dataSourceUser, dataSourcePassword)
		                        : getDataSourceHandler(false).acquireConnection(acquireTimeout.intValue(), dataSourceUser, dataSourcePassword));
      if (connection != null) {
        // Autocommit is forced on, so releaseConnection rolls back only if the caller turned it
        // off.
        connection.setAutoCommit(true);
      }
      if (logServerStats && connection == null) {
        ServerStats.logTimedEvent(builderStatsIndex, (System.currentTimeMillis() - startTime), builderName, "Acquire/Timeout"); //$NON-NLS-1$
      }
      else if (logServerStats) {
        ServerStats.logTimedEvent(builderStatsIndex, (System.currentTimeMillis() - startTime), builderName, "Acquire"); //$NON-NLS-1$
      }
    }
    catch (Exception e) {
      if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, (System.currentTimeMillis() - startTime), builderName, "Acquire/Exception"); //$NON-NLS-1$
      // Wraps every failure, including setAutoCommit errors and the worker's rethrown exception.
      throw new WebAppRuntimeException(e);
    }
    // A null here means the timed wait ran out; it becomes an error naming the builder.
    if (connection == null) {
      String fmt = Messages.getString("SqlDataSourceHelper.connection_timeout"); //$NON-NLS-1$
      throw new WebAppRuntimeException(StringUtil.printf(fmt, builderName));
    }
    // Fire the Acquire event on this builder through the webapp.
    //
    if (webAppAccess != null && fireAcquireEvents) {
      webAppAccess.callMethod("fireTargetedSqlDataSourceBuilderEvent", "self", builderName, "Acquire", connection);  //$NON-NLS-1$//$NON-NLS-2$
    }
    return connection;
  }

  public void releaseConnection(WebAppAccess webAppAccess, Connection connection) {
    // A null connection is ignored, so callers can release in a finally block even after a failed
    // acquire.
    if (connection == null) {
      return;
    }
    // Fire the Release event on this builder through the webapp before the connection is closed.
    //
    if (webAppAccess != null && fireReleaseEvents) {
      webAppAccess.callMethod("fireTargetedSqlDataSourceBuilderEvent", "self", builderName, "Release", connection); //$NON-NLS-1$//$NON-NLS-2$
    }
    // Timed after the Release event, so the stats cover only the rollback and the close.
    long startTime = System.currentTimeMillis();
    try {
      if (!connection.getAutoCommit()) {
        // Undoes work the caller never committed; a failure is logged and the close is still
        // tried.
        connection.rollback();
      }
    }
    catch (SQLException se) {
      LogEvent.writeLogEntry(Severity.ERROR, Component.DB, se);
      if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, (System.currentTimeMillis() - startTime), builderName, "Release-Rollback/SqlException"); //$NON-NLS-1$
    }
    try {
      connection.close();
      if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, (System.currentTimeMillis() - startTime), builderName, "Release"); //$NON-NLS-1$
    }
    catch (SQLException se) {
      LogEvent.writeLogEntry(Severity.ERROR, Component.DB, se);
      if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, (System.currentTimeMillis() - startTime), builderName, "Release/SqlException"); //$NON-NLS-1$
    }
  }
}
