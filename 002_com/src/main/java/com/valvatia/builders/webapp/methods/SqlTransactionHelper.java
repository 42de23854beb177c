/*
 * Runs a configured series of SQL steps as one transaction across one or more data sources. Each
 * step names a data source, a statement and an optional transform, and is registered through
 * addTransactionStep, normally by the refresh method that initialize calls. Connections are opened
 * lazily, one per data source, with auto-commit off, and are kept in connectionMap until commit or
 * rollback releases them; that map also serves as the lock for every transactional method. A
 * single static TimeoutHandler thread wakes every 30 seconds, checks the helpers that asked for
 * timeout tracking, and commits or rolls back those left idle past their period according to
 * timeoutAction. When the handler shuts down, it ends the open transactions of the helpers it
 * still tracks in the same way.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.servlet.ObjectLifeCycleHandler;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Helper object that runs a series of SQL steps as a single transaction.
 */
public class SqlTransactionHelper implements SqlTransaction {

   /* ****************************************************************************
    *
    * Class Fields
    *
    ******************************************************************************/
    /**
     * Background monitor that ends transactions left idle past their timeout.
     */
   protected static final TimeoutHandler timeoutHandler = new TimeoutHandler();

   // class variable initialization
   static {
      // The monitor thread starts when the class loads, so it is already running before any helper
      // can call addTimeoutRequest.
      timeoutHandler.start();
   }


    /** runtime description of a single step in the transaction.
     */
   protected class StepDefinition {
      /**
       * stepName is the key under which the definition is stored in stepMap; the other three
       * fields name web app variables or methods that are looked up at execution time.
       */
      String stepName = null;
      String dataSourceName = null;
      String statementName = null;
      String transformName = null;

      /**
       * Stores the names exactly as given; addTransactionStep has already turned a blank transform
       * name into null before calling this.
       */
      public StepDefinition (String sname, String dsname, String stmtname, String trname) {
         this.stepName = sname;
         this.dataSourceName = dsname;
         this.statementName = stmtname;
         this.transformName = trname;
      }
   }

    /**
    * Monitor thread so that timed-out transactions can be cleaned up.
    */
   protected static class TimeoutHandler 
       extends Thread 
       implements ObjectLifeCycleHandler.ShutdownAwareObject
   {
      /**
       * Holds the helpers waiting for their next idle check, guarded by its own monitor. Because
       * it is a set, a helper that requests tracking many times between checks is held only once.
       */
      protected final HashSet timeoutSet = new HashSet();
      /**
       * The check interval in milliseconds. An idle transaction can therefore stay open for up to
       * its own timeout plus about 30 seconds before it is ended.
       */
      final long period = 30000L;

      public TimeoutHandler () {
         try {
            // If the message lookup fails, the exception is ignored and the thread keeps its
            // default name.
            this.setName(Messages.getString("SqlTransactionHelper.12")); //$NON-NLS-1$
         } catch (Exception ignore) {
         }
         // Registers with ObjectLifeCycleHandler as a ShutdownAwareObject, the interface through
         // which the shutdown method below is declared.
         ObjectLifeCycleHandler.registerObject(this);
      }

      /**
       * The return value is false when the thread is no longer running. The callers in this class
       * ignore it, so their execution continues without timeout tracking.
       */
      public boolean addTimeoutRequest (SqlTransactionHelper helper) {
         // a stopped thread never restarts, so the request is only recorded while it is alive
         boolean requestWasRecorded = this.isAlive();
         if (requestWasRecorded) {
            synchronized (this.timeoutSet) { this.timeoutSet.add(helper); }
         }
         return (requestWasRecorded);
      }

      public void run () {
         HashSet helpersToKeep = null;
         Iterator helpers = null;
         try {
            // The loop ends when an interrupt arrives; in practice that happens during sleep,
            // which throws InterruptedException and exits through the catch below.
            while (!this.interrupted()) {
               sleep (this.period);
               synchronized (this.timeoutSet) { 
                  // Takes a snapshot and empties the shared set under the lock. The idle checks,
                  // which may commit or roll back, then run without holding timeoutSet, so execute
                  // calls on other threads can add requests in the meantime.
                  helpersToKeep = (this.timeoutSet.size() > 0) ? (HashSet)this.timeoutSet.clone() : null;
                  this.timeoutSet.clear();
               }
               if (helpersToKeep != null) {
                  for (helpers = helpersToKeep.iterator(); helpers.hasNext();) {
                     // Helpers that report a timeout are dropped. For example, with A and B in the
                     // snapshot and only A timed out, A is removed and only B goes back into the
                     // set. A dropped helper is tracked again only after its next execute.
                     if (((SqlTransactionHelper)helpers.next()).wasTimedOut()) {
                        helpers.remove();
                     }
                  }
                  // Puts back only the helpers that are not yet due, merging them with any
                  // requests added while the checks ran.
                  if (helpersToKeep.size() > 0) {
                     // re-add the straggler transactions to the timeoutSet
                     synchronized (this.timeoutSet) { this.timeoutSet.addAll(helpersToKeep); }
                     helpersToKeep.clear();
                     helpersToKeep = null;
                  }
               }
            }
         } catch (InterruptedException ignore) {
            // no-op
         }
      }

      /**
       * Interrupting the thread stops the check loop. The helpers still waiting in the set then
       * have their open transactions ended through SqlTransactionHelper.shutdown.
       */
      public void shutdown () throws Exception {
         this.interrupt();
          Iterator helpers = this.timeoutSet.iterator();
          while (helpers.hasNext()) {
              SqlTransactionHelper eachHelper = (SqlTransactionHelper) helpers.next();
              eachHelper.shutdown();
          }
      }
   } // end TimeoutHandler


