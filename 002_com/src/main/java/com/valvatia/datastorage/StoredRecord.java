package com.valvatia.datastorage;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/*
 * A stored data record.
 * 
 * This class is implemented in terms of a Hashtable, and the
 * getProperty/setProperty methods allow users to add arbitrary fields,
 * besides allowing you to set specific fields via type-safe methods.
 */
public class StoredRecord implements Serializable, Cloneable
{
	/**
	 * All fields, standard and custom, live in this one table. Hashtable rejects null keys and
	 * values, so passing null to any setter or to getProperty throws NullPointerException, and a
	 * field cannot be cleared by setting it to null. Serializing the record only succeeds when
	 * every stored value is itself serializable.
	 */
	private Hashtable hashtable = new Hashtable();
	
	// Property names of the standard fields
	
	/**
	 * The key used to access the data.
	 */
	public static final String KEY_NAME = 					"key";
	/**
	 * The value stored under the key.
	 */
	public static final String VALUE_NAME = 				"value";
	/**
	 * The date of the data.
	 */
	public static final String DATE_NAME = 					"date";
	/**
	 * The author of the data.
	 */
	public static final String AUTHOR_NAME = 				"author";
	/**
	 * A version id for the data.
	 */
	public static final String VERSION_NAME = 				"version";
	/**
	 * The type of the data.
	 */
	public static final String TYPE_NAME = 					"type";
	
	// Input parameters to the storage mechanism
	/**
	 * Specifies that the data should be saved only if it (the key)
	 * is unique.
	 */
	public static final String SAVE_IF_UNIQUE_NAME = 		"saveifunique";

	/**
	 * Indicates how the value should be stored,
	 * as binary or text.
	 */					
	public static final String BINARY_OR_TEXT_NAME = 		"binaryortext";

	/**
	 * Indicates whether or not the value itself is a reference (URL)
	 * to the stored value, or if it is the value itself.
	 */
	public static final String IS_VALUE_A_REF_NAME = 		"isvaluearef";
		
	/**
	 * The update mode to use when storing the record.
	 */
	public static final String UPDATE_MODE_NAME = 			"updatemode";

	/**
	 * A constructor.
	 */	
	public StoredRecord()
	{
		super();
	}
	
	/**
	 * A convenience constructor.
	 */
	public StoredRecord(String key)
	{
		// The key must be non-null, because the table rejects null values.
		this.setKey(key);
	}
	
	/**
	 * A convenience constructor.
	 */
	public StoredRecord(String key, Object value)
	{
		this.setKey(key);
		this.setValue(value);
	}
	
	public String getKey()
	{
		// Returns null until a key is set. setProperty(KEY_NAME, ...) with a non-String makes this
		// cast fail.
		return (String) (hashtable.get(KEY_NAME));
	}
	
	public void setKey(String newKey)
	{
		hashtable.put(KEY_NAME, newKey);
	}

	public Object getValue()
	{
		return hashtable.get(VALUE_NAME);
	}
	
	public boolean getIsValueARef()
	{
		// The flag must have been set first; an absent entry leaves bool null, and unboxing it
		// throws.
		Boolean bool = (Boolean) (hashtable.get(IS_VALUE_A_REF_NAME));
		return bool.booleanValue();
	}
	
	public void setIsValueARef(boolean b)
	{
		Boolean bool = new Boolean(b);
		hashtable.put(IS_VALUE_A_REF_NAME, bool);
	}
	
	/**
	 * Sets the value of this record.
	 */
	public void setValue(Object newValue)
	{
		hashtable.put(VALUE_NAME, newValue);
	}
	
	public Date getDate()
	{
		return (Date)hashtable.get(DATE_NAME);
	}
	
	public void setDate(Date d)
	{
		hashtable.put(DATE_NAME, d);
	}
	
	public String getAuthor()
	{
		return (String) (hashtable.get(AUTHOR_NAME));
	}
	
	public void setAuthor(String newAuthor)
	{
		hashtable.put(AUTHOR_NAME, newAuthor);
	}
	
	public String getVersion()
	{
		return (String) hashtable.get(VERSION_NAME);
	}
	
	public void setVersion(String newVersion)
	{
		hashtable.put(VERSION_NAME, newVersion);
	}
	
	public String getType()
	{
		return (String) hashtable.get(TYPE_NAME);
	}
	
	public void setType(String newType)
	{
		hashtable.put(TYPE_NAME, newType);
	}

	public boolean getSaveIfUnique()
	{
		// Same precondition as getIsValueARef: call setSaveIfUnique before reading this.
		Boolean bool = (Boolean) (hashtable.get(SAVE_IF_UNIQUE_NAME));
		return bool.booleanValue();
	}
	
	public void setSaveIfUnique(boolean newSaveIfUnique)
	{
		Boolean bool = new Boolean(newSaveIfUnique);
		hashtable.put(SAVE_IF_UNIQUE_NAME, bool);
	}


	public String getBinaryOrText()
	{
		return (String)hashtable.get(BINARY_OR_TEXT_NAME);
	}
	
	public void setBinaryOrText(String newBinaryOrText)
	{
		hashtable.put(BINARY_OR_TEXT_NAME, newBinaryOrText);
	}

	public String getUpdateMode()
	{
		return (String) hashtable.get(UPDATE_MODE_NAME);
	}
	
	public void setUpdateMode(String newUpdateMode)
	{
		hashtable.put(UPDATE_MODE_NAME, newUpdateMode);
	}
	
	public Object getProperty(String propertyName)
	{
		// Standard names share this table, so setProperty(TYPE_NAME, x) replaces the field read by
		// getType, and a value of the wrong class breaks that typed getter's cast.
		return hashtable.get(propertyName);
	}
	
	public void setProperty(String propertyName, Object value)
	{
		hashtable.put(propertyName, value);
	}

	/**
	 * Does a shallow copy of the key/value pairs of a StoredRecord.
	 */	
	public StoredRecord copy()
	{
		// The clone holds the same value objects, so changing a mutable value such as a Date is
		// seen by both records.
		StoredRecord sr = new StoredRecord();
		// shallow copying values
		sr.hashtable = (Hashtable) this.hashtable.clone();
		return sr;
	}
}
