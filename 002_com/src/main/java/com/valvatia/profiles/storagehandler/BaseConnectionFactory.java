package com.valvatia.profiles.storagehandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Base of the database connection factories of the profile storage. A factory sets itself up from
 * the settings, or from the given properties in their place.
 */
public abstract class BaseConnectionFactory
{
    protected void initialize() throws StorageHandlerException
    {
        initializeImpl();
    }

    protected void initialize(Properties properties) throws StorageHandlerException
    {
        initializeImpl(properties);
    }

    protected abstract void initializeImpl() throws StorageHandlerException;

    protected abstract void initializeImpl(Properties properties) throws StorageHandlerException;

    /** A connection for the caller's use, until it hands it back through releaseImpl. */
    public abstract Connection acquireImpl() throws SQLException, StorageHandlerException;

    public abstract void releaseImpl(Connection connection) throws SQLException, StorageHandlerException;
}
