package com.valvatia.profiles.storagehandler;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.Message;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

public class JdbcPooledConnectionFactoryImpl extends BaseConnectionFactory {

	
	private static final boolean debugging = false;

	//==========================================================================
	//
	// Properties
	//
	//==========================================================================

	// Configuration properties for this class in bsconfig.properties
	public static final String DATABASE_URL_PROPERTY_NAME =
		"valvatia.profiles.storage.connectionFactory.jdbcUrl";
	public static final String DATABASE_USER_NAME_PROPERTY_NAME =
		"valvatia.profiles.storage.connectionFactory.jdbcUserName";
	public static final String DATABASE_PASSWORD_PROPERTY_NAME =
		"valvatia.profiles.storage.connectionFactory.jdbcPassword";
	public static final String CONNECTION_GROOMING_SQL_PROPERTY_NAME = 
		"valvatia.profiles.storage.connectionFactory.jdbcVerificationSql";
	public static final String ACQUIRE_TIMEOUT_PROPERTY_NAME =
		"valvatia.profiles.storage.connectionFactory.jdbcAcquireTimeout";
	public static final String SWEEP_PERIOD_PROPERTY_NAME =
		"valvatia.profiles.storage.connectionFactory.jdbcPoolSweepPeriod";
	public static final String INACTIVE_TIMEOUT_PROPERTY_NAME =
		"valvatia.profiles.storage.connectionFactory.jdbcInactiveConnectionTimeout";

	// Values of this class
	private static final String FACTORY_VERSION = "1.1.0";
	private static final String FACTORY_PROVIDER = "Valvatia";

	//==========================================================================
	//
	// Constants
	//
	//==========================================================================
	
	private static final String RESOURCE_FILE_NAME =
		"com.valvatia.profiles.storagehandler.JdbcPooledConnectionFactoryBundle";

	// Resource keys
	private static final String DATABASE_URL_NOT_SET = "DATABASE_URL_NOT_SET";
	private static final String DATABASE_URL_IS_BLANK = "DATABASE_URL_IS_BLANK";
	private static final String DATABASE_USER_NAME_NOT_SET = "DATABASE_USER_NAME_NOT_SET";
	private static final String DATABASE_USER_NAME_IS_BLANK = "DATABASE_USER_NAME_IS_BLANK";
	private static final String DATABASE_PASSWORD_NOT_SET = "DATABASE_PASSWORD_NOT_SET";
	private static final String DATABASE_PASSWORD_IS_BLANK = "DATABASE_PASSWORD_IS_BLANK";
	private static final String ACQUIRE_NOT_INITIALIZED = "ACQUIRE_NOT_INITIALIZED";
	private static final String RELEASE_NOT_INITIALIZED = "RELEASE_NOT_INITIALIZED";
	private static final String CONNECTION_GROOMING_CONFIGURED = "CONNECTION_GROOMING_CONFIGURED";
	private static final String ACQUIRE_TIMEOUT_IS_BLANK = "ACQUIRE_TIMEOUT_IS_BLANK";
	private static final String ACQUIRE_TIMEOUT_IS_INVALID = "ACQUIRE_TIMEOUT_IS_INVALID";
	private static final String INACTIVE_TIMEOUT_IS_BLANK = "INACTIVE_TIMEOUT_IS_BLANK";
	private static final String INACTIVE_TIMEOUT_IS_INVALID = "INACTIVE_TIMEOUT_IS_INVALID";
	private static final String SWEEP_PERIOD_IS_BLANK = "SWEEP_PERIOD_IS_BLANK";
	private static final String SWEEP_PERIOD_IS_INVALID = "SWEEP_PERIOD_IS_INVALID";
	private static final String SWEEPER_DISABLED = "SWEEPER_DISABLED";
	private static final String FOREIGN_CONNECTION_DETECTED = "FOREIGN_CONNECTION_DETECTED";
	private static final String LOST_OWNERSHIP_MESSAGE = "LOST_OWNERSHIP_MESSAGE";

