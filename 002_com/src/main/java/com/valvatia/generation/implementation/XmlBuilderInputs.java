package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.PropertyResolver;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps one Inputs element whose Input children each carry a "name" attribute. A value lives in
 * the Input node as its text, its first child element, or a user object, and each setter keeps
 * only one of the three.
 */
public class XmlBuilderInputs implements BuilderInputsInternal
{
	// this XML represents an Inputs
	// section: <Inputs><Input/></Inputs>...
	protected IXml base;
	private String builderDefID = null;
	private BuilderDef builderDef = null;
	private PropertyResolver propertyResolver = null;

	/**
	 * as passed in baseInputs must be of the form
	 * &lt;Inputs&gt;&lt;Input/&gt;&lt;Input/&gt;&lt;/Inputs&gt;
	 */
	public XmlBuilderInputs(IXml baseInputs)
	{
		// A null argument gives an empty Inputs element, so base is never null.
		if (baseInputs == null)
			baseInputs = XmlUtil.create("Inputs");
		this.base = baseInputs;
	}

	/**
	 * The BuilderDef named by builderDefID is looked up lazily and supplies the fallback values
	 * when an input is absent.
	 */
	public XmlBuilderInputs(IXml baseInputs, String builderDefID)
	{
		this(baseInputs);
		this.builderDefID = builderDefID;
	}

	/* public functions */
	public boolean getBoolean(String strName, boolean bDefaultValue)
	{
		String strBoolValue = null;
		IXml nodeCurrent = getNode(strName, false);

		if (nodeCurrent != null)
			strBoolValue = nodeCurrent.getText();
		else
			strBoolValue = getBDefDefaultValueText(strName);

		if (strBoolValue == null)
			return bDefaultValue;

		strBoolValue = strBoolValue.trim();

		// Only these spellings are recognised. Any other text, such as "2" or "maybe", falls
		// through to bDefaultValue.
		if ((strBoolValue.equals("1")) ||
			(strBoolValue.equalsIgnoreCase("true")) ||
			(strBoolValue.equalsIgnoreCase("yes")))
			return true;
			
		// Allow the 0 form of false.
		if ((strBoolValue.equals("0")) ||
			(strBoolValue.equalsIgnoreCase("false")) || 
			(strBoolValue.equalsIgnoreCase("no")))  
			return false;

		return bDefaultValue;
	}

	public void setBoolean(String strName, boolean bValue)
	{
		IXml nodeCurrent = getNode(strName, true);

		// set value clears children and objects
		nodeCurrent.removeChildren();
		nodeCurrent.setUserObject(null);
		nodeCurrent.setText(bValue ? "true" : "false");
	}

	public String getString(String strName, String strDefaultValue)
	{
		IXml nodeCurrent = getNode(strName, false);

		if (nodeCurrent == null) {
			// not in value list - look for BuilderDef default value
			String bDefDefaultValue = getBDefDefaultValueText(strName);
			// A BuilderDef default is returned as is and is not passed through the property
			// resolver.
			return (bDefDefaultValue != null)? bDefDefaultValue : strDefaultValue;
		}

		String strResult = nodeCurrent.getText();
		// Only non-empty text or a child element's serialized form is checked for a property
		// reference.
		if (strResult != null && strResult.length() > 0)
			return getPropertyString(strResult);

		// otherwise, check for a CDATA child and return it as text
		nodeCurrent = nodeCurrent.getFirstChildElement();
		if (nodeCurrent != null)
		{
			// Node acting as CDATA node. Return its value
			strResult = nodeCurrent.toString();
			return getPropertyString(strResult);
		}
		return strDefaultValue;
	}

	public void setString(String strName, String strValue)
	{
		// Null or empty both remove the value, so reading it back gives the default rather than
		// "".
		if (strValue == null || strValue.length() == 0)
		{
			removeNode(strName);
		}
		else
		{
			IXml nodeCurrent = getNode(strName, true);

			// set value clears children
			nodeCurrent.removeChildren();
			nodeCurrent.setUserObject(null);
			nodeCurrent.setText(strValue);
		}
	}

	public IXml getXml(String field, IXml defaultXml)
	{
		IXml inputNode = getNode(field, false);

		// look for first Element child
		if (inputNode != null)
		{
			inputNode = inputNode.getFirstChildElement();
			if (inputNode != null)
				return inputNode;
		}

		// not in value list - look for BuilderDef default value
		Object bDefDefaultValue = getBDefDefaultValue(field);
		if (bDefDefaultValue instanceof IXml)
			return (IXml) bDefDefaultValue;

		return defaultXml;
	}

	public void setXml(String field, IXml value)
	{
		if (value == null)
		{
			// specifying null means a null (removed) value
			removeNode(field);
		}
		else
		{
			IXml inputNode = getNode(field, true);
			inputNode.removeChildren();
			inputNode.setText(null);
			inputNode.setUserObject(null);
			inputNode.addChildElement(value);
		}
	}

