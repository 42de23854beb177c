/*
 * Wraps one physical JDBC Connection behind an ownership flag. Every call that reaches the
 * physical connection, isClosed aside, goes through owned(). owned() throws once the flag is
 * cleared, and otherwise stamps lastUsed before delegating. close() or revokeOwnership() clears
 * the flag, while clone() makes a second wrapper over the same physical connection with the flag
 * set again. Ownership thus moves to the copy while the physical connection stays open. The clone
 * is shallow, so both wrappers share the connection and its session settings, and each keeps its
 * own lastUsed afterwards.
 */
package com.valvatia.profiles.storagehandler;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

/**
 * A connection of the JdbcPooledConnectionFactoryImpl pool. The wrapper handed out owns the
 * physical connection until it is released to the pool: the pool then keeps a clone, and each
 * later use of the released wrapper throws an SQLException with the lost ownership message.
 * Every use records the time, so the pool sweeper can close connections idle for too long.
 */
public class JdbcConnectionWrapper implements Connection, Cloneable
{
    /** The physical connection. */
    Connection wrappedConnection;

    /** The time (milliseconds) of the last use. */
    long lastUsed;

    /**
     * Message of the SQLException that owned() throws after ownership ends; it comes from the
     * creator, and clones share it.
     */
    private String lostOwnershipMessage;
    /**
     * True from construction; cleared by close() or revokeOwnership(), and never set again on this
     * instance, only on a clone.
     */
    private boolean owner = true;

    /**
     * Sets lastUsed to now, so a fresh wrapper counts as just used.
     */
    public JdbcConnectionWrapper(Connection connection, String lostOwnershipMessage)
    {
        this.wrappedConnection = connection;
        this.lostOwnershipMessage = lostOwnershipMessage;
        this.lastUsed = System.currentTimeMillis();
    }

