package com.valvatia.services.base;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.appserver.utils.FreeBase64Encoder;
import com.valvatia.util.HashtableIgnoreCase;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.util.xml.XmlNode;

import java.io.IOException;
import java.io.Writer;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import com.valvatia.appserver.utils.FreeBase64Decoder;
import java.util.Base64;

/******************************************************************************
 *  Class TaggedData - this is the Document Pool design to store name-value
 *  data into a hierarchial structure.
 ******************************************************************************
 */


public class TaggedData extends XmlElement implements ITaggedData, IXml  {

    /**
     * Type codes returned by getDataType and switched on in getObject; initTables ties each one to
     * its tag name and class.
     */
    public static final int TD_BYTE = 1;
    public static final int TD_BYTE_ARRAY = 2;
    public static final int TD_INTEGER = 3;
    public static final int TD_LONG = 4;
    public static final int TD_DOUBLE = 5;
    public static final int TD_FLOAT = 6;
    public static final int TD_SHORT = 7;
    public static final int TD_DATE = 8;
    public static final int TD_TIME = 9;
    public static final int TD_TIMESTAMP = 10;
    public static final int TD_MAP = 12;
    public static final int TD_LIST = 13;
    public static final int TD_STRING = 14;
    public static final int TD_BOOLEAN = 15;
    public static final int TD_XML = 16;
    public static final int TD_OBJECT = 17;

	/**
	 * DataType attribute values. The addElementWith* writers use the same words as literals, so
	 * each constant and its literal must stay equal for values to read back with their type.
	 */
	public static final String strTagByte = "Byte";
	public static final String strTagByteArray = "ByteArray";
	public static final String strTagInteger = "Integer";
	public static final String strTagLong = "Long";
    public static final String strTagDouble = "Double";
    public static final String strTagFloat = "Float";
    public static final String strTagShort = "Short";
	public static final String strTagDate = "Date";
    public static final String strTagTime = "Time";
    public static final String strTagTimestamp = "Timestamp";
    public static final String strTagMap = "Map";
    public static final String strTagList = "List";
	public static final String strTagString = "String";
	public static final String strTagBoolean = "Boolean";
    public static final String strTagXMLData = "XMLData";
    public static final String strTagObject = "Object";


    /**
     * Constructor
     */
	public TaggedData()
	{
		super();
	}


    /**
     * Constructor
     * @param parent - the parent element
     * @param name - the element's qualified name
     */
    public TaggedData(TaggedData parent, String name)
    {
        super(parent, name);
    }
	
	
	public TaggedData(TaggedData parent, String name, String namespaceURI)
	{
		super(parent, name, namespaceURI);
	}


    /**
     * Constructor
     * @param topname - the top level element's qualified name
     * @param bPreserveWhitespace - preserve the white-space or not
     */
	public TaggedData(String topName, boolean bPreserveWhitespace)
	{
		super(topName);
	}


    /**
     * Constructor
     * @param topname - the top level element's qualified name
     */
	public TaggedData(String topName)
	{
		super(topName);
	}


    /**
     * Constructor
     * @param topName - the element's qualified name
     * @param namespaceURI - the element's namespace URI
     */
    public TaggedData(String topName, String namespaceURI)
    {
        super(topName, namespaceURI);
    }

    protected XmlElement newInstance()
    {
        try {
            return new TaggedData();
        } catch (Exception e) {
           throw new OutOfMemoryError();
        }
    }

    /**
     * Write the tagged data tree to a character writer.
     *
     * @param out the writer to use
     */
    public void write(Writer out) throws IOException
    {
	    this.writeXml(out);

    }

    public static TaggedData createElement(String elementName) {
	    return new TaggedData(elementName,false);
    }


    public static TaggedData createElement(String elemName, String namespaceURI) {
	    return new TaggedData(elemName, namespaceURI);
    }

	public IXml create(String name)
	{
		return new TaggedData(name);
	}




    public IXml createPath(String path) {
	    // An existing element at the path is returned as is, so unlike addElement this never adds
	    // a duplicate leaf.
	    IXml result = findElement(path);
	    if (result == null)
		    result = addElementNode(path, this, false);
	    return result;
    }


    public TaggedData renameChildElement(TaggedData tdChild, String strNewName) {
        tdChild.renameElement(strNewName);
        return tdChild;
    }

    public void insertBefore(IXml newChild, IXml refChild) {
        insertBefore((TaggedData) newChild, (TaggedData) refChild);
    }

    public TaggedData insertBefore(TaggedData newChild, TaggedData refChild) {
        insertBefore(newChild, refChild, false);
        return newChild;
    }

	/**
	  * This is a convenience function to insert this node
	  * before refChild.  This assumes the refChild is
	  * a part of the parent.
	  */
	public void insertBefore(TaggedData refChild) {
		if (refChild != null)
			refChild.getParent().insertBefore(this, refChild, false);
	}

	/**
	 * This method moves the this element in the XML tree to be after
	 * refChild, the same parent node is assumed
	 * @param refChild
	 */	
	public void moveAfter(TaggedData refChild)
	{
		// Make sure the refChild is not null and it has the same parent
		if (refChild != null && refChild.getParent() == this.getParent())
		{
			// Inserting before refChild's next sibling puts this element directly after refChild;
			// when this already is that sibling, nothing moves. A refChild with a different parent
			// is ignored.
			TaggedData next = refChild.getNextElementSibling();
			if (next != this)
				getParent().insertBefore(this, next, false);
		}

	}
	

    /**
     * Add an element
     * @param elementNodeName - the element's qualified name
     */
    public TaggedData addElement(String elementNodeName) {
        // A null name adds nothing and returns this; addElementWithText and addElementWithObject
        // rely on this to write into the current element.
        if (elementNodeName == null)
		    return this;

       return addElementNode(elementNodeName, this, false);
    }


	public void addElements(List elements)
	{
        for (int i=0; i<elements.size();i++)
        {
            TaggedData element = (TaggedData)elements.get(i);
            addTaggedData(element);
        }
	}

   
	public TaggedData addElementInSortedPosition(String elementNodeName)
	{
		return addElementNode(elementNodeName, this, true);
	}
	
    /**
     * Replace an element
     * @param elementNodeName - the element's qualified name
     * @param tdNewValue - the element to replace the old one
     */
	public TaggedData replaceElement(String elementNodeName, TaggedData tdNewValue)
	{
		TaggedData tdObject;

		// The first element at the exact path is removed, and addElement creates a new one at the
		// end of its parent's children, not at the old position. The new content is a copy, so
		// tdNewValue is left unchanged. A null name makes addElement return this, so the copy goes
		// into this element.
		tdObject = getExactElement(elementNodeName);
		if (tdObject != null)
			tdObject.getParent().removeChild(tdObject);

		// now add the new element:

		tdObject = addElement(elementNodeName);
		tdObject.copyAllTaggedDataChildren(tdNewValue);
		return tdObject;
	}

    public void replaceChild(IXml newChild, IXml oldChild) {
        // newChild must go in while oldChild is still in place, because oldChild is the insertion
        // reference; removing it first would lose the position.
        insertBefore((TaggedData) newChild, (TaggedData) oldChild);
        removeChild((TaggedData) oldChild);
    }


    /**
     * Replace a child element
     * @param childName - the element name of the child
     * @param tdNewValue - the new element node for this element
     * @return TaggedData - the child after replace
     */
	public TaggedData replaceChildElement(String childName, TaggedData tdNewValue)
	{
        TaggedData tdObject;
		tdObject = getExactElement(childName);
        if (tdObject == null)
            return null;
        TaggedData tdParent = tdObject.getParent();
		// The new element itself is inserted at the old one's position, not a copy; callers that
		// must keep their own tree pass a clone, as setNode does. The result is null when nothing
		// is at the path.
		TaggedData tdNewObj = tdParent.insertBefore(tdNewValue, tdObject);
		tdParent.removeChild(tdObject);
        return tdNewObj;
	}


    /**
     * Replace an element's text value
     * @param elementNodeName - the element's qualified name
     * @param strNewValue - the new text value
     */
	public void replaceTextValue(String elementNodeName, String strNewValue)
	{

		TaggedData tdObject;

		// Existing text is replaced; a missing element is created by addElementWithText.
		tdObject = getExactElement(elementNodeName);
		if (tdObject != null)
			tdObject.replaceTextValue(strNewValue);
		else
			addElementWithText(elementNodeName,strNewValue);
	}


    public String getEitherExactElementText(String elementNodeName1, String elementNodeName2) {
        String ret = getExactElementText(elementNodeName1);
        // The second path is tried only when the first element is absent; an existing first
        // element with no text yields "".
        if (ret == null)
            ret = getExactElementText(elementNodeName2);
		return ret;

    }


	/**
     * Fast, non-compliant methods
     */

    public IXml getFirstChildElement() {
        return (IXml) getFirstChild();
    }

    public IXml getNextSiblingElement() {
        return (IXml) getNextSibling();
    }


    public IXml getPreviousSiblingElement() {
        return getPreviousElementSibling();
    }

    public TaggedData getFirstElementChild()
    {
        return (TaggedData)getFirstChild();
    }

	public TaggedData getNextElementSibling()
	{
		return (TaggedData)getNextSibling();
	}


	public TaggedData getPreviousElementSibling()
	{
		XmlNode prev = getPreviousSibling();

		// Siblings that are not TaggedData are skipped, so the result is an element sibling or
		// null.
		while (prev != null && !(prev instanceof TaggedData))
			prev = prev.getPreviousSibling();
		return (TaggedData) prev;
	}


    public TaggedData getParent()
	{
		return (TaggedData)getParentNode();
	}

	public IXml getParentElement() {
		return (IXml) this.parent;
	}


    /**
     * Add an element with text value of strElementName
     * @param strElementName - the element's qualified name
     * @param strTextValue - the element's new text value
     */
	public TaggedData addElementWithText(String strElementName, String strTextValue)
	{

		TaggedData td= null;

		if (strElementName == null)
			td = this;
		else
			td = addElement(strElementName);

		td.addText(strTextValue);

		return td;
	}



    /**
     * Get the text value of an element with the specified element name in an XMLData
     * @param strElementName - the element's qualified name
     * @return String- the element's text value
     */
	public String getExactElementText(String strElementName)
	{
		XmlElement node = getExactElement(strElementName);
		if (node == null)
			return null;
		else
            return node.getElementTextValue();


	}


	public String getText(String strElementName)
	{
		return getExactElementText(strElementName);
	}// getText


	public String getText()
	{
		return getElementTextValue();
	}// getText


	public void setText(String strElementName, String strValue)
	{
		// The element is created when missing.
		TaggedData node = getOrCreateElement(strElementName);

		node.replaceTextValue(strValue);
	}// setText


	public void setText(String strValue)
	{
		replaceTextValue(strValue);
	}// setText


    public String getElementTextValue(String strElementName)
	{
		// Unlike getExactElementText, the first component is found at any depth through
		// getElement.
		XmlElement node= getElement(strElementName);
		if (node == null)
			return null;
		String nodeValue = node.getElementTextValue();

		return nodeValue;
	}


