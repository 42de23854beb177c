package com.valvatia.datastorage;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * FileStorageIO
 * This class has the responsibility of being the interface between
 * the PersistentStoreImp and the file storage system of the sever system. 
 * Objects being stored via this class can be either binary or text.  If a 
 * storedRecord is used to 
 * store data, that StoredRecord will indicate whether the data should be 
 * stored in binary format or text.  The type of storage used (file, database ...) 
 * will be indicated via a property in the config files. A factory method in the 
 * StorageIOFactory class will be responsible for determining what type of storage 
 * should be used and creating the correct instance of the file.  It is conceivable that 
 * the created instances could be a different class from the StorageIO interface.  
 *
 */
public class FileStorageIO implements StorageIO, Serializable
{

    /* Variables specifying the write mode for the storage mechanism */
    protected String writeMode = BINARY;

    /* Constants locating the properties file for the PersistentStore */
    private static final String PROPERTY_FILE = "persistentstore.properties";
    /**
     * Properties are read from <homedir>/config/persistentstore.properties.
     */
    private static final String CONFIG_DIR = "config";

    /* Variable for the properties file */
    private Properties properties = null;
    
    /* constants indicating the default values for the file storage */
    private static final String defaultStorageDir = "userData";

    /**
     * construcor
     */
    public FileStorageIO ()
    {
		// If the properties file cannot be read, an empty set is used, so makeFileNameFromKey
		// falls back to the "userData" directory.
		try
		{
			properties = getPersistentStoreProperties();
		}
		catch (Exception e)
		{
			//for the time being
			properties = new Properties();
		}

    }

    
    /**
     * Save a value in the data store under the given key.  If a file for the key 
     * already exists and overWrite is false, nothing is saved.
     *
     */
    public void save (String key, Object value, boolean overWrite) throws PersistentStoreException
    {
		/* Create a valid filename out of the key passed in */
		String fileName = makeFileNameFromKey (key);

		/* Now add the correct extension to the filename */
		fileName = addExtension(fileName);

		/* If a file by that name already exists and may not be overwritten, do nothing */
		File file = new File (fileName);
		// With overWrite false, an existing file makes save return silently, with no exception and
		// nothing written.
		if (file.exists() )
		{
			if (overWrite) {}
			else
			{
				return;
			}
		}
		else
		{
			/* If the file does not exist, create it */
			try	{
				// createNewFile does not create parent directories, so the storage directory must
				// already exist or this throws.
				file.createNewFile();
			}
			catch (IOException e)
			{
				throw new PersistentStoreException ("Error: unable to create new file: " + fileName);
			}
		}

		/* have some code that determines whether the value should be stored in text mode */
		if (writeMode.equals(BINARY))
		{
			// Binary files get no extension; only TEXT mode adds ".txt" in addExtension, and load
			// and remove rely on the same naming.
			saveBinary (fileName, value);
		}
		else if (writeMode.equals (TEXT))
		{
			saveText (file, value);
		}
		else
		{
			// Any unrecognised write mode, including a misspelt "Text", is saved as binary.
			saveBinary (fileName, value);
		}
    }

    /**
     * save the value in binary format
     */
    protected void saveBinary (String fileName, Object value) throws PersistentStoreException 
    {
		try
		{
			/*write the data out to the file here */
			FileOutputStream fos = new FileOutputStream (fileName);
			try
			{
			// Java serialization: the value must be Serializable. Otherwise writeObject throws an
			// IOException, which is rethrown here with only its message.
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject (value);
			oos.close();
			}
			finally
			{
			fos.close();
			}
		}
		catch (IOException e)
		{
			throw new PersistentStoreException (e.getMessage());
		}

    }

    /**
     * Save the value in text format
     */
    protected void saveText (File file, Object value) throws PersistentStoreException
    {
		try
		{
			if(!file.exists())
			{
				file.createNewFile();
			}

			/* put the contents in the file */
			FileWriter fw = new FileWriter (file);
			try
			{
			// Text mode stores only toString() and loads back as a String. An int[] saved this way
			// reads back as its identity string, not 3,4,5,6.
			fw.write (value.toString());
			}
			finally
			{
			fw.close();
			}
		}
		catch (IOException e)
		{
			throw new PersistentStoreException ("Error: could not save text file");
		}
    }

    /**
     * Load the value of a key
     */    
    public Object load (String key) throws PersistentStoreException
    {
		return load (key, null);
    }

    /**
     * Load the value of a key
     */

