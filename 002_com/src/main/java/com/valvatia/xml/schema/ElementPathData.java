package com.valvatia.xml.schema;

import com.valvatia.builders.webapp.pageautomation.XercesWebAppSchemaRoot;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;

/*
 * XSElementDeclaration - This is an ElementPathData if the ElementDeclaration is non-null. Otherwise it's a type declaration
 * XSTypeDefinition - This is an ElementPathData if the element declaration is null. 
 * XSAnnotation - Used inside a complex type to contain the annotation.
 * XSParticle - An ED and an XSModelGroup are within the XSParticle's term member.
 * XSModelGroup - A grouping object that is accessed through an XSParticle's term member.
 * XSAttributeDeclaration - This is an attribute used to create the AttributePathData
 * XSTypeDefinition is used to create the attributes list and attribute path list for the ElementPathData.
 * There is a getAttributeUses call on the XSComplexTypeDefinition that returns an XSObjectList of XSAttributeUse objects.
 * Each of those has an attr name and an XSAttributeDeclaration.
 */
/**
 * Element path data object for use with the xpath-based
 * construction methods of dynamic flows.
 * A tree is constructed based on the chosen element
 * describing the element, its attributes, etc, and
 * allowing for "xpath-like" addressing of the tree.
 */

public class ElementPathData implements ValueTypeConstants
{

  private ElementPathData parent;

  private String xPathRef;

  private XSTypeDefinition type;

  private String valueType;

  private String name;

  private int compositor;

  private int minOccurs;

  private int maxOccurs;

  /*
   * A list of the attributes
   */
  private List<String> attributes = Collections.emptyList();

  /*
   * Facet (enumerated) data for this element.
   * This is all merged into one list
   */
  private List<String> enumeratedValues = Collections.emptyList();

  private String pattern;

  /*
   * List of the children of this element path data node.
   * A base type element path data will have no children.
   */
  private List<ElementPathData> childElementPathDataList = Collections.emptyList();

  /*
   * True if has any child elements.
   */
  private boolean hasChildElements = false;

  /*
   * Place holder constant; this value isn't used; but can be used
   * as if it is defined, reducing pasting of huge constant digit string values.
   */
  public static final int UNBOUNDED = 2147483647;

  /*
   * Convenience constants that can be used to contain a value for the valueType field.
   */
  public static final String VALUE_TYPE_BINARY = "binary";

  public static final String VALUE_TYPE_BOOLEAN = "boolean";

  public static final String VALUE_TYPE_CENTURY = "century";

  public static final String VALUE_TYPE_CHAR = "char";

  public static final String VALUE_TYPE_DATE = "date";

  public static final String VALUE_TYPE_DATETIMEAR = "datetime";

  public static final String VALUE_TYPE_DATETIMETZ = "datetimetz";

  public static final String VALUE_TYPE_DECIMAL = "decimal";

  public static final String VALUE_TYPE_DURATION = "duration";

  public static final String VALUE_TYPE_FIXED144 = "fixed14.4";

  public static final String VALUE_TYPE_FLOAT = "float";

  public static final String VALUE_TYPE_ID = "ID";

  public static final String VALUE_TYPE_INTEGER = "integer";

  public static final String VALUE_TYPE_LIST = "list";

  public static final String VALUE_TYPE_MONTH = "month";

  public static final String VALUE_TYPE_NMTOKEN = "NMTOKEN";

  public static final String VALUE_TYPE_QNAME = "QName";

  public static final String VALUE_TYPE_RECURRING_DURATION = "recurringDuration";

  public static final String VALUE_TYPE_RECUR_DATE = "recurringDate";

  public static final String VALUE_TYPE_RECUR_DAY = "recurringDay";

  public static final String VALUE_TYPE_STRING = "string";

  public static final String VALUE_TYPE_TIME = "time";

  public static final String VALUE_TYPE_TIMETZ = "time.tz";

  public static final String VALUE_TYPE_TIME_INSTANCE = "timeInstant";

  public static final String VALUE_TYPE_TIME_PERIOD = "timePeriod";

  public static final String VALUE_TYPE_UNION = "union";

  public static final String VALUE_TYPE_URI = "uri";

  public static final String VALUE_TYPE_YEAR = "year";

  public static final String VALUE_TYPE_COMPLEX = "complex";

  public static final String VALUE_TYPE_DOUBLE = "double";

  /*
   * The current element.
   */
  private XSElementDeclaration element;

