package com.valvatia.generation.implementation;

import com.valvatia.editor.uitools.designlistener.IModelEditorLayoutListener;
import com.valvatia.generation.Association;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DomainObject;
import com.valvatia.generation.GenElement;
import com.valvatia.util.StringUtil;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *
 * Implementation of GenElement that stores child elements in a
 * java.util.List and indexes them by type and name in HashMaps.
 *
 */
public class HashGenElement implements GenElement, Comparable
{
  private static final String LEVEL_SEPARATOR = "/";
  private static final String TYPE_NAME_SEPARATOR = ":";

  // maps a String type to a map of children (by name) with that type
  protected HashMap groups = null;
  
  // stores all of the children of this element
  // we use a List because it is more efficient to use sequential
  // iteration in some cases
  protected List<GenElement> allChildren = null;

  protected boolean hidden = false;
  
  protected static final List emptyList = Collections.EMPTY_LIST;
  
  private Object domainObject;

  // The type of the domain object.
  private String type;
  
  // type is null is some cases, hiddenType can be used for filtering
  private String hiddenType = null;

  private String objectName = null;

  private String builderId = null;
  
  private Set modifierBuilderIds = null;
  
  private Collection<Association> associations = null;
  
  private GenElement parent = null;

  private Collection<IModelEditorLayoutListener> layoutListeners = null;

  private BuilderCall builderCall = null;

  private boolean isDesignTime = false;
  
  public HashGenElement(GenElement parent, String type,
      String objectName, BuilderCall builderCall,
      String builderId, Object obj, boolean isDesignTime)
  {
    this.parent = parent;
    this.type = type;
    this.objectName = objectName;
    this.isDesignTime = isDesignTime;
    // The builder call is kept only at design time; otherwise it stays null, so getBuilderCall
    // returns null outside design time.
    if (isDesignTime)
    	this.builderCall = builderCall;
    this.builderId = builderId;
    domainObject = obj;
      
    if (obj instanceof DomainObject)
    	{
    	DomainObject dObj = (DomainObject) obj;
    	// Registers this element with the domain object so the object knows every element that
    	// refers to it.
    	dObj.addElementReferencing(this);
    	}
  }

  public String getName()
  {
    return objectName;
  }

  public String getBuilderId()
  {
    return builderId;
  }

  public BuilderCall getBuilderCall()
  {
    return builderCall;
  }

  public void setBuilderId(String id)
  {
    builderId = id;
  }

  public Object getDomainObject()
  {
    return domainObject;
  }

  public void setDomainObject(Object o)
  {
    domainObject = o;
  }

  public GenElement getParent()
  {
    return parent;
  }

  public String getType()
  {
    return type;
  }

  /**
   * Returns the real type when set, and falls back to the hidden type only when the type is null.
   */
  public String getTypeForced() {
	return type != null ? type : hiddenType;  
  }
  
  public void setHiddenType(String hType) {
	// A hidden type may only be set on an element whose type is null, so getTypeForced never hides
	// a real type.
	if (type == null) {
	  hiddenType = hType;
    } else
      throw new RuntimeException("Trying to set hidden type when type isn't null." );
  }
  /**
   * Add the domain object to the GM.
   * @param type The domain object's type.
   * @param objectName The domain object's name.
   * @param builderId The id of the builder that created the object.
   * @param obj The domain object.
   * @return The domain object.
   */
  public GenElement addChildDomainObject(String type, String objectName, 
      String builderId, Object obj)
  {
    return addChildDomainObject(type, objectName, null, builderId, obj);
  }
  
  public GenElement addChildDomainObject(String type, String objectName, 
      BuilderCall builderCall, String builderId, Object obj)
  {
    GenElement genElement =
      new HashGenElement(this, type, objectName, builderCall, builderId, obj, isDesignTime);
    return addChildElement(genElement, type, objectName);
  }
  
  /**
   * Add the GenElement to the GM.
   * @param genElement The GenElement.
   * @return The GenElement.
   */
  public GenElement addChildElement(GenElement genElement)
  {
    return addChildElement(genElement, genElement.getType(),
                          genElement.getName());
  }
  
