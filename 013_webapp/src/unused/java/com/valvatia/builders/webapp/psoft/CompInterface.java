/*
 * Wraps a component interface object reached through the JOA library and moves data between it and
 * IXml trees. The constructor reads three metadata collections into lists of FieldInfo, and those
 * lists steer every later copy in either direction. get, create and find first write each child
 * element of the incoming XML as a property by name, then invoke the matching named method on the
 * object. setProperties walks incoming XML against the metadata, writing only changed scalar
 * values and matching collection rows by bracketed key strings to update, insert or delete them.
 * Every JOAException is rethrown as the unchecked WrappedException.
 */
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
import java.util.Map;
import java.util.ResourceBundle;

import psft.pt8.joa.CIPropertyInfoCollection;
import psft.pt8.joa.IObject;
import psft.pt8.joa.JOAException;

public class CompInterface
{
	/**
	 * Message templates keyed "CompInterface.*" come from this bundle; it loads during class
	 * initialisation, so a missing bundle makes the class itself fail to load.
	 */
	private final static String BUNDLE_NAME =
		"com.valvatia.builders.webapp.psoft.package";
	private final static ResourceBundle resourceBundle =
		ResourceBundle.getBundle(BUNDLE_NAME);
	/**
	 * Shared argument array for the calls to Get, Create, Find and the nested Get that take no
	 * arguments.
	 */
	private final static Object[] emptyArgs = new Object[0];

	/**
	 * Each list is filled once in the constructor. getKeyInfo feeds the GetKeys trees built by
	 * find, findKeyInfo feeds find's "keys" mode, and propertyInfo drives get, setProperties and
	 * the other find modes.
	 */
	private IObject iObject;
	private List getKeyInfo;
	private List findKeyInfo;
	private List propertyInfo;

	public final static String GETKEYS_ELEMENT_NAME = "GetKeys";
	public final static String FINDKEYS_ELEMENT_NAME = "FindKeys";
	public final static String CREATEKEYS_ELEMENT_NAME = "CreateKeys";

	public final static String DETAIL_ELEMENT_NAME = "Detail";

	public final static String SEARCH_RESULTS_ELEMENT_NAME = "SearchResults";
	public final static String SEARCH_RESULTS_KEYS_ELEMENT_NAME = "FindKeys";

	public final static String SEARCH_RESULTS_ALL_ELEMENT_NAME = "Detail";
	public final static String SEARCH_RESULTS_TOPLEVEL_ELEMENT_NAME =
		"TopLevelDetail";

	/**
	 * Keyed by the lower-cased find behaviour and giving the element name used for each result
	 * row.
	 */
	private static final java.util.Map repeatElementNameMap;
	static
	{
		repeatElementNameMap = new java.util.HashMap();

		repeatElementNameMap.put(
			"all",
			SEARCH_RESULTS_ALL_ELEMENT_NAME);
		repeatElementNameMap.put(
			"keys",
			SEARCH_RESULTS_KEYS_ELEMENT_NAME);
		repeatElementNameMap.put(
			"toplevel",
			SEARCH_RESULTS_TOPLEVEL_ELEMENT_NAME);
	}

	/**
	 * Makes three reads from the object at construction; a metadata entry with no Name is dropped,
	 * and any JOA failure surfaces as WrappedException.
	 */
	public CompInterface(IObject iObject)
	{
		this.iObject = iObject;
		getKeyInfo = getPropertyInfo(iObject, "GetKeyInfoCollection");
		findKeyInfo = getPropertyInfo(iObject, "FindKeyInfoCollection");
		propertyInfo = getPropertyInfo(iObject, "PropertyInfoCollection");
	}

	public List getGetKeyInfo()
	{
		return getKeyInfo;
	}

	public List getFindKeyInfo()
	{
		return findKeyInfo;
	}

	public List getPropertyInfo()
	{
		return propertyInfo;
	}

	public Object getProperty(String name)
	{
		try
		{
			return iObject.getProperty(name);
		} catch (JOAException e)
		{
			throw new WrappedException(e);
		}
	}

	public void setProperty(String name, Object value)
	{
		try
		{
			iObject.setProperty(name, value);
		} catch (JOAException e)
		{
			throw new WrappedException(e);
		}
	}

	// Maps property names to their FieldInfo.