    public Object load (String key, String storageType) throws PersistentStoreException
    {
		/* create a valid file name to access from the key passed in */
		String fileName = makeFileNameFromKey (key);

    	// An explicit TEXT reads "<key>.txt"; any other non-null value reads the extensionless
    	// binary file.
    	if (storageType != null)
    	{
    		if (storageType.equals (TEXT))
    		{
    			return loadText(fileName+".txt");
    		}
    		else
    		{ //binary
    			return loadBinary(fileName);
    		}
    	}
    	else
    	{
			/* First check to see if a file with the specified name exists.  If not the
			   text file loading will be attempted */
			boolean isText = isTextFile (fileName);
			// With no storage type, the format is guessed from whether the binary file exists, so
			// a missing key ends in the text-file load error.
			if (isText)
			{
				return (loadText (fileName + ".txt"));
			}
			else
			{
				return (loadBinary (fileName));
			}
    	}

    }

    /**
     * Load the string from a file
     */
    protected Object loadText (String fileName) throws PersistentStoreException
    {
		File file = new File (fileName);

		/* If the file does not exist throw an exception */
		if (!file.exists() )
		{
			throw new PersistentStoreException ("Error loading text file: " + fileName);
		}

		/* read in the contents of the file */
		try
		{
			FileReader fr = new FileReader (file);

			// The file length is cast to int, so files are assumed to be under 2 GB.
			char fileContents[] = new char [(int) file.length()];
			int count = 0;
			int n;
			while (count < fileContents.length && (n = fr.read (fileContents, count, fileContents.length - count)) > 0)
				count += n;
			fr.close();

			return new String (fileContents, 0, count);
		}
		catch (IOException e)
		{
			throw new PersistentStoreException ("Error: could not save text file");
		}
    }
    
    /**
     * read data in from a binary file
     */
    protected Object loadBinary (String fileName) throws PersistentStoreException
    {
		Object o = null;

	
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		/* read the value from the file here */
		try
		{
			fis = new FileInputStream (fileName);
			ois = new ObjectInputStream (fis);

			o = ois.readObject();

			ois.close();
			fis.close();
		}
		catch (IOException e)
		{
			throw new PersistentStoreException ("Error loading data from the file : " + fileName);
		}
		catch (ClassNotFoundException e)
		{
			throw new PersistentStoreException ("Class not found error trying to read object from the file: " + fileName);
		}
		finally
		{
			// Closing again after a successful read is harmless. Each stream is closed on its own
			// and any exception here is ignored.
			try
			{
				if (ois != null) ois.close();
			}
			catch (Exception e) {}
			try
			{
				if (fis != null) fis.close();
			}
			catch (Exception e) {}
		}

		return o;
    }

    /**
     * Remove a file from the system
     */
    public void remove (String key, String fileType) throws NoSuchObjectInStoreException
    {
		/* create a valid file name to access from the key passed in */
		String fileName = makeFileNameFromKey (key);
		
		/* add the correct extension to create a filename to delete */
		/* If the fileType is "text" append .txt to the filename */
		if (fileType.equals (TEXT))
		{
			// Only TEXT adds the extension; any other fileType removes the extensionless binary
			// file. A null fileType throws NullPointerException on the comparison above.
			fileName  = fileName + ".txt";
		}

		/* Before removing the file, first check to see if it exists */
		boolean success = true;
		File file = new File (fileName);
		// A missing file is not an error; only a failed delete of an existing file throws.
		if (file.exists() )
		{
			success = file.delete();
		}

		if (!success)
		{
			throw new NoSuchObjectInStoreException ("Error: can not delete the file: " + fileName);
		}
    }

    /**
     * check to see if the file that is expected to hold the binary 
     * version of the file exists.  If is does not exist, the text 
     * file is assumed
     */
    protected boolean isTextFile (String fileName)
    {
		// Expects the extensionless path. The binary file's absence alone decides that the value
		// is text.
		File file = new File (fileName);
	
		if (file.exists() )
		{
			return false;
		}
		else
		{
			return true;
		}
    }


    public void setWriteMode (String writeMode)
    {
		this.writeMode = writeMode;
    }

    public String getWriteMode()
    {
		return writeMode;
    }

    private String addExtension (String fileName)
    {
		// Must match the ".txt" suffix used by load and remove.
		if (getWriteMode().equals (TEXT))
			fileName  = fileName + ".txt";
		return fileName;
    }

    /**
     * This method will produce the full path of the storage file for the key passed in
     */
    private String makeFileNameFromKey (String key)
    {
		// The path is <canonical home>/<storage dir>/<key>.
		String homeDir = BSConfig.getHomedirCanonical();
		String storageDir = (String) properties.get ("persistentstore.storage.dir");
		if (storageDir == null)
			storageDir = defaultStorageDir;

		//fix the directory path for / or \ to be the correct file separatorChar
		storageDir = storageDir.replace ('/', File.separatorChar);
		storageDir = storageDir.replace ('\\', File.separatorChar);

		String validFileName = makeValidFileName (key);

		String baseDir = homeDir + File.separator + storageDir;
		String fullPath = baseDir + File.separator + validFileName;

		// A key that resolves outside the storage directory, e.g. "../x" resolving to <home>/x, is
		// rejected with an unchecked IllegalArgumentException rather than a
		// PersistentStoreException.
		checkInsideStorageDir (baseDir, fullPath, key);

		return fullPath;
    }