  /*
   * The current element's compositor.
   */
  public static String COMPOSITOR_ALL = "ALL"; // All elements must occur
  public static String COMPOSITOR_CHOICE = "CHOICE"; // Only one of these elements occurs
  public static String COMPOSITOR_SEQUENCE = "SEQUENCE"; // Elements occur in the declared order

  /*
   * The set of defined facets for this element's data type.
   */
  private List<String> facets = Collections.emptyList();

  private List<String> attributeXPathRefs = Collections.emptyList();

  private int length = -1;

  private int minLength = -1;

  private int maxLength = -1;

  /*
   * The annotation associated with this element if any.
   */
  private String annotation;

  /*
   * Hash of attributePathData's for each attribute in this
   * element path data, keyed by attribute xpath
   */
  private Map<String, AttributePathData> attributePathDataHash = Collections.emptyMap();

  private String minInclusive;

  private String maxInclusive;

  private String minExclusive;

  private String maxExclusive;

  private String namespace = null;

  private boolean hasDeferredChildren = false;

  /**
   * Builds a node for a type rather than an element, so element stays null and isAType() is true.
   * With a null type nothing else is set: name, namespace and valueType stay null, and min/max
   * occurs stay 0 even when a particle is given.
   */
  ElementPathData(String xPathRef, XSModelGroup modelGroup, XSParticle particle, XSTypeDefinition type, ElementPathData parent)
  {
    this.parent = parent;

    this.xPathRef = xPathRef;

    if (type != null)
    {
      namespace = type.getNamespace();
      this.type = type;
      this.element = null;
      name = type.getName();

      init(modelGroup, particle, type);
    }

  }

  /**
   * Throws NullPointerException when the node was built with a null type.
   */
  public String getTypeName()
  {
    return this.type.getName();
  }

  public String getTypeNamespace()
  {
    return this.type.getNamespace();
  }

  /**
   * Built-in types have no base type (see init), so this throws for them.
   */
  public String getBaseTypeName()
  {
    return this.type.getBaseType().getName();
  }

  public String getBaseTypeNamespace()
  {
    return this.type.getBaseType().getNamespace();
  }

  /**
   * The element must be non-null. Its type definition becomes the node's type, so type-based
   * getters work as long as the declaration has one.
   */
  ElementPathData(String xPathRef, XSModelGroup modelGroup, XSParticle particle, XSElementDeclaration element, ElementPathData parent)
  {
    this.parent = parent;

    this.xPathRef = xPathRef;

    this.element = element;

    namespace = element.getNamespace();
    name = element.getName();

    type = element.getTypeDefinition();

    init(modelGroup, particle, type);
  }

  public XSElementDeclaration getElementDeclaration()
  {
    return element;
  }

  public XSTypeDefinition getTypeDefinition()
  {
    return type;
  }

  /**
   * @return if this ElementPathData is actually a "type", rather than an element.
   *         A single element may have multiple element instances, but a type is also of type
   *         element path data, and represents a single, inline type.
   */
  public boolean isAType()
  {
    return element == null;
  }

  /**
   * Returns the declaration's value constraint, which may be a default or a fixed value. Type
   * nodes always return null.
   */
  public String getDefault()
  {
    if (hasDefault())
    {
      return element.getConstraintValue();
    }
    else
    {
      return null;
    }
  }

  public boolean hasDefault()
  {
    if (element == null)
      return false;

    if (element.getConstraintValue() != null)
      return true;
    else
      return false;
  }

