package com.valvatia.profiles;

/**
 * Thrown when profiles or profile values cannot be found, changed or stored.
 */
public class ProfileException extends RuntimeException
{
    public ProfileException(String message)
    {
        super(message);
    }

    public ProfileException(Throwable cause)
    {
        super(cause);
    }
}