    /**
     * Make sure the file for a key lies within the storage directory
     */
    private void checkInsideStorageDir (String baseDir, String fullPath, String key)
    {
		try
		{
			String basePath = new File (baseDir).getCanonicalPath();
			// The trailing separator stops a sibling such as "userData2" from passing the prefix
			// test against "userData".
			if (!basePath.endsWith (File.separator))
				basePath = basePath + File.separator;
			String filePath = new File (fullPath).getCanonicalPath();
			if (!filePath.startsWith (basePath))
				throw new IllegalArgumentException ("Invalid storage key: " + key);
		}
		catch (IOException e)
		{
			// If canonicalisation fails, the key is treated as invalid as well.
			throw new IllegalArgumentException ("Invalid storage key: " + key);
		}
    }

	
    /**
     * Return a valid file name for the name passed in; currently the name is used as is
     */
    private String makeValidFileName (String fileName)
    {
		// The key is used unchanged as the file name, so it must already be legal on the platform.
		return fileName;
    }

    /**
     * Get instance of the persistentStoreProperties
     */
    private Properties getPersistentStoreProperties() throws PersistentStoreException
    {	
		Properties properties = new Properties();
		
		String hd = BSConfig.getHomedir();
		String fileName = hd+File.separator+CONFIG_DIR+File.separator+PROPERTY_FILE;

		try 
		{
			FileInputStream in = new FileInputStream (fileName);
			
			try
			{
				properties.load(in);
			}
			finally
			{
				in.close();
			}
			return properties;
		}
		catch (IOException e)
		{
			throw new PersistentStoreException("Error opening "+fileName+" : "+e.getMessage());
		}
    }

    /**
     * Get the persistentstoreImp from storage
     */
    public PersistentStoreImp getPersistentStoreImp()
    {
    	PersistentStoreImp psi =null;
    	try
    	{
    		// The store is always read as the extensionless binary file. Any failure, including a
    		// wrong class, returns null so the caller builds a fresh store.
    		psi = (PersistentStoreImp) load ("PersistentStoreImp", BINARY);
    	}
    	catch (Exception e)
    	{
    		  return null;
    	}
    	
    	return psi;
    }


    ///////////////////////////////
    /// TESTING PURPOSES ONLY
    public static void main (String args[])
    {
		// Test driver only; it writes files under the configured storage directory.
		FileStorageIO fs = new FileStorageIO();
		
		String s = new String ("this is the value to store");
		TaggedData td = new TaggedData ("root");
		td.addElementWithText("sub", "subValue");
		
		int[] intArray = {3,4,5,6};

		try
		{

			/* put a binary file */
			fs.save ("myStringbin", s, true);
			
			/* aslo put a text file */
			fs.setWriteMode (TEXT);
			fs.save ("myStringText", s, true);
			
			/* load the values */
			String sLoaded = (String) fs.load("myStringbin");
			// No storage type is given and no binary "myStringText" exists, so the text file is
			// read.
			String sLoaded2 = (String) fs.load ("myStringText");
			
			System.out.println ("loaded string1: " + sLoaded);
			System.out.println ("loaded string2: " + sLoaded2);
			
			/* save another text file */
			fs.save ("myDataText", s + " this has changed", true);
			
			/* save another binary file */
			fs.setWriteMode (BINARY);
			fs.save ("myDatabin", s, true);
	
			/* store the taggedData as text */
			fs.setWriteMode (TEXT);
			fs.save ("myTDText", td, true);
			
			/* read back in the tdText */
			String loadedTD = (String) fs.load ("myTDText");
			TaggedData lTD = new TaggedData();
			lTD.setFromString (loadedTD);
			
			System.out.println ("loadedTD className: " + loadedTD.getClass().getName());
			System.out.println ("loadedTD: " + loadedTD);
			System.out.println ("lTD: " + lTD);
			
			/* Store the intArray */
			fs.save ("myIntArrayText", intArray, true);
			fs.setWriteMode (BINARY);
			fs.save ("myIntArrayBinary", intArray, true);
			
			/* load back the intArray */
			Object theIntArray = fs.load ("myIntArrayText");
			System.out.println ("int array text: "+theIntArray);
			theIntArray = fs.load ("myIntArrayBinary");
			System.out.println ("int array binary: "+theIntArray);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
}