	// Message names to sanity check
	private static final String[] messageNameArray = {
		DATABASE_URL_NOT_SET,
		DATABASE_URL_IS_BLANK,
		DATABASE_USER_NAME_NOT_SET,
		DATABASE_USER_NAME_IS_BLANK,
		DATABASE_PASSWORD_NOT_SET,
		DATABASE_PASSWORD_IS_BLANK,
		ACQUIRE_NOT_INITIALIZED,
		RELEASE_NOT_INITIALIZED,
		CONNECTION_GROOMING_CONFIGURED,
		ACQUIRE_TIMEOUT_IS_BLANK,
		ACQUIRE_TIMEOUT_IS_INVALID,
		INACTIVE_TIMEOUT_IS_BLANK,
		INACTIVE_TIMEOUT_IS_INVALID,
		SWEEP_PERIOD_IS_BLANK,
		SWEEP_PERIOD_IS_INVALID,
		SWEEPER_DISABLED,
		FOREIGN_CONNECTION_DETECTED,
		LOST_OWNERSHIP_MESSAGE
	};

	// Resource loading variables
	private static ResourceBundle connectionFactoryResource = null;

	// Server statistics related variables
	private static final String serverStatsPrefix =	"JdbcConnectionFactory";
	/**
	 * This is registered once when the class loads. Both create and destroy timings are logged
	 * under this index.
	 */
	private static final int topLevelStatsIndex = ServerStats.addServerStatsEvent(serverStatsPrefix);

	private static String lostOwnershipMessage = null;

	//==========================================================================
	//
	// Data members 
	//
	//==========================================================================

	private final ArrayList freePool = new ArrayList();
	private final ArrayList allocatedPool = new ArrayList();				
	private Timer daemonPoolSweeper = null;

	/**
	 * The inactive timeout and sweep period are in seconds. The acquire timeout is in milliseconds
	 * because it goes straight to Object.wait.
	 */
	private final long DEFAULT_INACTIVE_TIMEOUT = 3600;
	private long inactiveTimeout = DEFAULT_INACTIVE_TIMEOUT;
	private final long DEFAULT_SWEEP_PERIOD = 3600;		// 1 hour, 3600 seconds 
	private long poolSweepPeriod = DEFAULT_SWEEP_PERIOD;
	private final long DEFAULT_ACQUIRE_TIMEOUT = 3000;
	private long acquireTimeout = DEFAULT_ACQUIRE_TIMEOUT;

	private String databaseURL = null;
	private String userName = null;
	private String password = null;
	private String groomingSql = null;

	//==========================================================================
	//
	// Inner Classes
	//
	//==========================================================================

	protected static class PoolContractionTask extends TimerTask {

		final JdbcPooledConnectionFactoryImpl factory;

		protected PoolContractionTask(JdbcPooledConnectionFactoryImpl factory) {
			this.factory = factory;
		}

		public void run() {
			// (*) If we know we don't need to touch the pool, we might end up
			// grabbing the lock for it and looping through to discover there
			// was no work to do.  Something worked out ever so slightly more
			// efficient in this situation might be appropriate here.
			// (*) For optimum coverage, one might choose to sleep 1/2 the
			// poolSweepPeriod before sweeping, and the sleep for this period
			// at the end of each pass.  Also, the event would end up at
			// half the period before inactiveTimeout and then be swept it
			// another half periodSweep, which is more complex than the
			// code below.
			synchronized (factory.freePool) {
				long inactiveMark =
					System.currentTimeMillis() - (factory.inactiveTimeout * 1000);
				Iterator iterator = factory.freePool.iterator();
				while (iterator.hasNext()) {
					JdbcConnectionWrapper wrapper =
						(JdbcConnectionWrapper) iterator.next();
					// A free connection is closed once it has been idle for at least
					// inactiveTimeout seconds. With the default of 3600, inactiveMark is now minus
					// 3,600,000 ms, so a wrapper last used 61 minutes ago is removed. A timeout of
					// 0 puts the mark at now, so every free connection is closed on the next
					// sweep.
					if (inactiveMark >= wrapper.lastUsed) {
						// We're accessing the freePool.  We pull one out
						// and close it.  This can be costly, so we're
						// timing it.  We don't, however log every one
						// that's pulled out.
						iterator.remove();
						long startTime = System.currentTimeMillis();
						try {
							// Any open transaction is rolled back before closing. Failures in
							// either step are ignored because the wrapper has already left the
							// pool.
							wrapper.wrappedConnection.rollback();
						} catch (Exception exc) {
							// This should never happen
						}
						try {
							wrapper.wrappedConnection.close();
						} catch (Exception exc) {
							// This should never happen
						}
						ServerStats.logTimedEvent(
							topLevelStatsIndex,
							(System.currentTimeMillis() - startTime),
							"DestroyConnection",
							null);
					}
				}
			}
		}

	}