   /* ***********************************************************************************
    * Configuration properties
    *************************************************************************************/
    /** the <code>SqlTransaction</code> builder instance name. */
   protected String builderName = null;
    /** the method called during initialize to re-register the transaction steps. */
   protected String refreshMethodName = null;
    /** the {@link #toIsolationLevel} text defines the isolation level of the database connection. */
   protected String isolationLevel = null;

   /* ***********************************************************************************
    * inactive timeout configuration and tracking properties
    *************************************************************************************/
    /** the time of the latest execution, commit or rollback event on this transaction handler, or zero. */
   protected long lastAccessTime = 0;
    /** specifies if the timeoutHandler should have this object to consider. */
   protected boolean requestTimeouts = false;
    /** the timeout period required for inactivity before declaring the transaction to be orphaned. */
   protected Integer timeoutPeriod = null;
    /** whether the timeout period expiration results in a commit or a rollback. */
   protected String timeoutAction = null;

   /* ***********************************************************************************
    * logging configuration properties
    *************************************************************************************/
   protected boolean logSqlWarnings = false;
   protected boolean logServerStats = false;

   /* ***********************************************************************************
    * event firing configuration properties
    *************************************************************************************/
   protected boolean fireExecutionEvents = false;
   protected boolean fireCommitEvents = false;
   protected boolean fireRollbackEvents = false;

   /* ***********************************************************************************
    * configuration role containers
    *************************************************************************************/
   protected ArrayList stepList = new ArrayList();
   protected HashMap stepMap = new HashMap();

   /* ***********************************************************************************
    * runtime role containers
    *************************************************************************************/
   protected HashMap connectionMap = new HashMap();

   /* ***********************************************************************************
    * ServerStats Event constant
    *************************************************************************************/
    protected static final String serverStatsPrefix = "SqlTransaction"; //$NON-NLS-1$

   /** the ServerStats event index used when logging timed events. */
   protected transient int builderStatsIndex = -1;