	/**
	 * Failsafe version of getElementTextValue() method. Ensures that this
	 * method always returns a non-null value.
	 * @return String nodeValue
	 */
	@Override
	public String getElementTextValue()
	{
		// getExactElementText, getValue and getNode rely on this: an existing element with no text
		// gives "", and null means only that the element is absent.
		String strValue = super.getElementTextValue();

		if (strValue == null)
		{
			return "";
		}

		return strValue;
	}// getElementTextValue()


	/**
	 * Copy an element (and its children)
 	 * @param taggedDataInput - the element to be copied
	 * @return TaggedData - the copied object
	 */
	public TaggedData copyElement(TaggedData taggedDataInput)
	{
		if (taggedDataInput == null)
			return null;

		return (TaggedData)copyElementWithChildren(taggedDataInput);
	}


    /**
     * Move an element (and its children) from its current parent to this element
     * @param taggedDataInput - the element to be moved
     * @return TaggedData - the moved object
     */
    public TaggedData addElement(TaggedData taggedDataInput)
    {
        // Moves rather than copies: the node is detached from its old parent before it is
        // appended, so it never sits in two child lists.
        TaggedData parent = taggedDataInput.getParent();
        if (parent != null) {
            parent.removeChild(taggedDataInput);
        }
        appendChild(taggedDataInput);
        return taggedDataInput;
    }
	/**
     * Add the element
	 * @param taggedDataInput - the copied object
	 */
	public TaggedData addElementChild(TaggedData taggedDataInput)
	{
		TaggedData tdNew;

		if (taggedDataInput == null)
			return null;

   		// A deep clone is appended, and the input stays where it was.
   		tdNew = taggedDataInput.clone(true);
		appendChild(tdNew);

		return tdNew;
	}

		/**
		 * Add the element
		 *
		 * @param strElementName
		 * @param taggedDataInput - the copied object
		 */
	public TaggedData addElementChild(String strElementName, TaggedData taggedDataInput)
	{
		TaggedData node;
		TaggedData tdNew;

		if (strElementName == null)
			return null;
		else if (taggedDataInput == null)
			return null;

		// The named element is created when missing, and the clone is appended under it.
		node = getOrCreateElement(strElementName);
		tdNew = taggedDataInput.clone(true);

		node.appendChild(tdNew);

		return tdNew;
	}


    /**
     * Add an element
     * @param taggedDataInput - the element to be set
     * @return TaggedData - the new element
     */
	public TaggedData setElementChild(TaggedData taggedDataInput)
	{
        //remove all the children first
        removeChildren();
		// Children are removed even when the input is null, so setElementChild(null) empties this
		// element and returns null. Otherwise a deep clone is added.
		if (taggedDataInput == null)
			return null;

		return addElementChild(taggedDataInput);


	}


    /**
     * Set the element
     * @param strElementName - the element's qualified name
     * @param taggedDataInput - the element to be added
     * @return TaggedData - the new element
     */
	public TaggedData setElementChild(String strElementName, TaggedData taggedDataInput)
	{
		TaggedData node;

		if (strElementName == null)
			return null;

		node = getOrCreateElement(strElementName);

		return node.setElementChild(taggedDataInput);


	}

    public void moveContent(IXml xml) {
        moveChildren((XmlElement) xml);
        Map map = ((TaggedData)xml).getAttributes();
        setAttributes(map);
    }


    /**
     * moveTaggedDataChildren - move the element children of taggedData
     * to this element, keeping the current children.
     * @param taggedDataInput
     */
	public void moveTaggedDataChildren(TaggedData taggedDataInput)
	{
		if(taggedDataInput == null)
			return;

        // The children are taken as an array first. Each addElement detaches a child from
        // taggedDataInput, and the loop must not depend on that list while it changes.
        TaggedData[] children = taggedDataInput.getChildrenElementNodes();
		if(children == null)
			return;

		for(int i = 0; i < children.length; i++) {
			addElement(children[i]);
		}

	}

    // go down children from each item in taggedDataInput and add or replace those children
	public void updateChildren(TaggedData taggedDataInput)
	{
		if(taggedDataInput == null)
			return;

        TaggedData children[] = taggedDataInput.getChildrenElementNodes();
		if(children == null)
			return;

		for(int i = 0; i < children.length; i++) {
            TaggedData child = children[i];
            String child_name = child.getElementName();
            TaggedData old_child = getElement(child_name);
            // A name already present, found by getElement at any depth, is replaced by a copy: the
            // source child stays in taggedDataInput, and replaceElement re-adds the element at the
            // end. A new name moves the source child itself out of taggedDataInput.
            if (old_child != null) {
                replaceElement(child_name, child);
            } else {
                addElement(child);
            }
		}

	}

    // go down children from each item in taggedDataInput and add those children that match tag_name
	public void moveTaggedDataChildren(TaggedData taggedDataInput, String tag_name)
	{
		if(taggedDataInput== null)
			return;

        TaggedData [] children = taggedDataInput.getChildrenElementNodes();
		for (int i=0;i<children.length;i++)
			if (children[i].getElementName().equals(tag_name))
				addElement(children[i]);

	}


	public List getElementList(String strElementName)
    {
        Vector retValue = new Vector(); 

        TaggedData [] tda= getChildrenElementNodes(strElementName);

        for(int i=0; i<tda.length; i++)
            retValue.addElement(tda[i]);

        return retValue;
    }



	/**
	 * Each item must be a String, since it is cast below. Each becomes an "Item" child carrying
	 * its text, and getElementVector reads these back as Strings because Items have no DataType. A
	 * null list gives a plain element with no DataType.
	 */
	public TaggedData addElementWithList(String strElementName, List listValue)
	{

		TaggedData tdObject=null;

		tdObject = addElement(strElementName);

		if ((listValue != null) && (tdObject != null))
		{

			tdObject.setAttribute("DataType", "List");
			for (Iterator i = listValue.iterator(); i.hasNext(); )
			{
				String valueObj = (String) i.next();
				tdObject.addElementWithText("Item",valueObj);
        }
    }
		return tdObject;
	}


    public TaggedData addElementWithMap(String strElementName, Map map)
    {
        String elementName;

		TaggedData tdObject=null;

		tdObject = addElement(strElementName);

		// Each key's toString becomes a child element name, and each value is stored typed through
		// addElementWithObject; entries with a null value add no child. Child order follows the
		// map's iteration order.
		if ((map != null) && (tdObject != null))
		{

			tdObject.setAttribute("DataType", "Map");
            Set s = map.keySet();
            for (Iterator i = s.iterator(); i.hasNext();)
			{
				Object keyObj = i.next();
                elementName = keyObj.toString();
                Object valueObj = map.get(keyObj);
                tdObject.addElementWithObject(elementName,valueObj);
            }
        }
		return tdObject;
	} // addElementWithMap()



    public TaggedData[] getChildrenElementNodes(String strElementName)
	{
		TaggedData elementNode = getElement(strElementName);

		// A missing element gives an empty array, never null.
		if (elementNode == null)
			return new TaggedData[0];

        return elementNode.getChildrenElementNodes();

    }


    /**
     * A new array is built on each call; every element child must be a TaggedData for the cast.
     */
    public TaggedData[] getChildrenElementNodes()
    {
        XmlElement[] elementArray = getChildrenElements();
        TaggedData[] tdArray = new TaggedData[elementArray.length];
        for (int i=0; i < tdArray.length; i++)
            tdArray[i] = (TaggedData) elementArray[i];
        return tdArray;
    }


    public String[] getChildrenElementTextValues(String strElementName)
	{
		XmlElement elementNode;

		elementNode = getElement(strElementName);

		if (elementNode != null)
			return elementNode.getChildrenElementTextValues();
		else
			return new String[0];

	}

    public List getChildren()
	{
		return getChildrenElementList();
	}


    public List getChildrenByName(String strElementName)
	{
		// "*" returns every element child; other names use the non-recursive search.
		if (strElementName.equals("*")) {return getChildrenElementList();}

		return getChildrenByName(strElementName, false);
	}


    public TaggedData getTDAncestorIgnoreCase(String tagName)
    {
        // The search starts with this element itself, so a matching name on this returns this.
        TaggedData n = this;
        while (n != null) {
	        String name = n.getElementName();
            if (name != null && name.equalsIgnoreCase(tagName))
	            return n;
            if (n.getParent() == null) {
	            return null;
            }
            n = n.getParent();
        }
        return null;
    }



	/**
	 * findChildrenByName - this method returns objects that match XPath,
	 * searching recursively.
	 *
	 * the XPath could be "a", ".a", "../a", "./.../a", etc
	 */
	public List findChildrenByName(String strElementName)
	{
		return getChildrenByName(strElementName, true);
	}


    /**
     * Get the value of an XPath-like expression
     * @param strExpression - the value path
     * @return String - the value
     */
	public String getValueOf(String strExpression)
	{
		String strAttributeName = null;

		// An expression starting with '@' reads an attribute of this element. The string must not
		// be empty, because charAt(0) is read first.
		if (strExpression.charAt(0) == '@')
		{
			strAttributeName = strExpression.substring(1);
			return getAttribute(strAttributeName);
		}
		else
			return getValueOf(strExpression,0);
	}

	public String getValueOf(String strExpression, int offset)
	{
		String strAttributeName = null;

		String strReturnValue = null;

		// find out if its element or attribute
		int begin = strExpression.lastIndexOf('/');
		// "a/b/@id" splits at the last '/', so attribute id is read from element "a/b". The offset
		// is not applied on this branch. A path ending in '/' throws
		// StringIndexOutOfBoundsException from charAt(begin+1).
		if ((begin != -1)&&(strExpression.charAt(begin+1) == '@'))
		{
			strAttributeName = strExpression.substring(begin+2);
			strExpression= strExpression.substring(0,begin);
			TaggedData node = getExactElement(strExpression);
			if (node!=null)
			{
                strReturnValue = node.getAttribute(strAttributeName);
			}
		}
		else
		{
			// An element that exists but has no text gives "", not null; null means no element.
			TaggedData node = getExactElement(strExpression, offset);
			if (node!=null)
			{

				strReturnValue = node.getElementTextValue();
			}
		}

		return strReturnValue;
	}

    /**
     * Set the value of an XPath-like expression
     * @param strExpression - the value path
     * @param strValue - the value
     */
	public void setValueOf(String strExpression, String strValue)
	{

		String strAttributeName =null;

		// find out if its element or attribute
		int begin = strExpression.lastIndexOf('/');
		if ((begin != -1)&&(strExpression.charAt(begin+1) == '@'))
		{
			strAttributeName = strExpression.substring(begin+2);
			strExpression=strExpression.substring(0,begin);
		}

		// Only an existing element is changed; nothing is created for a missing path.
		TaggedData node = getExactElement(strExpression);

		if ((node!=null)&&(strAttributeName!= null))
		{
			node.setAttribute(strAttributeName,strValue);
		}
		else if (node!=null)
		{
			node.replaceTextValue(strValue);
		}
	}