	private static Map getPropertyInfoMap(List propertyInfoList)
	{
		Map propertyInfoMap = new HashMap();
		if (propertyInfoList != null)
		{
			Iterator i = propertyInfoList.iterator();
			while (i.hasNext())
			{
				FieldInfo propertyInfo = (FieldInfo) i.next();
				propertyInfoMap.put(propertyInfo.getName(), propertyInfo);
			}
			return propertyInfoMap;
		}
		return propertyInfoMap;
	}

	// Returns the key fields for an Xml record. Keys are determined by
	// inspecting a list of keys for the component

	private static String getKeys(IXml xmlRow, List propertyInfoList)
	{
		StringBuffer parameters = new StringBuffer();
		if (xmlRow != null && propertyInfoList != null)
		{
			for (int i = 0; i < propertyInfoList.size(); i++)
			{
				FieldInfo propertyInfo = (FieldInfo) propertyInfoList.get(i);
				//do it for keys only
				if (propertyInfo.isKey())
				{
					String keyValue = xmlRow.getText(propertyInfo.getName());
					parameters.append("[").append(keyValue).append("]");
				}
			}
		}
		return parameters.toString();
	}

	// Returns the key fields for an IObject record. Keys are determined by
	// inspecting a list of keys for the component

	private static String getKeys(IObject ciCollection, List propertyInfoList)
		throws JOAException
	{
		StringBuffer parameters = new StringBuffer();
		if (ciCollection != null && propertyInfoList != null)
			for (int i = 0; i < propertyInfoList.size(); i++)
			{
				FieldInfo propertyInfo = (FieldInfo) propertyInfoList.get(i);
				//do it for keys only
				if (propertyInfo.isKey())
				{
					String keyValue =
						ciCollection.getProperty(propertyInfo.getName()).toString();
					parameters.append("[").append(keyValue).append("]");
				}
			}
		return parameters.toString();
	}

	/**
	 * Values are compared as strings, so an old Integer 5 and a new "5" count as unchanged and no
	 * write is made.
	 */
	private static boolean propertyChanged(String newValue, Object oldValue)
	{
		// Check for previously null
		if (newValue == null && oldValue == null)
			return false;

		// Check for newValue equals oldValue.
		if (newValue != null && newValue.equals(oldValue))
			return false;

		// Check for oldValue != null with equal String values.
		if (oldValue != null && oldValue.toString().equals(newValue))
			return false;

		// At this point we have opposite values (null and not null), or we have
		// unequal but non-null values.
		return true;
	}

	// Create a hash map of keys to IObjects

	private static Map getKeysMap(IObject ciProperty, List childPropertyInfoList)
		throws JOAException
	{
		Map keysMap = new HashMap();
		if (ciProperty != null && childPropertyInfoList != null)
		{
			long count = ((Long) ciProperty.getProperty("Count")).longValue();
			Object[] itemParameters = new Object[1];
			for (long i = 0; i < count; i++)
			{
				itemParameters[0] = new Long(i);
				IObject childCICollection =
					(IObject) ciProperty.invokeMethod("Item", itemParameters);
				String mapKey = getKeys(childCICollection, childPropertyInfoList);
				keysMap.put(mapKey, childCICollection);
			}
			return keysMap;
		}
		return keysMap;
	}

	// Used to get the current value of a property for comparison to the
	// incoming value

	private static Object safeGetProperty(
		IObject ciCollection,
		String name,
		Object defaultValue)
	{
		Object value = defaultValue;
		try
		{
			if (ciCollection != null && name != null)
				value = ciCollection.getProperty(name);
		} catch (IndexOutOfBoundsException e)
		{

		} catch (JOAException e)
		{

		}
		return value;
	}