  /**
   * Add the domain object to the GM.
   * @param genElement The GenElement to add.
   * @param type The domain object's type.
   * @param objectName The domain object's name.
   * @return The domain object.
   */
  protected GenElement addChildElement(GenElement genElement, String type,
                             String objectName)
  {
    // Elements are equal when type and name match. Adding a second element with the same type and
    // name returns the instance already stored and does not index the new one, so callers must use
    // the returned element.
    if (getChildren().contains(genElement)) // be sure we have only one instance
    {
      Iterator iter = getChildren().iterator();
      while (iter.hasNext())
      {
    	GenElement item = (GenElement) iter.next();
        if ((item.hashCode() == genElement.hashCode())
        		&& (item.equals(genElement)))
        {
          return item;
        }
      }
      // Reached only if no stored child compares equal in this direction; the passed element is
      // then returned without being added.
      return genElement;
    }
    getChildren().add(genElement);

    HashMap group = getGroup(type);
    if (group == null)
    {
      group = new HashMap();
      getGroups().put(type, group);
    }
    // Each type has its own name map, so one name may appear under several types. Within a type, a
    // name maps to a single element; null type and null name are usable HashMap keys.
    group.put(objectName, genElement);
		
    return genElement;
  }
  
  /**
   * Get the domain object from the GM.
   * @param type The domain object's type.
   * @param objectName The domain object's name.
   * @return The domain object or null if it's not found.
   */
  public Object getChildDomainObject(String type, String objectName)
  {
    GenElement genElement = getChildElement(type, objectName);
    if (genElement == null)
    {
      return null;
    }
    else
    {
      return genElement.getDomainObject();
    }
  }

  /**
   * Get the GenElement from the GM.
   * @param type The domain object's type.
   * @param objectName The domain object's name.
   * @return The GenElement or null if it's not found.
   */
  public GenElement getChildElement(String type, String objectName)
  {
    HashMap group = getGroup(type);
    if (group == null)
    {
      return null;
    }
    else
    {
      // Returns null both for an unknown type and for an unknown name within a known type.
      return (GenElement)group.get(objectName);
    }
  }

  /**
   * Get the domain objects from the GM.
   * @param type The type or types of objects to return.
   * @return The domain objects.
   */
  public Iterator getChildDomainObjects(String type)
  {
    HashMap group = getGroup(type);
    if (group == null)
    {
      // With no children of this type, an empty iterator is returned rather than null.
      return emptyList.iterator();
    }
    else
    {
      // Iteration follows HashMap order, so the order is unspecified.
      return new DomainObjectIterator(group.values().iterator());
    }
  }

  /**
   * Get the GenElement's from the GM.
   * @param type The type or types of objects to return.
   * @return The GenElement's.
   */
  public Collection getChildElements(String type)
  {
    Collection result = null;
    // "*" returns the live children list itself, so changes to the result change this element. Any
    // other type builds a new list in insertion order, and a null type selects the children whose
    // type is null.
    if (type != null && type.equals("*"))
      result = getChildren(); // returns the children list
    else
    {
      result = new ArrayList();
      Iterator iter = getChildren().iterator();
      while (iter.hasNext())
      {
        GenElement element = (GenElement)iter.next();
        if (matches(type, element.getType()))
          result.add(element);
      }
    }
    return result;
  }
  
  private boolean matches(String first, String second) {
	if (first == null) {
      return second == null;
    } else
      return first.equals(second);
  }

  /**
   * Remove the GenElement from the GM.
   * @param genElement The GenElement.
   */
  public void removeChildElement(GenElement genElement)
  {
	// The index is touched only if the element was in the list. An emptied group is dropped so
	// that getChildTypes lists only types that still have children.
	if(getChildren().remove(genElement))
	{
	  HashMap group = getGroup(genElement.getType());
	  if (group != null)
	  {
	    group.remove(genElement.getName());
	    if (group.isEmpty())
	    {
	      getGroups().remove(genElement.getType());
	    }
	  }
	}
  }