    /**
     * Remove an XPath
     * @param strXPath - the value path
     */
	public void removeElementNode(String strXPath)
	{
		removeNode(strXPath);
	}


	public void removeElementNode()
	{
		// "." resolves to this element itself, so this detaches this element from its parent.
		removeNode(".");
	}


    /**
     * Get the object at the specified XPath
     * @param strXPath - the value path
     * @return Object - the object at the path
     */
	public Object getNode(String strXPath)
	{
		Object ReturnValue = null;
		String strExpression = null;
		String strAttributeName = null;
		TaggedData node = null;

		int begin = strXPath.lastIndexOf('/');

		if(begin != -1)
			strExpression = strXPath.substring(0,begin);
		else
			begin=0;

		// Forms handled: "a/@x" and "@x" read an attribute of a or of this. "a/text()" and
		// "text()" read text. "a/object()" and "object()" read the typed value through
		// getElementObject. Anything else returns the element. Example: "a/text()" gives a's text,
		// or null when a is absent, while "text()" alone gives this element's text and is never
		// null.
		if ((strXPath.length()>begin+1)&&(strXPath.charAt(begin+1) == '@'))
		{
			strAttributeName = strXPath.substring(begin+2);
			if (strExpression != null)
				node = getExactElement(strExpression);
			else
				node = this; // use the current node

			if ((node!=null)&&(strAttributeName!= null))
			{
				ReturnValue = node.getAttribute(strAttributeName);
			}
		}
		else if (begin==0 && strXPath.startsWith("@"))
		{
			strAttributeName = strXPath.substring(1);
			if (strAttributeName!= null)
			{
				ReturnValue = getAttribute(strAttributeName);
			}
		}
		else if (strXPath.endsWith("text()"))
		{
			if(strExpression!=null)
				ReturnValue = getExactElementText(strExpression);
			else
				ReturnValue = getElementTextValue();
		}
		else if (strXPath.endsWith("object()"))
		{
			if(strExpression!=null)
				ReturnValue = getElementObject(strExpression);
			else
				ReturnValue = getElementObject();
		}
		else
			ReturnValue = getExactElement(strXPath);
		return ReturnValue;
	}

    /**
     * Set the object to the specified XPath
     * @param strXPath - the value path
     * @param value - the object to set
     * @return Object - the value or node that was set, or null if none
     */
	public Object setNode(String strXPath, Object value)
	{

		Object ReturnValue=null;

		// A null value changes nothing and returns null.
		if (value == null)
			return ReturnValue;
		String strExpression = null;
		String strAttributeName = null;
		TaggedData node = null;

		int begin = strXPath.lastIndexOf('/');

		if(begin != -1)
			strExpression = strXPath.substring(0,begin);
		else
			begin=0;

		if ((strXPath.length()>begin+1) && (strXPath.charAt(begin+1) == '@'))
		{
			strAttributeName = strXPath.substring(begin+2);
			if ((strExpression != null)&&(!strExpression.equals("")))
				node = getExactElement(strExpression);
			else
				node = this; // use the current node

			if ((node!=null)&&(strAttributeName!= null))
			{
				node.setAttribute(strAttributeName,value.toString());
				return value;
			}
		}
		else if (strXPath.endsWith("text()"))
		{
			node = null;
			if(strExpression!=null)
			{
				node = getExactElement(strExpression);
				if (node == null)
					return null;
				// Text is replaced, not added, on the element named by the path.
				replaceTextValue(strExpression,value.toString());
			}
			else
				replaceTextValue(value.toString());
			return value;
		}
		else if (value instanceof TaggedData)
		{
			// The value is deep-cloned first because replaceChildElement inserts the very object
			// it is given; without the clone the caller's element would be moved into this tree.
			// The result is null when nothing exists at the path.
			value = ((TaggedData)value).clone(true);
			ReturnValue = replaceChildElement(strXPath, (TaggedData)value);
		}
		else
		{
			TaggedData tdObject;

			// Unlike addValue, setNode never creates the element; a missing one gives null. The
			// element is emptied before addObjectAsXML writes the new typed value into it.
			tdObject = getExactElement(strXPath);
            if (tdObject == null)
                return null;
			// clean up any existing active objects
			tdObject.removeChildren();
			tdObject.removeAttribute("schemaPath"); // for List and Map
			tdObject.removeAttribute("type"); // for List and Map

			ReturnValue = tdObject.addObjectAsXML(value);
		}
		return ReturnValue;
	}


    /**
     * Remove the object at the specified XPath
     * @param strXPath - the value path
     */
	public void removeNode(String strXPath)
	{
		String strExpression = null;
		String strAttributeName = null;
		TaggedData node = null;
		TaggedData TDParent = null;

        if (strXPath == null)
            return;

		int begin = strXPath.lastIndexOf('/');

		if(begin != -1)
			strExpression = strXPath.substring(0,begin);
		else
			begin=0;

		if ((strXPath.length()>begin+1)&&(strXPath.charAt(begin+1) == '@'))
		{
			if (strExpression != null)
				node = getExactElement(strExpression);
			else
				node = this; // use the current node

			// If the element before "/@" is missing, nothing is removed.
			if (node!=null)
			{
				strAttributeName = strXPath.substring(begin+2);
				node.removeAttribute(strAttributeName);
				return; // this is because there is no other part of the strXPath left here
			}
		}
		else if (strXPath.endsWith("text()"))
		{
			node = null;
			if(strExpression!=null)
			{
				node = getExactElement(strExpression);
				if (node != null)
					node.removeTextNode();
				else
					removeTextNode();
			}
			else
				removeTextNode();

			return;
		}
		else if (strXPath.endsWith("object()"))
		{
			node = null;
			if(strExpression!=null)
			{
				node = getExactElement(strExpression);
				if (node != null)
				{
					node.removeTextNode();
					node.removeAttribute("DataType");
				}
				else
				{
					removeTextNode();
					removeAttribute("DataType");
				}
			}
			else
			{
				removeTextNode();
				removeAttribute("DataType");
			}
			return;
		}
		else
		{

			//node is existing node
			node = null;

			//node is parent of node
			TDParent = null;

			node = getExactElement(strXPath);

			// if available, remove this element node

			if (node!=null)
			{
				// The removed element is emptied as well as detached, so a caller still holding it
				// sees no children.
				node.removeChildren();
				TDParent = node.getParent();
				if(TDParent!=null)
					TDParent.removeChild(node);
				else
					removeChild(node);
				return;
			}
		}

		return;
	}


    /**
     * Remove the value of an XPath
     * @param strPath - the value path
     */
	public void removeValue(String strPath)
	{
		// Only an existing element is cleared, through setValue with null; its children go but the
		// element itself stays.
		TaggedData node = getExactElement(strPath);
		if(node == null)
			return;
		else
		{
			setValue(strPath, null);
			return;
		}
	}


	public void removeValue()
	{
		// Clears the children but keeps this element.
		removeChildren();
		return;
	}


	/**
	 * For all path addition, they assume that the given path is not complete.
	 * If there is a node needed to be added, it's a missing tail part of the
	 * given path.
	 */
	public Object addNode(String strXPath, Object value)
	{


		//This is return value.
		Object ReturnValue= null;

        if (value == null)
            return ReturnValue;

        if (strXPath == null)
            return null;

		// "./x" is rewritten to start with this element's own name. On "order", "./num" becomes
		// "order/num", which getExactElement then matches against this element.
		if (strXPath.startsWith("./"))
		{
			return addNode(getElementName() + strXPath.substring(1,strXPath.length()),value);
		}
		// "." alone addresses this element by its own name.
		if (strXPath.equals("."))
		{
			//current node
			return addNode(getElementName(),value);
		}

		String strExpression = null;
		String strAttributeName = null;
		TaggedData node = null;

		int begin = strXPath.lastIndexOf('/');

		if(begin != -1)
			strExpression = strXPath.substring(0,begin);
		else
			begin=0;
		if ((strXPath.length()>begin+1)&&(strXPath.charAt(begin+1) == '@'))
		{
			strAttributeName = strXPath.substring(begin+2);
			System.out.println((strExpression != null)== true);
			System.out.println((strExpression != "")== true);
			if ((strExpression != null)&&(!strExpression.equals("")))
			{
				node = getExactElement(strExpression);
			}
			else
				node = this;

			// A missing element before "/@" makes the call return null.
			if ((node!=null)&&(strAttributeName!= null))
			{
				//add an attribute, returns the value
				node.setAttribute(strAttributeName,value.toString());
				return value;
			}
		}
		else if (strXPath.startsWith("@"))
		{
			// A TaggedData value contributes its text to the attribute.
			if (value instanceof TaggedData)
			{
				value = ((TaggedData)value).getText();
			}
			strAttributeName = strXPath.substring(1);
			if (strAttributeName!= null)
			{
				setAttribute(strAttributeName,value.toString());
				return value;
			}
		}
		else if (strXPath.endsWith("text()"))
		{
			node = null;
			if(strExpression!=null)
			{
				node = getExactElement(strExpression);
				if (node == null)
					return null;
				// addText is used here where setNode uses replaceTextValue.
				node.addText(value.toString());
			}
			else
				addText(value.toString());
			return value;
		}
		else if (value instanceof TaggedData)
		{
			// The element must already exist; addNode never creates a missing path element and
			// returns null instead. A deep clone of the value is added under it, and the element,
			// not the clone, is returned.
			node = getExactElement(strXPath);
			if (node != null)
			{
				node.addElement(((TaggedData)value).clone(true));
				ReturnValue = node;
			}

		}
		else
		{
			TaggedData tdObject;

			tdObject = getExactElement(strXPath);

            if (tdObject == null)
                return null;
			// clean up any existing active objects
			tdObject.removeChildren();
			tdObject.removeAttribute("schemaPath"); // for List and Map
			tdObject.removeAttribute("type"); // for List and Map

			ReturnValue = tdObject.addObjectAsXML(value);
		}
		return ReturnValue;
	}


	//getValue(String strPath) resolves the first path component and hands
	//the remainder to the found node.
    public Object getValue(String strPath)
	{
		String strPrefix = null;
		String strRemainder = null;

		// Only the first component is split off. It is resolved with getExactElement, and the
		// remainder is handed to that node. Example: "order/num/text()" finds "order" and asks it
		// for "num/text()", which yields num's text.
		int begin = getNextComponent(strPath, 0);
		if (begin != -1)
		{
			strPrefix = strPath.substring(0, begin);
			strRemainder = strPath.substring(begin+1);
		}
		else
			strPrefix = strPath;

		TaggedData node = getExactElement(strPrefix);
		if(node == null)
			return null;
		else if(strRemainder==null)
			return node;
		else if(strRemainder.startsWith("text()"))
		{
			// Never null here, since getElementTextValue returns "" when there is no text.
			String strValue = node.getElementTextValue();
			return strValue;
		}
		else if(strRemainder.startsWith("object()"))
		{
			return node.getElementObject();
		}
		else
		{
			return node.getNode(strRemainder);
		}
	}


	//getValue method with no argument calls getElementObject method.
	public Object getValue()
	{
		return getElementObject();
	}