	/**
	 * Recursive: each child element of properties names one property of ciCollection. An unknown
	 * name raises WebAppRuntimeException. A collection property pairs XML rows with existing rows
	 * by key string, updates the pairs, inserts unmatched XML rows when addNewRows is set, and
	 * deletes unmatched existing rows when deleteOldRows is set. A scalar property is written only
	 * when propertyChanged reports a difference.
	 */
	private static void setProperties(
		IXml properties,
		IObject ciCollection,
		List propertyInfoList,
		boolean addNewRows,
		boolean deleteOldRows)
		throws JOAException
	{
		if (properties != null && ciCollection != null && propertyInfoList != null)
		{
			Map propertyInfoMap = getPropertyInfoMap(propertyInfoList);
			Iterator i = properties.getChildren().iterator();
			while (i.hasNext())
			{
				IXml childProperty = (IXml) i.next();
				String propertyName = childProperty.getName();

				FieldInfo propertyInfo =
					(FieldInfo) propertyInfoMap.get(propertyName);
				if (propertyInfo == null)
				{
					String message =
						resourceBundle.getString(
							"CompInterface.AttemptedToSetUnknownProperty");
					throw new WebAppRuntimeException(
						StringUtil.printf(message, propertyName));
				}

				if (propertyInfo.isCollection())
				{
					IObject ciProperty =
						(IObject) ciCollection.getProperty(propertyName);
					List childPropertyInfo = propertyInfo.getChildFieldInfo();
					// Entries are removed as XML rows claim them, so whatever remains afterwards
					// is the set of existing rows that no XML row mentioned.
					Map keysMap = getKeysMap(ciProperty, childPropertyInfo);
					// Add new rows and update existing ones
					Iterator j = childProperty.getChildren().iterator();
					while (j.hasNext())
					{
						IXml xmlRow = (IXml) j.next();
						IObject childCICollection =
							(IObject) keysMap.remove(
								getKeys(xmlRow, childPropertyInfo));

						// Null means no existing row carries this row's key string.
						if (childCICollection == null)
						{
							if (addNewRows)
							{
								// Row does not exist
								long count =
									((Long) ciProperty.getProperty("Count")).longValue();
								// Passes the index of the last existing row; with an empty
								// collection Count is 0 and the index passed is -1.
								Object[] parameters = { new Long(count - 1)};
								IObject newRow =
									(
										IObject) ciProperty.invokeMethod(
											"InsertItem",
											parameters);
								// Deletion is turned off inside a newly inserted row.
								setProperties(
									xmlRow,
									newRow,
									childPropertyInfo,
									addNewRows,
									false);
							}
						} else
						{
							setProperties(
								xmlRow,
								childCICollection,
								childPropertyInfo,
								addNewRows,
								deleteOldRows);
						}
					} // Next childItem

					// Delete any rows that are not in incoming XML
					if (keysMap.size() > 0 && deleteOldRows)
					{
						long count =
							((Long) ciProperty.getProperty("Count")).longValue();
						// Deleting a row shifts the rows after it down by one. Walking from the
						// end keeps the indexes of rows not yet visited valid: with Count 3,
						// deleting index 2 leaves indexes 1 and 0 unchanged.
						for (long rowIndex = count - 1;
							rowIndex >= 0;
							rowIndex--) // Walk the row  backwards to delete 
						{

							Object[] parameters = { new Long(rowIndex)};
							IObject oldRow =
								(IObject) ciProperty.invokeMethod("Item", parameters);
							String rowKey = getKeys(oldRow, childPropertyInfo);
							if (keysMap.containsKey(rowKey))
							{
								// Removing the key means a second row further up with the same key
								// string is kept, so at most one row is deleted per leftover key.
								keysMap.remove(rowKey);
								Boolean wasDeleted =
									(
										Boolean) ciProperty.invokeMethod(
											"DeleteItem",
											parameters);
								// DeleteItem reports failure as false rather than throwing; the
								// message names the row index and the collection property.
								if (!wasDeleted.booleanValue())
								{
									String message =
										resourceBundle.getString(
											"CompInterface.CouldNotDeleteRow");
									throw new WebAppRuntimeException(
										StringUtil.printf(
											message,
											Long.toString(rowIndex),
											propertyName));
								}
							}
						} // End Next Row
					} // keysMap.size() > 0
				} else
				{
					// not collection
					if (childProperty.getFirstChildElement() != null)
					{
						// A scalar property given nested elements is rejected, and the element's
						// text form is included in the message.
						String message =
							resourceBundle.getString("CompInterface.AttemptedToSetDiscreet");
						throw new WebAppRuntimeException(
							StringUtil.printf(
								message,
								propertyName,
								childProperty.toString()));
					} else
					{
						Object oldValue =
							safeGetProperty(ciCollection, propertyName, null);
						String newValue = childProperty.getText();
						if (propertyChanged(newValue, oldValue))
						{
							ciCollection.setProperty(propertyName, newValue);
						}
					}
				}
			} // next CI Property
		}
	}