  /**
   * Remove the GenElement from the GM.
   * @param type The domain object's type.
   * @param objectName The domain object's name.
   */
  public void removeChildElement(String type, String objectName)
  {
    HashMap group = getGroup(type);
    if (group != null)
    {
      // Removal is keyed on the name index. The list entry is then removed by equals, which
      // matches on type and name.
      GenElement genElement = (GenElement)group.remove(objectName);
      if (genElement != null)
      {
        if (group.isEmpty())
        {
          getGroups().remove(type);
        }
		getChildren().remove(genElement);
      }
    }
  }

  /**
   * Get the types used as keys in the GM.
   * @return The types used as keys in the GM.
   */
  public Collection getChildTypes()
  {
    // This is a live key set view of the group map, not a copy.
    return getGroups().keySet();
  }

  /**
   * Return the selector for this element.
   * @return The selector.  "" for the root; otherwise the parent's selector followed by "/type:name".
   */
  public String getSelector()
  {
    // Example: the root gives "". A child of type "Page" named "main" gives "/Page:main", and its
    // child "Button" named "ok" gives "/Page:main/Button:ok".
    String result;
    if (parent == null)
      result = "";
    else
      result = StringUtil.strcat(parent.getSelector(),
                                 LEVEL_SEPARATOR,
                                 type,
                                 TYPE_NAME_SEPARATOR,
                                 objectName);
    return result;
  }
  
  /**
   * Write the GM to the PrintStream.
   * @param out The PrintStream
   */
  public void dump(PrintStream out)
  {
    out.println("+++++++++++++++++++++++++++++++++++++++++");
    nestedDump("  ", out);
  }

  protected void nestedDump(String indent, PrintStream out)
  {
    out.println(indent + getName());
    indent += "  ";
    Iterator iter = getChildTypes().iterator();
    while (iter.hasNext())
    {
      String type = (String)iter.next();
      out.println(indent + type);
      // Children are grouped under their type heading. The cast below assumes every child is a
      // HashGenElement; any other GenElement implementation throws ClassCastException.
      Iterator children = getChildElements(type).iterator();
      while (children.hasNext())
      {
        HashGenElement child = (HashGenElement)children.next();
        child.nestedDump(indent + "  ", out);
      }
    }
  }

  /**
   * Created lazily, so elements without children do not allocate maps.
   */
  protected HashMap getGroups()
  {
    if (groups == null)
    {
      groups = new HashMap();
    }
    return groups;
  }

  protected HashMap getGroup(String type)
  {
    return (HashMap)getGroups().get(type);
  }

  protected List<GenElement> getChildren()
  {
	if (allChildren == null) {
      allChildren = new ArrayList<GenElement>();
    }
	return allChildren;
  }
  
  public boolean getIsHidden()
  {
    return hidden;
  }

  public void setIsHidden(boolean hidden)
  {
    this.hidden = hidden;
  }
  
  /**
   * Add an association between the two elements
   */
  public void addAssociation(
      GenElement genElement, String builderId, String type,
      String comment, int direction)
  {
    if (genElement != null)
    {
      // make sure the association doesn't already exist
      boolean found = false;
      if (associations != null)
      {
        Iterator iter = associations.iterator();
        while (iter.hasNext())
        {
          Association asso = (Association)iter.next();
          // Duplicates are detected by the identity of the other end plus an equal association
          // type. The same pair may therefore hold one association per type.
          if (genElement == asso.getOtherGenElement(this)
				&& asso.getType().equals(type))
          {
            found = true;
            break;
          }
        }
      }
      // register the association on both elements
      if (!found)
      {
        Association asso =
          new AssociationImpl(builderId, this, genElement, type,
                              comment, direction);
        // The same association object is stored on both ends, so each side can reach the other.
        internalAddAssociation(asso);
        genElement.internalAddAssociation(asso);
      }
    }
  }