    /* ***********************************************************************************
    * General - The handful of strictly public methods available to SqlTransactionHelper
    *************************************************************************************/
    /**
     * Ends any open transaction, then re-registers the steps through the refresh method.
     */
    public void initialize (WebAppAccess webAppAccess) {
        // With a null webAppAccess, the transaction reset and the step refresh are skipped, and
        // only the stats registration below runs.
        if (webAppAccess != null) {
            if (this.refreshMethodName == null) {
                throw new WebAppRuntimeException( 
                    StringUtil.printf( Messages.getString("SqlTransactionHelper.0"), this.builderName )); //$NON-NLS-1$
            }
            synchronized (this.connectionMap) {
                try {
                    // The open transaction is ended the same way a timeout would end it: committed
                    // when timeoutAction is "Commit" in any letter case, otherwise rolled back,
                    // including when no action is set.
                    if ("Commit".equalsIgnoreCase(this.timeoutAction)) { //$NON-NLS-1$
                        this.commit(webAppAccess);
                    } else {
                        this.rollback(webAppAccess);
                    }
                } catch (SQLException se) {
                    throw new WebAppRuntimeException(se);
                }
                // The step containers are emptied before the refresh method is called, so the
                // steps it re-registers through addTransactionStep replace the old ones rather
                // than adding to them. The method receives this helper as its argument.
                this.stepList.clear();
                this.stepMap.clear();
                webAppAccess.callMethod(this.refreshMethodName, this);
            }
        }
        // builderStatsIndex stays at -1 unless server stats logging is on when initialize runs.
        if (this.logServerStats) {
            this.builderStatsIndex = ServerStats.addServerStatsEvent(serverStatsPrefix);
        }
    }


    /** 
     * Called by {@link TimeoutHandler#run}; ends the transaction if it has been
     * idle past its timeout period.
     */
    protected boolean wasTimedOut () {
        // The result is decided before any commit or rollback, so it stays true even if ending the
        // transaction fails. commit and rollback clear connectionMap before they throw, so nothing
        // is left open in that case.
        boolean transactionHasTimedOut = false;

        long now = System.currentTimeMillis();
        try {
            synchronized (this.connectionMap) {
                // With no timeout period, any last access time that is not in the future counts as
                // timed out. Example: with a period of 60, lastAccessTime 1,000,000 and now
                // 1,050,000, the deadline is 1,060,000, so the result is false and the handler
                // keeps the helper.
                transactionHasTimedOut = (this.timeoutPeriod == null) 
                    ? this.lastAccessTime <= now
                    : this.lastAccessTime + this.timeoutPeriod.intValue() * 1000 <= now;
                // A timed-out helper with no open connections returns true without any database
                // work. The null webAppAccess makes commit and rollback skip their events.
                if (transactionHasTimedOut && this.connectionMap.size() > 0) {
                    if ("Commit".equalsIgnoreCase(this.timeoutAction)) { //$NON-NLS-1$
                        this.commit(null);
                    } else {
                        this.rollback(null);
                    }
                    String fmt = Messages.getString("SqlTransactionHelper.1"); //$NON-NLS-1$
                    LogEvent.writeLogEntry( Severity.WARNING, Component.DB, StringUtil.printf(fmt, this.builderName) );
                }
            }
        } catch (SQLException se) {
            // The transaction-end failure is logged instead of being rethrown, so the monitor
            // thread keeps running.
            String fmt = Messages.getString("SqlTransactionHelper.2"); //$NON-NLS-1$
            LogEvent.writeLogEntryMsgWithThrowable( 
                2, 5, StringUtil.printf(fmt, this.builderName), se 
            );
        }
        return (transactionHasTimedOut);
    }


    /** called by {@link TimeoutHandler#shutdown} on any objects
     * that have been passed as requests by other transactions.
     */
    protected void shutdown () {
        // Uses the same commit-or-rollback choice as the timeout check and reports the outcome on
        // System.err.
        try {
            synchronized (this.connectionMap) {
                if (this.connectionMap.size() > 0) {
                    if ("Commit".equalsIgnoreCase(this.timeoutAction)) { //$NON-NLS-1$
                        this.commit(null);
                        String fmt = Messages.getString("SqlTransactionHelper.9"); //$NON-NLS-1$
                        System.err.println(StringUtil.printf(fmt, this.builderName));
                    } else {
                        this.rollback(null);
                        String fmt = Messages.getString("SqlTransactionHelper.10"); //$NON-NLS-1$
                        System.err.println(StringUtil.printf(fmt, this.builderName));
                    }
                }
            }
        } catch (SQLException se) {
            String fmt = Messages.getString("SqlTransactionHelper.11"); //$NON-NLS-1$
            System.err.println(StringUtil.printf(fmt, this.builderName));
            se.printStackTrace(System.err);
        }
    }


