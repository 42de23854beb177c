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

    private String lostOwnershipMessage;
    private boolean owner = true;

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
            JdbcConnectionWrapper clone = (JdbcConnectionWrapper) super.clone();
            clone.owner = true;
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The wrapper was released to the pool; it may not be used any more. */
    void revokeOwnership()
    {
        owner = false;
    }

    private Connection owned() throws SQLException
    {
        if (!owner)
            throw new SQLException(lostOwnershipMessage);
        lastUsed = System.currentTimeMillis();
        return wrappedConnection;
    }

    /**
     * Gives up the use of the connection. The physical connection stays open for the pool; it is
     * returned to the pool by the connection factory's release.
     */
    public void close() throws SQLException
    {
        owner = false;
    }

    public boolean isClosed() throws SQLException
    {
        return !owner || wrappedConnection.isClosed();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
            return iface.cast(this);
        return owned().unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this) || owned().isWrapperFor(iface);
    }

    public void abort(java.util.concurrent.Executor arg0) throws SQLException
    {
        owned().abort(arg0);
    }

    public void clearWarnings() throws SQLException
    {
        owned().clearWarnings();
    }

    public void commit() throws SQLException
    {
        owned().commit();
    }

    public Array createArrayOf(String arg0, Object[] arg1) throws SQLException
    {
        return owned().createArrayOf(arg0, arg1);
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
        return owned().createStatement();
    }

    public Statement createStatement(int arg0, int arg1) throws SQLException
    {
        return owned().createStatement(arg0, arg1);
    }

    public Statement createStatement(int arg0, int arg1, int arg2) throws SQLException
    {
        return owned().createStatement(arg0, arg1, arg2);
    }

    public Struct createStruct(String arg0, Object[] arg1) throws SQLException
    {
        return owned().createStruct(arg0, arg1);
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

    public String getClientInfo(String arg0) throws SQLException
    {
        return owned().getClientInfo(arg0);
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

    public boolean isValid(int arg0) throws SQLException
    {
        return owned().isValid(arg0);
    }

    public String nativeSQL(String arg0) throws SQLException
    {
        return owned().nativeSQL(arg0);
    }

    public CallableStatement prepareCall(String arg0) throws SQLException
    {
        return owned().prepareCall(arg0);
    }

    public CallableStatement prepareCall(String arg0, int arg1, int arg2) throws SQLException
    {
        return owned().prepareCall(arg0, arg1, arg2);
    }

    public CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws SQLException
    {
        return owned().prepareCall(arg0, arg1, arg2, arg3);
    }

    public PreparedStatement prepareStatement(String arg0) throws SQLException
    {
        return owned().prepareStatement(arg0);
    }

    public PreparedStatement prepareStatement(String arg0, String[] arg1) throws SQLException
    {
        return owned().prepareStatement(arg0, arg1);
    }

    public PreparedStatement prepareStatement(String arg0, int[] arg1) throws SQLException
    {
        return owned().prepareStatement(arg0, arg1);
    }

    public PreparedStatement prepareStatement(String arg0, int arg1) throws SQLException
    {
        return owned().prepareStatement(arg0, arg1);
    }

    public PreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws SQLException
    {
        return owned().prepareStatement(arg0, arg1, arg2);
    }

    public PreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) throws SQLException
    {
        return owned().prepareStatement(arg0, arg1, arg2, arg3);
    }

    public void releaseSavepoint(Savepoint arg0) throws SQLException
    {
        owned().releaseSavepoint(arg0);
    }

    public void rollback() throws SQLException
    {
        owned().rollback();
    }

    public void rollback(Savepoint arg0) throws SQLException
    {
        owned().rollback(arg0);
    }

    public void setAutoCommit(boolean arg0) throws SQLException
    {
        owned().setAutoCommit(arg0);
    }

    public void setCatalog(String arg0) throws SQLException
    {
        owned().setCatalog(arg0);
    }

    public void setClientInfo(Properties arg0) throws SQLClientInfoException
    {
        try
        {
            owned().setClientInfo(arg0);
        }
        catch (SQLClientInfoException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw new SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException
    {
        try
        {
            owned().setClientInfo(arg0, arg1);
        }
        catch (SQLClientInfoException e)
        {
            throw e;
        }
        catch (SQLException e)
        {
            throw new SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    public void setHoldability(int arg0) throws SQLException
    {
        owned().setHoldability(arg0);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor arg0, int arg1) throws SQLException
    {
        owned().setNetworkTimeout(arg0, arg1);
    }

    public void setReadOnly(boolean arg0) throws SQLException
    {
        owned().setReadOnly(arg0);
    }

    public Savepoint setSavepoint() throws SQLException
    {
        return owned().setSavepoint();
    }

    public Savepoint setSavepoint(String arg0) throws SQLException
    {
        return owned().setSavepoint(arg0);
    }

    public void setSchema(String arg0) throws SQLException
    {
        owned().setSchema(arg0);
    }

    public void setTransactionIsolation(int arg0) throws SQLException
    {
        owned().setTransactionIsolation(arg0);
    }

    public void setTypeMap(Map<String, Class<?>> arg0) throws SQLException
    {
        owned().setTypeMap(arg0);
    }
}
