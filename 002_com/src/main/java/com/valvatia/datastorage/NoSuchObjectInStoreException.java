package com.valvatia.datastorage;

/**
 * Thrown when a key has no record, or when deleting its file or then saving the store fails.
 */
public class NoSuchObjectInStoreException extends Exception
{
    public NoSuchObjectInStoreException () {}
    public NoSuchObjectInStoreException (String m)
    {
        super (m);
    }
}