    /* ***********************************************************************************
    * Assignment - the small-sized set of instance methods available to other classes
    *************************************************************************************/
    protected String suppressBlankString (String value) {
        // Turns a value made only of whitespace into null and returns every other value unchanged,
        // without trimming. For example, "  " becomes null and " x " stays " x ".
        return( ((value != null) && (value.trim().length() == 0)) ? null : value );
    }

    public void setName (String builderName) {
       this.builderName = this.suppressBlankString(builderName);
    }

    public void setRefreshMethodName (String refreshMethodName) {
       this.refreshMethodName = this.suppressBlankString( refreshMethodName );
    }

    public void setIsolationLevel (String isolationLevel) {
       this.isolationLevel = this.suppressBlankString(isolationLevel);
    }

    /**
     * Timeout tracking is enabled only when both a period and an action are set, so the two
     * setters can be called in either order.
     */
    public void setTimeoutPeriod (Integer timeoutPeriod) {
       this.timeoutPeriod = timeoutPeriod;
       this.requestTimeouts = ((this.timeoutAction != null) && (this.timeoutPeriod != null));
    }

    public void setTimeoutAction (String timeoutAction) {
       this.timeoutAction = this.suppressBlankString(timeoutAction);
       this.requestTimeouts = ((this.timeoutAction != null) && (this.timeoutPeriod != null));
    }

    public void setLogSqlWarnings (Boolean logSqlWarnings) {
        // A null Boolean counts as false; the four setters below follow the same rule.
        this.logSqlWarnings = ( logSqlWarnings == null ) ? false : logSqlWarnings.booleanValue();
    }

    public void setLogServerStats (Boolean logServerStats) {
        this.logServerStats = ( logServerStats == null ) ? false : logServerStats.booleanValue();
    }

    public void setFireExecutionEvents (Boolean fireExecutionEvents) {
        this.fireExecutionEvents = (fireExecutionEvents == null) ? false : fireExecutionEvents.booleanValue();
    }

    public void setFireCommitEvents (Boolean fireCommitEvents) {
        this.fireCommitEvents = ( fireCommitEvents == null ) ? false : fireCommitEvents.booleanValue();
    }

    public void setFireRollbackEvents (Boolean fireRollbackEvents) {
        this.fireRollbackEvents = ( fireRollbackEvents == null ) ? false : fireRollbackEvents.booleanValue();
    }

    /**
     * stepList keeps the registration order used by the full execute, while stepMap serves lookups
     * by name. If two steps share a name, the list keeps both but the map keeps only the later
     * one.
     */
    public void addTransactionStep (String stepName, String dataSourceName, String statementName, String transformName) {
       StepDefinition definition = new StepDefinition( stepName, dataSourceName, statementName, 
          this.suppressBlankString(transformName) );
       this.stepList.add(definition);
       this.stepMap.put(definition.stepName, definition);
    }

    /**
     * Names are matched ignoring case. Any name not listed here, including null, returns -1;
     * getConnection handles "Default" itself and never calls this for it.
     */
    protected static int toIsolationLevel (String levelName) {
       int level = -1;
       if ( levelName != null ) {
          if (levelName.equalsIgnoreCase("ReadCommitted")) { //$NON-NLS-1$
             level = Connection.TRANSACTION_READ_COMMITTED;
          } else if (levelName.equalsIgnoreCase("RepeatableRead")) { //$NON-NLS-1$
             level = Connection.TRANSACTION_REPEATABLE_READ;
          } else if (levelName.equalsIgnoreCase("Serializable")) { //$NON-NLS-1$
             level = Connection.TRANSACTION_SERIALIZABLE;
          } else if (levelName.equalsIgnoreCase("ReadUncommitted")) { //$NON-NLS-1$
             level = Connection.TRANSACTION_READ_UNCOMMITTED;
          } else if (levelName.equalsIgnoreCase("None")) { //$NON-NLS-1$
             level = Connection.TRANSACTION_NONE;
          }
       }
       return (level);
    }


