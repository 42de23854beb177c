/*
 * Builds an XML Schema string for one component interface object and lists the element names its
 * search results can hold. getSchema walks the object's key collections and field list into a "CI"
 * complex type with GetKeys, FindKeys, CreateKeys, Detail and SearchResults children, then
 * addSearchResults fills SearchResults according to the find behavior given to the constructor.
 * getSearchResultsTagList applies the same three behaviors ("all", "keys", "toplevel", matched
 * case-insensitively) to return the leaf names the matching SearchResults content would contain.
 * Any other behavior value leaves SearchResults empty and the tag list empty.
 */
package com.valvatia.builders.webapp.psoft;

import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import psft.pt8.joa.CIPropertyInfoCollection;
import psft.pt8.joa.IObject;
import psft.pt8.joa.JOAException;

public class CompInterfaceSchemaMaker {
private IObject iObject;
/**
 * The "ci:" prefix in the ref literals of addSearchResults only resolves because the schema is
 * created with this same prefix.
 */
private static final String namespacePrefix = "ci";
private String namespaceURI;
private String findBehavior;

public CompInterfaceSchemaMaker(IObject iObject, String namespaceURI, String findBehavior) {
	super();
	this.iObject = iObject;
	this.namespaceURI = namespaceURI;	
	this.findBehavior = findBehavior;
}

/**
 * For "all" and "keys", the schema is serialized, reparsed, and a reference to the existing Detail
 * or FindKeys element is appended to SearchResults; for "toplevel", fields are added directly
 * through the creator. Any other value returns the schema as it stands, with SearchResults empty.
 * Any exception is rethrown as WebAppRuntimeException.
 */
private String addSearchResults(SchemaCreator schema, SchemaCreatorComponent searchResultsElement, List propertyInfo, String findBehavior) {
	String newSchema = schema.getXML();
	
	try {
		IXml detailRefXml;
		IXml target;
		if ("all".equalsIgnoreCase(findBehavior)) {
			String detailRef = 
"<xsd:element xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ref=\"ci:Detail\" minOccurs=\"0\" maxOccurs=\"unbounded\" />";
			detailRefXml = XmlUtil.parseXml(detailRef);
			
			IXml schemaAsXml = XmlUtil.parseXml(newSchema);
			target = schemaAsXml.findElement("//xsd:element[@name=SearchResults]");   // tag = "SearchResults"
			// Descends two levels below the SearchResults element, taking the first child element
			// each time, to reach the container that receives the ref.
			target = target.getFirstChildElement().getFirstChildElement(); // content model of "SearchResults"
			target.addChildElement(detailRefXml);
			// The edit was made on a parsed copy, so the result must be taken from that copy
			// rather than from schema.getXML().
			newSchema = schemaAsXml.toString();
		} else if ("toplevel".equalsIgnoreCase(findBehavior)) {
			// Passing false to addFieldInfo keeps only top-level simple fields; collections are
			// omitted from each TopLevelDetail row.
			searchResultsElement = searchResultsElement.addComplexType(
				"TopLevelDetail", "0", "unbounded");
			addFieldInfo(propertyInfo, searchResultsElement, false);			
			// Regenerated after the additions so the returned string includes TopLevelDetail.
			newSchema = schema.getXML();
		} else if ("keys".equalsIgnoreCase(findBehavior)) {
			String detailRef = 
"<xsd:element xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ref=\"ci:FindKeys\" minOccurs=\"0\" maxOccurs=\"unbounded\" />";
			detailRefXml = XmlUtil.parseXml(detailRef);
			
			IXml schemaAsXml = XmlUtil.parseXml(newSchema);
			target = schemaAsXml.findElement("//xsd:element[@name=SearchResults]");   // tag = "SearchResults"
			target = target.getFirstChildElement().getFirstChildElement(); // content model of "SearchResults"
			target.addChildElement(detailRefXml);
			newSchema = schemaAsXml.toString();
		}
	} catch (Exception e) {
		throw new WebAppRuntimeException(e);
	}
	
	return newSchema;
}

/**
 * Keyed groups are added only when the interface defines at least one key of that kind. Detail is
 * added before SearchResults, so a ci:Detail reference inserted later points at an element already
 * present.
 */
public String getSchema() {
	String finalSchema = null;	
		
	SchemaCreator mainSchema = new SchemaCreator(namespacePrefix, namespaceURI);
	SchemaCreatorComponent rootElement = mainSchema.addComplexType("CI");
	try {

		CompInterface ci = new CompInterface(iObject);
		List propertyInfo = ci.getPropertyInfo();
		
		// get the GetKeyInfoCollection element from the Comp Interface
		// and add a "GetKeys" Element to the "CI" type
		CIPropertyInfoCollection getKeyCollection = (CIPropertyInfoCollection) iObject.getProperty("GetKeyInfoCollection");
		if (getKeyCollection.getCount() > 0) {
			addCollection(rootElement, getKeyCollection, "GetKeys", false);
		}
		
		// get the FindKeyInfoCollection element from the Comp Interface
		// and add a "FindKeys" Element to the "CI" type		
		CIPropertyInfoCollection findKeyCollection = (CIPropertyInfoCollection) iObject.getProperty("FindKeyInfoCollection");
		if (findKeyCollection.getCount() > 0) {
			addCollection(rootElement, findKeyCollection, "FindKeys", false);
		}		
		
		CIPropertyInfoCollection createKeyCollection = (CIPropertyInfoCollection) iObject.getProperty("CreateKeyInfoCollection");
		if (createKeyCollection.getCount() > 0) {
			addCollection(rootElement, createKeyCollection, "CreateKeys", false);
		}
								
		// get the PropertyInfoCollection element from the Comp Interface
		// and add a "Detail" Element to the "CI" type
		SchemaCreatorComponent element = rootElement.addComplexType("Detail");
		addFieldInfo(propertyInfo, element, true);
			
		SchemaCreatorComponent child = rootElement.addComplexType("SearchResults");
		finalSchema = addSearchResults(mainSchema, child, propertyInfo, findBehavior);  	

	} catch (JOAException e) {
		throw new WrappedException(e);
	}	
	
	return finalSchema;
}

/**
 * Simple fields become typed elements. When includeAll is true, a collection becomes a wrapper
 * type holding a row type that repeats 0..unbounded and is filled recursively; when false,
 * collections are skipped at every level.
 */
private void addFieldInfo(List propertyInfo, SchemaCreatorComponent element, boolean includeAll) {
	Iterator iter = propertyInfo.iterator();
	while (iter.hasNext()) {
		FieldInfo fi = (FieldInfo) iter.next();				
		String name = fi.getName();
		if (fi.isCollection()) {
			if (includeAll) {
				SchemaCreatorComponent collection = element.addComplexType(name);
				SchemaCreatorComponent row = collection.addComplexType(fi.getRowName(), "0", "unbounded");
				addFieldInfo(fi.getChildFieldInfo(), row, includeAll);
			}
		} else {
			element.addSimpleElement(name, fi.getXsdType());
		}
	}		
}

/**
 * Reads the "Name" property of each item in the named collection, skipping items whose name is
 * null.
 */
private List getPropertyNames(String collectionName) {
	List list = new ArrayList();
	try {
		CIPropertyInfoCollection collection = (CIPropertyInfoCollection) iObject.getProperty(collectionName);
		for (int i = 0; i < collection.getCount(); i++) {
			IObject info = collection.item(i);
			Object prop = info.getProperty("Name");
			if (prop != null) {
				list.add(prop.toString());
			}
		}
		return list;
	} catch (JOAException e) {
		throw new WrappedException(e);
	}	
}

/**
 * @param element	SchemaCreatorComponent
 * @param collection  PropertyInfo Collection
 * @param elementName  Name of the current property being added
 * @param isRepeatingData  whether the element may occur more than once
 * @throws JOAException
 */
private SchemaCreatorComponent addCollection(SchemaCreatorComponent element, CIPropertyInfoCollection collection, String elementName, boolean isRepeatingData) throws JOAException {
	// Repeating groups occur 1..unbounded; otherwise the element takes the creator's default
	// occurrence.
	SchemaCreatorComponent child = 
		isRepeatingData? 
			element.addComplexType(elementName, "1", "unbounded") :	
			element.addComplexType(elementName);
	// A null collection still yields the named element, with no children.
	if (collection != null) {
		for (int i = 0; i < collection.getCount(); i++) {
			IObject info = collection.item(i);
			addField(child, info);
		}
	}
	return child;
}

static String[] infoNames = {"Name", "LabelLong", "LabelShort", "IsCollection", "Type", "Format", "Key", "Required", "Xlat", "Yesno", "Prompt"};

private void addField(SchemaCreatorComponent element, IObject info) throws JOAException {
	// Property values are compared through their string form. Concatenating onto "" turns a null
	// name into the text "null".
	boolean isCollection = info.getProperty("IsCollection").toString().equals("true");
	String name = "" + info.getProperty("Name");
	if (!isCollection) {
		element.addStringElement(name);
	} else {
		// Nested collections recurse through addCollection, producing one nested complex type per
		// level.
		addCollection(element, 
			(CIPropertyInfoCollection) info.getProperty("PropertyInfoCollection"), 
			name, false);
	}
}

/**
 * Adds the names of non-collection fields to tagSet, recursing into collections only when
 * includeCollections is true; a null set or list adds nothing.
 */
private void accumulateTagSet(Set tagSet, List propertyInfo, boolean includeCollections)
{
    if ((tagSet != null) && (propertyInfo != null))
    {
		Iterator i = propertyInfo.iterator();
        while (i.hasNext())
        {
	        FieldInfo property = (FieldInfo)i.next();
			if (property.isCollection())
			{
				if (includeCollections)
				{
					accumulateTagSet(tagSet, property.getChildFieldInfo(), includeCollections);
				}
			}
			else
			{
				tagSet.add(property.getName());
			}
        }
    }
}

public List getSearchResultsTagList() 
{
	// The TreeSet removes duplicate names, for example the same field in two collections, and
	// returns them in sorted order.
	Set tagSet = new TreeSet();
	
	if (iObject != null) 
	{
		CompInterface ci = new CompInterface(iObject);
		
		if ("all".equalsIgnoreCase(findBehavior)) 
	    {
			List propertyInfo = ci.getPropertyInfo();
			accumulateTagSet(tagSet, propertyInfo, true);

		} 
	    else if ("keys".equalsIgnoreCase(findBehavior)) 
	    {
			List findKeyInfo = ci.getFindKeyInfo();
			accumulateTagSet(tagSet, findKeyInfo, false);
		} 
	    else if ("toplevel".equalsIgnoreCase(findBehavior))
		{
			List propertyInfo = ci.getPropertyInfo();
			accumulateTagSet(tagSet, propertyInfo, false);
		}
	}
	return new ArrayList(tagSet);
}

}