	//=========================================================================
	//
	// Constructors
	//
	//=========================================================================

	/**
	 * Default constructor.
	 * Resources are initialized, configuration properties are
	 * retrieved and the instance is initialized. Each configuration property
	 * is retrieved via a call to the <code>getProperty</code>
	 * provided by the <code>BSConfig</code> class, and then the appropriate
	 * validation check is made for each property (ensure it is not <code>null</code>, 
	 * for example). If the initialization of this class cannot be successfully
	 * completed, exceptions are thrown.
	 * 
	 * @throws StorageHandlerException
	 */
	public JdbcPooledConnectionFactoryImpl()
		throws StorageHandlerException {
		super();
		initialize();
	}

	/**
	 * Constructor allowing properties to be set via the passed in <code>Properties</code> object
	 * for the purpose of initialization. If a required property cannot be found via
	 * the <code>Properties</code> object, the main initialization methods throw
	 * exceptions indicating that the property is needed for initialization.
	 * 
	 * @param properties containing properties used for intialization
	 * @throws StorageHandlerException
	 */
	public JdbcPooledConnectionFactoryImpl(Properties properties)
	throws StorageHandlerException {
		super();
		initialize(properties);
	}

	//=========================================================================
	//
	// Instance methods
	//
	//=========================================================================

	public String getFactoryVersionImpl() {
		return FACTORY_VERSION;
	}

	public String getFactoryProviderImpl() {
		return FACTORY_PROVIDER;
	}

	//=========================================================================
	//
	// Helper methods
	//
	//=========================================================================

	private synchronized void initializeResources()
		throws StorageHandlerException {
		
		try {
			// The bundle is static and loaded once. Later instances reuse it and skip the sanity
			// check and the lostOwnershipMessage lookup.
			synchronized (JdbcPooledConnectionFactoryImpl.class) { if (null == connectionFactoryResource) {
				ResourceBundle bundle =
					ResourceBundle.getBundle(RESOURCE_FILE_NAME);
				// Initialization stops if any key in messageNameArray is absent from the bundle.
				// Each new resource key must be added to both.
				if (Utilities.sanityCheckBundleContent(
					this.getClass().getName(),
					RESOURCE_FILE_NAME,
					bundle,
					messageNameArray)
					== false) {
					String message =
						Message.format(
							"Aborting the initialization of class {0} due to inconsistencies in the resource bundle named {1}.",
							this.getClass().getName(),
							RESOURCE_FILE_NAME);
					throw new StorageHandlerException(message);
				}
				// This is cached here because every wrapper created by createConnection is built
				// with it.
				lostOwnershipMessage = bundle.getString(LOST_OWNERSHIP_MESSAGE);
				connectionFactoryResource = bundle;
			} }
		} catch (MissingResourceException mre) {
			String message =
				Message.format(
					"Resource file {0} was not found for class {1}.",
					RESOURCE_FILE_NAME,
					this.getClass().getName());
			LogEvent.writeLogEntry(
				Severity.SEVERE,
				Component.SERVER,
				message);
			throw new StorageHandlerException(message);
		}
	}