    /* ***********************************************************************************
    * Technical Details - layers of methods, for the most part implementations of the 
    *                     simple behaviors defined above.
    *************************************************************************************/
    /** called from within a synchronized block. */
    private Connection getConnection (WebAppAccess webAppAccess, SqlDataSource dataSourceHelper) {
       // Connections are keyed by the data source helper object, so every step that uses the same
       // helper shares one connection until commit or rollback releases it.
       Connection connection = (Connection) this.connectionMap.get(dataSourceHelper);
       if (connection == null) {
          connection = dataSourceHelper.acquireConnection(webAppAccess);
          try {
             // Turning auto-commit off keeps each statement's work pending until commit or
             // rollback ends the transaction.
             connection.setAutoCommit(false);
             if ((this.isolationLevel != null) && !this.isolationLevel.equalsIgnoreCase("Default")) {//$NON-NLS-1$
                 connection.setTransactionIsolation(toIsolationLevel(this.isolationLevel));
             }
          } catch (Exception e) {
              // A connection that cannot be configured is released and never stored, so
              // connectionMap holds only connections that were set up.
              dataSourceHelper.releaseConnection(webAppAccess, connection);
              throw new WebAppRuntimeException(e);
          }
          this.connectionMap.put(dataSourceHelper, connection);
       }
       return (connection);
    }


    /** called from within a synchronized block. */
    protected void execute (
        WebAppAccess webAppAccess, String stepName, 
        SqlDataSource dataSourceHelper, SqlStatement statementHelper, String transformMethod
    ) throws SQLException {
        // When a transform method is named, the prepared statement, its metadata and the warning
        // flag are passed to that method, and the statement is not executed here; otherwise it is
        // executed directly.
        Connection connection = this.getConnection(webAppAccess, dataSourceHelper);
        PreparedStatement statement = statementHelper.createStatement( webAppAccess, connection );
        IXml statementMetaData = statementHelper.getMetaData();
        if ( (transformMethod != null) && (transformMethod.trim().length() > 0) ) {
            webAppAccess.callMethod( 
                transformMethod, this.builderName, stepName, 
                statement, statementMetaData, new Boolean(this.logSqlWarnings) 
            );
        } else {
            statement.execute();
            if (this.logSqlWarnings) {
                SqlUtilities.logWarnings( this.builderName, statement.getWarnings() );
            }
        }
        statement.close();
    }


