package com.valvatia.builders.webapp.psoft;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import psft.pt8.joa.CIPropertyInfoCollection;
import psft.pt8.joa.IObject;
import psft.pt8.joa.JOAException;

/**
 * A wrapper for an instance of a JOA Component Interface.
 *
 * @see IObject
 */
public class CompInterface {
	
	/**
	 * Shared by every no-argument invocation; with zero length there is nothing a caller could
	 * alter in it.
	 */
	private static final Object[] emptyArgs = new Object[0];
	
	/**
	 * The logger used for debugging/tracing. 
	 */
	private static final TracingLogger logger = TracingLogger.getInstance();

	/**
	 * The Component Interface that we're wrapping.
	 */	
	private IObject iObject;
	
	/**
	 * A list of property info for the keys used to perform a get operation. 
	 */	
	private List getKeyInfo;
	
	/**
	 * A list of property info for the keys used to perform a find operation. 
	 */	
	private List findKeyInfo;
	
	/**
	 * A list of property info for the properties that appear in the component interface. 
	 */	
	private List propertyInfo;
		
	/**
	 * The name of the get keys element, <tt>"GetKeys"</tt>. 
	 */	
	public static final String GETKEYS_ELEMENT_NAME = "GetKeys";
		
	/**
	 * The name of the find keys element, <tt>"FindKeys"</tt>. 
	 */	
	public static final String FINDKEYS_ELEMENT_NAME = "FindKeys";

	/**
	 * The name of the create keys element, <tt>"CreateKeys"</tt>. 
	 */	
	public static final String CREATEKEYS_ELEMENT_NAME = "CreateKeys";
	
	/**
	 * The name of the main detail element, <tt>"Detail"</tt>. 
	 */	
	public static final String DETAIL_ELEMENT_NAME = "Detail";

	/**
	 * The name of the wrapper for all search result elements, <tt>"SearchResults"</tt>. 
	 */	
	public static final String SEARCH_RESULTS_ELEMENT_NAME = "SearchResults";

	/**
	 * The name of the repeating results element for key-only search results, <tt>"FindKeys"</tt>. 
	 */	
	public static final String SEARCH_RESULTS_KEYS_ELEMENT_NAME = "FindKeys";

	/**
	 * The name of the repeating results element for full detail results, <tt>"Detail"</tt>. 
	 */	
	public static final String SEARCH_RESULTS_ALL_ELEMENT_NAME = "Detail";

	/**
	 * The name of the repeating results element for full detail, but top-level, results, <tt>"TopLevelDetail"</tt>. 
	 */	
	public static final String SEARCH_RESULTS_TOPLEVEL_ELEMENT_NAME = "TopLevelDetail";

	/**
	 * Maps behavior to known XML element names. 
	 */	
	private static final Map repeatElementNameMap = new HashMap();

	static {
		// Keys are lower-case "all", "keys" and "toplevel"; find lower-cases the behaviour before
		// looking it up, matching how it compares the behaviour ignoring case.
		repeatElementNameMap.put("all", SEARCH_RESULTS_ALL_ELEMENT_NAME);
		repeatElementNameMap.put("keys", SEARCH_RESULTS_KEYS_ELEMENT_NAME);
		repeatElementNameMap.put("toplevel", SEARCH_RESULTS_TOPLEVEL_ELEMENT_NAME);		
	}	

	/**
	 * A list of known properties that will be output for diagnostic purposes. 
	 */	
	static String[] infoNames = {
		"Name", "LabelLong", "LabelShort", "IsCollection", "Type",
		"Format", "Key", "Required", "Xlat", "Yesno", "Prompt"};

	/**
	 * A list of property info that is used only when displaying diagnostic information. 
	 */	
	static String[] infoExtra = {
		"RecordName", "FieldName", "OAType", "Length",
		"DecimalPosition", "IsReadOnly", "Altkey", "Listboxitem"};
	
	/**
	 * All three lists are read from the component interface at construction, so the get, find and
	 * property lists used later never change for this instance.
	 */
	public CompInterface(IObject iObject) {
		this.iObject = iObject;
		this.getKeyInfo = getPropertyInfo(iObject, "GetKeyInfoCollection");
		this.findKeyInfo = getPropertyInfo(iObject, "FindKeyInfoCollection");
		this.propertyInfo = getPropertyInfo(iObject, "PropertyInfoCollection");
	}
	
