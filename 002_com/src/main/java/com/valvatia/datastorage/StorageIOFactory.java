package com.valvatia.datastorage;

/**
 * This class has the responsibility of creating the correct StorageIO
 * classes.
 *
 */
public class StorageIOFactory
{


	/**
	 * Return a StorageIO object
	 */
	public static StorageIO getStorageIO (String type)
	{
		// Both branches return FileStorageIO, so every type gets file storage; a null type throws
		// NullPointerException.
		if (type.equals (PersistentStoreImp.defaultStorageType)) 
		{
			return new FileStorageIO();
		}
		else
		{
			return new FileStorageIO();
		}
		
	}
}
