/*
 * Checked exception that carries an optional detail message passed to Exception.
 */
package com.valvatia.datastorage;

public class NoSuchTypeInStoreException extends Exception
{
    public NoSuchTypeInStoreException () {}
    public NoSuchTypeInStoreException (String m)
    {
        super (m);
    }
}