    /** A wrapper of the same physical connection that owns it. */
    public Object clone()
    {
        try
        {
            // Object.clone makes a shallow copy: the clone shares wrappedConnection and the
            // message, and it starts with this wrapper's lastUsed.
            JdbcConnectionWrapper clone = (JdbcConnectionWrapper) super.clone();
            // Set explicitly because the copied flag may already be false; cloning a released
            // wrapper still gives an owner, while this instance keeps whatever flag it had.
            clone.owner = true;
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen since the class implements Cloneable; it is wrapped unchecked so
            // clone() declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The wrapper was released to the pool; it may not be used any more. */
    void revokeOwnership()
    {
        // Same effect as close(); neither touches the physical connection or lastUsed, and calling
        // either twice is harmless.
        owner = false;
    }

    private Connection owned() throws SQLException
    {
        // The check comes before the timestamp, so a rejected call on a released wrapper does not
        // refresh lastUsed.
        if (!owner)
            throw new SQLException(lostOwnershipMessage);
        // Stamped before delegating, so a call that then fails in the driver still counts as use.
        lastUsed = System.currentTimeMillis();
        return wrappedConnection;
    }

    /**
     * Gives up the use of the connection. The physical connection stays open for the pool; it is
     * returned to the pool by the connection factory's release.
     */
    public void close() throws SQLException
    {
        // Not routed through owned(), so closing an already released wrapper neither throws nor
        // refreshes lastUsed.
        owner = false;
    }

    public boolean isClosed() throws SQLException
    {
        // Short-circuits: after close() this returns true without asking the physical connection,
        // even while that connection is open; an owned wrapper reports the physical state. There
        // is no ownership check, so it never throws the lost ownership message and never stamps
        // lastUsed.
        return !owner || wrappedConnection.isClosed();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Asking for a type this wrapper implements, such as Connection or JdbcConnectionWrapper,
        // returns the wrapper itself and works even after release; only other types reach the
        // physical connection and need ownership.
        if (iface.isInstance(this))
            return iface.cast(this);
        return owned().unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Same order as unwrap: the || skips owned() when the wrapper itself matches, so that case
        // neither throws nor stamps lastUsed.
        return iface.isInstance(this) || owned().isWrapperFor(iface);
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException
    {
        owned().abort(executor);
    }

    public void clearWarnings() throws SQLException
    {
        owned().clearWarnings();
    }

    public void commit() throws SQLException
    {
        owned().commit();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        return owned().createArrayOf(typeName, elements);
    }

    public Blob createBlob() throws SQLException
    {
        return owned().createBlob();
    }

    public Clob createClob() throws SQLException
    {
        return owned().createClob();
    }

    public NClob createNClob() throws SQLException
    {
        return owned().createNClob();
    }

    public SQLXML createSQLXML() throws SQLException
    {
        return owned().createSQLXML();
    }

    public Statement createStatement() throws SQLException
    {
        // The Statement comes straight from the physical connection and is not wrapped, so calls
        // on it bypass the ownership check and do not update lastUsed; the same holds for the
        // prepared and callable statements and the other objects returned below.
        return owned().createStatement();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return owned().createStatement(resultSetType, resultSetConcurrency);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return owned().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        return owned().createStruct(typeName, attributes);
    }

    public boolean getAutoCommit() throws SQLException
    {
        return owned().getAutoCommit();
    }

    public String getCatalog() throws SQLException
    {
        return owned().getCatalog();
    }

    public Properties getClientInfo() throws SQLException
    {
        return owned().getClientInfo();
    }

    public String getClientInfo(String name) throws SQLException
    {
        return owned().getClientInfo(name);
    }

    public int getHoldability() throws SQLException
    {
        return owned().getHoldability();
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        return owned().getMetaData();
    }

    public int getNetworkTimeout() throws SQLException
    {
        return owned().getNetworkTimeout();
    }

    public String getSchema() throws SQLException
    {
        return owned().getSchema();
    }

    public int getTransactionIsolation() throws SQLException
    {
        return owned().getTransactionIsolation();
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        return owned().getTypeMap();
    }

    public SQLWarning getWarnings() throws SQLException
    {
        return owned().getWarnings();
    }

    public boolean isReadOnly() throws SQLException
    {
        return owned().isReadOnly();
    }

    public boolean isValid(int timeout) throws SQLException
    {
        // Needs ownership: a released wrapper throws the lost ownership SQLException instead of
        // returning false.
        return owned().isValid(timeout);
    }

    public String nativeSQL(String sql) throws SQLException
    {
        return owned().nativeSQL(sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return owned().prepareCall(sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return owned().prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return owned().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return owned().prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        return owned().prepareStatement(sql, columnNames);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        return owned().prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        return owned().prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return owned().prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return owned().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        owned().releaseSavepoint(savepoint);
    }

    public void rollback() throws SQLException
    {
        owned().rollback();
    }

    public void rollback(Savepoint savepoint) throws SQLException
    {
        owned().rollback(savepoint);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // Session settings such as this one change the shared physical connection, so they carry
        // over to any clone and its later users.
        owned().setAutoCommit(autoCommit);
    }

    public void setCatalog(String catalog) throws SQLException
    {
        owned().setCatalog(catalog);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        try
        {
            // setClientInfo may only throw SQLClientInfoException, so an SQLException from owned()
            // (including lost ownership) or from the driver is converted below.
            owned().setClientInfo(properties);
        }
        catch (SQLClientInfoException e)
        {
            // Rethrown unchanged; without this catch the next one would catch it too and wrap it
            // again.
            throw e;
        }
        catch (SQLException e)
        {
            // Keeps the message and the cause; the map of failed properties is null because it is
            // not known here.
            throw new SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        try
        {
            owned().setClientInfo(name, value);
        }
        catch (SQLClientInfoException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            // Same conversion as in the Properties overload.
            throw new SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    public void setHoldability(int holdability) throws SQLException
    {
        owned().setHoldability(holdability);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException
    {
        owned().setNetworkTimeout(executor, milliseconds);
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
        owned().setReadOnly(readOnly);
    }

    public Savepoint setSavepoint() throws SQLException
    {
        return owned().setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException
    {
        return owned().setSavepoint(name);
    }

    public void setSchema(String schema) throws SQLException
    {
        owned().setSchema(schema);
    }

    public void setTransactionIsolation(int level) throws SQLException
    {
        owned().setTransactionIsolation(level);
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        // Like autocommit, the type map is stored on the shared physical connection.
        owned().setTypeMap(map);
    }
}