	/**
	 * Applies a whole XML tree to this object, using its top-level property metadata as the
	 * starting point of the recursion.
	 */
	public void setProperties(
		IXml properties,
		boolean addNewRows,
		boolean deleteOldRows)
	{
		try
		{
			setProperties(properties, iObject, propertyInfo, addNewRows, deleteOldRows);
		} catch (JOAException e)
		{
			throw new WrappedException(e);
		}
	}

	// Sets the given key properties and returns the detail if Get succeeds,
	// otherwise null.

	public IXml get(IXml getKeys)
	{
		try
		{
			for (IXml child = getKeys.getFirstChildElement();
				child != null;
				child = child.getNextSiblingElement())
			{
				String name = child.getName();
				String value = child.getText();
				setProperty(name, value);
			}

			IXml results = null;
			if (invokeBooleanMethod("Get", emptyArgs))
			{
				results = XmlUtil.create(DETAIL_ELEMENT_NAME);
				getPropertyData(propertyInfo, results, iObject, true);
			}
			return results;
		} catch (JOAException e)
		{
			throw new WrappedException(e);
		}
	}

	/**
	 * Copies properties named in the metadata from object into data; null values are skipped.
	 * Scalars become text children. Collections are copied only when includeAll is set, as one
	 * element holding a child per row named by getRowName, each filled recursively, so two rows
	 * give <name><row/><row/></name>.
	 */
	private static void getPropertyData(
		List propertyInfo,
		IXml data,
		IObject object,
		boolean includeAll)
		throws JOAException
	{
		Iterator iter = propertyInfo.iterator();
		while (iter.hasNext())
		{
			FieldInfo fi = (FieldInfo) iter.next();
			String name = fi.getName();
			Object value = object.getProperty(name);
			if (value != null)
			{
				if (!fi.isCollection())
				{
					data.addChildWithText(name, value.toString());
				} else if (includeAll)
				{
					IObject child = (IObject) value;
					IXml childData = data.addChildElement(name);
					int count = (int) ((Long) child.getProperty("Count")).longValue();
					for (int i = 0; i < count; i++)
					{
						IXml row = childData.addChildElement(fi.getRowName());
						Object[] args = new Object[1];
						args[0] = new Long(i);
						IObject item = (IObject) child.invokeMethod("Item", args);
						getPropertyData(fi.getChildFieldInfo(), row, item, includeAll);
					}
				}
			}
		}
	}

	// Sets the given create key properties and invokes Create.

	public boolean create(IXml createKeys)
	{
		for (IXml child = createKeys.getFirstChildElement();
			child != null;
			child = child.getNextSiblingElement())
		{
			String name = child.getName();
			String value = child.getText();
			setProperty(name, value);
		}
		return invokeBooleanMethod("Create", emptyArgs);
	}

	/**
	 * Returns the Boolean result of Save; a non-Boolean result is reported by invokeBooleanMethod.
	 */
	public boolean save()
	{
		Object[] args = new Object[] {
		};
		return invokeBooleanMethod("Save", args);
	}

	/**
	 * Same pattern as save, using the Cancel method.
	 */
	public boolean cancel()
	{
		Object[] args = new Object[] {
		};
		return invokeBooleanMethod("Cancel", args);
	}

	// This could end up returning a lot of data.

