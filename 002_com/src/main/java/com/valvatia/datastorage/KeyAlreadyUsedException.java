/*
 * Checked exception thrown by the store's put when its key already holds a record.
 */
package com.valvatia.datastorage;

public class KeyAlreadyUsedException extends Exception
{
    public KeyAlreadyUsedException () {}
    public KeyAlreadyUsedException (String m)
    {
        super (m);
    }
}
