/*
 * Checked exception for failures loading, saving or persisting store files, carrying a message.
 */
package com.valvatia.datastorage;

public class PersistentStoreException extends Exception
{
    public PersistentStoreException () {}
    public PersistentStoreException (String m)
    {
        super (m);
    }
}
