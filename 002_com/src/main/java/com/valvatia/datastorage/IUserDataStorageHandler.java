/*
 * Declares per-user keyed storage: write, read, presence check and delete, each taking a user ID
 * and key and failing with DataStorageException.
 */
package com.valvatia.datastorage;

public interface IUserDataStorageHandler
{
	public void writeData(String userID,
		String key,
		 Object data) throws DataStorageException;
		 
	 public Object  readData(String userID, 
		 String key) throws DataStorageException;
	 
	 public boolean exists(String userID, 
 		 String key) throws DataStorageException;
		 
	 public void deleteData(String userID, 
		 String key) throws DataStorageException;

}