	private void initializeClassProperties(Properties properties)
		throws StorageHandlerException {
		
		// An explicit Properties object replaces BSConfig completely. Each key is read from the
		// one source or the other, never from both.
		databaseURL = 
			(null == properties)
				? BSConfig.getProperty(DATABASE_URL_PROPERTY_NAME)
				: properties.getProperty(DATABASE_URL_PROPERTY_NAME);
		// The URL, user name and password are required. A missing or all-whitespace value aborts
		// initialization. The trimmed values are what DriverManager receives.
		if (null == databaseURL) {
			String message =
				Message.format(
					connectionFactoryResource,
					DATABASE_URL_NOT_SET,
					DATABASE_URL_PROPERTY_NAME,
					this.getClass().getName());
			LogEvent.writeLogEntry(
				Severity.ERROR,
				Component.SERVER,
				message);
			throw new StorageHandlerException(message);			
		}
		databaseURL = databaseURL.trim();
		if (0 >= databaseURL.length()) {
			String message =
				Message.format(
					connectionFactoryResource,
					DATABASE_URL_IS_BLANK,
					DATABASE_URL_PROPERTY_NAME,
					this.getClass().getName());
			LogEvent.writeLogEntry(
				Severity.ERROR,
				Component.SERVER,
				message);
			throw new StorageHandlerException(message);
		}

		userName = 
			(null == properties)
				? BSConfig.getProperty(DATABASE_USER_NAME_PROPERTY_NAME)
				: properties.getProperty(DATABASE_USER_NAME_PROPERTY_NAME);
		if (null == userName) {
			String message =
				Message.format(
					connectionFactoryResource,
					DATABASE_USER_NAME_NOT_SET,
					DATABASE_USER_NAME_PROPERTY_NAME,
					this.getClass().getName());
			LogEvent.writeLogEntry(
				Severity.ERROR,
				Component.SERVER,
				message);
			throw new StorageHandlerException(message);			
		}
		userName = userName.trim();
		if (0 >= userName.length()) {
			String message =
				Message.format(
					connectionFactoryResource,
					DATABASE_USER_NAME_IS_BLANK,
					DATABASE_USER_NAME_PROPERTY_NAME,
					this.getClass().getName());
			LogEvent.writeLogEntry(
				Severity.ERROR,
				Component.SERVER,
				message);
			throw new StorageHandlerException(message);
		}

		password =
			(null == properties)
				? BSConfig.getProperty(DATABASE_PASSWORD_PROPERTY_NAME)
				: properties.getProperty(DATABASE_PASSWORD_PROPERTY_NAME);
		if (null == password) {
			String message =
				Message.format(
					connectionFactoryResource,
					DATABASE_PASSWORD_NOT_SET,
					DATABASE_PASSWORD_PROPERTY_NAME,
					this.getClass().getName());
			LogEvent.writeLogEntry(
				Severity.ERROR,
				Component.SERVER,
				message);
			throw new StorageHandlerException(message);			
		}
		password = password.trim();
		if (0 >= password.length()) {
			String message =
				Message.format(
					connectionFactoryResource,
					DATABASE_PASSWORD_IS_BLANK,
					DATABASE_PASSWORD_PROPERTY_NAME,
					this.getClass().getName());
			LogEvent.writeLogEntry(
				Severity.ERROR,
				Component.SERVER,
				message);
			throw new StorageHandlerException(message);
		}

		// (*) There may be other more industry standard ways of validating
		// the quality of a connection.  Check the JDBC API for example.  They
		// could then be included as valid choices in this panel.
		// (*) If either we can get the connection metadata to do this generally
		// or we can record the information prior to WebAppServer execution
		// in a static to pass to here, then you would not be required to supply a 
		// query for library to the connections.
		groomingSql = 
			(null == properties)
				? BSConfig.getProperty(CONNECTION_GROOMING_SQL_PROPERTY_NAME)
				: properties.getProperty(CONNECTION_GROOMING_SQL_PROPERTY_NAME);
		// This check only controls logging. groom() runs the query whenever groomingSql is
		// non-null.
		if ((null != groomingSql) && (groomingSql.trim().length() > 0)) {
			String message =
				Message.format(
					connectionFactoryResource,
					CONNECTION_GROOMING_CONFIGURED,
					CONNECTION_GROOMING_SQL_PROPERTY_NAME,
					this.getClass().getName(),
					groomingSql);
			LogEvent.writeLogEntry(
				Severity.INFORMATION,
				Component.SERVER,
				message);
		}

		String poolSweepPeriodValue =
				(null == properties)
					? BSConfig.getProperty(SWEEP_PERIOD_PROPERTY_NAME)
					: properties.getProperty(SWEEP_PERIOD_PROPERTY_NAME);
		if (null != poolSweepPeriodValue) {
			poolSweepPeriodValue = poolSweepPeriodValue.trim();
			if (0 == poolSweepPeriodValue.length()) {
				String message =
					Message.format(
						connectionFactoryResource,
						SWEEP_PERIOD_IS_BLANK,
						SWEEP_PERIOD_PROPERTY_NAME,
						this.getClass().getName(),
						Long.toString(DEFAULT_SWEEP_PERIOD));
				LogEvent.writeLogEntry(
					Severity.ERROR,
					Component.SERVER,
					message);	
				throw new StorageHandlerException(message);		
			}
			// A value that is not a number is logged and the existing period is kept (the default
			// on first initialization). Only a blank value aborts initialization.
			try {
				poolSweepPeriod = Long.parseLong(poolSweepPeriodValue);
			} catch (NumberFormatException nfe) {
				String message =
					Message.format(
						connectionFactoryResource,
						SWEEP_PERIOD_IS_INVALID,
						SWEEP_PERIOD_PROPERTY_NAME,
						this.getClass().getName(),
						poolSweepPeriodValue,
						Long.toString(DEFAULT_SWEEP_PERIOD));
				LogEvent.writeLogEntry(
					Severity.WARNING,
					Component.SERVER,
					message);		
			}
			// A period of 0 or below is kept as given and turns sweeping off; it is not replaced
			// by the default.
			if (poolSweepPeriod <= 0) {
				// '<=', rather than '<' is used so that 0 is the
				// indicative value for disabling the sweeping.				
				String message =
					Message.format(
						connectionFactoryResource,
						SWEEPER_DISABLED,
						SWEEP_PERIOD_PROPERTY_NAME,
						this.getClass().getName(),
						poolSweepPeriodValue);
					LogEvent.writeLogEntry(
						Severity.INFORMATION,
						Component.SERVER,
						message);		
			}
		}
		
		String inactiveTimeoutValue =
			(null == properties)
				? BSConfig.getProperty(INACTIVE_TIMEOUT_PROPERTY_NAME)
				: properties.getProperty(INACTIVE_TIMEOUT_PROPERTY_NAME);
		if (null != inactiveTimeoutValue) {
			inactiveTimeoutValue = inactiveTimeoutValue.trim();
			if (0 == inactiveTimeoutValue.length()) {
				String message =
					Message.format(
						connectionFactoryResource,
						INACTIVE_TIMEOUT_IS_BLANK,
						INACTIVE_TIMEOUT_PROPERTY_NAME,
						this.getClass().getName(),
						Long.toString(DEFAULT_INACTIVE_TIMEOUT));
				LogEvent.writeLogEntry(
					Severity.ERROR,
					Component.SERVER,
					message);	
				throw new StorageHandlerException(message);		
			}
			try {
				inactiveTimeout  = Long.parseLong(inactiveTimeoutValue);
			} catch (NumberFormatException nfe) {
				String message =
					Message.format(
						connectionFactoryResource,
						INACTIVE_TIMEOUT_IS_INVALID,
						INACTIVE_TIMEOUT_PROPERTY_NAME,
						this.getClass().getName(),
						inactiveTimeoutValue,
						Long.toString(DEFAULT_INACTIVE_TIMEOUT));
				LogEvent.writeLogEntry(
					Severity.WARNING,
					Component.SERVER,
					message);		
			}
			// A negative timeout is replaced by the default. A timeout of 0 is kept and means idle
			// connections do not survive a sweep.
			if (inactiveTimeout < 0) {
				// A value of 0 does not disable the timeout		
				inactiveTimeout = DEFAULT_INACTIVE_TIMEOUT;
				String message =
					Message.format(
						connectionFactoryResource,
						INACTIVE_TIMEOUT_IS_INVALID,
						INACTIVE_TIMEOUT_PROPERTY_NAME,
						this.getClass().getName(),
						inactiveTimeoutValue,
						Long.toString(DEFAULT_INACTIVE_TIMEOUT));
				LogEvent.writeLogEntry(
					Severity.WARNING,
					Component.SERVER,
					message);		
			}
		}

		String acquireTimeoutValue =
			(null == properties)
				? BSConfig.getProperty(ACQUIRE_TIMEOUT_PROPERTY_NAME)
				: properties.getProperty(ACQUIRE_TIMEOUT_PROPERTY_NAME);
		if (null != acquireTimeoutValue) {
			acquireTimeoutValue = acquireTimeoutValue.trim();
			if (0 == acquireTimeoutValue.length()) {
				String message =
					Message.format(
						connectionFactoryResource,
						ACQUIRE_TIMEOUT_IS_BLANK,
						ACQUIRE_TIMEOUT_PROPERTY_NAME,
						this.getClass().getName(),
						Long.toString(DEFAULT_ACQUIRE_TIMEOUT));
				LogEvent.writeLogEntry(
					Severity.ERROR,
					Component.SERVER,
					message);	
				throw new StorageHandlerException(message);		
			}
			try {
				acquireTimeout = Long.parseLong(acquireTimeoutValue);
			} catch (NumberFormatException nfe) {
				String message =
					Message.format(
						connectionFactoryResource,
						ACQUIRE_TIMEOUT_IS_INVALID,
						ACQUIRE_TIMEOUT_PROPERTY_NAME,
						this.getClass().getName(),
						acquireTimeoutValue,
						Long.toString(DEFAULT_ACQUIRE_TIMEOUT));
				LogEvent.writeLogEntry(
					Severity.WARNING,
					Component.SERVER,
					message);		
			}
			// A negative timeout is replaced by the default. A timeout of 0 is kept and makes the
			// wait unbounded.
			if (acquireTimeout < 0) {
				// A value of 0 does not disable the timeout		
				acquireTimeout = DEFAULT_ACQUIRE_TIMEOUT;
				String message =
					Message.format(
						connectionFactoryResource,
						ACQUIRE_TIMEOUT_IS_INVALID,
						ACQUIRE_TIMEOUT_PROPERTY_NAME,
						this.getClass().getName(),
						acquireTimeoutValue,
						Long.toString(DEFAULT_ACQUIRE_TIMEOUT));
				LogEvent.writeLogEntry(
					Severity.WARNING,
					Component.SERVER,
					message);		
			}
		}
	}

