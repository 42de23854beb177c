package com.valvatia.profiles.storagehandler;

/**
 * Thrown when an audit handler of the profile storage cannot be set up or fails.
 */
public class AuditHandlerException extends StorageHandlerException
{
    public AuditHandlerException(String message)
    {
        super(message);
    }
}