	public Object addValue(String strPath, Object value)
	{
		String strPrefix = null;
		String strRemainder = null;
		TaggedData node;

		if (strPath == null)
			return null;

		if (value == null)
			return null;

		// Path and value must both be non-null; either null returns null with no change.
		int begin = getNextComponent(strPath, 0);
		if (begin != -1)
		{
			strPrefix = strPath.substring(0, begin);
			strRemainder = strPath.substring(begin+1);
		}
		else
			strPrefix = strPath;
		// Unlike getValue, the first component is created when missing, so adding does not fail on
		// an absent element.
		node = getOrCreateElement(strPrefix);
		if(strRemainder == null)
			return node.addValue(value);
		else if (strRemainder.startsWith("text()"))
		{
			node.addText(value.toString());
			return value;
		}
		else if (strRemainder.startsWith("@"))//attribute node
		{
			// A TaggedData value contributes its text to the attribute.
			if (value instanceof TaggedData)
				value = ((TaggedData)value).getText();
			String strAttributeName = strRemainder.substring(1);
			node.setAttribute(strAttributeName,value.toString());
			return value;
		}
		return node.addNodeValue(strRemainder, value);

	}


    /**
     * Add a value
     * @param value - the value to be added
     * @return Object - the new object
     */
	public Object addValue(Object value)
	{

		if (value == null)
			return null;
		// A String is added as text and returns the value. A TaggedData has its children,
		// attributes, data and node object copied in. Anything else is written as a typed value
		// with a DataType attribute. Both of the last two return this.
		if (value instanceof String)
		{
			addText((String)value);
			return value;
		}
		else if (value instanceof TaggedData)
		{
			copyAllTaggedDataChildren((TaggedData)value);
			return this;
		}
		else
		{
			addObjectAsXML(value);
			return this;
		}
	}


	//This method is supposed to be called from the addValue(String strPath, Object value)
	//method when the given strPath is more than singular node.
	private Object addNodeValue(String strXPath, Object value)
	{
		String strExpression = null;
		String strAttributeName = null;
		TaggedData node = null;

		int begin = strXPath.lastIndexOf('/');
		if(begin != -1)
		{
			strExpression = strXPath.substring(0,begin);
		}
		else
			begin=0;

		//attribute
		if ((strXPath.length()>begin+1)&&(strXPath.charAt(begin+1) == '@'))
		{
			strAttributeName = strXPath.substring(begin+2);
			if ((strExpression != null)&&(strAttributeName!= null))
			{
				// Missing elements along the path are created, so "a/b/@id" creates a and b as
				// needed before setting id.
				node = getOrCreateElement(strExpression);
				node.setAttribute(strAttributeName, value.toString());
				return value;
			}
			return null;
		}
		else if (strXPath.endsWith("text()"))//text node
		{
			node = null;
			if(strExpression!=null)
			{
				node = getOrCreateElement(strExpression);
				node.addText(value.toString());
			}
			return value;
		}

		//Normal node
		TaggedData tdObject = getOrCreateElement(strXPath);
		// getOrCreateElement reuses the first existing element at the path; only a missing one is
		// created.
		return tdObject.addValue(value);

	}
	/*this method is like addValue() method but this method removes existing
	child nodes and text before setting the value

    */
	public Object setValue(String strPath, Object value)
	{
		String strPrefix = null;
		String strRemainder = null;

        if (strPath == null)
            return null;

		int begin = getNextComponent(strPath, 0);
		if (begin != -1)
		{
			strPrefix = strPath.substring(0, begin);
			strRemainder = strPath.substring(begin+1);
		}
		else
			strPrefix = strPath;

		TaggedData node;

		node = getOrCreateElement(strPrefix);
		if(strRemainder==null)
			return node.setValue(value);
		else if(strRemainder.startsWith("text()"))
		{
			// A null value sets the text to "" instead of failing.
			if (value == null)
				value = "";
			node.replaceTextValue(value.toString());
			return value;
		}
		else if (strRemainder.startsWith("@"))//attribute node
		{
			// Null sets the attribute to ""; a TaggedData gives its text.
			if (value == null)
				value="";
			else if (value instanceof TaggedData)
					value = ((TaggedData)value).getText();
			String strAttributeName = strRemainder.substring(1);
			node.setAttribute(strAttributeName,value.toString());
			return value;
		}
		else
			return node.setNodeValue(strRemainder, value);
	}

    /**
     * Set the value
     * @param value - the value to be added
     * @return Object - the new object
     */
	public Object setValue(Object value)
	{

		// Guards against setting an element to itself. Otherwise removeChildren below would empty
		// the source before copyAllTaggedDataChildren reads it.
		if (value == this)
			return this;
		// Old content goes before the null check, so setValue(null) leaves the element empty and
		// returns null.
		removeChildren();
		//text node
		if (value == null)
			return null;
		if (value instanceof String)
		{
			replaceTextValue((String)value);
			return value;
		}
		else if (value instanceof TaggedData)
		{
			copyAllTaggedDataChildren((TaggedData)value);
			return this;
		}
		else
		{
			addObjectAsXML(value);
			return this;
		}
	}

	//This method is used by setValue(strPath, value) method when strPath is not
	//simple.
	private Object setNodeValue(String strXPath, Object value)
	{
		String strExpression = null;
		String strAttributeName = null;
		TaggedData node = null;

		int begin = strXPath.lastIndexOf('/');
		if(begin != -1)
		{
			strExpression = strXPath.substring(0,begin);
		}
		else
			begin=0;

		//attribute
		if ((strXPath.length()>begin+1)&&(strXPath.charAt(begin+1) == '@'))
		{
			strAttributeName = strXPath.substring(begin+2);
			if ((strExpression != null)&&(strAttributeName!= null))
			{
				node = getOrCreateElement(strExpression);
				node.setAttribute(strAttributeName, value == null ? "" : value.toString());
				return value;
			}
			return null;
		}
		else if (strXPath.endsWith("text()"))//text node
		{
			node = null;
			if(strExpression!=null)
			{
				node = getOrCreateElement(strExpression);
				node.replaceTextValue(value == null ? "" : value.toString());
			}
			return value;
		}

		//Normal node
		TaggedData tdObject = getOrCreateElement(strXPath);
		return tdObject.setValue(value);

	}


	private TaggedData getOrCreateElement(String strPath)
	{
		TaggedData node;

		// Finds the first element at the exact path. If there is none, addElement creates the
		// missing part and reuses existing intermediate elements.
		node = getExactElement(strPath);

		// if not existing, add new node
		if (node==null)
			node = addElement(strPath);
		return node;
	}

	public List getChildrenByName(String strElementName, boolean bRecursivly)
	{
		String strParentName = null;
		String strChildName = null;

		TaggedData parentNode;
		TaggedData Node;

		List NodeList = new Vector();

		int begin = strElementName.lastIndexOf('/');

		if (begin != -1)
		{
			strParentName = strElementName.substring(0, begin);
			strChildName = strElementName.substring(begin+1);
		}

		// split out the last part as the node name
		if (strParentName == null)
		{
            // Without a '/', the direct children of this element are matched, and with bRecursivly
            // all its descendants.
            TaggedDataFilter fc= new TaggedDataFilter(strElementName);
			getChildrenByName(strElementName, this, fc, NodeList, bRecursivly);
		}
		else
		{
			// For "a/b", the full path locates a first "b", and then every child of that b's
			// parent matching "b" is collected, so all same-named siblings come back. If no b
			// exists, the list is empty.
			Node = getExactElement(strElementName);
            if (Node != null)
            {
                parentNode = Node.getParent();
				TaggedDataFilter fc = new TaggedDataFilter(strChildName);
				getChildrenByName(strChildName, parentNode, fc, NodeList, bRecursivly);
            }
        }
		return NodeList;
	}


	private void getChildrenByName(String strElementName, TaggedData parentNode, TaggedDataFilter fc, List NodeList, boolean bRecursivly)
	{
		if (parentNode == null)
			return;

        // Matches are collected in document order. With bRecursivly a matching child's own
        // descendants are searched too, so nested matches follow their ancestor in the list.
        for (TaggedData child=parentNode.getFirstElementChild(); child != null; child=child.getNextElementSibling())
		{

			// now match again sub node name
 			boolean bMatches = fc.doesElementMatch(child);
  			if (bMatches) {NodeList.add(child);}

			if (bRecursivly)
				getChildrenByName(strElementName, child, fc, NodeList, bRecursivly);
		} // for()

		return;
	}



    /**
     * Clone of the element
     * @return TaggedData - the copied object
     */

    public TaggedData clone(boolean deep) {
        return (TaggedData) cloneNode(deep);
    }

    public IXml cloneElement()
    {
        return (IXml) cloneNode(true);
    }

    /**
     * Deep copy an element (and its children)
     * @param taggedDataInput - the element to be copied
     * @return TaggedData - the copied object
     */
	public TaggedData addTaggedData(TaggedData taggedDataInput)
	{
		if (taggedDataInput == null)
			return null;

		return (TaggedData)copyElementWithChildren(taggedDataInput);
	}


    public void copyContent(IXml xml) {
        // Text, children and attributes are all taken from xml; moveContent takes children and
        // attributes but not text.
        copyTextData((XmlElement)xml);
        copyChildren((XmlElement) xml);
        Map map = ((TaggedData)xml).getAttributes();
        setAttributes(map);
    }

    /**
     * copyTaggedDataChildren - copy tagged data children
     * Please note that copyTaggedDataChildren will copy over all of
     * the children and text data from the incoming paramater.
     * @param taggedDataInput
     */

	public void copyTaggedDataChildren(TaggedData taggedDataInput)
	{
		if(taggedDataInput == null)
			return;

        copyTextData(taggedDataInput);
		copyChildren(taggedDataInput);

	}

    /**
     * copyAllTaggedDataChildren - copy tagged data children (all of it).
     * This method will copy over all attributes and children
     * Please note that copyAllTaggedDataChildren will copy over all of
     * the children, attributes, and text data from the incoming parameter.
     * @param taggedDataInput - the tagged data to copy from.
     */
	public void copyAllTaggedDataChildren(TaggedData taggedDataInput)
	{
		if(taggedDataInput == null)
			return;

        // data and the node object are assigned straight from the source. Children go through
        // copyChildren, and attributes are set only when the source has a map.
        data = taggedDataInput.data;
        setObjectOnNode(taggedDataInput.getObjectOnNode());
		copyChildren(taggedDataInput);
		Map map = taggedDataInput.getAttributes();
		if (map != null)
            setAttributes(map);

	}


    /**
     * removeChild- remove a child from the parent
     * @param strChild
     */
	public void removeChild(String strChild)
	{
        // getElement searches at any depth, so the removed element may be a deeper descendant. It
        // is detached from its own parent, which need not be this.
        TaggedData childRoot = getElement(strChild);
        if(childRoot!=null)
        {
            childRoot.parent.removeChild(childRoot);
        }
	}