	private void initializePool()
		throws StorageHandlerException {
			// Nothing to do here as connections are created 
			// on a 'care for' basis
	}

	private void initializePoolSweeper()
		throws StorageHandlerException {
		// The property is in seconds; Timer takes milliseconds. For example, 3600 becomes
		// 3,600,000, and the first sweep runs one full period after startup. A period of 0 or less
		// schedules no sweeper.
		long period = poolSweepPeriod * 1000;
			// Turning off the sweeping with a value of 0 is allowed
		if (period > 0) {
			// This is a daemon timer so that the sweeper thread does not keep the JVM alive.
			daemonPoolSweeper = new Timer(true);
			daemonPoolSweeper.scheduleAtFixedRate(
				new PoolContractionTask(this), period, period);
		}
	}

	//=========================================================================
	//
	// Overridden methods from BaseConnectionFactory
	//
	//=========================================================================

	protected void initializeImpl()
	throws StorageHandlerException {
		initializeImpl(null);
	}

	protected void initializeImpl(Properties properties)
	throws StorageHandlerException {
		// The order matters. The bundle must be loaded first because property errors are formatted
		// from it. Properties must be read before the sweeper, which uses poolSweepPeriod and
		// inactiveTimeout.
		initializeResources();
		initializeClassProperties(properties);
		initializePool();
		initializePoolSweeper();
	}

