package com.valvatia.datastorage;

import com.valvatia.BSConfig;
import com.valvatia.dir.DistinguishedName;
import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.naming.InvalidNameException;

/**
 * This class implements IUserDataStorageHandler
 * by storing all data in a set of files, one per user.
 * It saves and retrieves user data as an XML document whose
 * root element is UserData and where each individual data item
 * is a child of the root.
 * The child is named with the data item key and contains
 * a copy of the stored TaggedData value.
 * 
 * To set the directory where the user data is stored,
 * set the property:
 * valvatia.location.userData=C:/foo-bar
 * 
 * If this property is not set, the default location is:
 * [Home dir]/userdata
 *
 * This handler does NOT perform any caching of data.
 * 
 */
public class UserFileDataStorageHandler implements IUserDataStorageHandler
{
	/**
	 * These fields must stay declared above strUserDataDirectory. Instance initializers run in
	 * textual order, and USER_DATA_DIR would still be null if it were read first.
	 */
	protected String	USER_DATA_DIR = "valvatia.location.userData";
	protected String	DEFAULT_USER_DATA_DIR = "userdata";
	protected static String ROOT_ELEMENT = "UserData";

	protected String	strUserDataDirectory = 
							BSConfig.getProperty(USER_DATA_DIR);
	protected File directory;

	/**
	 * Constructor for UserFileDataStorageHandler.
	 */
	public UserFileDataStorageHandler()
	{
		super();
		// The field initializer has already run by this point, so null means the property is
		// unset.
		if (strUserDataDirectory == null)
			strUserDataDirectory = BSConfig.getHomedir() + 
									File.separator + 
									DEFAULT_USER_DATA_DIR;
		// Make sure that this directory exists
		directory = new File(strUserDataDirectory);
		if (!directory.exists()) {
			directory.mkdirs();
		}
	}

	// NOTE: All of the data operations must handle "TaggedData" as objects
	
	/**
	 * Writes the data for the key into the user's file, replacing any
	 * existing data for that key. A null value removes the key.
	 * 
	 * @param userID 	The distinguished name of the user whose info to access.  Key.
	 * @param key 	The key for the data within the user data store.  Key.
	 * @param value	The data to be written to the data store.
	 * @throws DataStorageException	If the value is not TaggedData or the file
	 * 	cannot be read or written.
	 */
	public void writeData(String userID, String key, Object value)
		throws com.valvatia.datastorage.DataStorageException
	{
		// If value is not TaggedData, throw exception
		if (value != null && ! (value instanceof TaggedData))
			throw new DataStorageException("Data is not TaggedData");

		TaggedData tdData;
		// Safe after the instanceof check above; a null value stays null and means delete.
		TaggedData tdDataIn = (TaggedData) value;

		String fileName = getFileNameFromID(userID);
		File file = new File(directory, fileName);

		if (file.exists()) {
			try {
				FileReader reader = new FileReader(file);
				try {
					tdData = new TaggedData();
					tdData.setFromReader(reader);
				}
				finally {
					reader.close();
				}
				// The parsed document wraps the root. A file without a UserData root is replaced
				// by an empty root, and whatever else it held is lost on the write below.
				tdData = tdData.getExactElement(ROOT_ELEMENT);
				if (tdData==null)
					tdData = new TaggedData(ROOT_ELEMENT);
			}
			catch (Exception ex) {
				throw new DataStorageException("Error: Could not read file. " + fileName);
			}
		}
		else {
		  tdData = new TaggedData(ROOT_ELEMENT);
		}

		// Check for an existing key and remove
		tdData.removeExactChild(key);

		if (tdDataIn != null)
		{
		  TaggedData tdKey = tdData.addElement(key);
		  // Storing a deep clone keeps later changes by the caller out of what gets written.
		  tdKey.addElement(tdDataIn.clone(true));
		}

		// This will overwrite any previous file
		try {
			// FileWriter truncates, so the whole document, including every other key, is rewritten
			// on each call.
			FileWriter writer = new FileWriter(file);
			try {
				tdData.write(writer);
			}
			finally {
				writer.close();
			}
		}
		catch (Exception ex) {
			throw new DataStorageException("Error: Could not write file. " + fileName);
		}
	}
	