    /**
     * A path naming this element itself resolves to this, so this element is then detached from
     * its own parent.
     */
    public void removeExactChild(String strChild)
    {
        TaggedData childRoot = getExactElement(strChild);
        if(childRoot!=null)
        {
            childRoot.parent.removeChild(childRoot);
        }
    }

    public void removeExactChildren(String strChild)
    {
        TaggedData childRoot = getExactElement(strChild);
        // The lookup repeats after each removal, so every element matching the path goes, one
        // first match at a time, until none is left.
        while (childRoot!=null)
        {
            childRoot.parent.removeChild(childRoot);
            childRoot = getExactElement(strChild);
        }
    }



	/**
	 * Resolves a '/'-separated path starting at toffset. The first component may name this element
	 * itself, or be ".", and then the rest is looked up beneath it. Otherwise the whole path is
	 * looked up among the children. Example: on an element named "order", both "order/num" and
	 * "num" reach the same child "num", and "order" alone returns this element.
	 */
	public TaggedData getExactElement(String strElementName, int toffset)
	{
		TaggedData tdObj = null;

        int len;

        int begin = getNextComponent(strElementName, toffset);
        if (begin != -1)
            len = begin - toffset;
        else
            len = strElementName.length() - toffset;

        if (tagName != null && (nameMatches(strElementName, toffset, tagName, getLocalNameStartPos(), len) ||
                (len == 1 && strElementName.charAt(0) == '.'))) {
                // Skips the component and the '/' after it; for "order/num" len is 5, so the
                // lookup resumes at offset 6.
                int nextOffset = toffset + len + 1;
                if (strElementName.length() > nextOffset) {
                    tdObj = getExactElementNode(strElementName, nextOffset, this);
                    return tdObj;
                }
                return this;

        }

	   tdObj = getExactElementNode(strElementName, toffset, this);
       return tdObj;
	}

