package com.valvatia.services.base;

import com.valvatia.util.HashtableIgnoreCase;
import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This is an ITaggedData object that is logically the same as a TaggedData node
 * but will store only references to ITaggedData objects rather than storing TaggedData
 * objects. When a copy of
 * another objects tree is required, this implementation will keep a pointer to
 * the original object rather than linking all of the child objects to another parent.
 */
public class TaggedDataRefsHolder implements ITaggedData
	{
	/**
	 * Keys match ignoring case, so a lookup can return an entry stored under another casing.
	 * Methods that promise an exact match compare TDWithName.name with the request afterwards.
	 */
	private HashtableIgnoreCase references = new HashtableIgnoreCase(10);
	
	private TaggedData data = null;  // node for this object
	
	private Collection tdColl = null;
	private Iterator tdIter = null;
	
	private String name = null;
	
	/**
	 * Entry in references: the name as first given, paired with the referenced node.
	 */
	class TDWithName
		{
		public String name;
		public ITaggedData td;
		
		
		/**
		 * Both parts are required, so entries in references never hold null. name keeps the
		 * caller's casing, which the exact-match checks compare against.
		 */
		TDWithName(String name, ITaggedData td)
			{
			if (name == null || td == null) 
				throw new NullPointerException();
			this.name = name;
			this.td = td;
			}
			
		public String toString()
			{
			return (new StringBuffer("Name: ").append(name).append(" Value:").append(td.toString())).toString();
			}
			
		}
	
	class SplitName
		{
		private String name;
		private String remainingName = null;
		
		// Forcing name parsing if there is no name
		private SplitName()
			{
			}
		
		/**
		 * Leading "/"s are dropped from both parts, and the split is at the first remaining "/":
		 * "//a//b/c" gives name "a" and remaining "b/c". A trailing "/", as in "a/", leaves an
		 * empty remaining name, which still counts as a long name. Null input throws
		 * NullPointerException.
		 */
		public SplitName(String fullName)	
			{	
			int indx = 0;
			// Remove leading "/"s from the name
			indx = fullName.indexOf("/");
			while (indx == 0)
				{
				fullName = fullName.substring(1);
				indx = fullName.indexOf("/");
				}
			if (indx != -1)
				{
				remainingName = fullName.substring(indx+1);
				name = fullName.substring(0, indx);
				// Remove leading "/"s from the remaining name
				indx = remainingName.indexOf("/");
				while (indx == 0)
					{
					remainingName = remainingName.substring(1);
					indx = remainingName.indexOf("/");
					}
				}
			else
				name = fullName;
			}
		
		public boolean isLongName()
			{
			if (remainingName != null)
				return true;
			else
				return false;
			}
			
		public String getName()
			{
			return name;
			}
			
		public String getRemainingName()
			{
			return remainingName;
			}
			}	
	
	public TaggedDataRefsHolder()
		{
		// The no-argument form names the root "Inputs" and passes false for bKeepSpaces.
		this("Inputs", false);
		}
	
	public TaggedDataRefsHolder(String name)
		{
		this(name, false);
		}
	
	/**
	 * Every constructor ends here, so data is never null and the name is never empty.
	 */
	public TaggedDataRefsHolder(String name, boolean bKeepSpaces)
		{
		if (name == null  || name.length() == 0)
			throw new IllegalArgumentException("Name must have a length");
		
		this.name = name;
		data = new TaggedData(name, bKeepSpaces);
		}
	
	/**
	* Add reference to the supplied value to the list of references 
	*/
	private void addReference(String name, ITaggedData td)
		{		
		// Names are unique ignoring case. A second add under any casing throws RuntimeException.
		Object o = references.get(name);
		if ( o != null )
			throw new RuntimeException( (new StringBuffer("Duplicate node in TaggedDataRefsHolder ")).append(name).toString() );
		
		references.put(name, new TDWithName(name, td));
		}
		
	/**
	* Add reference to the supplied value to the list of references 
	*/
	private TaggedData addNewReference(String name, TaggedData td)
		{		
		// The duplicate check runs before td.addElement, so a duplicate name throws without
		// changing data.
		Object o = references.get(name);
		if ( o != null )
			throw new RuntimeException( (new StringBuffer("Duplicate node in TaggedDataRefsHolder ")).append(name).toString() );

		TaggedData retElement;
		
		retElement = td.addElement(name);
		
		references.put(name, new TDWithName(name, retElement));
		return(retElement);
		}

	/**
	* Get reference to the supplied name 
	*/
	private TDWithName getReference(String name)
		{
		return (TDWithName)references.get(name);	
		}

	/**
	* Get reference to the supplied name 
	*/
	private TDWithName getReference(String name, int offset, int len)
		{
		return (TDWithName)references.get(name, offset, len);
		}





	public String getElementName()
		{
		return name;
		}
		
	/**
	* Add a reference to a value in another TaggedData object. Names with paths will
	* always be added as real TaggedData objects to this TaggedDataRefsHolder object.
	*/
	public void addTaggedDataRef(String name, ITaggedData tdSource)
		{
		String remainder = null;
		String firstName = name;
		boolean moreNames = false;
		
		// Unlike SplitName, this does not strip leading "/"s, so "/x" gives an empty first
		// segment.
		int begin = name.indexOf("/");
		if (begin != -1)
			{
			firstName = name.substring(0, begin);
			remainder = name.substring(begin + 1);
			moreNames = true;
			}
			
		// A path stores a copy of tdSource's children under the named sub-element, so tdSource
		// must be a TaggedData or the cast throws ClassCastException. A plain name stores tdSource
		// itself, shared with its own tree, and throws RuntimeException if the name is already
		// referenced.
		if (moreNames)
			{
			// Check to see if this element already exists
			TDWithName tdr = getReference(firstName);
			
			ITaggedData innerTD;
			// An existing first segment is reused, so several paths with the same first segment
			// share one element.
			if (tdr != null)
				innerTD = tdr.td;
			else
				{
				innerTD = TaggedData.createElement(firstName);
				addReference(firstName, innerTD);
				}
			
			// Copy all of the children of tdSource element into
			// the proper sub-element in this one. This way we don't
			// maintain a reference to the actual child object.
			addTaggedDataRefInt(remainder, (TaggedData)tdSource, innerTD);
			}
		else		
			addReference(firstName, tdSource);
		}
		
	/**
	* Add a reference to a value in another TaggedData object.
	*/
	// Keep the name structure but don't keep anything elses. We want a copy of all of the values
	void addTaggedDataRefInt(String name, TaggedData tdSource, ITaggedData tdLocal)
		{
		boolean moreNames = false;
		String remainder = null;
		String firstName = name;
			
		int begin = name.indexOf("/");
		if (begin != -1)
			{
			firstName = name.substring(0, begin);
			remainder = name.substring(begin + 1);
			moreNames = true;
			}
			
		if (moreNames)
			{
			// Intermediate segments reuse an existing child. Only the last segment goes through
			// addElement, with no lookup first.
			TaggedData tdInner = tdLocal.getElement(firstName);
			if (tdInner == null)
				// Empty element with the name specified
				tdInner = tdLocal.addElement(firstName);
			addTaggedDataRefInt(remainder, tdSource, tdInner);
			}
		else
			{
			// Add this as an element in this tree
			TaggedData tdInner = tdLocal.addElement(firstName);
			// Copy all of the children of tdSource element into
			// the proper sub-element in this one. This way we don't
			// maintain a reference to the actual child object.
			tdInner.copyAllTaggedDataChildren(tdSource);
			}
		}
			
		
	
	
	public TaggedData addElement(String elementName)
		{
		TaggedData retElement = null;
		
		SplitName sn = new SplitName(elementName);	
		// Only the first segment becomes a reference. Deeper segments live inside that element.
		if (sn.isLongName())
			{
			TDWithName tdr = getReference(sn.getName());
			
			if ( tdr == null )
				{
				// Real TD element for this one
				ITaggedData innerElement = data.addElement(sn.getName());
				retElement = innerElement.addElement(sn.getRemainingName());
				// The reference is registered only after both addElement calls return, so a
				// failure in either leaves no entry in references.
				addReference(sn.getName(), innerElement);
				}
			else
				{
				ITaggedData innerElement = tdr.td;
				retElement = innerElement.addElement(sn.getRemainingName());
				}
			}
		else
			retElement = addNewReference(elementName, data);
				
		return(retElement);
		}
	

	/**
	* Exact match of element
	*/
	public TaggedData getExactElement(String elementName)
		{
		return( getExactElement( elementName, 0) );
		}
	
	/**
	* Exact match of element
	*/
	public TaggedData getExactElement(String elementName, int offset)
		{
		String strValue = null;
		
		TDWithName tdr;
		ITaggedData tdRef;
		
		int len;
		
		// Get past the first part of the name
		int begin = elementName.indexOf('/', offset);
		// len is the length of the segment that starts at offset. For "a/b" at offset 0 the
		// separator is at 1, so len is 1 and the lookup covers "a".
		if (begin != -1)
			len = begin - offset;
		else
			// No more path parts, use the rest of the name
			len = elementName.length() - offset;
			
		tdr = getReference(elementName, offset, len);
		if (tdr != null)
			{
			if ( tdr.name.length() == len && !tdr.name.regionMatches(0, elementName, offset, len) )
				{
				// Only a case-insensitive match
				return null;
				}
			tdRef = tdr.td;
			// This skips the separator: for "a/b" it is 2, and the child resolves the rest from
			// that offset, so no substring is built. With a trailing "/", as in "a/", nothing lies
			// past the offset and "a" itself is returned.
			int nextOffset = offset+len + 1;
			if ( elementName.length() > nextOffset)
				{
				// Split into a sub name
				tdRef = tdRef.getExactElement(elementName, nextOffset);
				}
			
			return (TaggedData)tdRef;
			}
		
		return null;
		}
	
	/**
	* Remove element from this object if the name matches exactly
	*/
	public void removeExactChild(String name)
		{
		// Only the entry in references is dropped. A node that addElement created in data stays
		// there, and getNode and getValue search data when no reference matches.
		Object o = references.get(name);
		if ( o != null && ((TDWithName)o).name.equals(name) )
			references.remove(name);
		}
		
	public Object getElementObject( String elementName, String strType )
		{
		Object obj = null;
		
		SplitName sn = new SplitName(elementName);	
		// The first segment is found ignoring case but must then match exactly, or null is
		// returned.
		TDWithName tdr = getReference(sn.getName());
		
		if ( tdr == null )
			{
			return null;
			}
			
		// Check for real name match 
		if ( ! tdr.name.equals(sn.getName()) )
			{
			// There was a case-insensitive match
			return null;
			}
		ITaggedData tdRef = tdr.td;
		if (sn.isLongName())
			tdRef = tdRef.getExactElement( sn.getRemainingName() );

		if ( tdRef != null )
			obj = ((TaggedData)tdRef).getObject(strType);
			
		return( obj );
		}
	
	
	/**
	* Get the element contained 
	*/
	public TaggedData getElement(String elementName)
		{
		SplitName sn = new SplitName(elementName);	
		ITaggedData tdRef = null;
		
		TDWithName tdr = getReference(sn.getName());
		if (tdr != null)
			{
			tdRef = tdr.td;
			if (sn.isLongName())
				tdRef = tdRef.getElement(sn.getRemainingName());
			}
			
		// A plain name that is not a reference is searched for among the children of each
		// referenced node, and the first hit in the table's iteration order wins. Paths get no
		// such fallback.
		if ( tdRef == null && !sn.isLongName() )
			{
			Collection vals = references.values();
			Iterator iter = vals.iterator();
			while (iter.hasNext() && tdRef == null)
				{
				tdr = (TDWithName)iter.next();
				ITaggedData td = tdr.td;
				tdRef = td.getElement(sn.getName());
				}
			}
					
		return (TaggedData)tdRef;
		}
	
	/**
	* Get the element contained in this
	*/
	public String getExactElementText( String strElementName )
		{
		TaggedData tdRef = getExactElement( strElementName );
		if(tdRef == null)
			return( null );
		else
			return( tdRef.getElementTextValue() );
		}

	/**
	* Get the exact element text of the first name, or of the second one if the first is not found
	*/
	public String getEitherExactElementText( String name1, String name2 )
		{
		String ret = getExactElementText(name1);
		if (ret == null)
			ret = getExactElementText(name2);
		return ret;
		}
		
	/**
	* Get the element contained in this
	*/
	public String getElementTextValue( String strElementName )
		{
		TaggedData tdRef = getElement( strElementName );
		
		if(tdRef == null)
			return( null );
		else
			return( tdRef.getElementTextValue() );
		}

	/**
	* The text for the element contained in this one
	*/
	public String getElementString( String strElementName )
		{
		return( getElementTextValue( strElementName ) );
		}
		
	/**
	* Get a boolean for a value
	*/
	public boolean getElementBoolean( String strElementName )
		{
		TaggedData tdRef;

		tdRef = getElement( strElementName );
		if ( tdRef != null )
			return( tdRef.getElementBoolean( tdRef.getElementName() ));
		else
			return( false );
		}

	/**
	* The list for the named element
	*/
	public List getElementList( String strElementName )
		{
		SplitName sn = new SplitName(strElementName);	
		
		// The first segment must match exactly, and null is returned when it does not.
		TaggedData tdRef = getExactElement(sn.getName());
		if ( tdRef == null )
			return( null );
		else
			{
			if (sn.isLongName())
				// Look up the rest of the path
				return( tdRef.getElementList( sn.getRemainingName() ) );
			else
				// Do only this one
				return( tdRef.getElementList( tdRef.getElementName() ) );
			}
		}

	/**
	* Get the children that are sub TaggedData objects with this name
	* Will return an empty list if the path does not exist
	*/
	public List getChildrenByName(String strElementName)
		{
		SplitName sn = new SplitName(strElementName);

		// An unknown first segment gives an empty list rather than null. A plain name gives a
		// one-item list holding the found node.
		TaggedData tdRef = getExactElement(sn.getName());
		if ( tdRef == null )
			return( new Vector<>() );
		else
			{
			if (sn.isLongName())
				// Look up the rest of the path
				return( tdRef.getChildrenByName( sn.getRemainingName() ) );
			else
				{
				// Do only this one
				Vector v = new Vector();
				v.add(tdRef);
				return v;
				}
			}
		}
		
	/**
	 * A utility function that given the name of a parent node will get all of the children element' text values.
	 * It does not worry about the names of the children.
	 */
	public String[] getChildrenElementTextValues( String strElementName)
		{
		// Split off the first part of the name
		int indx = strElementName.indexOf("/");
		// The split is at the first "/" with no stripping of leading slashes. An unknown first
		// segment gives an empty array, and the referenced value is cast to TaggedData.
		if (indx >= 0)
			{
			String remainingName = strElementName.substring(indx+1);
			strElementName = strElementName.substring(0, indx);
			TDWithName tdr = getReference(strElementName);
			if ( tdr == null )
				{
				// return empty array
				return new String[0];
				}
			TaggedData td = (TaggedData)tdr.td;
			return td.getChildrenElementTextValues( remainingName );
			}
		else
			{
			TDWithName tdr = getReference(strElementName);
			if ( tdr == null )
				{
				// return empty array
				return new String[0];
				}
			TaggedData td = (TaggedData)tdr.td;
			return td.getChildrenElementTextValues();
			}
		}

	/**
	 * A utility function that returns all of the child element TaggedData objects.
	 */
	public TaggedData[] getChildrenElementNodes()
		{
		// The array is sized to the reference count. Each referenced value is cast to TaggedData,
		// so a reference holding another ITaggedData type throws ClassCastException. Order follows
		// the table's iteration.
		TaggedData[] retval = new TaggedData[references.size()];
		Collection vals = references.values();
		Iterator iter = vals.iterator();
		int i = 0;
		TDWithName tdr;
		while (iter.hasNext())
			{
			tdr = (TDWithName)iter.next();
			retval[i++] = (TaggedData)tdr.td;
			}
		return retval;
		}
	
	/**
	* This object and all of it's sub-objects will be searched for all objects that match the name. 
	* A collection of 0 or more will be returned.
	*/
	public List findChildrenByName(String strElementName)
		{
		// This holder is included when its own name matches exactly. Each reference then adds its
		// own matches, so the result is never null.
		List result = new Vector();	
		if (name != null)
			{
			if (name.equals(strElementName))
				result.add(this);
			}	
	
		Collection vals = references.values();
		Iterator iter = vals.iterator();
		int i = 0;
		while (iter.hasNext())
			{
			TDWithName tdr = (TDWithName)iter.next();
			ITaggedData tdRef = tdr.td;
			List partial = tdRef.findChildrenByName(strElementName);
			result.addAll(partial);
			}	
		
		return result;
		}
	
	// Old IXML methods
	
	/**
	 * A utility function that recurses through nodeNames of pathName to find a specific
	 * ITaggedData match.
	 */
	public ITaggedData getITaggedData(String strElementName)
		{
		// The first segment is found ignoring case, with no exact-match check, unlike
		// getExactElement.
		int indx = strElementName.indexOf("/");
		ITaggedData result = null;
		
		if (indx >= 0)
			{
			String remainingName = strElementName.substring(indx+1);
			strElementName = strElementName.substring(0, indx);
			TDWithName tdr = getReference(strElementName);
			if ( tdr != null )
				{
				result = tdr.td;
				result = result.getITaggedData( remainingName );
				}
			}
		else
			{
			TDWithName tdr = getReference(strElementName);
			if ( tdr != null )
			result = tdr.td;
			}
		
		return result;
	}
	
	public String getValueOf( String elementName )
		{
		return getValueOf(elementName, 0);
		}
		
	/**
	* Get the value of the first occurrence of the named element
	*/
	public String getValueOf( String elementName, int offset )
		{
		// Break name up into sub name and remove first part of name
		// then search root for object with rest of name
		
		String strValue = null;
		TDWithName tdr;
		ITaggedData tdObj;
		
		// len is the length of the segment that starts at offset. With offset 0, "a/b" gives
		// len 1, and offset becomes 2 below.
		int len = elementName.indexOf('/', offset);
		if (len == -1) 
			len = elementName.length();
		len -= offset;
			
		tdr = getReference(elementName, offset, len);
		if (tdr != null)
			{
			if ( tdr.name.length() == len && 
				 !tdr.name.regionMatches(0, elementName, offset, len) )
				{
				// Only a case-insensitive match
				return null;
				}
			
			tdObj = tdr.td;
			
			offset += len + 1;
			if ( elementName.length() > offset)
				strValue = tdObj.getValueOf( elementName, offset);
			else
				{
				if (tdObj instanceof TaggedData)
					strValue = ((TaggedData)tdObj).getElementTextValue();
				}

			return( strValue );
			}
		
		return( null );
		}
		
	/**
	* Replace the text value of the named element
	*/
	public void setValueOf( String elementName, String strValue )
		{
		SplitName sn = new SplitName(elementName);	
			
		// As in getElementObject, a match that differs only in case changes nothing.
		TDWithName tdr = getReference(sn.getName());
		
		if ( tdr == null )
			return;
		
		// Check for real name match 
		if ( ! tdr.name.equals(sn.getName()) )
			{
			// There was a case-insensitive match
			return;
			}
		
		ITaggedData tdObj = tdr.td;
		if (sn.isLongName())
			tdObj.setValueOf(sn.getRemainingName(), strValue);
		else
			{
			if (tdObj instanceof TaggedData)
				((TaggedData)tdObj).replaceTextValue(strValue);
			}
		return;
		}
		
	// Old IXml Methods
	/**
	 * A utility function that recurses through nodeNames of pathName to find a specific match.
	 * If the path is not found among the references the node data of this object is searched.
	 */
	public Object getNode(String strXPath)
		{
		SplitName sn = new SplitName(strXPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		// The first segment must match a reference exactly. Otherwise the whole path is resolved
		// against data, which holds the nodes created by addElement, addNode and addValue.
		TaggedData node = getExactElement(name);
		if (node == null)
			{
			if (data != null) 
				return data.getNode(strXPath);
			else
				return null;
			}
		
		if (remainingName == null)
			return node;
		
		return node.getNode(remainingName);
	}
	
	/**
	 * A utility function that recurses through nodeNames of pathName and sets the passed in node there.
	 * Returns null if the first part of the path is not found.
	 */
	public Object setNode(String strXPath, Object value)
		{
		SplitName sn = new SplitName(strXPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		TaggedData node = getExactElement(name);
		if (node == null)
			return null;
				
		// A single segment is replaced through node.getParent(), not through this holder's
		// references.
		if (remainingName == null)
			{
			// Replace the entire value of the child node
			TaggedData parent = node.getParent();
			return parent.setNode(node.getElementName(), value);
			}
			
		return node.setNode(remainingName, value);
		}
		
	/**
	 * A utility function that recurses through nodeNames of pathName and removes it from that parent.
	 */
	public void removeNode(String strXPath)
		{
		SplitName sn = new SplitName(strXPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		TaggedData node = getExactElement(name);
		if (node == null)
			{
			if (data == null)
				return;
			else
				data.removeNode(strXPath);
			return;
			}
		
		if (remainingName == null)
			{
			// Remove the node from it's parent
			TaggedData parent = node.getParent();
			parent.removeNode(node.getElementName());
			}
		else
			node.removeNode(remainingName);
		}
		
	public void removeValue(String strPath)
		{
		SplitName sn = new SplitName(strPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		TaggedData node = getExactElement(name);
		if (node == null)
			{
			if (data == null)
				return;
			else
				data.removeValue(strPath);
			return;
			}
		
		// For a path, the node receives its own name again in front of the rest: for "a/b", node
		// "a" is passed "a/b", whereas removeNode passes only "b".
		if (remainingName == null)
			{
			// Remove the node from it's parent
			TaggedData parent = node.getParent();
			parent.removeValue(node.getElementName());
			}
		else
			node.removeValue(""+node.getElementName()+"/"+remainingName);
		
		}
	
	/**
	 * A utility function that recurses through nodeNames of pathName and adds the passed in value to
	 * the end of it. If the first part of the path is not found, the value is added to the node data
	 * of this object and, when it is an ITaggedData, kept as a reference.
	 */
	public Object addNode(String strXPath, Object value)
		{
		SplitName sn = new SplitName(strXPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		TaggedData node = getExactElement(name);
		
		// With no exact reference for the first segment, the full path is added to data. An
		// ITaggedData result is registered under the first segment, and addReference throws if
		// that name is already referenced in another case.
		if (node == null)
			{
			// Real TD element for this one
			Object returnValue = data.addNode(strXPath, value);

			// Add this TD to the list of children for this parent
			if (returnValue instanceof ITaggedData)
				addReference(name, (ITaggedData)returnValue);
						
			return returnValue;
			}
				
		if (remainingName == null)
			return node.addNode(".", value);
		
		return node.addNode(remainingName, value);
		}
		
	/**
	 * A utility function that recurses through nodeNames of pathName to find a specific match and
	 * returns back the value that is stored at the targeted path.
	 * If the path is not found among the references the node data of this object is searched.
	 */
	public Object getValue(String strPath)
		{
		SplitName sn = new SplitName(strPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		TaggedData node = getExactElement(name);
		if (node == null)
			{
			if (data != null) 
				return data.getValue(strPath);
			else
				return null;
			}
		
		if (remainingName == null)
			return node.getValue();
			
		return node.getValue(remainingName);
		}
		
	/**
	 * A utility function that recurses through nodeNames of pathName and adds the passed in value to
	 * the end of it. If the first part of the path is not found, the value is added to the node data
	 * of this object and, when the result is an ITaggedData, kept as a reference.
	 */
	public Object addValue(String strPath, Object value)
		{
		SplitName sn = new SplitName(strPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		TaggedData node = getExactElement(name);
		// With no exact reference, the full path is added to data, and an ITaggedData result is
		// registered under the whole path string.
		if (node == null)
			{
			Object returnValue = data.addValue(strPath, value);
		
			// Add this TD to the list of children for this parent
			if (returnValue instanceof ITaggedData)
				addReference(strPath, (ITaggedData)returnValue);
						
			return returnValue;
			}
			
		if (remainingName == null)
			return node.addValue(value);
			
		return node.addValue(remainingName, value);
		}
		
	/**
	 * A utility function that recurses through nodeNames of pathName and sets the value there.
	 * Returns null if the first part of the path is not found.
	 */
	public Object setValue(String strPath, Object value)
		{
		SplitName sn = new SplitName(strPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		TaggedData node = getExactElement(name);
		if (node == null)
			return null;
		
		if (remainingName == null)
			return node.setValue(value);
			
		return node.setValue(remainingName, value);
		}
		
	/**
	 * Get a real node of the name
	 */
	public TaggedData getElementNode(String elementName)
		{
		return( getExactElement( elementName) );
		}
	
	/**
	 * Remove the real element with the name supplied
	 */
	public void removeElementNode(String strXPath)
		{
		removeNode(strXPath);
		}
		
	// End old IXml 

	/**
	 * A utility function that recurses through nodeNames of pathName and sets the text there.
	 * Nothing is done if the first part of the path is not found.
	 */
	public void setText(String strPath, String value)
		{
		SplitName sn = new SplitName(strPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		TaggedData node = getExactElement(name);
		if (node == null)
			return;

		if (remainingName == null)
			node.setText(value);
		else
			node.setText(remainingName, value);
		}
		
	/**
	 * A utility function that recurses through nodeNames of pathName and returns the element's text as a string.
	 * Null is returned if the first part of the path is not found.
	 */
	public String getText(String strPath)
		{
		SplitName sn = new SplitName(strPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		TaggedData node = getExactElement(name);
		if (node == null)
			return null;
			
		if (remainingName == null)
			return node.getText();
	
		return node.getText(remainingName);
		}
		
	public TaggedData addElementChild(String strPath, TaggedData taggedDataInput)
		{
		SplitName sn = new SplitName(strPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		TaggedData node = getExactElement(name);
		if (node == null)
			return null;
		
		if (remainingName == null)
			{
			// Add to the value of the node that matched the passed path.
			TaggedData parent = node.getParent();
			return parent.addElementChild(node.getElementName(), taggedDataInput);
			}
				
		// The path handed to the node starts with the node's own name again: for "a/b", node "a"
		// receives "a/b".
		return node.addElementChild(""+node.getElementName()+"/"+remainingName, taggedDataInput);
		}
		


	public TaggedData setElementChild(String strPath, TaggedData taggedDataInput)
		{
		SplitName sn = new SplitName(strPath);
		String name = sn.getName();
		String remainingName = sn.getRemainingName();
		
		TaggedData node = getExactElement(name);
		if (node == null)
			return null;
		
		if (remainingName == null)
			{
			// Set the value of the node that matched the passed path.
			TaggedData parent = node.getParent();
			return parent.setElementChild(node.getElementName(), taggedDataInput);
			}
				
		// As in addElementChild, the node's own name is put back in front of the rest of the path.
		return node.setElementChild(""+node.getElementName()+"/"+remainingName, taggedDataInput);
		}
	
	// Java String
	
		
	public String toString()
		{
		String ret = "ITaggedData of " + references.size() + " references\n";
		Set keys = references.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext())
			{
			String key = (String)iter.next();
			TDWithName val = (TDWithName)references.get(key);
			ret = ret + key + ": \n" + val.toString() + "\n";
			}
		
		return ret;
		}
	
	public boolean hasChildren()
		{
		// Only entries in references count, not other nodes held in data.
		if (references.size() != 0)
			return true;
		else
			return false;
		}


	public IXml addChildElement(String name)
		{
		return addElement(name);
		}

	public IXml findElement(String path)
		{
		// A full path is accepted, and getExactElement walks it segment by segment from offset 0.
		return getExactElement(path);
		}

	}