	public IXml find(IXml findKeys, String findBehavior, List getKeysList)
	{
		IXml results = XmlUtil.create(SEARCH_RESULTS_ELEMENT_NAME);
		// The values "all", "keys" and "toplevel", in any letter case, map to a row element name.
		// Any other value gives null.
		String repeatElementName =
			(String) repeatElementNameMap.get(
				findBehavior == null
					? null
					: findBehavior.toLowerCase(java.util.Locale.ENGLISH));
		try
		{
			for (IXml child = findKeys.getFirstChildElement();
				child != null;
				child = child.getNextSiblingElement())
			{
				String name = child.getName();
				String value = child.getText();
				setProperty(name, value);
			}

			// Find returns a collection of component interfaces, not an xml
			// tree. So the following code must walk the list and copy properties
			// into an Xml tree.
			IObject findResult = invokeIObjectMethod("Find", emptyArgs);
			// Count is read as a Long and narrowed to int for the loop.
			int count = (int) ((Long) findResult.getProperty("Count")).longValue();

			for (int i = 0; i < count; i++)
			{
				IXml row = results.addChildElement(repeatElementName);
				row.setAttribute("KeyIndex", String.valueOf(i));
				Object[] args = new Object[] { new Long(i)};
				IObject ci = (IObject) findResult.invokeMethod("Item", args);

				if ("all".equalsIgnoreCase(findBehavior))
				{
					ci.invokeMethod("Get", emptyArgs);
					getPropertyData(propertyInfo, row, ci, true);
				} else if ("keys".equalsIgnoreCase(findBehavior))
				{
					getPropertyData(findKeyInfo, row, ci, false);
				} else if ("toplevel".equalsIgnoreCase(findBehavior))
				{
					ci.invokeMethod("Get", emptyArgs);
					getPropertyData(propertyInfo, row, ci, false);
				}

				// One GetKeys tree is added per result, in result order, so these trees line up
				// with the rows in the order the rows are added.
				if (getKeysList != null && getKeyInfo.size() > 0)
				{
					IXml getKeyXml = XmlUtil.create(GETKEYS_ELEMENT_NAME);
					getPropertyData(getKeyInfo, getKeyXml, ci, true);
					getKeysList.add(getKeyXml);
				}
			}
			return results;
		} catch (JOAException e)
		{
			throw new WrappedException(e);
		}
	}

	/*
	 * This section contains methods for general access to the Peoplesoft object.
	 */

	public boolean invokeBooleanMethod(String methodName, Object[] arguments)
	{
		Object result = null;
		try
		{
			result = iObject.invokeMethod(methodName, arguments);
			return ((Boolean) result).booleanValue();
		} catch (ClassCastException e)
		{
			String message =
				resourceBundle.getString("CompInterface.MethodResultIsNotBoolean");
			throw new WrappedException(
				e,
				StringUtil.printf(
					message,
					methodName,
					result.getClass().getName()));
		} catch (JOAException e)
		{
			throw new WrappedException(e);
		}
	}

	/**
	 * A null result passes the cast and is returned as null; any other non-IObject result is
	 * reported with the method name and its class.
	 */
	public IObject invokeIObjectMethod(String methodName, Object[] arguments)
	{
		Object result = null;
		try
		{
			result = iObject.invokeMethod(methodName, arguments);
			return (IObject) result;
		} catch (ClassCastException e)
		{
			String message =
				resourceBundle.getString("CompInterface.MethodResultIsNotIObject");
			throw new WrappedException(
				e,
				StringUtil.printf(
					message,
					methodName,
					result.getClass().getName()));
		} catch (JOAException e)
		{
			throw new WrappedException(e);
		}
	}

	/**
	 * Returns the raw result with no type check, for callers that expect other result types.
	 */
	public Object invokeMethod(String methodName, Object[] arguments)
	{
		try
		{
			return iObject.invokeMethod(methodName, arguments);
		} catch (JOAException e)
		{
			throw new WrappedException(e);
		}
	}

	/*
	 * This section contains methods for accessing metadata
	 */

	public void showMetaData()
	{
		try
		{
			System.out.println(
				"Component Name: " + iObject.getProperty("ComponentName"));

			System.out.println("PropertyInfoCollection");
			CIPropertyInfoCollection collection =
				(CIPropertyInfoCollection) iObject.getProperty("PropertyInfoCollection");
			showPropertyInfoCollection(collection);

			System.out.println("FindKeyInfoCollection");
			collection =
				(CIPropertyInfoCollection) iObject.getProperty("FindKeyInfoCollection");
			showPropertyInfoCollection(collection);

			System.out.println("GetKeyInfoCollection");
			collection =
				(CIPropertyInfoCollection) iObject.getProperty("GetKeyInfoCollection");
			showPropertyInfoCollection(collection);
			System.out.println("CreateKeyInfoCollection");
			collection =
				(CIPropertyInfoCollection) iObject.getProperty("CreateKeyInfoCollection");
			showPropertyInfoCollection(collection);
		} catch (JOAException e)
		{
			throw new WrappedException(e);
		}
	}