    /**
     * Compares one path component of selector (len chars from toffset) with an element name. It
     * tries the whole qualified name first. Failing that, and only when the component holds a ':'
     * or the element has a non-zero local-name offset, it compares the component with the element
     * name from that offset on. Example: component "item" against element "ns:item" with a
     * local-name offset of 3 compares "item" with "item" and matches, so an unprefixed selector
     * finds a prefixed element.
     */
    protected static boolean nameMatches(String selector, int toffset, String elemName, int elemLocalNameOffset, int len) {
        if (elemName.length() == len && selector.regionMatches(toffset, elemName, 0, len)) {
            return true;
        }
        int idx = selector.indexOf(':', toffset);
        // A ':' found past the end of this component belongs to a later component and is not
        // counted.
        if ((idx != -1 && idx < toffset + len - 1) || elemLocalNameOffset != 0) {
            if (len != elemName.length() - elemLocalNameOffset) {
                return false;
            }
            if (selector.regionMatches(toffset, elemName, elemLocalNameOffset, len)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public IXml findElement(String path) {
        return getExactElement(path,0);
    }

    public TaggedData getExactElement (String strElementName)
    {
        return getExactElement(strElementName, 0);
    }

    public IXml addChildElement(String name) {
        return addChild(name);
    }

    public IXml addChildElement(String name, String namespaceURI) {
        return addChild(name, namespaceURI);
    }

    public IXml addChildElement(String localname, String prefix, String namespaceURI) {
        // A null or empty prefix leaves localname unprefixed; otherwise the name becomes
        // "prefix:localname".
        if (prefix!= null && prefix.length() >0)
            localname = StringUtil.strcat(prefix,":",localname);
        return addChild(localname, namespaceURI);
    }

    public void addChildElement(IXml child)
    {
        addElement ((TaggedData) child);
    }

    public IXml addChildWithText(String name, String text) {
        TaggedData tdObj = addChild(name);
        tdObj.setText(text);
        return tdObj;
    }

    public TaggedData addChild(String name) {
        // The name goes to createElement as one name and is not walked as a path the way
        // addElement splits on '/'.
        TaggedData tdChild = createElement(name);
        appendChild(tdChild);
        return tdChild;
    }

    public TaggedData addChild(String name, String namespaceURI) {
        TaggedData tdChild = createElement(name, namespaceURI);
        appendChild(tdChild);
        return tdChild;
    }

    public void removeChildElement(String child) {
        TaggedData tdChild = getChild(child);
        if (tdChild != null)
            removeChild(tdChild);
    }

    public void removeChildElement(IXml child) {
        removeChild((TaggedData) child);
    }

    public TaggedData getChild(String name) {
        int toffset = name.indexOf(':') + 1;

        int len = name.length() - toffset;
        // Only direct children are searched, names are compared case-sensitively, path syntax is
        // not parsed, and the first match wins.
        for (TaggedData child=getFirstElementChild(); child != null; child = child.getNextElementSibling()) {
            String elementName = child.getElementName();
            int ooffset = child.getLocalNameStartPos();
            if ((elementName.length() - ooffset) == len && name.regionMatches(toffset, elementName, ooffset, len))
                return (child);
        }
        return null;
    }

    public String getChildText(String name) {
        XmlElement node= getChild(name);
		if(node==null)
			return null;
		return node.getElementTextValue();
	}


	/**
	 * getElementNode:  this method will get tagged node based on the path

     * Assumes a "." in the beginning.
	 */
	public TaggedData getElementNode (String strElementName)
	{
        return getExactElement(strElementName);
    }


	/**
	 * Creates the path below node. Intermediate components reuse the first existing direct child
	 * of that exact name and create only what is missing. The last component is always created
	 * new, so calling addElement("a/b") twice gives one "a" with two "b" children. An empty path
	 * returns node unchanged, null returns null, and a trailing '/' is ignored, so "a/" behaves
	 * like "a".
	 */
	private TaggedData addElementNode(String strElementName, TaggedData node, boolean bsort)
	{
		// split the path and call each level for repeated search....
		// first , we split the id from the first node name
		// we search the node using the name
		// if found, we use it as the child to search the second...
		// of more, we do the same logic as the first part.

		String itemName = null;
		String remainder = null;
		boolean moreNames = true;


		TaggedData child = null;
		TaggedData previousChild;
		TaggedData sibling;


		if (strElementName == null)
			return null; //where is my path ???

		if (strElementName.length() == 0)
			return node; //node is the child


		// loop until the lowest node each time is one level up...

		// we work with remainder string.
		remainder = strElementName;
		child = node;

		while (moreNames)
		{
            //we have more names if found "/"

            int begin = remainder.indexOf('/');
            if(begin != -1)
            {
                itemName = remainder.substring(0,begin);
                // now remove the first name " "
                remainder = remainder.substring(begin+1);
                if (remainder.length()>0)
                    moreNames = true;
                else
                    moreNames = false;
            }
            else
            {
                itemName = remainder;
                moreNames = false;

            }


			// first, find without recursive search
			previousChild = child;
			// Only intermediate components are looked up; a null child forces creation of the
			// leaf.
			if(moreNames)
				child = findElementNode(itemName, child, false, true);
			else
				child = null;

			// if not found, create it
			if (child == null)
			{
				child = createElement(itemName);
				// Sorted insertion places the new leaf before the first sibling whose name is not
				// less than it by String.compareTo, which is case-sensitive, so an equal name goes
				// before the existing ones. Only the leaf is placed this way; created intermediate
				// elements are appended.
				if (bsort && (!moreNames))
				{
					sibling = previousChild.getFirstElementChild();
					while (sibling != null)
					{
						if (itemName.compareTo(sibling.getElementName())>0)
							sibling = sibling.getNextElementSibling();
						else
							break;
					}
					//not found any sibling after this node
					if (sibling==null)
						previousChild.appendChild(child);
					else
					{
						previousChild.insertBefore(child, sibling);
					}
				}
				else
				{
					if (node.tagName==null)
					{
						previousChild.appendChild(child);
						child = this;
					}
					else
						previousChild.appendChild(child);
				}

			}
		}

		// now return the last node of the path
		return child;

	} // addElementNode


	/**
	 * Substring form of the offset lookup below, used once the first component has been found by
	 * getElementNode. It backtracks over same-named siblings and handles ".." the same way.
	 */
	private TaggedData getExactElementNode(String strElementName, TaggedData node)
	{
		TaggedData returnNode;

		String rootName = null;
		String itemName = null;

		TaggedData parentNode;

		returnNode = null;

		if (strElementName == null)
			return null; //where is my path ???
		if (node == null)
			return null;


		//collect it from direction node structure

		int begin = getNextComponent(strElementName, 0);
		if(begin != -1)
		{
			rootName = strElementName.substring(0,begin);
			itemName = strElementName.substring(begin+1);
		}
		else
			rootName = strElementName;


		TaggedDataFilter fc = checkNeedFilter(rootName);

		if (rootName.equals(".."))
		{

			// we need to get to the parent
			parentNode = node.getParent();

			// now if we have more to search, do it

			if ((itemName != null) && (itemName.length()>0) )
				return getExactElementNode(itemName, parentNode);

			// if no leftover names to search we are done
			else
				return parentNode;
		}

		// first, get the "."/rootName and find the TD object
		// loop each node and match the element and getChildNode recursivly

		// loop traverse along the child list
        for (TaggedData child = node.getFirstElementChild(); child != null; child = child.getNextElementSibling())
		{
			// now match node name
            boolean bMatches = doesElementMatch(child, rootName, fc);

			if (bMatches)
			{
				if ((itemName == null) || (itemName.length()<=0))
					return child;

                returnNode = getExactElementNode(itemName, child);
			}

			if (returnNode != null)
				return returnNode;
		} // for()


		// node not found if we get here...
		return null;

	} // getExactElementNode()

	/**
	 * getExactElementNode - optimization on getExactElementNode
	 * this method will use toffset to be the offset of where
	 * we are currently in the String path to make a match.
	 *
	 * This method is needed to prevent 2 things : 1) doing a lot
	 * of allocations for Substrings in the above getExactElementNode because
	 * that can be very expensive and 2) No increase in the stack trace
	 * on when we do find/match the element
	 *
     */
    private TaggedData getExactElementNode( String strElementName, int toffset, TaggedData node)
    {
        TaggedData returnNode = null;

        if (strElementName == null)
            return null; //where is my path ???
        if (node == null)
            return null;

        //collect it from direct node structure

        int begin = getNextComponent(strElementName, toffset);

        int len;
        if (begin != -1)
        {
			// An empty component, that is "//", switches to a search at any depth below node for
			// the rest of the path. The search tests node itself, then its direct children, then
			// each child's subtree in turn, and compares names case-sensitively. At offset 0 begin
			// is moved past both leading slashes, so "//item" searches for "item". "a//item",
			// reached here at offset 2, searches for "item" below "a".
			if (toffset == begin)
			{
				if (toffset == 0)
					begin++;
				begin++;
				String strFindName = strElementName.substring(begin);
				return getElementNode(strFindName,node,false);
			}
				len = begin - toffset;
		}
		else
			len = strElementName.length() - toffset;

		TaggedDataFilter fc = checkNeedFilter(strElementName, toffset, len);

		// ".." moves to the parent; a null parent makes the recursive call return null.
		if (len == 2 && strElementName.regionMatches(toffset, "..", 0, len))
		{
			// we need to get to the parent
			TaggedData parentNode = node.getParent();

			// now if we have more to search, do it
			int nextOffset = toffset + len + 1;
			if (strElementName.length() > nextOffset)
				return getExactElementNode(strElementName, nextOffset, parentNode);

			// if no leftover names to search we are done
			else
				return parentNode;
		}

       // first, get the "."/rootName and find the TD object
        // loop each node and match the element and getChildNode recursivly

        // loop traverse along the child list
        for (TaggedData child = node.getFirstElementChild(); child != null; child = child.getNextElementSibling())
        {
			// now match node name
			boolean bMatches = doesElementMatch(child, strElementName, toffset, len, fc);

			// When a matching child has no match for the rest of the path, the loop goes on to
			// later siblings of the same name. So "a/b" finds b under the second a when the first
			// a has none. The first hit in document order is returned.
			if (bMatches)
			{
				int nextOffset = toffset + len + 1;
				if (strElementName.length() <= nextOffset)
					return child;

				returnNode = getExactElementNode(strElementName, nextOffset, child);
			}

			if (returnNode != null)
				return returnNode;
		}

        return null;
    }
/**
 * this method finds an element using XPath from the current position.
 * <p/>
 * Assumes IgnoreCase.
 *
 * Assumes a "." in the beginning.
 */
	public TaggedData getElement (String strElementName)
	{
		// The first component is compared exactly with this element's own name, or "*", and on a
		// match the rest is resolved from here. Otherwise the first component is searched for at
		// any depth through getElementNode, and only the remaining components must follow as an
		// exact path. Example: getElement("num") finds a "num" anywhere below, while
		// getExactElement("num") finds only a direct child.
		TaggedData tdObj = null;

		// this is the full path name, i.e. "order/orderNum"
		// we need to now search this thru the node structure

		String rootName = null;
		String itemName = null;

		//check complex name
		int begin = getNextComponent(strElementName, 0);

		// if found
		if(begin != -1)
		{
			rootName = strElementName.substring(0,begin);
			itemName = strElementName.substring(begin+1);
		}
		else
			rootName = strElementName;

        // is this a single level, if so, then handle it here, we are done !
        // we just check to the first level of XMLData

		TaggedDataFilter fc = checkNeedFilter(rootName);

		boolean bMatches = doesElementMatch(this, rootName, fc);
		if (bMatches)
		{
			if (itemName == null)
				return this;
			strElementName = itemName; //we reset so we could continue
		}

		tdObj = getElementNode(strElementName,this, true);
		return tdObj;
	}

    /**
     * Get an element by index
     * @param index - the index
     * @return TaggedData - the element
     */

    public TaggedData getElement(int index)
    {

        // index counts element children from 0. Past the end gives null, and a negative index
        // gives the first child.
        TaggedData childNode = getFirstElementChild();

        for ( int x=0; (x < index && childNode != null); x++,childNode = childNode.getNextElementSibling());

         return childNode;
    }


	/**
	 * Splits off the first component, finds it at any depth with findElementNode, then resolves
	 * the remainder as an exact path below that node. A null path or node gives null.
	 */
	private TaggedData getElementNode (String strElementName, TaggedData node, boolean bIgnoreCase)
	{

		String rootName = null;
		String itemName = null;

		TaggedData rootTDObj = null;

		if (strElementName == null)
			return null; //where is my path ???
		if (node == null)
			return null;


		//collect it from direct node structure

		//check complex name
		int begin = getNextComponent(strElementName, 0);

		// if found
		if(begin != -1)
		{
			rootName = strElementName.substring(0, begin);
			itemName = strElementName.substring(begin+1);
		}
		else
			rootName = strElementName;


		rootTDObj = findElementNode(rootName,node,true, bIgnoreCase);

		if (itemName != null)
			rootTDObj = getExactElementNode(itemName, rootTDObj);

		return rootTDObj;
	}


	/**
	 * Tests node itself first: by local name unless the selector holds a ':', then by full name,
	 * ignoring case when bIgnoreCase is set. Next the direct children are tested with
	 * doesElementMatch, case-sensitively. Only when bRecursivly is set is each child's subtree
	 * searched in turn, with each child tested again as node.
	 */
	private TaggedData findElementNode( String strElementName, TaggedData node, boolean bRecursivly, boolean bIgnoreCase)
	{

		TaggedData returnNode = null;
        TaggedData child;

		if (strElementName == null)
			return null; //where is my path ???
		if (node == null)
			return null;



        String tagName;
        int idx = strElementName.indexOf(':');
        if (idx < 0)
            tagName = node.getLocalName();
        else
            tagName = node.getElementName();
        if (bIgnoreCase) {
            if (tagName != null && strElementName.equalsIgnoreCase(tagName))
                return node;
        }
        else
        {
            if (tagName != null && strElementName.equals(tagName))
                return node;
        }

		TaggedDataFilter fc = checkNeedFilter(strElementName);

		//gether all nodes with the strElementName
        for (child = node.getFirstElementChild(); child != null; child = child.getNextElementSibling())
		{
			//match nodename with strElementName

			// now match node name
			boolean bMatches = doesElementMatch(child, strElementName, fc);

			if (bMatches)
			return child;

		}

		if (!bRecursivly)
			return null;

		//try to go deep level

		//gether all nodes with the strElementName
        for (child = node.getFirstElementChild(); child != null; child = child.getNextElementSibling())
		{
			//match nodename with strElementName

			returnNode = findElementNode(strElementName, child, true, bIgnoreCase);

			if (returnNode != null)
				return returnNode;
		}
		return null ;
	}


	private TaggedDataFilter checkNeedFilter (String itemName)
    {
        // Any '[' in the component makes the whole component text the filter, and name matching is
        // then left to the filter.
        if (itemName.indexOf('[') != -1)
            return new TaggedDataFilter(itemName);
		return null;
	}

	/**
	 * optimization, checkNeedFilter with offset
     */
    private TaggedDataFilter checkNeedFilter (String strElementName, int toffset, int len)
    {
        // Builds a filter only when a '[' lies inside the current component; a '[' in a later
        // component waits for that component's turn. Example: in "a/b[x]" at offset 0 with len 1,
        // the '[' at 3 is outside, so no filter is built.
        int index = strElementName.indexOf('[', toffset);
        if ((index != -1) && (index < toffset+len))
            return new TaggedDataFilter(strElementName.substring(toffset, toffset+len));
        return null;
    }

	/**
	 * With a filter, the filter alone decides the match. Without one the full element name must
	 * equal the component, so unlike the offset form below, a bare local name does not match a
	 * prefixed element. "*" matches any element.
	 */
	private boolean doesElementMatch (TaggedData node, String itemName, TaggedDataFilter fc)
    {
        if (fc != null) {
            return fc.doesElementMatch(node);
        }

        // check from node name
        String strNodeName = node.getElementName();
        return (itemName.equals(strNodeName))||(itemName.equals("*"));

	}

	/**
	 * optimization, like doesElementMatch minus creation of a String and TaggedDataFilter
     */
    private boolean doesElementMatch (TaggedData node, String strElementName, int toffset, int len, TaggedDataFilter fc)
    {
        // Same rule as the String form, but names go through nameMatches, so a bare local name can
        // match a prefixed element; "*" matches any element.
        if (fc != null) {
            return fc.doesElementMatch(node);
        }

        // check from node name
        String strNodeName = node.getElementName();
        int localNameOffset = node.getLocalNameStartPos();
        return (nameMatches(strElementName, toffset, strNodeName, localNameOffset, len) ||
                (len == 1 && strElementName.charAt(toffset) == '*'));
    }

	boolean findAttrWithVal(String name, String value)
	{
		return findAttrWithValue(name, value);
	}

	public TaggedData addElementWithText(String strElementName, String strDataType, String strTextValue)
	{
		TaggedData tdObject = null;
		tdObject = addElementWithText(strElementName, strTextValue);
		// DataType goes on the element that received the text, which is this when the name is
		// null.
		if (tdObject != null)
			tdObject.setAttribute("DataType", strDataType);
		return tdObject;
	}

	public Object getElementObject(String strElementName)
	{
		Object Obj= null;
		TaggedData elementNode = getExactElement(strElementName);
		if (elementNode != null)
			Obj= elementNode.getElementObject();
		return Obj;
	}


	public Object getElementObject(String strElementName, String strType)
	{
		Object Obj= null;
		// The value is converted by the given type name, not by the element's own DataType.
		TaggedData elementNode = getExactElement(strElementName);
		if (elementNode != null)
			Obj = elementNode.getObject(strType);
		return Obj;
	}


	public Object getElementObject(int index)
	{
		Object Obj = null;

		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			Obj = elementNode.getElementObject();
		return Obj;
	}



	/**
	 * Writes the value under a new element named strElementName, tagged with a DataType attribute
	 * that getElementObject reads back. A null name writes into this element itself, because
	 * addElement(null) and addElementWithText(null, ...) both return this; that is how
	 * addObjectAsXML stores a value in place. A null value adds nothing and returns null.
	 */
	public TaggedData addElementWithObject(String strElementName, Object sourceObject)
	{
		TaggedData tdObject = null;
		if (sourceObject !=null)
		{
			if (sourceObject instanceof java.lang.Boolean)
				tdObject = addElementWithBoolean(strElementName,((Boolean)sourceObject).booleanValue());
			else if (sourceObject instanceof java.lang.Integer)
				tdObject = addElementWithInteger(strElementName,((Integer)sourceObject).intValue());
			else if (sourceObject instanceof java.lang.String)
				tdObject = addElementWithText(strElementName,"String", (String)sourceObject);
			else if (sourceObject instanceof java.lang.Byte)
				tdObject = addElementWithByte(strElementName,((Byte)sourceObject).byteValue());
			else if (sourceObject instanceof java.lang.Byte[])
			{
				// A boxed Byte[] is unboxed to byte[]; a null entry throws NullPointerException. A
				// primitive byte[] is not a Byte[] and falls to the Object branch.
				Byte[] byteArray = (Byte [])sourceObject;
				byte [] byteValue = new byte[byteArray.length];

				for (int x=0; x < byteArray.length; x++)
					byteValue[x] = byteArray[x].byteValue();

				tdObject = addElementWithByteArray(strElementName, byteValue);
			}
			else if (sourceObject instanceof java.lang.Long)
    			tdObject = addElementWithLong(strElementName, ((Long)sourceObject).longValue());
			else if (sourceObject instanceof java.lang.Double)
				tdObject = addElementWithDouble( strElementName, ((Double)sourceObject).doubleValue());
			else if (sourceObject instanceof java.lang.Float)
				tdObject = addElementWithFloat(strElementName, ((Float)sourceObject).floatValue() );
			else if (sourceObject instanceof java.lang.Short)
				tdObject = addElementWithShort(strElementName, ((Short)sourceObject).shortValue());
			else if (sourceObject instanceof java.sql.Date)
				tdObject = addElementWithDate(strElementName, (java.sql.Date)sourceObject);
			else if (sourceObject instanceof java.sql.Time)
				tdObject = addElementWithTime(strElementName, (java.sql.Time)sourceObject);
			else if (sourceObject instanceof java.sql.Timestamp)
				tdObject = addElementWithTimestamp(strElementName, (java.sql.Timestamp)sourceObject);
			else if (sourceObject instanceof java.util.Map)
				tdObject = addElementWithMap(strElementName, (Map) sourceObject);
			else if (sourceObject instanceof java.util.List)
				tdObject = addElementWithList(strElementName, (List) sourceObject);
            else {  // any java object which is not a base type goes here...
                // Any other object is kept on the node as is, marked only by DataType "Object"; no
                // text is written for it.
                tdObject = addElement(strElementName);
                tdObject.setAttribute("DataType", "Object");
                tdObject.setObjectOnNode(sourceObject);
			}
		} // if

		return tdObject;
	}

	public TaggedData addObjectAsXML(Object sourceObject)
	{
		return addElementWithObject(null, sourceObject);
	}


//***********************************************************************//
// For Support of Generic data types


    public Map getElementMap(String strElementName) {
        Map retValue = null;

        // No matching element gives null; otherwise each child becomes one map entry.
        TaggedData parentNode = getElement(strElementName);

        if (parentNode != null)
            retValue = parentNode.getElementHashtable();

        return retValue;

    }
	public TaggedData addElementWithByte(String strElementName, byte bt)
	{
		TaggedData tdObject = null;

		byte [] binaryData = new byte[1];
		binaryData[0] = bt;

		String StrTextValue = "";
		FreeBase64Encoder enc = new FreeBase64Encoder();

		// An encoding failure is logged, and the element is still added with empty text.
		try {
			StrTextValue = enc.base64EncodeToString(binaryData);
		}
		catch (IOException e) {
			String strMessage = Messages.getString("TaggedData.59");
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, strMessage, e);
		}

		tdObject = addElementWithText(strElementName,"Byte", StrTextValue);

		return tdObject;
	}

	public byte getElementByte( String strElementName)
	{
		byte retValue= 0;
		// A missing element gives 0, the same as a stored 0. The lookup uses getElement, so the
		// name may match at any depth; the other typed getters by name follow the same pattern.
		TaggedData elementNode = getElement(strElementName);
		if (elementNode != null)
			retValue =  elementNode.getElementByte();
		return retValue;
	}// getElementByte


	public byte getElementByte(int index)
	{
		byte retValue=0;

		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			retValue = elementNode.getElementByte();
		return retValue;
	}

	public TaggedData addElementWithByteArray(String strElementName, byte [] byteValue)
	{
		TaggedData tdObject = null;

		Base64.Encoder enc = Base64.getMimeEncoder();
		String StrTextValue = enc.encodeToString(byteValue);
		tdObject = addElementWithText(strElementName, "ByteArray", StrTextValue);
		return tdObject;
	}

	public byte [] getElementByteArray( String strElementName)
	{
		byte [] retValue=null;
		TaggedData elementNode = getElement(strElementName);
		if (elementNode != null)
			retValue =  elementNode.getElementByteArray();
		return retValue;
	}// getElementByteArray


	public byte [] getElementByteArray( int index)
	{
        byte [] retValue=null;
		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			retValue = elementNode.getElementByteArray();
		return retValue;
	}

	public TaggedData addElementWithInteger(String strElementName, int intValue)
	{
		TaggedData tdObject = null;
		tdObject = addElementWithText(strElementName,"Integer",String.valueOf(intValue));
		return tdObject;
	}

	public int getElementInteger( String strElementName)
	{
		int retValue = 0;
		TaggedData elementNode = getElement(strElementName);
		if (elementNode != null)
			retValue =  elementNode.getElementInteger();
		return retValue;
	}

	public int getElementInteger( int index)
	{
		int retValue =0;
		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			retValue = elementNode.getElementInteger();
		return retValue;
	}

	public TaggedData addElementWithBoolean(String strElementName, boolean boolValue)
	{
		TaggedData tdObject = null;

		tdObject = addElementWithText(strElementName,"Boolean",String.valueOf(boolValue));
		return tdObject;
	}


	public boolean getElementBoolean(String strElementName)
	{
		boolean retValue = false;
		TaggedData elementNode = getElement(strElementName);
		if (elementNode != null)
			retValue =  elementNode.getElementBoolean();
		return retValue;
	}


	public boolean getElementBoolean(int index)
	{
		boolean retValue = false;
		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			retValue = elementNode.getElementBoolean();
		return retValue;
	}

	public TaggedData addElementWithLong(String strElementName, long longValue)
	{
		TaggedData tdObject = null;
		tdObject = addElementWithText(strElementName,"Long",String.valueOf(longValue));
		return tdObject;
	}

	public long getElementLong( String strElementName)
	{
		long retValue=0;
		TaggedData elementNode = getElement(strElementName);
		if (elementNode != null)
			retValue =  elementNode.getElementLong();
		return retValue;
	}

	public long getElementLong( int index)
	{
		long retValue=0;
		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			retValue = elementNode.getElementLong();
		return retValue;
	}


	public TaggedData addElementWithDouble(String strElementName, double doubleValue)
	{
		TaggedData tdObject = null;
		tdObject = addElementWithText(strElementName,"Double",String.valueOf(doubleValue));
		return tdObject;
	}

	public double getElementDouble( String strElementName)
	{
		double retValue=0;
		TaggedData elementNode = getElement(strElementName);
		if (elementNode != null)
			retValue =  elementNode.getElementDouble();
		return retValue;
	}

	public double getElementDouble( int index)
	{
		double retValue =0;
		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			retValue = elementNode.getElementDouble();
		return retValue;
	}

	public TaggedData addElementWithFloat(String strElementName, float floatValue)
	{
		TaggedData tdObject = null;
		tdObject = addElementWithText(strElementName,"Float",String.valueOf(floatValue));
		return tdObject;
	}


	public float getElementFloat( String strElementName)
	{
		float retValue = 0;
		TaggedData elementNode = getElement(strElementName);
		if (elementNode != null)
			retValue =  elementNode.getElementFloat();
		return retValue;
	}


	public float getElementFloat( int index)
	{
		float retValue= 0;
		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			retValue = elementNode.getElementFloat();
		return retValue;
	}


	public TaggedData addElementWithShort(String strElementName, short shortValue)
	{
		TaggedData tdObject = null;
		tdObject = addElementWithText(strElementName,"Short",String.valueOf(shortValue));
		return tdObject;
	}

	public short getElementShort( String strElementName)
	{
		short retValue = 0;
		TaggedData elementNode = getElement(strElementName);
		if (elementNode != null)
			retValue =  elementNode.getElementShort();
		return retValue;
	}


	public short getElementShort( int index)
	{
		short retValue=0;
		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			retValue = elementNode.getElementShort();
		return retValue;
	}


	public TaggedData addElementWithDate(String strElementName, java.sql.Date dateValue)
	{
		TaggedData tdObject = null;
		// toString gives the JDBC escape form that getElementDate parses back with valueOf; a null
		// date throws NullPointerException.
		String sDt = dateValue.toString();
		tdObject = addElementWithText(strElementName,"Date",sDt );
		return tdObject;
	}

	public java.sql.Date getElementDate( String strElementName)
	{
		java.sql.Date retValue=null;
		TaggedData elementNode = getElement(strElementName);
		if (elementNode != null)
			retValue =  elementNode.getElementDate();
		return retValue;
	}

	public java.sql.Date getElementDate( int index)
	{
		java.sql.Date retValue=null;
		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			retValue = elementNode.getElementDate();
		return retValue;
	}

	public TaggedData addElementWithTime(String strElementName, Time timeValue)
	{
		TaggedData tdObject = null;
		String sTm = timeValue.toString();
		tdObject = addElementWithText(strElementName,"Time", sTm);
		return tdObject;
	}

	public Time getElementTime( String strElementName)
	{
		Time retValue= null;
		TaggedData elementNode = getElement(strElementName);
		if (elementNode != null)
			retValue =  elementNode.getElementTime();
		return retValue;
	}

	public Time getElementTime( int index)
	{
		Time retValue=null;
		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			retValue = elementNode.getElementTime();
		return retValue;
	}

	public TaggedData addElementWithTimestamp(String strElementName, Timestamp timestampValue)
	{
		TaggedData tdObject = null;
		String sTms= timestampValue.toString();
		tdObject = addElementWithText(strElementName,"Timestamp", sTms);
		return tdObject;
	}

	public Timestamp getElementTimestamp( String strElementName)
	{
		Timestamp retValue =null;
		TaggedData elementNode = getElement(strElementName);
		if (elementNode != null)
			retValue =  elementNode.getElementTimestamp();
		return retValue;
	}

	public Timestamp getElementTimestamp( int index)
	{
		Timestamp retValue = null;
		TaggedData elementNode = getElement(index);
		if (elementNode != null)
			retValue = elementNode.getElementTimestamp();
		return retValue;
	}


	public String getElementString( int index)
	{
		String retValue=null;
		TaggedData elementNode = getElement(index);
		// An existing element without text gives ""; an index out of range gives null.
		if (elementNode != null)
			retValue= elementNode.getElementTextValue();
		return retValue;
	}

    private static HashMap typesFromClass = new HashMap();
    private static HashMap classFromTypes = new HashMap();
    private static HashtableIgnoreCase typeIntFromLowerCaseTypes = new HashtableIgnoreCase(100);
    static volatile boolean initialized = false;

    /**
     * Builds three lookups from one table: class to tag name, tag name to class, and tag name to
     * type code. "IXml" and the primitive names such as "long" and "int" are extra aliases, so
     * several tags share a code; "XMLData" and "IXml" are both TD_XML.
     */
    private static void initTables()
    {
        if (!initialized) {
            try {
            synchronized (typesFromClass)
            {
                         if (initialized)
                             return;
                         Object[][] classTypes = {
                             {strTagByte,Byte.class, new Integer(TD_BYTE)},
                             {strTagByteArray, Byte[].class, new Integer(TD_BYTE_ARRAY)},
                             {strTagInteger,Integer.class, new Integer(TD_INTEGER)},
                             {strTagLong,Long.class, new Integer(TD_LONG)},
                             {strTagDouble,Double.class, new Integer(TD_DOUBLE)},
                             {strTagFloat,Float.class, new Integer(TD_FLOAT)},
                             {strTagShort,Short.class, new Integer(TD_SHORT)},
                             {strTagDate,Date.class, new Integer(TD_DATE)},
                             {strTagTime,Time.class, new Integer(TD_TIME)},
                             {strTagTimestamp,Timestamp.class, new Integer(TD_TIMESTAMP)},
                             {strTagMap,Map.class, new Integer(TD_MAP)},
                             {strTagList,List.class, new Integer(TD_LIST)},
                             {strTagString,String.class, new Integer(TD_STRING)},
                             {strTagBoolean,Boolean.class, new Integer(TD_BOOLEAN)},
                             {strTagXMLData,TaggedData.class, new Integer(TD_XML)},
                             {"IXml",IXml.class, new Integer(TD_XML)},
                             {strTagObject,Object.class, new Integer(TD_OBJECT)},
                             {"long", long.class, new Integer(TD_LONG)},
                             {"int", int.class, new Integer(TD_INTEGER)},
                             {"boolean", boolean.class, new Integer(TD_BOOLEAN)},
                             {"byte", byte.class, new Integer(TD_BYTE)},
                             {"short", short.class, new Integer(TD_SHORT)},
                             {"double", double.class, new Integer(TD_DOUBLE)},
                             {"float", float.class, new Integer(TD_FLOAT)}
                         };

                        for (int i=0; i < classTypes.length; i++)
                        {
                            // Byte[].class, not byte[].class, is paired with "ByteArray", matching
                            // the unboxing in addElementWithObject.
                            typesFromClass.put(classTypes[i][1],classTypes[i][0]);
                            String type =(String)classTypes[i][0];
                            classFromTypes.put(type, classTypes[i][1]);
                            typeIntFromLowerCaseTypes.put(type, classTypes[i][2]);
                        }

                    // initialized is set only after every row is stored. If the build throws, the
                    // exception is swallowed and the next call tries again.
                    initialized = true;
                }
	}
            catch (Exception e){
                // ignored
	}
        }
  }

    public static String getTypeFromClass(Class cl)
    {
        initTables();
        // Lookup is by exact class. List.class gives "List" but an implementing class such as
        // ArrayList gives null, and long.class gives "long", not "Long".
        return (String) typesFromClass.get(cl);

    }

    public static Class getClassType(String strType)
    {
        initTables();
        return (Class) classFromTypes.get(strType);
	}

	/**
	 * Returns the element value converted to the given data type.
	 */
	Object getObject(String strType)
	{
		// getDataType returns only codes this switch handles, so Obj stays null only when the read
		// itself gives null.
		Object Obj=null;
		int nDataType = getDataType(strType);
		switch (nDataType)
		{

		case TD_BYTE:
				Obj = Byte.valueOf(getElementByte());
				break;
		case TD_BYTE_ARRAY:
			Obj =  getElementByteArray();
				break;
		case TD_INTEGER:
				Obj = Integer.valueOf(getElementInteger());
				break;
		case TD_LONG:
				Obj = Long.valueOf(getElementLong());
				break;
		case TD_DOUBLE:
				Obj = Double.valueOf(getElementDouble());
				break;
		case TD_FLOAT:
				Obj = Float.valueOf(getElementFloat());
				break;
		case TD_SHORT:
				Obj = Short.valueOf(getElementShort());
				break;
		case TD_DATE:
				Obj = getElementDate();
				break;
		case TD_TIME:
				Obj = getElementTime();
				break;
		case TD_TIMESTAMP:
				Obj = getElementTimestamp();
				break;
		case TD_MAP:
				Obj = getElementHashtable();
				break;
		case TD_LIST:
				Obj = getElementVector();
				break;
		case TD_STRING:
				Obj = getElementTextValue();
				break;
		case TD_BOOLEAN:
				Obj = Boolean.valueOf(getElementBoolean());
				break;
        case TD_XML:
                Obj = this;
                break;
		case TD_OBJECT:
                Obj = getObjectOnNode();
                break;
        }
		return Obj;
	}


	private static int getDataType(String DataType)
	{
		int nDataType = 0;

		// Null, empty and unknown type names all read as String, so an unrecognised DataType
		// attribute yields the element's text.
		if (DataType == null)
			nDataType = TD_STRING;
		else if (DataType.length() == 0)
			nDataType = TD_STRING;
        else {
            initTables();
            Integer t = (Integer) typeIntFromLowerCaseTypes.get(DataType);
            if (t == null)
                nDataType = TD_STRING;
            else
                nDataType = t.intValue();
        }
		return nDataType;
	} // getDataType


	public int getDataType()
	{
		int nDataType = 0;
		String DataType = getAttribute("DataType");
		nDataType = getDataType(DataType);
		return nDataType;
	} // getDataType


	public Object getElementObject()
	{
		Object Obj = null;

        String strDataType = getAttribute("DataType");
        // Without a DataType, an element that has element children is returned as itself
        // (XMLData), and one without is read as its String text.
        if (strDataType  == null || strDataType.length() == 0) { // no type, and
            TaggedData tdObj = getFirstElementChild();// first child is tagged
            if (tdObj != null)
                strDataType = strTagXMLData;// check if it is child element

            else
                strDataType = "String";
        }
        Obj = getObject(strDataType);
		return Obj;
	}


	public byte getElementByte()
	{
		byte retValue=0 ;

		byte[] byteSource = null;

		String strTextValue = getElementTextValue();
		if (strTextValue!=null)
		{
			FreeBase64Decoder dec = new FreeBase64Decoder();
			try
			{
				// The text is Base64 and only the first decoded byte is returned; a decoding error
				// is logged and yields 0.
				byteSource = dec.base64Decode(strTextValue);
				retValue =  byteSource[0];
			}
			catch (IOException e)	{
				String strMessage = Messages.getString("TaggedData.70");
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, strMessage, e);
			}

		}

		return retValue;
	} // getElementByte()


	public byte[] getElementByteArray()
	{
		byte[] byteArray = null;

		String strTextValue = getElementTextValue();
		if (strTextValue != null)
		{
			FreeBase64Decoder dec = new FreeBase64Decoder();
			try
			{
				// A decoding error is logged and yields null.
				byteArray = dec.base64Decode(strTextValue);
			}
			catch (IOException e)	{
				String strMessage = Messages.getString("TaggedData.71") + e;
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, strMessage, e);
			}
		}

		return byteArray;
	} // getElementByteArray()