    /** called from within a synchronized block. */
    protected void execute (WebAppAccess webAppAccess, StepDefinition stepDefinition) throws SQLException {
        // This value labels the ServerStats entries below and is taken from the step's statement
        // name.
        String stepName = stepDefinition.statementName;
        Variables variables = webAppAccess.getVariables();
        Variable dataSourceVariable = variables.getVariable(stepDefinition.dataSourceName);
        Variable statementVariable = variables.getVariable(stepDefinition.statementName);
        Variable transformVariable = variables.getVariable(stepDefinition.transformName);
        
        // The data source and statement variables must both exist and hold helpers of the right
        // type, or the step fails before any connection is opened.
        if ( (dataSourceVariable == null) || !(dataSourceVariable.getValue() instanceof SqlDataSource) ) {
            String fmt = Messages.getString("SqlTransactionHelper.3"); //$NON-NLS-1$    
            throw new WebAppRuntimeException(
                StringUtil.printf(
                    fmt, 
                    stepDefinition.dataSourceName, stepDefinition.stepName, 
                    this.builderName, "com.valvatia.builders.webapp.methods.SqlDataSource" //$NON-NLS-1$
                ));
        }
        if ( (statementVariable == null) || !(statementVariable.getValue() instanceof SqlStatement) ) {
            String fmt = Messages.getString("SqlTransactionHelper.4"); //$NON-NLS-1$    
            throw new WebAppRuntimeException(
                StringUtil.printf(
                    fmt, 
                    stepDefinition.dataSourceName, stepDefinition.stepName, 
                    this.builderName, "com.valvatia.builders.webapp.methods.SqlDataSource" //$NON-NLS-1$
                ));
        }
        // The transform variable is optional, but when it exists it must hold a SqlTransform.
        if ( (transformVariable != null) && !(transformVariable.getValue() instanceof SqlTransform) ) {
            String fmt = Messages.getString("SqlTransactionHelper.5"); //$NON-NLS-1$    
            throw new WebAppRuntimeException(
                StringUtil.printf(
                    fmt, 
                    stepDefinition.dataSourceName, stepDefinition.stepName, 
                    this.builderName, "com.valvatia.builders.webapp.methods.SqlDataSource" //$NON-NLS-1$
                    ));
        }

        SqlDataSource dataSourceHelper = (SqlDataSource) dataSourceVariable.getValue();
        SqlStatement statementHelper = (SqlStatement) statementVariable.getValue();
        SqlTransform transformHelper = (transformVariable == null) ? null : (SqlTransform) transformVariable.getValue();

        long startTime = System.currentTimeMillis();
        try {
            // Without a SqlTransform variable, a transform name that is set must name a method of
            // the web app; that method is then called through the statement-level execute.
            if (transformHelper == null) {
                if ( 
                    (stepDefinition.transformName != null) &&
                    (webAppAccess.getWebApp().getMethod(stepDefinition.transformName) == null) 
                ) {
                    String fmt = Messages.getString("SqlTransactionHelper.6"); //$NON-NLS-1$
                    throw new WebAppRuntimeException(
                        StringUtil.printf( fmt, stepDefinition.transformName, stepDefinition.stepName, this.builderName ));
                }
                this.execute(webAppAccess, stepDefinition.stepName, dataSourceHelper, statementHelper, stepDefinition.transformName);
            } else {
                // The transform helper is given the data source, this transaction's shared
                // connection and the statement, so its work joins the same transaction.
                transformHelper.setDataSourceHelper(dataSourceHelper);
                ((SqlTransformToXmlBaseHelper)transformHelper).setConnection(this.getConnection(webAppAccess, dataSourceHelper));
                transformHelper.setStatementHelper(statementHelper);
                transformHelper.execute(webAppAccess);
            }
            if (this.logServerStats) {
                ServerStats.logTimedEvent(
                    this.builderStatsIndex, System.currentTimeMillis() - startTime, this.builderName, stepName
                );
            }
        } catch (Exception e) {
            // Any failure is timed with an "/Exception" suffix and rethrown wrapped. The step's
            // connection stays in connectionMap, so a later commit or rollback still ends it.
            if (this.logServerStats) {
                ServerStats.logTimedEvent(
                    this.builderStatsIndex, System.currentTimeMillis() - startTime, this.builderName, stepName + "/Exception" //$NON-NLS-1$
                );
            }
            throw new WebAppRuntimeException(e);
        }

        // The execution event fires only after the step succeeds.
        if ( this.fireExecutionEvents ) {
            webAppAccess.callMethod(
                "fireTargetedSqlTransactionBuilderEvent", "self", this.builderName, "Execute", null ); //$NON-NLS-1$ 
        }
        // Each successful step restarts the idle clock that wasTimedOut measures against.
        this.lastAccessTime = System.currentTimeMillis();
    }


    /** used to execute a single named step in the transaction.
     */
    public void execute (WebAppAccess webAppAccess, String stepName) throws SQLException {
        // A null or unregistered step name fails before the lock is taken and before any
        // connection is opened.
        if ( stepName == null ) {
           throw new WebAppRuntimeException( 
               StringUtil.printf( Messages.getString("SqlTransactionHelper.7"), this.builderName )); //$NON-NLS-1$
        } else {
            StepDefinition stepDefinition = (StepDefinition) this.stepMap.get(stepName);
            if ( stepDefinition == null ) {
               String fmt = Messages.getString("SqlTransactionHelper.8"); //$NON-NLS-1$
               throw new WebAppRuntimeException(StringUtil.printf(fmt, stepName, this.builderName));
            }
            synchronized (this.connectionMap) {
               this.execute(webAppAccess, stepDefinition);
               // The request is renewed after every run because the handler drops a helper once it
               // has timed out.
               if (this.requestTimeouts) {
                  timeoutHandler.addTimeoutRequest(this);
               }
            }
        }
    }


