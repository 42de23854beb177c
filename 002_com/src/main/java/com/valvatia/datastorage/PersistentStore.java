package com.valvatia.datastorage;

import java.util.Enumeration;

/**
 * PersistentStore
 * Interface for saving state between transactions
 *
 */
public interface PersistentStore 
{
    /**
     * save an object in the store
     */
    public void put (StoredRecord sr) throws PersistentStoreException, KeyAlreadyUsedException;
    
    /**
     * retrieve data from the store
     * The StoredRecord will indicate whether the data should be retrieved from
     * storage or if the Value is currently in the storedRecord
     */
    public Object get(String key) throws PersistentStoreException, NoSuchObjectInStoreException;
    
    /**
     * remove an object from the store
     */
    public void remove (String key) throws NoSuchObjectInStoreException;
    
    /**
     * Remove all objects from the store
     */
    public void removeAll();

    /**
     * Remove all objects of a specified type from the store
     */
    public void removeAll(String type);

    /**
     * return all of the keys of the objects in the store
     */
    public Enumeration getKeys() throws PersistentStoreException;
}
