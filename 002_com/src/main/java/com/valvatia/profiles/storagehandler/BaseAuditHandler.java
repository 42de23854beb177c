package com.valvatia.profiles.storagehandler;

import java.util.Properties;

/**
 * Base of the audit handlers of the profile storage, which record the changes made to profile
 * sets. A handler sets itself up from the settings, or from the given properties in their place.
 */
public abstract class BaseAuditHandler
{
    protected void initialize() throws AuditHandlerException
    {
        initializeImpl();
    }

    protected void initialize(Properties properties) throws AuditHandlerException
    {
        initializeImpl(properties);
    }

    protected abstract void initializeImpl() throws AuditHandlerException;

    protected abstract void initializeImpl(Properties properties) throws AuditHandlerException;
}
