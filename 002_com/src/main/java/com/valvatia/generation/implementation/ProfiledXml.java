package com.valvatia.generation.implementation;

import com.valvatia.generation.ProfileableEntity;
import com.valvatia.generation.ProfiledStringElement;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;

/**
 * <p>
 * Wrapper for an IXml.
 * Profile entry is accessed as the "profile" attribute of the XML node. 
 * </p>
 */
public class ProfiledXml implements ProfiledStringElement, ProfileableEntity
{
	/**
	 * Attribute name shared by getProfileEntry and setProfileEntry; changing it makes nodes
	 * profiled under the old name read as unprofiled.
	 */
	private static final String ATTR = "profile";
	IXml dataNode;
	String name=null;
	String prompt=null;
	String helpText=null;
	int fixedWidth=-1;
	boolean bIsRequired=false;
	String editorClassName=null;
	
	/**
	 * @return Name of data field
	 */
	public String getName() 
	{
		return name;
	}

	/**
	 * @return String designed to prompt the user about the data anticipated for this cell.
	 * This is used as the default label in a profile entry dialog. 
	 */
	public String getPrompt() 
	{
		return prompt;
	}

	/**
	 * @return Text designed to help the user understand the data anticipated for this cell.
	 * This may be used as tool tip or extended explanation
	 */
	public String getHelpText() 
	{
		return helpText;
	}

	/**
	 * @return Suggested fixed width of field, expressed in "average character" widths.
	 * Notional values:
	 * 		-1 if no fixed width is recommended
	 * 		0 for default width
	 * 		positive number for width
	 */
	public int getFixedWidth() 
	{
		return fixedWidth;
	}

	/**
	 * @return Flag indicating that non-empty data is expected.
	 */
	public boolean isRequired() 
	{
		return bIsRequired;
	}

	/**
	 * @return Specification of class to use when creating editor for this object in
	 * profile editor dialog, including data entry into profile data nodes.
	 * If no class name specified, null is returned.  Note that an empty
	 * string is also an acceptable response, which causes no alternate editor to be used.
	 * Default is to return null.
	 */
	public String getEditorClassName()
	{
		return editorClassName;
	}


	/**
	 * @see com.valvatia.generation.ProfileableEntity#getProfileType
	 */	
	public int getProfileType()
	{
		return 1;
	}


	/**
	 * Constructs an instance of this class.
	 */
	public ProfiledXml(IXml dataNode, String name)
	{
		// Defaults are no prompt or help text, fixed width -1 (none recommended) and not required.
		// Both constructors leave editorClassName null until setEditorClassName is called.
		this(dataNode, name, null, null, -1, false);
	}


	/**
	 * Constructs an instance of this class.
	 * @param dataNode XML element to be profiled and edited
	 * @param name Field name of this profiled element
	 */
	public ProfiledXml(IXml dataNode, String name, String prompt, String helpText, int fixedWidth, boolean bIsRequired)
	{
		this.dataNode = dataNode;
		this.name = name;
		this.prompt = prompt;
		this.helpText = helpText;
		this.fixedWidth = fixedWidth;
		this.bIsRequired = bIsRequired;
	}


	/**
	 * Retrieves profile entry for this XML data node.
	 * @return data entry in profile; null if none
	 */
	public String getProfileEntry()
	{
		// An empty "profile" attribute is reported as null, so callers see one "no entry" value
		// for both a missing and an empty attribute.
		String entry = dataNode.getAttribute( ATTR);
		if ( entry != null && entry.length() == 0)
		{
			entry = null;
		}
		return entry;
	}


	/**
	 * Profiles this object, specifying value to use as replacement of this
	 * object during generation.  Profile entry is only entered on the data
	 * node originally specified in the constructor.  Child data nodes 
	 * are not affected.
	 * @param entry data entry in profile; make null or empty string if none (this
	 * removes profile entries on the data node originally specified in
	 * the constructor; profile entries on children of this data node
	 * remain untouched)
	 */
	public void setProfileEntry(String entry)
	{
		// Null and empty both remove the attribute rather than storing an empty one. This matches
		// getProfileEntry, which would read an empty value back as null anyway.
		if ( entry == null || entry.length() == 0)
		{
			dataNode.removeAttribute( ATTR);
		}
		else
		{
			dataNode.setAttribute( ATTR, entry);
		}
	}


	/**
	 * Retrieves XML data for this data element.  The presence or absence of a
	 * profile entry is not relevant.
	 */
	public String getString()
	{
		// Works on the node text only; attributes, including the profile entry, are neither read
		// nor written.
		return dataNode.getText();
	}


	/**
	 * Resets XML data for this data element.
	 * The presence or absence of a profile entry is not relevant.
	 * @param text Data to replace XML data element text
	 */
	public void setString(String text)
	{
		dataNode.setText( text);
	}


	/**
	 * Retrieves XML associated with this profiled object.
	 * @return Associated XML node
	 */
	public IXml getXml()
	{
		return dataNode;
	}


	/**
	 * Retrieves data for this data element.  The presence or absence of a
	 * profile entry is not relevant.
	 * For data elements, return the text of the data node.
	 * @return Text of data node
	 */
	public Object getObject()
	{
		return dataNode.getText();
	}


	/**
	 * Resets data for this data element.
	 * The presence or absence of a profile entry is not relevant.
	 * For data elements, set the text of the data node.
	 * @param data Data to replace XML data element
	 */
	public void setObject(Object data)
	{
		// A null argument leaves the node text unchanged; any other object is stored through its
		// toString().
		if ( data != null)
		{
			dataNode.setText( data.toString());
		}
	}


	/**
	 * Specifies name of associated cell editor.
	 * @param name Class name of cell editor
	 * @see #getEditorClassName()
	 */
	public void setEditorClassName( String name)
	{
		editorClassName = name;
	}
	
	
	/**
	 * @return True if this data element is profiled, either directly or indirectly
	 * via a profile entry on this node or any node as a descendant.
	 */
	public boolean isProfiled()
	{
		// An entry on this node itself answers true without walking the tree.
		String entry = getProfileEntry();
		if ( entry != null && entry.length() != 0)
		{
			return true;
		}

		if ( dataNode != null )
		{
			// Walk the nodes reachable from the dataNode looking for a profile entry
			XmlTreeWalker walker = new XmlTreeWalker(dataNode);
			// The walk starts at dataNode itself, so this node is checked again before any other
			// node; the first non-empty entry found ends the walk.
			IXml workingNode = walker.getCurrent();
			while (workingNode != null)
			{
				String profile = XmlBuilderCall.getProfileEntryForNode(workingNode);
				if (profile != null && profile.length() != 0)
				{
					return true;
				}
				workingNode = walker.getNext();
			}
		}

		return false;
	}
}
