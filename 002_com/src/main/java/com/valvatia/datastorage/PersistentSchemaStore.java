package com.valvatia.datastorage;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.schema.Schema;
import com.valvatia.util.schema.SchemaFactory;

import java.io.IOException;
import java.util.Enumeration;

/**
 * PersistentSchemaStore
 * This class has the responsibility of being a persistent store for 
 * schema information, kept separate from the main PersistentStore.
 * 
 * The only thing this class adds on the generic PersistentStoreImp is the 
 * ability to add a rootNode to every schema
 * 
 * This is a singleton class so that only one of these will be created.
 *
 */
public class PersistentSchemaStore extends PersistentStoreImp
{
	/**
	 * Type tag that addSchema forces on every record; getSchemaNames filters on it.
	 */
	public static final String SCHEMA_NAME="Schema";
	public static final String ROOT_NODE_NAME = "RootNode"; 
	
	/* the single instance of the schema store */
	private static PersistentSchemaStore persistentSchemaStore = null;

	/**
	 * construcor
	 */
	protected PersistentSchemaStore()
	{ 
		// The superclass constructor restores its hashtable from the same "PersistentStoreImp"
		// file the plain store uses and saves back to that file.
		super();	
	}
	
	/**
	 * Return an instance of the persistentSchemaStore
	 */
	public static PersistentSchemaStore getSchemaStoreInstance()
	{
		// Created on the first call and shared afterwards. It is separate from the
		// PersistentStoreImp.getInstance() instance.
		if (persistentSchemaStore == null)
			persistentSchemaStore = new PersistentSchemaStore();
		return persistentSchemaStore;
	}
	
	/**
	 * Get a Schema "Object" from the store
	 * If the stored value is a string, it is parsed as TaggedData and a Schema is 
	 * created from it.  If it is already a Schema, it is returned as is.
	 */
	public Schema getSchema (String key) throws PersistentStoreException, NoSuchObjectInStoreException
	{
		Object o = get (key);
		// Values stored as text come back as a String and are parsed as TaggedData. Binary values
		// may already be a Schema. Any other type yields null.
		if (o instanceof String)
		{
			//parse the string as a TaggedData and 
			//use the SchemaFactory to make an instance
			TaggedData tdSchema = new TaggedData();
			try
			{
				tdSchema.setFromString((String)o);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw new PersistentStoreException ("An error occurred reading in the schema file");
			}

			return SchemaFactory.createSchema (tdSchema);
		}
		else if  (o instanceof Schema)
		{
			return (Schema) o;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Return an emtpy StoredSchema which can be filled in for storage
	 */
	public StoredRecord getEmtpyStoredSchema()
	{
		// Starts from the store's default record settings.
		return defaultStoredRecord.copy();
	}
	
	/**
	 * Add a root node to the storedSchema
	 */
	public StoredRecord addRootNode (StoredRecord sr, String rootNode)
	{
		// The root node is kept as a record property, not in the stored value.
		sr.setProperty(ROOT_NODE_NAME, rootNode);
		return sr;
	}
	
	/**
	 * Get a rootnode corresponding to the key
	 */
	public String getRootNode (String key)
	{
		StoredRecord sr = null;
		try
		{
			sr = (StoredRecord) hashtable.get(key);
		}
		catch (Exception e)
		{
			return null;
		}
		
		if (sr == null)
			return null;
		return (String) sr.getProperty (ROOT_NODE_NAME);
	}
	
	
	/**
	 * Add a Schema to the store
	 */	
	 public void addSchema (StoredRecord schemaRecord) throws KeyAlreadyUsedException, PersistentStoreException
	 {
	 	// Any type set by the caller is replaced, so the record is always listed as a schema.
	 	schemaRecord.setType (SCHEMA_NAME);
	 	super.put(schemaRecord);
	 }
	
	
	/**
	 * Return the names of all the schemas curtrently stored in the schema store
	 */	
	public Enumeration getSchemaNames ()
	{
		return super.getKeysOfType (SCHEMA_NAME);
	}
	
	/**
	 * Remove a schema with the given key from the schema store
	 */
	public void removeSchema (String key) throws NoSuchObjectInStoreException
	{
		super.remove (key);
	}
	
	/**
	 * Return the keys of a stored Object
	 */
	public Enumeration getKeysOfType (String type)
	{
		return super.getKeysOfType (type);
	}
	
		
	/**
	 * Testing purposes only 
	 */
	public static void main (String args[])
	{
		try
		{
			
			PersistentSchemaStore pss = getSchemaStoreInstance();
			TaggedData tdSchema = new TaggedData();
			tdSchema.setFromURL ("http://tecfa.unige.ch/guides/xml/examples/schema/test.xml");

			//clean out the data store
			pss.removeAll();
			StoredRecord jkl = pss.getEmtpyStoredSchema();
				jkl.setKey("jkl");
				jkl.setValue (tdSchema);
			pss.addSchema(jkl);

			StoredRecord mno = pss.getEmtpyStoredSchema();
				mno.setKey("mno");
				mno.setValue (tdSchema);
			pss.addSchema(mno);

			StoredRecord pqr = pss.getEmtpyStoredSchema();
				pqr.setKey("pqr");
				pqr.setValue (tdSchema);
			pss.addSchema(pqr);
			
			
			Enumeration e = pss.getSchemaNames();
			while (e.hasMoreElements())
			{
				System.out.println ("schema name: " + e.nextElement());
			}
	
			e = pss.getSchemaNames();
			while (e.hasMoreElements())
			{
				System.out.println ("schema name: " + e.nextElement());
			}			
			

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