	/**
	 * Lookup order is user object, then non-empty text, then first child element, then BuilderDef
	 * default, then defaultValue. With no Input node at all, defaultValue is returned without
	 * consulting the BuilderDef.
	 */
	public Object getObject(String strName, Object defaultValue)
	{
		Object result = defaultValue;
		IXml nodeCurrent = getNode(strName, false);
		if (nodeCurrent != null)
		{
			// look for user object
			result = nodeCurrent.getUserObject();

			if (result == null)
			{
				// look for text
				String text = nodeCurrent.getText();

				if (text == null || "".equals(text))
				{
					// look for first Element child
					IXml child = nodeCurrent.getFirstChildElement();
					if (child == null)
					{
						// not in values; get from BuilderDef
						result = getBDefDefaultValue(strName);
						if (result == null)
							result = defaultValue;
					}
					else
						result = child;
				}
				else
					result = text;
			}
		}
		return result;
	}

	public void setObject(String strName, Object value)
	{
		if (value == null)
		{
			removeNode(strName);
		}
		else if (value instanceof String)
		{
			setString(strName, (String) value);
		}
		else
		{
			// Non-string, non-XML values are kept only as a user object, so getString and getXml
			// do not see them.
			IXml nodeCurrent = getNode(strName, true);

			nodeCurrent.removeChildren();
			if (value instanceof IXml)
			{
				// set XML, which clears text and user object
				nodeCurrent.setText(null);
				nodeCurrent.setUserObject(null);
				nodeCurrent.addChildElement((IXml)value);
			}
			else
			{
				nodeCurrent.setText(null);
				nodeCurrent.setUserObject(value);
			}
		}
	}

	/**
	 * returns the BuilderDef default value for an input, or null
	 * if none
	 */
	private Object getBDefDefaultValue(String strName)
	{
		Object bDefDefaultValue = null;
		BuilderDef builderDef = getBuilderDef();
		// Returns null when there is no def, the def has no default input values, or it does not
		// define this input.
		if (builderDef != null && builderDef.hasDefaultBuilderInputValues()) {
			BuilderInputDefinition bDef = builderDef.getInputDefinition(strName);
			if (bDef != null)
				bDefDefaultValue = bDef.getEmptyValueReplacement();
		}
		return bDefDefaultValue;
	}

	/**
	 * Same as getBDefDefaultValue(), but returns the value as text.
	 */
	private String getBDefDefaultValueText(String strName)
	{
		String bDefDefaultValueText = null;
		Object bDefDefaultValue = getBDefDefaultValue(strName);
		if (bDefDefaultValue != null)
			bDefDefaultValueText = bDefDefaultValue.toString();
		return bDefDefaultValueText;
	}

	/**
	 * Return an iterator over BuilderInput names that occur in
	 * this BuilderInputs instance.
	 */
	public Iterator<String> getIterator()
	{
		List<String> result = new ArrayList<String>();
		IXml input = base.getFirstChildElement();
		while (input != null) {
			String name = input.getAttribute("name");
			if (name != null && name.length() != 0 )
				result.add(name);
			input = input.getNextSiblingElement();
		}
		return result.iterator();
	}

	public String toString()
	{
		return base.toString();
	}

	IXml toXml()
	{
		return base;
	}

	public String getProfileEntry()
	{
		return getProfileEntry("BuilderCallEnabled");
	}

	public void setProfileEntry(String entry)
	{
		setProfileEntry("BuilderCallEnabled", entry);
	}

	public String getProfileEntry(String strName)
	{
		String result = null;
		IXml nodeCurrent = getNode(strName, false);
		if (nodeCurrent != null)
		    result = getProfileEntryForNode(nodeCurrent);		
		return result;
	}
	
	/**
	 * "profile" takes precedence over "xmlProfile". An empty attribute counts as absent, so the
	 * result is null or non-empty.
	 */
	public static String getProfileEntryForNode(IXml nodeCurrent) {
		String result = null;
		result = nodeCurrent.getAttribute("profile");
		if (result == null || result.length() == 0)
			result = nodeCurrent.getAttribute("xmlProfile");
		if (result != null && result.length() == 0)
			result = null;
		return result;		
	}

	public static void setProfileEntryForNode(IXml nodeCurrent, String entry, boolean isWsdl) {			
			if (entry == null || entry.length() == 0)
			{
				// clear specialized entries too
				nodeCurrent.removeAttribute("profile");
				nodeCurrent.removeAttribute("xmlProfile");
			}
			else
			{
				if (isWsdl)
					nodeCurrent.setAttribute("profile", entry);
				else
					nodeCurrent.setAttribute("xmlProfile", entry);
			}	
	}
	