	/**
	 * Reads the data stored under the key for the user.
	 *
	 * @param userID 	The distinguished name of the user whose info to access.  Key.
	 * @param key 		Used to specify a key for the data to get.  Key.
	 *		
	 * @return The stored data, or null if the user's file or the key does not exist.
	 * @throws DataStorageException	If the file cannot be read.
	 */
	public Object readData(String userID, String key)
		throws com.valvatia.datastorage.DataStorageException
	{
		TaggedData tdData;
		
		String fileName = getFileNameFromID(userID);
		File file = new File(directory, fileName);

		if (!file.exists())
			// Return null
			return null;

		try {
			FileReader reader = new FileReader(file);
			try {
				tdData = new TaggedData();
				tdData.setFromReader(reader);
			}
			finally {
				reader.close();
			}
		}
		catch (Exception ex) {
			throw new DataStorageException("Error: Could not read file. " + fileName);
		}
		
		TaggedData tdKey = tdData.getExactElement(key);
		
		if (tdKey==null)
			return null;
		else {
			// Mirrors the layout from writeData: UserData, then an element named by the key, then
			// the stored value as its first child.
			tdData = tdKey.getFirstElementChild();
			return tdData;
		}
	}
	
	/**
	 * Determines if a particular element of user data exists.  It will return "true"
	 * if the data exists and "false" otherwise.
	 * 
	 * @param userID 	The distinguished name of the user whose info to access.  Key.
	 * @param key 	The key whose data to find.  Key.
	 * @return boolean Return "true" if data exists, "false" otherwise.
	 */
	public boolean exists(String userID, String key) 
		throws com.valvatia.datastorage.DataStorageException
	{
		// Parses the whole user file, so this costs as much as a read.
		Object obj = readData(userID, key);
		if (obj==null)
			return false;
		else
			return true;
	}

	/**
	 * Deletes the data identified by the key.
	 * 
	 * @param userID 	The distinguished name of the user whose info to access.  Key.
	 * @param key 	The key whose data to get rid of.  Key.
	 */
	public void deleteData(String userID, String key)
		throws com.valvatia.datastorage.DataStorageException
	{
		// A null value reaches the removal in writeData and adds nothing, which deletes just this
		// key.
		writeData(userID, key, null);
	}
	
	/**
	 * Erases ALL the data stored in the handler
	 * for a particular user by deleting the user's file.
	 * 
	 * @param userID 	The distinguished name of the user whose info to access.  Key.
	 */
	public void deleteData(String userID)
		throws com.valvatia.datastorage.DataStorageException
	{
				
		String fileName = getFileNameFromID(userID);
		File file = new File(directory, fileName);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Takes the user ID (which is an LDAP DN name) and
	 * maps it into a suitable file name.  The untyped name parts
	 * are joined with periods. Periods and Java identifier characters
	 * are kept, any other character is written as '-' and its four hex
	 * digits, so IDs that differ there keep separate files.
	 */	 
	private String getFileNameFromID(String DN)
	{
		// The ID must be non-null. Lowercasing makes IDs that differ only in case share one file.
		DN = DN.trim().toLowerCase();
	
		StringBuffer fileName = new StringBuffer();
		String name = null;

		// Use DistinguishedName to extract the name from the attribute list.	
		try {
			DistinguishedName dn = new DistinguishedName(DN);
			name = dn.getUnTypedName(".");
		}
		catch (InvalidNameException ex) {
			// Not a valid DN, use the whole ID
			name = DN;		
		}

		// Now escape any characters that are not valid
		// for a file name
		for (int i = 0; i < name.length(); i++)
		{
			char ch;
			// '-' is never kept as itself, so "example org" becomes "example-0020org" and stays
			// apart from "exampleorg".
			if (validChar(ch = name.charAt(i))) fileName.append(ch);
			else fileName.append(String.format("-%04x", (int) ch));
		}
		fileName.append(".xml");
		return fileName.toString();
	}

	private boolean validChar(char ch)
	{
		// Keeps periods so the untyped name parts stay separated. Identifier parts include
		// letters, digits, '_' and '$'.
		if (ch == '.' || Character.isJavaIdentifierPart(ch)) 
			return true;
		else
			return false;
	}
	
	public static void main( String[] args )
	{
		UserDataStorageFactory fac = new UserDataStorageFactory();
		UserFileDataStorageHandler ds;
		// The cast only holds when the factory setting names this class.
		ds = (UserFileDataStorageHandler)fac.createHandler();

		String uid = "cn=testuser,o=example org,c=us";
		
		TaggedData tdData = new TaggedData("MyData");
		tdData.addElementWithText("Foo", "This is a test");
		TaggedData tdData2 = new TaggedData("MoreData");
		tdData2.addElementWithText("Bar", "This is a test");
		
		try
		{		
			ds.writeData(uid, "ABC", tdData);
			ds.writeData(uid, "DEF", tdData2);
			tdData = (TaggedData) ds.readData(uid, "ABC");
			System.out.println(tdData.toString());
			tdData = (TaggedData) ds.readData(uid, "DEF");
			System.out.println(tdData.toString());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