	/**
	 * A null groomingSql skips verification entirely. If the query throws, the connection is
	 * closed and null is returned so that the caller creates a fresh one.
	 */
	private Connection groom(Connection connection) {
		// Verifies a pooled connection before it is handed out;
		// an unusable connection is closed and null is returned
		try {
			if ((null != connection) && (null != groomingSql)) {
				Statement statement = connection.createStatement();
				statement.executeQuery(groomingSql);
				statement.close();
			}
		} catch (Exception e) {
			try {
				connection.close();
			} catch (Exception ee) {
			}
			connection = null;
		}
		return connection;
	}

	/**
	 * This opens a new physical connection and records how long the connect took.
	 */
	private JdbcConnectionWrapper createConnection() throws SQLException {
		long startTime = System.currentTimeMillis();
		Connection connection =
			DriverManager.getConnection(
				databaseURL,
				userName,
				password);
		JdbcConnectionWrapper wrapper = 
		// unless JDBC provides a method for validating a
		// connection, then the passing in the lostOwnershipMessage
		// should be wrapped into a SQLException to disallow the use
		// of a possibly invaid connection
			new JdbcConnectionWrapper(connection, lostOwnershipMessage);
		ServerStats.logTimedEvent(
			topLevelStatsIndex,
			System.currentTimeMillis() - startTime,
			"CreateConnection",
			null);
		return wrapper;
	}

