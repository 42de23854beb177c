/*
 * Checked exception that the user data storage handler's methods declare, carrying an optional
 * message.
 */
package com.valvatia.datastorage;

public class DataStorageException extends Exception
{
	public DataStorageException() {}
	public DataStorageException(String m)
	{
	     super (m);
	}
}