    /** used to execute each step in the transaction.
     */
    public void execute (WebAppAccess webAppAccess) throws SQLException {
        // initialize runs first, so any open transaction is ended and the step list is rebuilt
        // before the steps run in registration order. A failing step stops the remaining steps and
        // leaves its connections open.
        synchronized (this.connectionMap) {
            this.initialize(webAppAccess);
            for (Iterator i = this.stepList.iterator(); i.hasNext(); ) {
                this.execute(webAppAccess, (StepDefinition)i.next());
            }
            if (this.requestTimeouts) {
                timeoutHandler.addTimeoutRequest(this);
            }
        }
    }

    /** commits and releases every open connection. */
    public void commit (WebAppAccess webAppAccess) throws SQLException {
        // Example: with three open connections where the second commit fails, the first is
        // committed, the second and third are released without a commit, and the failure is
        // thrown. Each release also refreshes lastAccessTime.
        long startTime = System.currentTimeMillis();
        synchronized (this.connectionMap) {
            // After a failed commit the remaining connections are not committed, but every one is
            // still released (which rolls back its pending work) and the failure is thrown at the end.
            SQLException failure = null;
            for (Iterator i = this.connectionMap.keySet().iterator(); i.hasNext(); ) {
                SqlDataSource dataSourceHelper = (SqlDataSource) i.next();
                Connection connection = (Connection) this.connectionMap.get(dataSourceHelper);
                try {
                    // Connections that report auto-commit as on are released without an explicit
                    // commit.
                    if (failure == null && !connection.getAutoCommit()) {
                       connection.commit();
                    }
                } catch (SQLException se) {
                    failure = se;
                }
                dataSourceHelper.releaseConnection(webAppAccess, connection);
                this.lastAccessTime = System.currentTimeMillis();
            }
            this.connectionMap.clear();
            if (failure != null) {
                throw failure;
            }
        }
        // Reached only when every commit succeeded. A null webAppAccess, as passed by the timeout
        // check and shutdown, suppresses the commit event.
        if (this.logServerStats) {
            ServerStats.logTimedEvent(this.builderStatsIndex, System.currentTimeMillis() - startTime, this.builderName, "Commit" );//$NON-NLS-1$
        }
        if (webAppAccess != null) {
            if (this.fireCommitEvents) {
                webAppAccess.callMethod("fireTargetedSqlTransactionBuilderEvent", "self", this.builderName, "Commit", null ); //$NON-NLS-1$
            }
        }
    }


    /** rolls back and releases every open connection. */
    public void rollback (WebAppAccess webAppAccess) throws SQLException {
        long startTime = System.currentTimeMillis();
        synchronized (this.connectionMap) {
            // As in commit, a failed rollback is thrown only after every connection is released.
            SQLException failure = null;
            for (Iterator i = this.connectionMap.keySet().iterator(); i.hasNext(); ) {
                SqlDataSource dataSourceHelper = (SqlDataSource) i.next();
                Connection connection = (Connection) this.connectionMap.get(dataSourceHelper);
                try {
                    if (!connection.getAutoCommit()) {
                       connection.rollback();
                    }
                } catch (SQLException se) {
                    // Unlike commit, the loop keeps rolling back the remaining connections after a
                    // failure, and only the first failure is kept for the final throw.
                    failure = (failure == null) ? se : failure;
                }
                dataSourceHelper.releaseConnection(webAppAccess, connection);
                this.lastAccessTime = System.currentTimeMillis();
            }
            this.connectionMap.clear();
            if (failure != null) {
                throw failure;
            }
        }
        if (this.logServerStats) {
            ServerStats.logTimedEvent(
                this.builderStatsIndex, System.currentTimeMillis() - startTime, this.builderName, "Rollback" //$NON-NLS-1$
            );
        }
        // The rollback event is fired only for calls that pass a web app context.
        if (webAppAccess != null) {
            if (this.fireRollbackEvents) {
                webAppAccess.callMethod("fireTargetedSqlTransactionBuilderEvent", "self", this.builderName, "Rollback", null ); //$NON-NLS-1$
            }
        }
    }

} // end class declaration
