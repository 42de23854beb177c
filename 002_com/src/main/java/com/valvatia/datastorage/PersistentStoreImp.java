package com.valvatia.datastorage;

import com.valvatia.BSConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A persistent object storage mechanism
 *
 */
public class PersistentStoreImp implements PersistentStore, Serializable
{
    /* the java.util.Hashtable containing the objects */
    protected Hashtable hashtable;

    protected StorageIO storageIO = null;
	/* the single shared instance of the store */
    private static PersistentStoreImp persistentStoreImp = null;
    
    /* Constants locating the properties file for the PersistentStore */
    protected static final String PROPERTY_FILE = "persistentstore.properties";
    protected static final String CONFIG_DIR = "config";
	
    /**
     * Used when the properties give no hashtable capacity or load factor.
     */
    private static final Float defaultLoadFactor = new Float (.75);
	private static final Integer defaultCapacity = new Integer (30);
	protected static final String defaultStorageType = "File";
	
	/* Valid values for how StoredRecords should be updated */
	public static final String LOAD_FROM_MEMORY = "loadFromMemory";
	public static final String LOAD_FROM_STORAGE = "loadFromStorage";

	/* The default settings for a schoredrecord object */
	public StoredRecord defaultStoredRecord = null;
	
	/* variable for the properties file */
	protected Properties properties;



