package com.valvatia.datastorage;

/**
 * This interface describes a general mechanism for storing values persisetently
 * An object wanting to make use of the services provided must ensure that the data 
 * are first put into a valid form before calling the save method.  That is if the object 
 * will represent itself using java serialization, it must ensure it can do this BEFORE 
 * calling the save method.
 *
 */
public interface StorageIO 
{
	/**
	 * Write-mode and storage-type values, compared with equals, so case matters.
	 */
	public static final String BINARY = "binary";
	public static final String TEXT = "text";

    /**
     * Save a value in the data store under the given key.  The overWrite flag 
     * indicates whether existing data for the key may be replaced.
     *
     */
    public void save (String key, Object value, boolean overWrite) throws PersistentStoreException, KeyAlreadyUsedException ;

    /**
     * Load the value of a key
     */    
    public Object load (String key, String storageType) throws PersistentStoreException;
    
    /**
     * Remove a file from the system
     */
    public void remove (String key, String fileType) throws NoSuchObjectInStoreException;

    /**
     * Set before save; FileStorageIO saves any value other than TEXT as binary.
     */
    public void setWriteMode (String writeMode);
    
    public String getWriteMode();

}
