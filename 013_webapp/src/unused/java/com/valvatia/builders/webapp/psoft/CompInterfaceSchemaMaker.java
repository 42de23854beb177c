/*
 * Builds an XML Schema string for a component interface object: a root CI complex type holding
 * GetKeys, FindKeys and CreateKeys key structures, a Detail type with every field, and a
 * SearchResults type whose content depends on the find behavior string. getSchema builds the types
 * through SchemaCreator, reading key collections straight from the IObject and field descriptions
 * through CompInterface, then passes the result to addSearchResults. getSearchResultsTagList
 * applies the same find behavior to list the leaf field names a search result carries. The
 * IObject, namespace URI and find behavior are set once in the constructor and shared by both
 * paths.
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

public class CompInterfaceSchemaMaker
{

  private IObject iObject;
  private static Object[] emptyArgs = new Object[0];
  private static final String namespacePrefix = "ci";
  private String namespaceURI;
  private String findBehavior;
  
  public CompInterfaceSchemaMaker(IObject iObject, String namespaceURI, String findBehavior)
  {
    this.iObject = iObject;
    this.namespaceURI = namespaceURI;
    this.findBehavior = findBehavior;
  }

  /**
   * For "all" and "keys" the schema is serialized, reparsed and given a ref to ci:Detail or
   * ci:FindKeys (0 to unbounded) two element levels below the SearchResults element. For
   * "toplevel" the fields are added through the component model instead. Matching ignores case,
   * and any other value, null included, leaves SearchResults empty. Any failure is rethrown as
   * WebAppRuntimeException.
   */
  private String addSearchResults(SchemaCreator schema, SchemaCreatorComponent searchResultsElement, List propertyInfo, 
    String findBehavior)
  {
    // TODO: make an enumeration of constants for find keys, all, toplevel
    String newSchema = schema.getXML();
    // newSchema is taken before the branches so that an unmatched find behavior still returns the
    // full schema.
    try
    {
      if ("all".equalsIgnoreCase(findBehavior))
      {
        String detailRef = "<xsd:element xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ref=\"ci:Detail\" minOccurs=\"0\" maxOccurs=\"unbounded\" />";   
        IXml detailRefXml = XmlUtil.parseXml(detailRef);
        //Replace in SearchResults.
        IXml schemaAsXml = XmlUtil.parseXml(newSchema);
        IXml target = schemaAsXml.findElement("//xsd:element[@name=SearchResults]");
        target = target.getFirstChildElement().getFirstChildElement();
        target.addChildElement(detailRefXml);
        newSchema = schemaAsXml.toString();
      }
      else if ("toplevel".equalsIgnoreCase(findBehavior))
      {
        // the SearchResults should contain the top level fields.
        searchResultsElement = searchResultsElement.addComplexType("TopLevelDetail", "0", "unbounded");  
        // includeAll is false here, so collection fields and everything under them are left out of
        // TopLevelDetail.
        addFieldInfo(propertyInfo, searchResultsElement, false);
        // The schema is serialized again because the XML taken before the branch does not hold
        // TopLevelDetail.
        newSchema = schema.getXML();
      }
      else if ("keys".equalsIgnoreCase(findBehavior))
      {
        // a key structure exists.  It should go in the results.
        String detailRef = "<xsd:element xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ref=\"ci:FindKeys\" minOccurs=\"0\" maxOccurs=\"unbounded\" />";   
        IXml detailRefXml = XmlUtil.parseXml(detailRef);
        //Replace in SearchResults.
        IXml schemaAsXml = XmlUtil.parseXml(newSchema);
        IXml target = schemaAsXml.findElement("//xsd:element[@name=SearchResults]");
        target = target.getFirstChildElement().getFirstChildElement();
        target.addChildElement(detailRefXml);
        newSchema = schemaAsXml.toString();
      }
      return newSchema;
    }
    catch (Exception e)
    {
      throw new WebAppRuntimeException(e);
    }
  }

  /**
   * Detail and SearchResults must be added before addSearchResults runs, because it finds
   * SearchResults by name in the serialized XML and its refs point at the Detail and FindKeys
   * types. JOAException from the component object is rethrown as WrappedException.
   */
  public String getSchema()
  {
    String finalSchema = null;
    SchemaCreator mainSchema = new SchemaCreator(namespacePrefix, namespaceURI);
    SchemaCreatorComponent rootElement = mainSchema.addComplexType("CI");
    try
    {
      CompInterface ci = new CompInterface(iObject);
      List propertyInfo = ci.getPropertyInfo();
      CIPropertyInfoCollection getKeyCollection = (CIPropertyInfoCollection) iObject.getProperty("GetKeyInfoCollection");
      addCollection(rootElement, getKeyCollection, "GetKeys", false);
      CIPropertyInfoCollection collection = (CIPropertyInfoCollection) iObject.getProperty("FindKeyInfoCollection");
      addCollection(rootElement, collection, "FindKeys", false);
      // the create keys use the get key collection
      collection = (CIPropertyInfoCollection) iObject.getProperty("GetKeyInfoCollection");
      addCollection(rootElement, collection, "CreateKeys", false);
      SchemaCreatorComponent element = rootElement.addComplexType("Detail");
      addFieldInfo(propertyInfo, element, true);  
      SchemaCreatorComponent child = rootElement.addComplexType("SearchResults");
      finalSchema = addSearchResults(mainSchema, child, propertyInfo, findBehavior);
      return finalSchema;
    }
    catch (JOAException e)
    {
      throw new WrappedException(e);
    }
  }

  /**
   * Recurses through the field tree. A collection field becomes a complex type holding a
   * 0-to-unbounded row type named by getRowName, so a field PHONES yields PHONES_Row. Other fields
   * become simple elements typed by getXsdType: type 6 gives dateTime, and a type outside 0 to 9
   * gives anyType.
   */
  private void addFieldInfo(List propertyInfo, SchemaCreatorComponent element, boolean includeAll)
  {
    Iterator iter = propertyInfo.iterator();
    FieldInfo fi;
    while (iter.hasNext())
    {
      fi = (FieldInfo) iter.next();
      String name = fi.getName();
      if (fi.isCollection())
      {
        // collections are only added when includeAll is set
        if (includeAll)
        {
          SchemaCreatorComponent collection = element.addComplexType(name);
          SchemaCreatorComponent row = collection.addComplexType(fi.getRowName(), "0", "unbounded");
          addFieldInfo(fi.getChildFieldInfo(), row, includeAll);
        }
      }
      else
      {
        element.addSimpleElement(name, fi.getXsdType());
      }
    }
  }

  /**
   * Collects the Name property of each item in the named collection, skipping items whose Name is
   * null; a collection with no items gives an empty list.
   */
  private List getPropertyNames(String collectionName)
  {
    List list = new ArrayList();
    try
    {
      CIPropertyInfoCollection collection = (CIPropertyInfoCollection) iObject.getProperty(collectionName);
      for (int i = 0; i < collection.getCount(); i++)
      {
        IObject info = collection.item(i);
        Object prop = info.getProperty("Name");
        if (prop != null)
        {
          list.add(prop.toString());
        }
      }
      return list;
    }
    catch (JOAException e)
    {
      throw new WrappedException(e);
    }
  }

  private SchemaCreatorComponent addCollection(SchemaCreatorComponent element, CIPropertyInfoCollection collection,
    String elementName, boolean isRepeatingData) throws JOAException
  {
    // isRepeatingData chooses 1-to-unbounded occurrence; otherwise the complex type is added with
    // SchemaCreator's default occurrence.
    SchemaCreatorComponent child = isRepeatingData ? element.addComplexType(elementName, "1", "unbounded") : element.addComplexType(elementName);
    // A null collection still yields the named complex type, just with no child elements.
    if (collection != null)
    {
      for (int i = 0; i < collection.getCount(); i++)
      {

        IObject info = collection.item(i);
        addField(child, info);
      }
      return child;
    }
    else
    {
      return child;
    }
  }
  

  static String[] infoNames =
    { "Name", "LabelLong", "LabelShort", "IsCollection", "Type", "Format", "Key", "Required", "Xlat", "Yesno",
      "Prompt" };

  /**
   * Key fields become plain string elements whatever their type. Nested collections recurse
   * through addCollection, so nested key structures become nested complex types. A null Name
   * becomes the text "null" through String.valueOf.
   */
  private void addField(SchemaCreatorComponent element, IObject info) throws JOAException
  {
    boolean isCollection = info.getProperty("IsCollection").toString().equals("true");
    String name = String.valueOf(info.getProperty("Name"));
    if (!isCollection)
    {
      element.addStringElement(name);
    }
    else
    {
      addCollection(element, (CIPropertyInfoCollection) info.getProperty("PropertyInfoCollection"), name, false);
    }
  }
  
  // fill in the tag set
  private void accumulateTagSet(Set tagSet, List propertyInfo, boolean includeCollections)
  {
    // getChildFieldInfo can return null for a field whose children were never set, so the
    // recursive calls rely on this guard.
    if (tagSet == null || propertyInfo == null) {return;}
    Iterator i = propertyInfo.iterator();
    while( i.hasNext() )
    {
      FieldInfo property = (FieldInfo) i.next();
      if (property.isCollection()) 
      {
        if (includeCollections)
        {
          // Children go into the same set, so nested leaf names are mixed with top-level ones.
          accumulateTagSet(tagSet, property.getChildFieldInfo(), includeCollections);
        }
      }
      else
      {
        tagSet.add(property.getName());
      }
    }
  }
  
  
  /**
   *
   * @return the tag list.
   */
  public List getSearchResultsTagList()
  {
    // to get the tag list, we'll have to enumerate and figure out the find behavior
    Set tagSet = new TreeSet();
    // A null IObject, or a find behavior other than the three known values, leaves the set empty.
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
    // The TreeSet removes duplicate names and sorts them, so a name found both at top level and
    // inside a collection appears once.
    return new ArrayList(tagSet);    
  }

}