	public int getElementInteger()
	{
		int retValue = 0;

		int index;

		String strTextValue = getElementTextValue();

		if (strTextValue!=null)
		{
			// Text is cut at the first '.', so "12.9" gives 12 and "-3.5" gives -3: truncation,
			// not rounding. Text that is empty or not a number after the cut throws
			// NumberFormatException.
			index = strTextValue.indexOf('.');
			if (index >= 0)
				strTextValue = strTextValue.substring(0,index);

			retValue = Integer.valueOf(strTextValue).intValue();

		}
		return retValue;
	} // getElementInteger()


	public boolean getElementBoolean()
	{
		boolean retValue = false;

		String strTextValue = getElementTextValue();
		if (strTextValue!=null)
		{
			// Only "true", in any case, gives true; empty or other text gives false.
			retValue = Boolean.valueOf(strTextValue).booleanValue();
		}
		return retValue;
	} // getElementBoolean()


	public long getElementLong()
	{
		long retValue = 0;

		String strTextValue = getElementTextValue();
		if (strTextValue!=null)
		{
			// Empty or non-numeric text throws NumberFormatException. There is no '.' truncation
			// here, unlike getElementInteger, so "12.9" throws.
			retValue =Long.valueOf(strTextValue).longValue();
		}
		return retValue;
	} // getElementLong()