  public Collection<Association> getAssociations()
  {
    // Returns null, not an empty collection, until the first association is added.
    return associations;
  }
  
  public void addExternalAssociation(Association.ExternalAssociation association)
  {
    // External associations are stored only on this element and are removed again by
    // removeExternalAssociations.
    internalAddAssociation(association); 
  }
  
  public void internalAddAssociation(Association association)
  {
    if (associations == null)
    {
      associations = new ArrayList<Association>();
    }
    associations.add(association);
  }
  
  /**
   * Remove all ExternalAssociations.
   */
  public void removeExternalAssociations()
  {
    if (associations == null)
    {
      return;
    }
    Iterator i = associations.iterator();
    while (i.hasNext())
    {
      Association a = (Association) i.next();
      if (a instanceof Association.ExternalAssociation)
      {
        // Removal goes through the iterator so the list is not modified while it is being
        // iterated.
        i.remove();
      }
    }
  }
  
  public void addModifierBuilderId(String builderId)
  {
    // The builder that created this element is never recorded as one of its modifiers, and the set
    // ignores repeated ids.
    if (!this.builderId.equals(builderId))
    {
      if (modifierBuilderIds == null)
      {
        modifierBuilderIds = new HashSet();
      }
      modifierBuilderIds.add(builderId);
    }
  }
  
  public Set getModifierBuilderIds()
  {
    // Returns null until a modifier id has been added.
    return modifierBuilderIds;
  }
  
  /**
   * The hash sums the type and name hashes, which keeps it consistent with equals. Both fields are
   * compared, and either may be null.
   */
  public int hashCode()
  {
    int result = 0;
    if (type != null)
    {
      result += type.hashCode();
    }
    if (objectName != null)
    {
      result += objectName.hashCode();
    }
    return result;
  }
  
  public boolean equals(Object other)
  {
    boolean result = true;
    if (other instanceof GenElement)
    {
      GenElement genElement = (GenElement)other;
      if (type == null)
      {
        result = genElement.getType() == null;
      }
      else
      {
        result = type.equals(genElement.getType());
      }
      if (result)
      {
        if (objectName == null)
        {
          result = genElement.getName() == null;
        }
        else
        {
          result = objectName.equals(genElement.getName());
        }
      }
    }
    else
    {
      result = false;
    }
    return result;
  }
  
  /**
   * Elements order by type, then by name, with null sorting after non-null. A non-GenElement
   * always compares as -1.
   */
  public int compareTo(Object other)
  {
    int result = -1;
    if (other instanceof GenElement)
    {
      GenElement genElement = (GenElement)other;
      // we only compare type and name; null sorts after non-null
      String otherType = genElement.getType();
      if (type == null)
      {
        if (otherType == null)
        {
          result = 0;
        }
        else
        {
          result = 1;
        }
      }
      else
      {
        if (otherType == null)
        {
          result = -1;
        }
        else
        {
          result = type.compareTo(otherType);
        }
      }
      if (result == 0)
      {
        String otherName = genElement.getName();
        if (objectName == null)
        {
          if (otherName == null)
          {
            result = 0;
          }
          else
          {
            result = 1;
          }
        }
        else
        {
          if (otherName == null)
          {
            result = -1;
          }
          else
          {
            result = objectName.compareTo(otherName);
          }
        }
      }
    }
    return result;
  }

  public String toString()
  {
    String result = type;
    // An element without a type shows its hidden type in double parentheses, for example
    // "((Row))".
    if (result == null)
      result = StringUtil.strcat("((",hiddenType,"))");
    
    result = StringUtil.strcat(result, "  ", objectName, "\n", String.valueOf(domainObject));
    return result;
  }

  public void addModelEditorLayoutListener(IModelEditorLayoutListener listener)
  {
    if(layoutListeners == null)
      layoutListeners = new ArrayList<IModelEditorLayoutListener>();
  
    layoutListeners.add(listener);
  }
  
  public Collection<IModelEditorLayoutListener> getModelEditorLayoutListeners()
  {
    return layoutListeners;
  }
}
