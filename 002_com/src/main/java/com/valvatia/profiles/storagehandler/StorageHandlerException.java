package com.valvatia.profiles.storagehandler;

import com.valvatia.profiles.ProfileException;

/**
 * Thrown when a profile storage handler or its database connections fail.
 */
public class StorageHandlerException extends ProfileException
{
    public StorageHandlerException(String message)
    {
        super(message);
    }
}