	public double getElementDouble()
	{
		double retValue = 0;
		String strTextValue = getElementTextValue();
		if (strTextValue!=null)
		{
			retValue =Double.valueOf(strTextValue).doubleValue();
		}
		return retValue;
	} // getElementDouble()


	public float getElementFloat()
	{
		float retValue= 0;
		String strTextValue = getElementTextValue();
		if (strTextValue!=null)
		{
			retValue =Float.valueOf(strTextValue).floatValue();
		}
		return retValue;
	} // getElementFloat()


	public short getElementShort()
	{
		short retValue= 0;
		String strTextValue = getElementTextValue();
		if (strTextValue!=null)
		{
			retValue =Short.valueOf(strTextValue).shortValue();
		}
		return retValue;
	} // getElementShort()


	public java.sql.Date getElementDate()
	{
		Date retValue = null;
		String strTextValue = getElementTextValue();
		if (strTextValue!=null)
		{
			// The text must be in the JDBC escape form that Date.toString wrote in
			// addElementWithDate; anything else throws IllegalArgumentException.
			retValue = Date.valueOf(strTextValue);
		}
		return retValue;
	} // getElementDate()


	public Time getElementTime()
	{
		Time retValue= null;
		String strTextValue = getElementTextValue();
		if (strTextValue!=null)
		{
			// Same rule as getElementDate, with the Time.toString form.
			retValue = Time.valueOf(strTextValue);
		}

		return retValue;
	} // getElementTime()


	public Timestamp getElementTimestamp()
	{
		Timestamp retValue=null;
		String strTextValue = getElementTextValue();
		if (strTextValue!=null)
		{
			// Same rule as getElementDate, with the Timestamp.toString form.
			retValue = Timestamp.valueOf(strTextValue);
		}

		return retValue;
	} // getElementTimeStamp()


	public java.util.Hashtable getElementHashtable()
	{
		Hashtable retValue= null;
		Object obj;

		retValue = new Hashtable();

        for (TaggedData childNode=getFirstElementChild(); childNode != null; childNode=childNode.getNextElementSibling())
		{
			obj =  childNode.getElementObject();
			// A later child with the same name overwrites an earlier one, so two keys whose
			// toString is equal read back as one entry.
			retValue.put(childNode.getElementName(),obj);
		}

		return retValue;
	} // getElementHashtable()


	public Vector getElementVector()
	{
		Vector retValue= null;
		Object obj = null;

		retValue = new Vector();

        for (TaggedData childNode=getFirstElementChild(); childNode != null; childNode=childNode.getNextElementSibling())
		{
			obj =  childNode.getElementObject();
			retValue.addElement(obj);

		} // for()

		return retValue;
	} // getElementVector()

    public String getElementString(String strElementName)
    {
        return getElementTextValue(strElementName);
    }


    public void addTaggedDataChildren(TaggedData taggedDataInput)
    {
        copyTaggedDataChildren(taggedDataInput);
    }


    public void normalize()
    {
    }


    public TaggedData changeOwner(TaggedData tdnew)
    {
        return tdnew;
    }


    public boolean hasChildren()
    {
        // Only element children count.
        return getFirstElementChild() != null;
    }

	public ITaggedData getITaggedData(String strElementName)
	{
		return getExactElement(strElementName);
	}

    /**
	 * getNextComponent - returns the index of the next '/' path separator
	 * at or after offset, skipping a separator inside a [] filter,
	 * or -1 if there is none.
	 */
	protected int getNextComponent(String path, int offset)
	{
		// Returns the index of the next '/' at or after offset, stepping over a '/' that sits
		// inside the first [] filter after offset. Example: for "a[b/c]/d" from 0 the first '/' is
		// at 3 and the filter spans 1 to 5, so the search resumes at 5 and returns 6. Only the
		// first '[' and the first ']' after offset are looked at. -1 means the rest of the path is
		// one component.
		int begin = path.indexOf('/', offset);
		if (begin != -1)
		{
			// check for /[], which could be xyz[abc]/def
			int beginFilter = path.indexOf('[', offset);
			int endFilter = path.indexOf(']', offset);
			if ((begin < endFilter) && (begin > beginFilter))
			{
				begin = path.indexOf('/', endFilter);
			}

		}
		return begin;
	}

}// TaggedData