	/**
	 * Collects the Name of each entry in the named metadata collection, skipping entries whose
	 * Name is null.
	 */
	private List getPropertyNames(IObject object, String collectionName)
	{
		List list = new ArrayList();
		try
		{
			CIPropertyInfoCollection collection =
				(CIPropertyInfoCollection) object.getProperty(collectionName);
			for (int i = 0; i < collection.getCount(); i++)
			{
				IObject info = (IObject) collection.item(i);
				Object prop = info.getProperty("Name");
				if (prop != null)
					list.add(prop.toString());
			}
			return list;
		} catch (JOAException e)
		{
			throw new WrappedException(e);
		}
	}

	/**
	 * Builds one FieldInfo per entry that has a Name; missing optional attributes leave FieldInfo
	 * defaults. Type must parse as an int, or NumberFormatException escapes. Required and Key are
	 * true only for the text "true" in any case, while IsCollection must equal "true" exactly.
	 * Collection entries recurse into their own PropertyInfoCollection, so the lists mirror the
	 * nesting of the component.
	 */
	private List getPropertyInfo(IObject object, String collectionName)
	{
		List list = new ArrayList();
		try
		{
			CIPropertyInfoCollection collection =
				(CIPropertyInfoCollection) object.getProperty(collectionName);
			for (int i = 0; i < collection.getCount(); i++)
			{
				IObject info = (IObject) collection.item(i);
				FieldInfo fi = new FieldInfo();
				Object prop = info.getProperty("Name");
				if (prop != null)
				{
					fi.setName(prop.toString());

					prop = info.getProperty("Type");
					if (prop != null)
						fi.setType(Integer.parseInt(prop.toString()));

					prop = info.getProperty("Required");
					if (prop != null)
						fi.setRequired(Boolean.valueOf(prop.toString()).booleanValue());

					prop = info.getProperty("Key");
					if (prop != null)
						fi.setKey(Boolean.valueOf(prop.toString()).booleanValue());

					prop = info.getProperty("LabelShort");
					if (prop != null)
						fi.setShortLabel(prop.toString());

					prop = info.getProperty("LabelLong");
					if (prop != null)
						fi.setLongLabel(prop.toString());

					boolean isCollection =
						info.getProperty("IsCollection").toString().equals("true");
					fi.setCollection(isCollection);
					if (isCollection)
						fi.setChildFieldInfo(
							getPropertyInfo(info, "PropertyInfoCollection"));

					list.add(fi);
				}
			}
			return list;
		} catch (JOAException e)
		{
			throw new WrappedException(e);
		}
	}

	// Diagnostic to list all of the property names and labels in a collection.

	private void showPropertyInfoCollection(CIPropertyInfoCollection collection)
		throws JOAException
	{
		System.out.println("=====================================");
		System.out.println("*** " + collection.getNamespaceName());
		for (int i = 0; i < infoNames.length; i++)
		{
			try
			{
				String name = infoNames[i];
				Object prop = collection.getProperty(name);
				System.out.println("****" + name + ": " + prop);
			} catch (Exception ex)
			{
			}
		}
		for (int i = 0; i < collection.getCount(); i++)
		{
			IObject info = (IObject) collection.item(i);
			showPropertyInfo(info);
		}
	}

	/**
	 * Unlike the collection-level loop, a failure reading any entry attribute here propagates to
	 * the caller.
	 */
	public void showPropertyInfo(IObject info) throws JOAException
	{
		boolean isCollection =
			info.getProperty("IsCollection").toString().equals("true");
		for (int i = 0; i < infoNames.length; i++)
		{
			String name = infoNames[i];
			Object prop = info.getProperty(name);
			System.out.println(name + ": " + prop);
		}
		if (isCollection)
			showPropertyInfoCollection(
				(CIPropertyInfoCollection) info.getProperty("PropertyInfoCollection"));
	}

	/**
	 * Metadata attribute names printed by the two diagnostic methods, in this order.
	 */
	static String[] infoNames = {
		"Name",
		"LabelLong",
		"LabelShort",
		"IsCollection",
		"Type",
		"Format",
		"Key",
		"Required",
		"Xlat",
		"Yesno",
		"Prompt" };

	/**
	 * Further metadata attribute names.
	 */
	static String[] infoExtra = {
		"RecordName",
		"FieldName",
		"OAType",
		"Length",
		"DecimalPosition",
		"IsReadOnly",
		"Altkey",
		"Listboxitem" };

}