	public void setProfileEntry(String strName, String entry)
	{
		if (entry == null || entry.length() == 0)
		{
			IXml nodeCurrent = getNode(strName, false);
			if (nodeCurrent != null)
			{
				// clear specialized entries too
				nodeCurrent.removeAttribute("profile");
				nodeCurrent.removeAttribute("xmlProfile");
			}
		}
		else
		{
			IXml nodeCurrent = getNode(strName, true);
			// CDATA input types don't have special handling for
			// profile entries, so we just set the 'profile' attribute
			// for them. XML values on the other hand, can be managed
			// specially by the ProfileGetter/Setter due to the fact
			// that they have to get the value from somewhere - might
			// as well be from XML from the application's xmlinput.bs7
			// file.
			boolean isXMLInput = false;
			BuilderDef builderDef = getBuilderDef();
			if (builderDef != null)
			{
				BuilderInputDefinition bDef = builderDef.getInputDefinition(strName);
				// Input definitions of type 1 get "xmlProfile"; every other input, and any input
				// when no BuilderDef resolves, gets "profile".
				if (bDef != null && bDef.getType() == BuilderInputDefinition.TY_XML)
					isXMLInput = true;
			}
			if (isXMLInput)
				nodeCurrent.setAttribute("xmlProfile", entry);
			else
				nodeCurrent.setAttribute("profile", entry);
		}
	}

	private BuilderDef getBuilderDef()
	{
		// The looked-up def is cached only when non-null, so a failed lookup is retried on the
		// next call.
		if (builderDef == null && builderDefID != null)
			builderDef = BuilderManager.getManager().getBuilderDef(builderDefID);
		return builderDef;
	}

	private void removeNode(String strName)
	{
		IXml nodeCurrent = getNode(strName, false);

		// if we're removing the value, then we should
		// only remove the node if it does not have a
		// profile in it.
		if (nodeCurrent != null)
		{
			String strProfileVal = getProfileEntryForNode(nodeCurrent);
			// A node that holds a profile entry is kept even when its value is cleared, so the
			// profile survives. removeValue, by contrast, drops the node regardless.
			if (strProfileVal == null)
			{
				base.removeChildElement(nodeCurrent);
			}
			else
			{
				nodeCurrent.removeChildren();
				nodeCurrent.setText(null);
				nodeCurrent.setUserObject(null);
			}
		}
	}

	/**
	 * returns the Input element for the given name, if any,
	 * otherwise null.
	 */
	public IXml getBuilderInputNode(String strName)
	{
		return getNode(strName, false);
	}

	protected IXml getNode(String strName, boolean bCreate)
	{
		// A null name never matches. When creation is requested, the node returned is not attached
		// to base, so writes to it are lost.
		if (strName == null)
			return (bCreate ? XmlUtil.create("BadName") : null);

		// find a node with the name
		// there should only be one per BuilderInputs
		for (IXml childNode = base.getFirstChildElement();
			childNode != null;
			childNode = childNode.getNextSiblingElement())
		{
			String strNodeName = childNode.getAttribute("name");
			if (strName.equals(strNodeName))
				return childNode;
		}

		// didn't find a node for strName. If the caller 
		// asked for creation, then create one now
		if (bCreate)
		{
			// New inputs are appended at the end of the Inputs element.
			IXml nodeRet = base.addChildElement("Input");
			nodeRet.setAttribute("name", strName);
			return nodeRet;
		}

		// didn't find a match and they didn't say 
		// create one...
		return null;
	}

	/**
	 * returns true if the profiled="true" XML attribute
	 * is present in the Inputs element.
	 * code setting profile="" entries on input items
	 * must make sure to call checkForProfiledValues()
	 * after setting the values.
	 */
	public boolean hasProfiledValues()
	{
		String strProfiled = base.getAttribute("profiled");
		return (strProfiled != null && strProfiled.equals("true"));
	}

	/**
	 * Goes through the list and sets "profiled=true" if it finds any.
	 */
	public boolean checkForProfiledValues()
	{
		boolean bProfiledPresent = false;

		// The walk covers base and every descendant, including XML values. Only "profile" is
		// checked, so an input marked solely with "xmlProfile" does not set profiled.
		XmlTreeWalker walker = new XmlTreeWalker(base);

		IXml cur = walker.getCurrent();
		while (cur != null)
		{
			String strProfile = cur.getAttribute("profile");
			if (strProfile != null && strProfile.length() != 0)
			{
				bProfiledPresent = true;
				break;
			}
			cur = walker.getNext();
		}

		if (bProfiledPresent) {
			base.setAttribute("profiled", "true");
		} else {
			base.removeAttribute("profiled");
		}

		return bProfiledPresent;
	}

	public void removeValue(String strName)
	{
		IXml nodeCurrent = getNode(strName, false);
		if (nodeCurrent != null)
			base.removeChildElement(nodeCurrent);

	}
	
	/**
	 * Set the property resolver. This object is used to check for/resolve 
	 * special property references that might exist in this object.
	 * These properties are substituted on an as-needed basis.
	 */
	public void setPropertyResolver(PropertyResolver propertyResolver) {
		this.propertyResolver = propertyResolver;
	}

	private String getPropertyString(String name) {
		String value = name;
		if (this.propertyResolver != null) {
			if (propertyResolver.isPropertyReference(name)) {
				String s = propertyResolver.getString(name);
				// An unresolved or empty result leaves the reference text itself as the value.
				if (!StringUtil.isEmpty(s)) {
					value = s;
				}
			}
		}
		return value;
	}

}