  /**
   * Initialize the fields of this object.
   */
  private void init(XSModelGroup modelGroup, XSParticle particle, XSTypeDefinition type)
  {
    // -1 marks "no model group". getCompositor() maps any unknown value, including -1, to null.
    compositor = modelGroup != null ? (int) modelGroup.getCompositor() : -1;

    // This element's type details
    if (type != null)
    {
      if (type.getBaseType() != null) // inbuilt types return null
        valueType = Integer.toString(type.getBaseType().getType());
      else
      {
        // all the facets are on the base type. so make the value type string 
        valueType = VALUE_TYPE_STRING;
      }

      if (type.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE)
      {
        // complex type
        XSComplexTypeDefinition complexTypeDef = (XSComplexTypeDefinition) type;
        short contentType = complexTypeDef.getContentType();
        // Only mixed content is reported as a string. Element-only, empty and simple-content
        // complex types are all reported as complex.
        if (contentType == XSComplexTypeDefinition.CONTENTTYPE_MIXED)
        {
          valueType = VALUE_TYPE_STRING;
        }
        else
        {
          valueType = VALUE_TYPE_COMPLEX;
        }
      }

      else
      {
        // simple type
        XSSimpleTypeDefinition simpleTypeDef = (XSSimpleTypeDefinition) type;
        valueType = XSTypeUtil.getValueTypeString(simpleTypeDef.getBuiltInKind());

        // Single-value facets come first. An enumeration found here is already in enumeratedValues
        // before the multi-value facets are appended below.
        XSObjectList facetList = simpleTypeDef.getFacets();
        for (int i = 0; i < facetList.getLength(); i++)
        {
          XSFacet facet = (XSFacet) facetList.item(i);
          processFacet(facet);
        }

        // add multivalue facets ('enumeration' values, and 'pattern' into the pattern field) if any that are defined
        XSObjectList mvfs = simpleTypeDef.getMultiValueFacets();
        // l is assigned inside the condition and used only as the initial capacity.
        int l;
        if (mvfs != null && ((l = mvfs.getLength()) > 0))
        {
          // Keeps a list processFacet may already have created. Only the shared immutable empty
          // default is replaced, because adding to it would throw.
          if (enumeratedValues.size() == 0)
            enumeratedValues = new ArrayList<String>(l);
          for (int j = 0; j < mvfs.getLength(); j++)
          {
            XSMultiValueFacet facet = (XSMultiValueFacet) mvfs.item(j);
            StringList values = facet.getLexicalFacetValues();
            for (int k = 0; k < values.getLength(); k++)
            {
              String value = values.item(k);
              if (facet.getFacetKind() == XSSimpleTypeDefinition.FACET_PATTERN)
                pattern = value;
              else
                enumeratedValues.add(value);
            }
          }
        }

      }

      // Only complex types carry attribute uses. Simple types keep the empty lists and map, so
      // getAttributePathData returns null for them.
      if (type instanceof XSComplexTypeDefinition)
      {
        XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) type;
        XSObjectList attributes = ctd.getAttributeUses();
        int l = attributes.getLength();
        // Lists and map are created only when there is at least one attribute. With none the loop
        // does not run, so the immutable defaults are never written to.
        if (l > 0)
        {
          this.attributes = new ArrayList<String>(l);
          attributeXPathRefs = new ArrayList<String>(l);
          attributePathDataHash = new HashMap<String, AttributePathData>();
        }
        for (int i = 0; i < l; i++)
        {
          XSAttributeUse attr = (XSAttributeUse) attributes.item(i);

          XSAttributeDeclaration attrDeclaration = attr.getAttrDeclaration();
          String attrname = attrDeclaration.getName();
          this.attributes.add(attrname);
          // For xPathRef "Order/Item" and attribute "id" the key is "Order/Item/@id". The key
          // holds only the local name, so two attributes with the same name give one key: the map
          // keeps the later one while both lists keep both entries.
          String attributeXPathRef = this.xPathRef + "/@" + attrname;
          AttributePathData attributePathData = new AttributePathData(attributeXPathRef, attrDeclaration);
          attributePathDataHash.put(attributeXPathRef, attributePathData);
          this.attributeXPathRefs.add(attributeXPathRef);
        }
      }
    }