	public Connection acquireImpl() 
	throws SQLException, StorageHandlerException {
		Connection connection = null;
		if (null == freePool) {
			String message =
				connectionFactoryResource.getString(
					ACQUIRE_NOT_INITIALIZED);
			throw new StorageHandlerException(message);
		}
		// Every path below, including createConnection, runs while holding the freePool lock. A
		// slow database connect therefore stalls all other acquires, releases and sweeps.
		synchronized (freePool) {
			if (freePool.size() > 0) {
				// Just return the connection from the pool
				connection = 
					groom(
						(Connection) freePool.remove(freePool.size() - 1));
				if (connection == null) {
					connection = createConnection();
				}
			} else if (allocatedPool.size() > 0) {
				// We need to wait for a connection to bubble up.
				// If we should get interrupted it will be treated the same
				// as a timeout and we will spawn another connection.
				try {
					// The wait is in milliseconds, so the default of 3000 is 3 seconds. A value of
					// 0 makes Object.wait block until a release calls notify, not return at once.
					// The wait also returns early on an interrupt or a spurious wakeup, so the
					// free pool must be checked again afterwards.
					freePool.wait(acquireTimeout);
				} catch (InterruptedException ie) {
				}
				if (freePool.size() > 0) {
					// Just return the connection from the pool
					connection = 
						groom(
							(Connection) freePool.remove(freePool.size() - 1));
				}
				if (connection == null) {
					// We timed out one way or another.  We'll make
					// a connection to cope.
					connection = createConnection();
				}
			} else {
				// Nothing in the free pool and nothing in the allocated
				// pool, so a new connection is created.
				connection = createConnection();
			}
			// Every connection handed out is recorded here, whether it came from the pool or was
			// newly created. A non-empty allocatedPool is what makes a caller with an empty free
			// pool wait rather than connect.
			allocatedPool.add(connection);
		}
		return connection;
	}
	
	public void releaseImpl(Connection connection) 
	throws SQLException, StorageHandlerException {
		if (null == freePool) {
			String message =
				connectionFactoryResource.getString(
					RELEASE_NOT_INITIALIZED);
			throw new StorageHandlerException(message);
		} else if (!(connection instanceof JdbcConnectionWrapper)) {
			String message =
				connectionFactoryResource.getString(
					FOREIGN_CONNECTION_DETECTED);
			throw new StorageHandlerException(message);
		}
		synchronized (freePool) {
			// On release of the connection we shift things away
			// from the JdbcConnectionWrapper that was issued
			// and return a configuration that is (as much as possible)
			// simply a memory copy. eg. do not hang on to the connection
			// an issued connection from the pool, but rather situate
			// and equivalent connection in the pool.
			// wrapper.this = released
			JdbcConnectionWrapper oldWrapper = (JdbcConnectionWrapper)connection;
			// wrapper.that = token
			JdbcConnectionWrapper newWrapper =
				(JdbcConnectionWrapper) oldWrapper.clone();
			oldWrapper.revokeOwnership();
			allocatedPool.remove(oldWrapper);
			freePool.add(newWrapper);
			// This wakes one thread waiting in acquireImpl. Exactly one connection was added, so
			// waking more would only make them wait again.
			freePool.notify();
		}
	}


}