    /**
     * construcor
     */ 
    protected PersistentStoreImp ()
    {
		try
		{
			properties = getPersistentStoreProperties();
		}
		catch (Exception e)
		{
			//for the time being
			properties = new Properties();
		}
		
		
		/* Read in the properties and set up the instance variables */
		String strCapacity = (String)properties.get ("persistentstore.hashtable.capacity");
		// A non-numeric capacity or load factor throws NumberFormatException out of the
		// constructor.
		Integer capacity = strCapacity != null ? new Integer (strCapacity) : null;
		if (capacity == null) capacity = defaultCapacity;
		
		String strLoadFactor = (String)properties.get ("persistentstore.hashtable.loadfactor");
		Float loadFactor = strLoadFactor != null ? new Float (strLoadFactor) : null;
		if (loadFactor == null) loadFactor = defaultLoadFactor;
		
		String storageType = (String) properties.get ("persistentstore.storage.type");
		if (storageType == null) storageType = defaultStorageType;

        	// Default records load from storage, are saved as TEXT, hold no reference, skip
        	// identical values and have version "1.0", unless the properties say otherwise.
        	defaultStoredRecord = new StoredRecord();
		/* Set the default has to be for updating from storage */
		defaultStoredRecord.setUpdateMode (LOAD_FROM_STORAGE);
		
		/* read in the storedRecord properties to be used as defaults */
		String binaryOrText = (String) properties.get ("persistentstore.defaultrecord.binaryortext");
		if (binaryOrText != null)
			defaultStoredRecord.setBinaryOrText(binaryOrText);
		else
			defaultStoredRecord.setBinaryOrText(StorageIO.TEXT);
		
		String strIsValueARef = (String) properties.get ("persistentstore.defaultrecord.isref");
		if (strIsValueARef != null)
		{
			// Boolean.valueOf yields true only for "true", ignoring case; anything else is false.
			boolean isValueARef = Boolean.valueOf (strIsValueARef).booleanValue();
			defaultStoredRecord.setIsValueARef(isValueARef);
		}
		else
			defaultStoredRecord.setIsValueARef(false);
			
		String strSaveIfUnique = (String) properties.get ("persistentstore.defaultrecord.saveunique");
		if (strSaveIfUnique != null)
		{
			boolean saveIfUnique = Boolean.valueOf (strSaveIfUnique).booleanValue();
			defaultStoredRecord.setSaveIfUnique (saveIfUnique);
		}
		else
			defaultStoredRecord.setSaveIfUnique (true);

		String version = (String) properties.get ("persistentstore.defaultrecord.version");
		if (version != null)
			defaultStoredRecord.setVersion(version);
		else
		{
			defaultStoredRecord.setVersion ("1.0");
		}
		
		/* First see if the constructor can be loaded off of storage, otherwise create a clean instance */
		/* For this method we are assuming that all of the values should be stored as binary (this
		   can be changed if is becomes something we what to do */
		FileStorageIO fs = new FileStorageIO();
		// The saved store is always read as binary, whatever the default record format.
		fs.setWriteMode (FileStorageIO.BINARY);
		
		PersistentStoreImp psi = null;
		try
		{
			psi = fs.getPersistentStoreImp();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (psi != null)
		{
			// Only the hashtable and storageIO are restored. The capacity, load factor and storage
			// type properties apply only when no saved store exists.
			hashtable = psi.hashtable;
			storageIO = psi.storageIO;
		}
		else
		{
			hashtable = new Hashtable(capacity.intValue(), loadFactor.floatValue());
			storageIO = StorageIOFactory.getStorageIO(storageType);
		}
    }

    /**
     * save an object in the store
     */
    public void put (StoredRecord sr) throws PersistentStoreException, KeyAlreadyUsedException
    {
		/* first save the actual value to the store */
		String key = sr.getKey();
		
		StoredRecord exists = (StoredRecord) hashtable.get(key);
		if (exists != null)
		{
			// Keys are never replaced; callers must remove a key before putting it again.
			throw new KeyAlreadyUsedException ("Error: the key, "+key+" is already being used");
		}
		
		/* has setting been set to prevent two Objects of the same value from being stored? */
		boolean saveIfUnique = sr.getSaveIfUnique();
		if (saveIfUnique)
		{
			/* check to see if any of the objects in the preexisting keys map to the current value */
			Enumeration storedRecords = hashtable.elements();
			Object itemToStore = sr.getValue();
			while (storedRecords.hasMoreElements())
			{
				StoredRecord storedRecord = (StoredRecord) storedRecords.nextElement();
				Object storedObject = storedRecord.getValue();
				// Identity comparison. If the same object instance is already stored, put returns
				// without saving or adding the key; equal but distinct values are still stored.
				if (storedObject == itemToStore)
				return;
			}
		}
		
		try
		{
			// Must precede saveData, because the shared storageIO picks the format and extension
			// from its current write mode.
			storageIO.setWriteMode(sr.getBinaryOrText());
			saveData (key, sr.getValue());
		}
		catch (PersistentStoreException e)
		{
			e.printStackTrace();
			throw new PersistentStoreException ("Error persisting the data");
		}

		/* add/update the key in the hashtable */
    	hashtable.put(key, sr);

    	/* Persist the PersistentStoreImp itself to disk */
    	saveTheStore();
    }
    
    /**
     * Get a copy of the defaultRecord used by the store
     */
    public StoredRecord returnDefaultRecord()
    {
		return defaultStoredRecord.copy();
    }
    
    /**
     * Set the default record for the persistentStore
     */
    public void setDefaultRecord (StoredRecord sr)
    {
    	// The given record becomes the default as is; later changes to it affect
    	// returnDefaultRecord.
    	defaultStoredRecord = sr;
    } 
    
    /**
     * persist the persistentStoreImp
     */
    protected void saveTheStore() throws PersistentStoreException
    {
		try
		{
			/* Save it in binary form, restoring the previous write mode afterwards */
			String writeMode = storageIO.getWriteMode();
			storageIO.setWriteMode (FileStorageIO.BINARY);
			// The store is saved under the key "PersistentStoreImp", so a user record with that
			// key would use the same file.
			storageIO.save ("PersistentStoreImp", this, true);
			storageIO.setWriteMode(writeMode);
		
		}
		catch (Exception e)
		{
			throw new PersistentStoreException ("Error persisting the store: " + e.getMessage());
		}
    }

    /**
     * retrieve data from the store
     * The StoredRecord will indicate whether the data should be retrieved from
     * storage or if the Value is currently in the storedRecord
     */
    public Object get(String key) throws PersistentStoreException, NoSuchObjectInStoreException
    {
        StoredRecord sr = (StoredRecord) hashtable.get (key);
	
        if (sr == null)
			throw new NoSuchObjectInStoreException ("Error: There was no object in the store with the key, " + key);

		/* See if the value needs to be retrieved from file or just pulled out of memory */
		String updateMode = sr.getUpdateMode();
		if (updateMode.equals (LOAD_FROM_MEMORY))
		{
			return sr.getValue();
		}
		else if (updateMode.equals (LOAD_FROM_STORAGE))
		{
			/* load the value from storage in the format it was stored in */
			Object o = getData(key, sr.getBinaryOrText());
			return o;
			
		}
		else
		throw new PersistentStoreException("Error: Invalid update mode");
    }


    /**
     * remove an object from the store
     * This method must also remove the file if it exists
     */
    public void remove (String key) throws NoSuchObjectInStoreException
    {
		StoredRecord storedRecord = (StoredRecord) hashtable.get (key);
		if (storedRecord != null)
		{
	    	// The key leaves memory before the file is deleted. If the delete fails, the exception
	    	// is thrown but the key is already gone.
	    	hashtable.remove(key);
			//call the remove method on the storageIO and pass in the binary or text mode so 
			//so the correct file type gets removed.
			String fileType = storedRecord.getBinaryOrText();
			storageIO.remove(key, fileType);
			try
			{
				saveTheStore();
			}
			catch (PersistentStoreException e)
			{
				throw new NoSuchObjectInStoreException (e.getMessage());
			}
		}
		else
			throw new NoSuchObjectInStoreException ("Error: there is no ojbect in the store with that key");
    }


    /**
     * Remove all objects from the store
     */
    public void removeAll()
    {
		/* Go through all the stored records in the hashtable and call the remove on that object */
		Enumeration storedRecords =  hashtable.elements();
		while (storedRecords.hasMoreElements())
		{
			/* remove the storedRecord from the hashtable */
			StoredRecord sr = (StoredRecord) storedRecords.nextElement();
			try {
				// Individual failures are ignored so the loop continues.
				remove (sr.getKey());
			}
			catch (NoSuchObjectInStoreException e) {}
		}

    }

    /**
     * Remove all ojbects of a specified type from the store
     */
    public void removeAll (String type)
    {
		/* Go through all the stored records in the hashtable and call the remove on that object */
		Enumeration storedRecords =  hashtable.elements();
		while (storedRecords.hasMoreElements())
		{
			/* check to see if this is the corrrect type */
			StoredRecord sr = (StoredRecord) storedRecords.nextElement();
			if (sr.getType().equals (type))
			{
				try
				{
					remove (sr.getKey());
				}
				catch (NoSuchObjectInStoreException e) {}
			}
		}
    }
	
    		
    /**
     * return all of the keys of the objects in the store
     */
    public Enumeration getKeys()
    {
		return hashtable.keys();
    }

    /**
     * Return the keys from the hashtable whose records are of the given type
     */
    public Enumeration getKeysOfType (String type)
    {
	
		Vector keys = new Vector();
		
		Enumeration records = hashtable.elements();
		while (records.hasMoreElements())
		{
			StoredRecord storedRecord = (StoredRecord) records.nextElement();
			String recordType = storedRecord.getType();
			if (recordType.equals (type))
			{
				//add the key to the list to return
				String key = storedRecord.getKey();
				keys.addElement(key);
			}
		}
	
		// A snapshot: later puts or removes do not change the returned enumeration.
		return keys.elements();
    }

    
    /**
     * Return an instance of the PersistentStor Object
     */
    public static PersistentStoreImp getInstance()
    {
		// Lazily created shared instance; the constructor may restore state from disk.
		if (persistentStoreImp == null)
		{
			persistentStoreImp = new PersistentStoreImp();
		}
		return persistentStoreImp;
    }

    
    /**
     * save a value in persistent storage
     */
    protected synchronized void saveData (String key, Object itemToStore) throws PersistentStoreException, KeyAlreadyUsedException
    {
		// Always overwrites the file; put enforces key uniqueness before this call.
		storageIO.save (key, itemToStore, true);
    }

    /**
     * get a value from persistent storage
     */
    protected Object getData (String key) throws PersistentStoreException
    {	return getData (key, null);
    }
    
    protected Object getData(String key, String storageType) throws PersistentStoreException
    {
		// A null storageType makes FileStorageIO guess the format from which file exists.
		return storageIO.load (key, storageType);
    }

    /**
     * Get instance of the persistentStoreProperties
     */
    private Properties getPersistentStoreProperties() throws PersistentStoreException
    {	
		Properties properties = new Properties();
		
		String hd = BSConfig.getHomedir();
		String fileName = hd+File.separator+CONFIG_DIR+File.separator+PROPERTY_FILE;

		FileInputStream in = null;
		try 
		{
			in = new FileInputStream (fileName);
			
			properties.load(in);
			return properties;
		}
		catch (IOException e)
		{
			throw new PersistentStoreException ("Error opening "+fileName+" : "+e.getMessage());
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e) {}
			}
		}
    }


    public static void main (String args[])
    {
		
 
    }


}