    // min and max occurs
    if (particle != null)
    {
      // Unbounded is stored as Integer.MAX_VALUE, the same value as UNBOUNDED. Without a particle
      // both bounds stay 0.
      maxOccurs = particle.getMaxOccursUnbounded() ? Integer.MAX_VALUE : particle.getMaxOccurs();
      minOccurs = particle.getMinOccurs();
    }
  }

  /**
   * Process the facet of a simple type definition.
   * @param facet
   */
  private void processFacet(XSFacet facet)
  {
    // Every facet's lexical value is recorded here, including enumerations. Enumeration values
    // therefore appear in both facets and enumeratedValues.
    if (this.facets.size() == 0)
      this.facets = new ArrayList<String>();
    this.facets.add(facet.getLexicalFacetValue());
    short facetKind = facet.getFacetKind();
    if (XSSimpleTypeDefinition.FACET_ENUMERATION == facetKind)
    {
      if (this.enumeratedValues.size() == 0)
        this.enumeratedValues = new ArrayList<String>();
      this.enumeratedValues.add(facet.getLexicalFacetValue());
    }
    else if (XSSimpleTypeDefinition.FACET_MININCLUSIVE == facetKind)
    {
      this.minInclusive = facet.getLexicalFacetValue();
    }
    else if (XSSimpleTypeDefinition.FACET_MAXINCLUSIVE == facetKind)
    {
      this.maxInclusive = facet.getLexicalFacetValue();
    }
    else if (XSSimpleTypeDefinition.FACET_MINEXCLUSIVE == facetKind)
    {
      this.minExclusive = facet.getLexicalFacetValue();
    }
    else if (XSSimpleTypeDefinition.FACET_MAXEXCLUSIVE == facetKind)
    {
      this.maxExclusive = facet.getLexicalFacetValue();
    }
    else if (XSSimpleTypeDefinition.FACET_PATTERN == facetKind)
    {
      this.pattern = facet.getLexicalFacetValue();
    }
    else if (XSSimpleTypeDefinition.FACET_LENGTH == facetKind)
    {
      // An unparsable value keeps the current value as the fallback. -1 means the facet is absent,
      // and toString prints lengths only when >= 0.
      this.length = StringUtil.safeParseInt(facet.getLexicalFacetValue(), this.length);
    }
    else if (XSSimpleTypeDefinition.FACET_MINLENGTH == facetKind)
    {
      this.minLength = StringUtil.safeParseInt(facet.getLexicalFacetValue(), this.minLength);
    }
    else if (XSSimpleTypeDefinition.FACET_MAXLENGTH == facetKind)
    {
      this.maxLength = StringUtil.safeParseInt(facet.getLexicalFacetValue(), this.maxLength);
    }

  }

  /**
   * Adds the specified childElementPathData (which is already created) to the tree, and performs
   * bookkeeping actions necessary therefor
   * @param childElementPathData - the child node to add
   */
  void addChildElementPathData(ElementPathData childElementPathData)
  {
    // The first child replaces the shared immutable empty list, so that list must never be added
    // to directly.
    if (childElementPathDataList.size() == 0)
    {
      childElementPathDataList = new ArrayList<ElementPathData>();
    }

    childElementPathDataList.add(childElementPathData);

    hasChildElements = true;
  }

  /**
   * Returns the namespace
   * @return the namespace (not the prefix) of the element
   */
  public String getNamespace()
  {
    return namespace;
  }

  //////////// Methods to retrieve data members /////////////

  public ElementPathData getParent()
  {
    return parent;
  }

  public List<ElementPathData> getChildElementPathDataList()
  {
    return childElementPathDataList;
  }

  public boolean hasChildElements()
  {
    // This is also true when the type has a model group whose children have not been added yet.
    // Other code reads only the field, so this can be true while getChildElementsConstraintType()
    // returns null.
    XSModelGroup group = XercesWebAppSchemaRoot.getModelGroup(this.type);
    return hasChildElements || (group != null);
  }

  /**
   * Returns the constraint type of the children
   * of this element.
   * This is the compositor of child 0 of the childElementPathDataList
   */
  public String getChildElementsConstraintType()
  {
    // Uses the compositor of the first child, which is the compositor of the model group that
    // child was created from. The list is non-empty whenever the field is true.
    if (hasChildElements)
    {
      ElementPathData firstElementPathData = childElementPathDataList.get(0);
      return firstElementPathData.getCompositor();
    }
    else
    {
      return null;
    }
  }

  public int getMinOccurs()
  {
    return minOccurs;
  }

  public int getMaxOccurs()
  {
    return maxOccurs;
  }

  /**
   * Returns a string describing the
   * element's value type.
   * @return valueType
   */
  public String getValueType()
  {
    return valueType;
  }

  /**
   * Returns a list of the element's attribute names
   * @return list of attribute names
   */
  public List<String> getAttributes()
  {
    return attributes;
  }

  /**
   * Returns the attribute path data for the given attribute.
   * @param attributeXPathRef the xpath reference for the data.
   * @return the attribute path data
   */
  public AttributePathData getAttributePathData(String attributeXPathRef)
  {
    return attributePathDataHash.get(attributeXPathRef);
  }

  /**
   * Returns the list of xpaths for the attributes
   * @return the list of xpaths for the attributes
   */
  public List<String> getAttributeXPathRefs()
  {
    return attributeXPathRefs;
  }

  /**
   * Returns the name of the element or type.
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the xpath of the element
   * @return the xpath of the element
   */
  public String getXPathRef()
  {
    return xPathRef;
  }

  /**
   * Returns a string representing the the compositor of the element.
   * Possible values are ALL, CHOICE, SEQUENCE, or null
   * @return the compositor string
   */
  public String getCompositor()
  {
    switch (compositor)
    {
      case XSModelGroup.COMPOSITOR_ALL:
        return COMPOSITOR_ALL;
      case XSModelGroup.COMPOSITOR_CHOICE:
        return COMPOSITOR_CHOICE;
      case XSModelGroup.COMPOSITOR_SEQUENCE:
        return COMPOSITOR_SEQUENCE;
    }
    return null;
  }

  /*
   * Returns the enumerated value list (facets).
   * @return the list.  If none defined, the list will be empty.
   */
  public List<String> getEnumeratedValues()
  {
    return enumeratedValues;
  }

  /**
   * Throws only for a node built with a null type. A complex type counts as text only with simple
   * content, so mixed and element-only content return false.
   */
  public boolean isTextOnlyContent() throws Exception
  {
    if (type != null)
    {
      if (type instanceof XSComplexTypeDefinition)
      {
        // complex type. is it text?
        XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) type;
        return (ctd.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_SIMPLE);
      }
      // if it is a simple type, it is always text content
      return true;
    }
    else
    {
      throw new Exception(Messages.getString("ElementPathData.6"));
    }
  }

  /**
   * Throws only for a node built with a null type. A simple type always has a value, so it is
   * never empty.
   */
  public boolean isEmptyContent() throws Exception
  {
    if (type != null)
    {
      if (type instanceof XSComplexTypeDefinition)
      {
        // complex type. is it empty?
        XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) type;
        return (ctd.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_EMPTY);
      }
      // if it is a simple type, it is never empty content
      return false;
    }
    else
    {
      throw new Exception(Messages.getString("ElementPathData.7"));
    }
  }

  void setAnnotation(String annotation)
  {
    this.annotation = annotation;
  }

  public String getAnnotation()
  {
    return annotation;
  }

  @Override
  public String toString()
  {
    String returnData = "";
    returnData = returnData + "element name: " + getName() + "\n";
    returnData = returnData + "value type: " + getValueType() + "\n";
    returnData = returnData + "xPathRef: " + getXPathRef() + "\n";
    returnData = returnData + "compositor: " + getCompositor() + "\n";
    returnData = returnData + "namespace: " + getNamespace() + "\n";
    // Walks the list rather than the map so attributes print in declaration order. A key shared by
    // two attributes prints the map's single entry twice.
    if (!this.attributeXPathRefs.isEmpty())
    {
      Iterator<String> attributeXPathRefsIter = this.attributeXPathRefs.iterator();
      while (attributeXPathRefsIter.hasNext())
      {
        String attributeXPathRef = attributeXPathRefsIter.next();
        AttributePathData attributePathData = this.attributePathDataHash.get(attributeXPathRef);
        if (attributePathData != null)
        {
          returnData = returnData + attributePathData.toString();
        }

      }
      returnData = returnData + "\n";
    }

    if (!this.getEnumeratedValues().isEmpty())
    {
      returnData = returnData + "enumerated values: ";
      Iterator<String> enumeratedValuesIter = this.getEnumeratedValues().iterator();
      while (enumeratedValuesIter.hasNext())
      {
        String value = enumeratedValuesIter.next();
        // Every value, including the last, is followed by ", ".
        returnData = returnData + value + ", ";
      }
      returnData = returnData + "\n";
    }

    if (this.minInclusive != null)
    {
      returnData = returnData + "minInclusive: " + this.minInclusive + "\n";
    }

    if (this.maxInclusive != null)
    {
      returnData = returnData + "maxInclusive: " + this.maxInclusive + "\n";
    }

    if (this.minExclusive != null)
    {
      returnData = returnData + "minExclusive: " + this.minExclusive + "\n";
    }

    if (this.maxExclusive != null)
    {
      returnData = returnData + "maxExclusive: " + this.maxExclusive + "\n";
    }

    if (this.pattern != null)
    {
      returnData = returnData + "pattern: " + this.pattern + "\n";
    }

    if (this.length >= 0)
    {
      returnData = returnData + "length: " + this.length + "\n";
    }

    if (this.minLength >= 0)
    {
      returnData = returnData + "minLength: " + this.minLength + "\n";
    }

    if (this.maxLength >= 0)
    {
      returnData = returnData + "maxLength: " + this.maxLength + "\n";
    }
    returnData = returnData + "minOccurs: " + this.minOccurs + "\n";
    returnData = returnData + "maxOccurs: " + this.maxOccurs + "\n";
    returnData = returnData + "hasDeferredChildren: " + this.hasDeferredChildren + "\n";

    return returnData;

  }

  /**
   * Only set from outside this class. Here it is read only by toString.
   */
  public boolean hasDeferredChildren()
  {
    return this.hasDeferredChildren;
  }

  public void setHasDeferredChildren(boolean hasDeferredChildren)
  {
    this.hasDeferredChildren = hasDeferredChildren;
  }

}