	/**
	 * A list that contains the get key property information for this component interface.
	 * 
	 * @return the list of get key fields [FieldInfo]; never null 
	 */
	
	public List getGetKeyInfo() {
		return this.getKeyInfo;
	}
	
	/**
	 * A list that contains the find key property information for this component interface.
	 * 
	 * @return the list of find key fields [FieldInfo]; never null 
	 */
	
	public List getFindKeyInfo() {
		return this.findKeyInfo;
	}
	
	/**
	 * A list that contains the property information for this component interface.
	 * 
	 * @return the list of properties for the component interface [FieldInfo]; never null 
	 */
	
	public List getPropertyInfo() {
		return this.propertyInfo;
	}

	/**
	 * Gets a property.
	 */
	
	public Object getProperty(String name) {
		try {
			return this.iObject.getProperty(name);
		} catch (JOAException e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * Sets a property.
	 */
	
	public void setProperty(String name, Object value) {
		try {
			this.iObject.setProperty(name, value);
			logger.write("Set CI property {0} to {1}.", name, value);
		} catch (JOAException e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * Returns a map keyed by property name for a list of [FieldInfo] objects.
	 */
	
	private static Map getPropertyInfoMap(List propertyInfoList) {
		// If two entries share a name, the later one wins.
		Map propertyInfoMap = new HashMap();
		if (propertyInfoList != null) {
			for (Iterator i = propertyInfoList.iterator(); i.hasNext();) {
				FieldInfo propertyInfo = (FieldInfo) i.next(); 
				propertyInfoMap.put(propertyInfo.getName(), propertyInfo);				
			}
		}
		return propertyInfoMap;
	}

	/**
	 * Gets the concatenated key values from an XML element corresponding to the given object item.
	 */
	
	private static String getKeys(IXml xmlRow, List propertyInfoList) {
		// Only key fields contribute, in list order; for keys EMPLID=123 and SEQ=1 the result is
		// "[123][1]". With no key fields every row yields "", so all rows share one key.
		StringBuffer parameters = new StringBuffer();
		if (xmlRow != null && propertyInfoList != null) {
			for (int i = 0; i < propertyInfoList.size(); i++) {
				FieldInfo propertyInfo = (FieldInfo) propertyInfoList.get(i); 
				if (propertyInfo.isKey()) {
					String keyValue = xmlRow.getText(propertyInfo.getName());
					parameters.append("[").append(keyValue).append("]");
				}
			}
		}
		return parameters.toString();
	}
		
	/**
	 * Gets the concatenated key values from a component interface item.
	 */
	
	private static String getKeys(IObject ciCollection, List propertyInfoList)
		throws JOAException {
			
		StringBuffer parameters = new StringBuffer();
		if (ciCollection != null && propertyInfoList != null) {
			for (int i = 0; i < propertyInfoList.size(); i++) {
				FieldInfo propertyInfo = (FieldInfo) propertyInfoList.get(i); 
				if (propertyInfo.isKey()) {
					// This must render the same text as the XML key read by the other getKeys, or
					// an existing row never matches and is treated as new.
					String keyValue = ciCollection.getProperty(propertyInfo.getName()).toString();
					parameters.append("[").append(keyValue).append("]");
				}
			}
		}
		return parameters.toString();
	}
	
	/**
	 * Returns true if the string property value is different than the given object.
	 */
	
	private static boolean propertyChanged(String newValue, Object oldValue) {
		
		// If they're both null, then obviously it hasn't been changed.
		
		if (newValue == null && oldValue == null) {
			// A null new value against a non-null old value falls through every test and counts as
			// a change.
			return false;
		}
		
		// If the new value equals (using the string property) the old value, then 
		// it hasn't been changed.
		
		if (newValue != null
				&& newValue.equals(oldValue)) {
			return false;
		}
		
		// If the string form of the old value equals the new value, it hasn't been changed either. 
		
		if (oldValue != null
				&& oldValue.toString().equals(newValue)) {
			// Comparing by string form means text "5" against a stored Long 5 is not a change, so
			// no set is issued.
			return false;
		}
				
		// Otherwise assume that it's changed.
		
		return true;				
	}
		
	/**
	 * Gets a map keyed by a concatenated list of key values corresponding to every item in the given
	 * component interface collection.
	 */
	
	private static Map getKeysMap(IObject ciProperty, List childPropertyInfoList)
		throws JOAException {
		
		Map keysMap = new HashMap();
		if (ciProperty != null && childPropertyInfoList != null) {
			// Items are addressed by Long indexes 0 to Count - 1.
			long count = ((Long) ciProperty.getProperty("Count")).longValue();
			Object itemParameters[] = new Object[1];
			for (long i = 0; i < count; i++) {	
				itemParameters[0] = new Long(i);
				IObject childCICollection = (IObject) ciProperty.invokeMethod("Item", itemParameters);
				String mapKey = getKeys(childCICollection, childPropertyInfoList);
				// Rows whose keys repeat collapse to the last one read; only that row can be
				// matched or deleted through this map.
				keysMap.put(mapKey, childCICollection);
			}
		}
		return keysMap;
	}	

	/**
	 * Retrieves the value of a property on a component interface collection. Exceptions are ignored if
	 * they occur.
	 */
	
	private static Object safeGetProperty(IObject ciCollection, String name, Object defaultValue) {
		// Any failure to read, or a null collection or name, yields defaultValue instead of an
		// exception.
		Object value = defaultValue;
		try {
			if (ciCollection != null && name != null) {
				value = ciCollection.getProperty(name);
			}
		} catch (IndexOutOfBoundsException e) {
			// Can't get properties on an empty collection.
		} catch (JOAException e) {
			// Doesn't matter if something doesn't exist or whatever.
		}
		return value;
	}
	
	/**
	 * Sets properties on a component interface collection by using data in an XML element.
	 */
	
	private static void setProperties(IXml properties, IObject ciCollection, List propertyInfoList,
		boolean addNewRows, boolean deleteOldRows)
		throws JOAException {
			
		if (properties != null && ciCollection != null && propertyInfoList != null) {
			
			// The map lets each XML child element be checked against the known properties by name.
			Map propertyInfoMap = getPropertyInfoMap(propertyInfoList);
			
			// Go through every property that has been specified in XML, retrieve the property information
			// from the given list based on the property name, and then apply the value to the component
			// interface.
			
			for (Iterator i = properties.getChildren().iterator(); i.hasNext();) {
					
				IXml childProperty = (IXml) i.next();
				String propertyName = childProperty.getName();
				FieldInfo propertyInfo = (FieldInfo) propertyInfoMap.get(propertyName);
				
				// Each child pushes a logging context that is popped at the end of its iteration.
				logger.pushContext(propertyName);
				try {
	
				// Every XML element must name a known property; an unknown name stops the whole
				// update.
				if (propertyInfo == null) {
					String message = PeopleSoftMessages.getString("CompInterface.AttemptedToSetUnknownProperty");
					throw new WebAppRuntimeException(StringUtil.printf(message, propertyName));
				} 
				
				if (propertyInfo.isCollection()) {
					
					// The property is a collection; each child element in the XML is a row.
					
					IObject ciProperty = (IObject) ciCollection.getProperty(propertyName);
					List childPropertyInfo = propertyInfo.getChildFieldInfo(); 
					
					// Build a map of the items in the collection based on the "key" value.
					
					Map keysMap = getKeysMap(ciProperty, childPropertyInfo);

					// Go through each row in the XML and find the matching collection object. If there isn't
					// a matching one, then we may add it (insert a row) or skip it.
					
					for (Iterator j = childProperty.getChildren().iterator(); j.hasNext();) {
						IXml xmlRow = (IXml) j.next();
						String rowKey = getKeys(xmlRow, childPropertyInfo);
						// Removing the match leaves in keysMap only the existing rows that no XML
						// row names, which are the deletion candidates below. A second XML row
						// with the same key finds nothing and goes down the insertion path.
						IObject childCICollection = (IObject) keysMap.remove(rowKey);
						if (childCICollection == null) {
							if (addNewRows) {
								long count = ((Long) ciProperty.getProperty("Count")).longValue();
								// The index passed is Count - 1; with three rows it is 2.
								Object[] parameters = new Object[] {new Long(count - 1)};
								IObject newRow = (IObject) ciProperty.invokeMethod("InsertItem", parameters);
								logger.write("Beginning insertion of row with key {0}.", rowKey);
								// A freshly inserted row has no old child rows, so deletion is
								// always off for its nested collections.
								setProperties(xmlRow, newRow, childPropertyInfo, addNewRows, false);
								logger.write("Completed insertion of row with key {0}.", rowKey);
							} else {
								logger.write("Skipping insertion of row with key {0}.", rowKey);
							}
						} else {
							logger.write("Beginning update of row with key {0}.", rowKey);
							setProperties(xmlRow, childCICollection, childPropertyInfo, addNewRows, deleteOldRows);
							logger.write("Completed update of row with key {0}.", rowKey);							
						}						
					}
					
					// If there are any items left over in the collection, we may want to delete them. 
		
					if (keysMap.size() > 0) {
						if (deleteOldRows) {
							long count = ((Long) ciProperty.getProperty("Count")).longValue();
							// Walking from the last index down means deleting a row never shifts
							// the index of a row still to be visited.
							for (long j = count - 1; j >= 0; j--) {	
								Object parameters[] = new Object[] {new Long(j)};
								IObject oldRow = (IObject) ciProperty.invokeMethod("Item", parameters);
								String rowKey = getKeys(oldRow, childPropertyInfo);
								if (keysMap.containsKey(rowKey)) {
									// Removing the key first ensures at most one row is deleted
									// per leftover key.
									keysMap.remove(rowKey);
									Boolean wasDeleted = (Boolean) ciProperty.invokeMethod("DeleteItem", parameters);
									// A false result from DeleteItem aborts the update with an
									// error naming the index and collection.
									if (!wasDeleted.booleanValue()) {
										String message = PeopleSoftMessages.getString("CompInterface.CouldNotDeleteRow");
										throw new WebAppRuntimeException(StringUtil.printf(message, Long.toString(j), propertyName));
									} else {
										logger.write("Deleted row with key {0} at index {1}.", rowKey, parameters[0]);
									}
								}
							}
						} else {
							logger.write("Skipping deletion of old rows.");
						}
					}														
					
				} else {
					
					// The property has a discrete value, so the XML element must not contain child elements.
					
					if (childProperty.getFirstChildElement() != null) {
						String message = PeopleSoftMessages.getString("CompInterface.AttemptedToSetDiscreet");
						throw new WebAppRuntimeException(StringUtil.printf(message, propertyName, childProperty.toString()));
					}					
					
					// Get the old value of the property so that the property is only set if it really changed.
					
					Object oldValue = CompInterface.safeGetProperty(ciCollection, propertyName, null);
					String newValue = childProperty.getText();
					
					// Set the property if it's changed.
					
					if (propertyChanged(newValue, oldValue)) {
						logger.write("Property {0} has this field info: {1}.", propertyName, propertyInfo);
						logger.write("Updating property {0} to {1}; the old value was {2}.", propertyName, newValue, oldValue);						
						// Values are always set as the XML text string, whatever the property's
						// type.
						ciCollection.setProperty(propertyName, newValue);
					}							
					
				}
				
				} finally {
					logger.popContext();
				}
			}
		}		
	}	

	/**
	 * Sets properties on a component interface collection by using data in an XML element.
	 */
	
	public void setProperties(IXml properties, boolean addNewRows, boolean deleteOldRows) {
		try {
			logger.pushContext("setProperties");
			// Top-level calls start from this instance's full property list; nested collections
			// recurse with their child field info.
			setProperties(properties, this.iObject, this.propertyInfo, addNewRows, deleteOldRows);
		} catch (JOAException e) {
			throw new WrappedException(e);
		} finally {
			logger.popContext();
		}
	}	
	
	/**
	 * Retrieves a single instance using the given get keys and returns an IXml structure containing
	 * every property and collection in the component interface, or null if the get failed.
	 */
	
	public IXml get(IXml getKeys) {
		
		try {
			
			// Set the get keys.
			
			for (IXml child = getKeys.getFirstChildElement(); child != null; 
				child = child.getNextSiblingElement()) {
				String name = child.getName();
				String value = child.getText();
				this.setProperty(name, value);
			}
			
			// Invoke the Get() method on the component.
			
			IXml results = null;
			
			// A false result from Get returns null, not an empty element.
			if (invokeBooleanMethod("Get", emptyArgs)) {
				
				// Add all the results if the get was successful!
				
				results = XmlUtil.create(DETAIL_ELEMENT_NAME);
				// Passing true includes every collection, recursively.
				getPropertyData(this.propertyInfo, results, this.iObject, true);
			}
			
			// Return the data we got.
			
			return results;

		} catch (JOAException e) {
			throw new WrappedException(e);
		}
		
	}

	/**
	 * Recursively extracts property data and writes it to an IXml structure for the given IObject
	 * and property information.
	 * 
	 * <p>
	 * Collection properties are only included (recursively) if the includeAll parameter is true.
	 * </p>
	 * 
	 * @param propertyInfo a list of [FieldInfo] for the properties to return
	 * @param data the IXml structure to hold the results
	 * @param object the component interface containing the data
	 * @param includeAll should collection properties be returned as well?
	 * @throws JOAException
	 */

	private static void getPropertyData(List propertyInfo, IXml data,
		IObject object, boolean includeAll) throws JOAException {

		for (Iterator iter = propertyInfo.iterator(); iter.hasNext();) {
			FieldInfo fi = (FieldInfo) iter.next();
			String name = fi.getName();
			Object value = object.getProperty(name);
			// A property whose value is null produces no element at all, not an empty one.
			if (value != null) { 
				if (!fi.isCollection()) {				
					data.addChildWithText(name, value.toString());						
				} else if (includeAll) {
					IObject child = (IObject) value;
					IXml childData = data.addChildElement(name);
					int count = (int) ((Long) child.getProperty("Count"))
							.longValue();
					for (int i = 0; i < count; i++) {
						// Each item of the collection becomes one row element named by the field
						// info's row name, in index order.
						IXml row = childData.addChildElement(fi.getRowName());
						Object[] args = new Object[1];
						args[0] = new Long(i);
						IObject item = (IObject) child.invokeMethod("Item",
								args);
						getPropertyData(fi.getChildFieldInfo(), row, item,
								includeAll);
					}
				}
			}
		}
	}
	
	/**
	 * Creates a new instance in the component interface using the given values.
	 * The save operation must be performed to write this object to the data store.
	 */

	public boolean create(IXml createKeys) {
		
		// Set the create keys.
		
		for (IXml child = createKeys.getFirstChildElement(); child != null; 
				child = child.getNextSiblingElement()) {
			// Create keys are set as properties in element order before Create is invoked.
			String name = child.getName();
			String value = child.getText();
			this.setProperty(name, value);
		}
		
		// Invoke the Create() method on the component.
		
		return this.invokeBooleanMethod("Create", emptyArgs);
	}	
	
	/**
	 * Saves the data in the component interface. 
	 */
	
	public boolean save() {
		
		Object[] args = new Object[0];
		
		return this.invokeBooleanMethod("Save", args);
	}	
	
	/**
	 * Cancels any changes to the component interface instance. 
	 */
	
	public boolean cancel() {
		
		return this.invokeBooleanMethod("Cancel", emptyArgs);
		
	}
	
	/**
	 * Finds one or more instances using the given find keys and returns an IXml structure 
	 * containing the found keys, optionally additional property data, and optionally get key data.
	 */
	
	public IXml find(IXml findKeys, String findBehavior, List getKeysList) {
		
		// The result root is always created, so a find with no matches returns an empty
		// SearchResults element.
		IXml results = XmlUtil.create(SEARCH_RESULTS_ELEMENT_NAME);
		// Null when findBehavior is not one of the three mapped names.
		String repeatElementName = (String) CompInterface.repeatElementNameMap.get(
			findBehavior == null ? null : findBehavior.toLowerCase(Locale.ENGLISH));
		
		try {
			
			// Set the find keys.
			
			for (IXml child = findKeys.getFirstChildElement(); child != null; 
				child = child.getNextSiblingElement()) {
				String name = child.getName();
				String value = child.getText();
				this.setProperty(name, value);
			}
			
			// Invoke the Find() method on the component.
			
			IObject findResult = invokeIObjectMethod("Find", emptyArgs);
			
			// Add all the results.
			
			int count = (int) ((Long) findResult.getProperty("Count")).longValue();
			for (int i = 0; i < count; i++) {
				
				IXml row = results.addChildElement(repeatElementName);
				// KeyIndex records the position in the find result, starting at 0.
				row.setAttribute("KeyIndex", String.valueOf(i));				
				Object[] args = new Object[] {new Long(i)};
				IObject ci = (IObject) findResult.invokeMethod("Item", args);
				
				// Add property data to the row if possible.

				if ("all".equalsIgnoreCase(findBehavior)) {
					// Get is invoked on the found item before its properties are read; the boolean
					// it returns is not checked.
					ci.invokeMethod("Get", emptyArgs);
					getPropertyData(this.propertyInfo, row, ci, true);
				} else if ("keys".equalsIgnoreCase(findBehavior)) {
					// Only the find key values are written for this behaviour, with no Get call.
					getPropertyData(this.findKeyInfo, row, ci, false);
				} else if ("toplevel".equalsIgnoreCase(findBehavior)) {
					ci.invokeMethod("Get", emptyArgs);
					// Same as "all" but nested collections are left out.
					getPropertyData(this.propertyInfo, row, ci, false);
				}
				
				// Add get keys data to the row if possible.
				
				if (getKeysList != null && this.getKeyInfo.size() > 0) {
					IXml getKeyXml = XmlUtil.create(GETKEYS_ELEMENT_NAME);
					getPropertyData(this.getKeyInfo, getKeyXml, ci, true);
					getKeysList.add(getKeyXml);
				}
					
			}
			
			return results;
		
		} catch (JOAException e) {
			throw new WrappedException(e);
		}		
	}
	
	/**
	 * A convenience method to make sure that a return value is a boolean. If the value is not a 
	 * boolean, or an exception occurs, then an exception is thrown.
	 */

	public boolean invokeBooleanMethod(String methodName, Object[] arguments) { 
		Object result = null;
		try {
			logger.write("Invoking CI method {0} with arguments {1}.", methodName, arguments);
				result = this.iObject.invokeMethod(methodName, arguments);
			logger.write("Method result is {0}.", result);
			// Only a result that is not a Boolean reaches the ClassCastException handler, which
			// reports the method name and the result's class.
			return ((Boolean) result).booleanValue();
		} catch (ClassCastException e) { 
			String message = PeopleSoftMessages.getString("CompInterface.MethodResultIsNotBoolean"); 
			throw new WrappedException(e, StringUtil.printf(message, methodName, result.getClass().getName()));
		} catch (JOAException e) {
			throw new WrappedException(e);
		}		
	}

	/**
	 * A convenience method to make sure that a return value is an IObject. If the value is not an 
	 * IObject, or an exception occurs, then an exception is thrown.
	 */

	public IObject invokeIObjectMethod(String methodName, Object[] arguments) { 
		Object result = null;
		try {
			logger.write("Invoking CI method {0} with arguments {1}.", methodName, arguments);
				result = this.iObject.invokeMethod(methodName, arguments);
			logger.write("Method result is {0}.", result);
			// A null result is returned as null; any other non-IObject result raises the wrapped
			// cast error.
			return (IObject) result;
		} catch (ClassCastException e) { 
			String message = PeopleSoftMessages.getString("CompInterface.MethodResultIsNotIObject"); 
			throw new WrappedException(e, StringUtil.printf(message, methodName, result.getClass().getName()));
		} catch (JOAException e) {
			throw new WrappedException(e);
		}		
	}
	
	/**
	 * A convenience method to invoke a method on the component interface and return its result.
	 * If an exception occurs, then it is wrapped and thrown.
	 */

	public Object invokeMethod(String methodName, Object[] arguments) { 
		Object result = null;
		try {
			logger.write("Invoking CI method {0} with arguments {1}.", methodName, arguments);
				result = this.iObject.invokeMethod(methodName, arguments);
			logger.write("Method result is {0}.", result);
			return result;
		} catch (JOAException e) {
			throw new WrappedException(e);
		}		
	}
	
	/**
	 * A diagnostic algorithm used to show the table and type structure for a component interface.
	 */

	public void showMetaData() {
		try {
			System.out.println("Component Name: " + this.iObject.getProperty("ComponentName"));
			System.out.println("PropertyInfoCollection");
			CIPropertyInfoCollection collection = (CIPropertyInfoCollection) this.iObject.getProperty("PropertyInfoCollection");
			showPropertyInfoCollection(collection);
			System.out.println("FindKeyInfoCollection");
			collection = (CIPropertyInfoCollection) this.iObject.getProperty("FindKeyInfoCollection");
			showPropertyInfoCollection(collection);
			System.out.println("GetKeyInfoCollection");
			collection = (CIPropertyInfoCollection) this.iObject.getProperty("GetKeyInfoCollection");
			showPropertyInfoCollection(collection);
			System.out.println("CreateKeyInfoCollection"); 
			collection = (CIPropertyInfoCollection) this.iObject.getProperty("CreateKeyInfoCollection");
			showPropertyInfoCollection(collection);
		} catch (JOAException e) {
			throw new WrappedException(e);
		}
	}
	
	/**
	 * A convenience method to return a list of property names for a given CI collection name.
	 */
		
	private List getPropertyNames(IObject object, String collectionName) { 
		List list = new ArrayList();
		try {
			CIPropertyInfoCollection collection = (CIPropertyInfoCollection) object.getProperty(collectionName);
			// Items whose Name is null are left out.
			for (int i = 0; i < collection.getCount(); i++ ) {
				IObject info = collection.item(i);
				Object prop = info.getProperty("Name");
				if ( prop != null )
					list.add(prop.toString());				
			}
		} catch (JOAException e) {
			throw new WrappedException(e);
		}
		return list;
	}

	/**
	 * A convenience method to return a list of property info for a given CI component and collection name.
	 */
		
	private List getPropertyInfo(IObject object, String collectionName) { 
		List list = new ArrayList();
		try {
			// Recursive: a collection field reads its children from its own info item's
			// PropertyInfoCollection.
			CIPropertyInfoCollection collection = (CIPropertyInfoCollection) object.getProperty(collectionName);
			for (int i = 0; i < collection.getCount(); i++ ) {
				IObject info = collection.item(i);
				FieldInfo fi = new FieldInfo();
				Object prop = info.getProperty("Name");
				// An item with no Name is skipped, so it never appears in the list at all.
				if ( prop != null ) {
					fi.setName(prop.toString());
					prop = info.getProperty("Type");
					if ( prop != null )
						fi.setType(Integer.parseInt(prop.toString()));
					prop = info.getProperty("Required");
					if ( prop != null )
						fi.setRequired(Boolean.valueOf(prop.toString()));
					prop = info.getProperty("LabelShort");
					if ( prop != null )
						fi.setShortLabel(prop.toString());
					prop = info.getProperty("LabelLong");
					if ( prop != null )
						fi.setLongLabel(prop.toString());
					// IsCollection must be present on every item, and only the exact string "true"
					// counts as a collection.
					boolean isCollection = info.getProperty("IsCollection").toString().equals("true");
					fi.setCollection(isCollection);
					if (isCollection) {
						// Collections never count as keys, so they never contribute to a row's key
						// string.
						fi.setKey(false);
						fi.setChildFieldInfo(getPropertyInfo(info, "PropertyInfoCollection"));
					} else {					
						prop = info.getProperty("Key");
						if ( prop != null )
							fi.setKey(Boolean.valueOf(prop.toString()));
					}
					list.add(fi);
				}
			}
		} catch (JOAException e) {
			throw new WrappedException(e);
		}
		return list;
	}
	
	/**
	 * A diagnostic algorithm that shows the known properties of the given collection and of every item in it. 
	 */
	
	private void showPropertyInfoCollection(CIPropertyInfoCollection collection)
		throws JOAException {
		
		System.out.println("=====================================");
		System.out.println("*** " + collection.getNamespaceName());
		// A property that cannot be read on the collection itself is skipped silently.
		for (int i = 0;	i < infoNames.length; i++) {
			try {
				String name = infoNames[i];
				Object prop = collection.getProperty(name);
				System.out.println("****" + name + ": " + prop);
			} catch (Exception e) { }
		}

		for (int i = 0; i < collection.getCount(); i++) {
			IObject info = collection.item(i);				
			showPropertyInfo(info);
		}
	}	

	/**
	 * A diagnostic algorithm that shows the known properties of a property info item (recursively). 
	 */
	
	public void showPropertyInfo(IObject info)
		throws JOAException {

		// Unlike the collection level, a failure to read any info property here ends the whole
		// dump.
		boolean isCollection = info.getProperty("IsCollection").toString().equals("true");
					
		for (int i = 0; i < infoNames.length; i++) {
			String name = infoNames[i];
			Object prop = info.getProperty(name);
			System.out.println("" + name + ": " + prop);
		}		

		if (isCollection) {
			showPropertyInfoCollection((CIPropertyInfoCollection) info.getProperty("PropertyInfoCollection"));
		}			
	}
	
}
